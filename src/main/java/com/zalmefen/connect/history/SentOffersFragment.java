/*
 * Shows the offers the user has sent in a swipe-to-refresh list; its data comes from
 * ApiRequests.fetchMyReceivedOffers and uses the same result model and adapter as the
 * received-offers screen. onCreateView inflates the layout and calls initViews to connect the
 * list, adapter and refresh control. onViewCreated posts a first onRefresh, which clears the shown
 * rows and then calls loadSentOffers. The callback of that request drives the spinner and shows
 * either the rows or the empty-state view.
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

public class SentOffersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener
{
    /**
     * Starts null, becomes an empty list in onViewCreated, and after each successful load is the
     * result list that the adapter also displays.
     */
    private List<ModelReceivedOffersApiResult.ModelReceivedOffersObject> offers;
    private SharedHistoryOfferAdapter adapter;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;

    public static Fragment newInstance()
    {
        return new SentOffersFragment();
    }

    private void initViews(View view)
    {
        emptyView = view.findViewById(R.id.includer_no_sent);
        final ListView listView = view.findViewById(R.id.listview_offers);
        adapter = new SharedHistoryOfferAdapter(getActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        // Each colour is resolved from its resource id to a colour value before it is passed in,
        // and the spinner cycles through the four while refreshing.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.color_blue),
                getResources().getColor(R.color.color_blue_dark), getResources().getColor(R.color.color_blue_fb_dark),
                getResources().getColor(R.color.color_blue_light));
    }

    public void loadSentOffers()
    {
        ApiRequests.fetchMyReceivedOffers(getActivity(), new RequestCallback()
        {
            @Override
            public void requestCompleted(Object response)
            {
                try
                {
                    // Stopping the spinner first means a failing cast or result access, caught and
                    // printed below, cannot leave it spinning.
                    swipeRefresh.setRefreshing(false);
                    final ModelReceivedOffersApiResult apiResult = (ModelReceivedOffersApiResult)response;
                    offers = apiResult.getResults().getSharedOffers();
                    // An empty result (size zero) shows the empty-state view, and any other size
                    // hides it.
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
                // The adapter is not touched here, so the rows it had stay; after a swipe those
                // rows were already cleared, leaving only the empty-state view.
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
        // Before the first load the list may be null, so it is only cleared when present; emptying
        // it and notifying the adapter removes the old rows during the reload.
        if (offers != null)
        {
            offers.clear();
            adapter.setOffers(offers);
            adapter.notifyDataSetChanged();
        }
        loadSentOffers();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        offers = new ArrayList<ModelReceivedOffersApiResult.ModelReceivedOffersObject>();
        
        // The posted runnable runs on the UI thread after onViewCreated returns, so the first load
        // starts once the view set up in initViews is in place.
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
