/*
 * Shows the offers the user has received in a swipe-to-refresh list backed by
 * SharedHistoryOfferAdapter. onCreateView inflates the layout and wires the list, adapter and
 * refresh control through initViews. onViewCreated then posts a first onRefresh, which empties the
 * shown rows and calls loadReceivedOffers. The request callback turns the spinner on and off and
 * switches between the list and an empty-state view according to the result.
 */
package com.zalmefen.connect.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.SharedHistoryOfferAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.ModelReceivedOffersApiResult;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class ReceivedOffersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener
{
    /**
     * Null until onViewCreated sets an empty list; each successful load replaces it with the list
     * taken from the server result, which is also the list handed to the adapter.
     */
    private List<ModelReceivedOffersApiResult.ModelReceivedOffersObject> offers;
    private SharedHistoryOfferAdapter adapter;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;

    public static Fragment newInstance()
    {
        return new ReceivedOffersFragment();
    }

    private void initViews(View view)
    {
        emptyView = view.findViewById(R.id.includer_no_received);
        final ListView listView = view.findViewById(R.id.listview_offers);
        adapter = new SharedHistoryOfferAdapter(getActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.color_blue,R.color.color_blue_dark,R.color.color_blue_fb_dark,R.color.color_blue_light);
    }

    public void loadReceivedOffers()
    {
        ApiRequests.fetchReceivedOffers(getActivity(), new RequestCallback()
        {
            @Override
            public void requestCompleted(Object response)
            {
                try
                {
                    // The spinner is stopped before the cast and result access, so it still stops
                    // if either throws and the catch only prints the trace.
                    swipeRefresh.setRefreshing(false);
                    final ModelReceivedOffersApiResult apiResult = (ModelReceivedOffersApiResult)response;
                    offers = apiResult.getResults().getSharedOffers();
                    // Zero offers shows the empty-state view; any positive count, say three, hides
                    // it and lets the rows show.
                    if (offers.size() == 0) emptyView.setVisibility(View.VISIBLE);
                    else emptyView.setVisibility(View.GONE);
                    adapter.setOffers(offers);
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestEndedWithError(VolleyError volleyError)
            {
                swipeRefresh.setRefreshing(false);
                // The adapter is left as it was; after a refresh it was already emptied, so a
                // failure leaves the empty-state view over an empty list.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void requestStarted()
            {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_pings_history, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onRefresh()
    {
        // Clearing the list the adapter was last given and notifying it removes the old rows while
        // the new request runs; this is skipped while the list is still null.
        if (offers != null)
        {
            offers.clear();
            adapter.setOffers(offers);
            adapter.notifyDataSetChanged();
        }
        loadReceivedOffers();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        offers = new ArrayList<ModelReceivedOffersApiResult.ModelReceivedOffersObject>();
        
        // The first load is posted to the UI thread's queue, so it runs only after onViewCreated
        // has returned and the views found in initViews are in place.
        swipeRefresh.post(new Runnable()
        {
          @Override public void run()
          {
              onRefresh();
          }
        });
        
        super.onViewCreated(view, savedInstanceState);
    }

}
