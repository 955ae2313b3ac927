/*
 * Shows a list of outlets fetched page by page from the redeemable-offers API, 20 at a time, as
 * the user scrolls or pulls to refresh. Each response is appended to items, offset advances by the
 * number received, and a short page sets endReached so no further pages are requested from
 * scrolling. The loading flag is set when a request starts and cleared when it finishes or fails,
 * so the scroll listener does not start overlapping requests. After each page, a LifecycleThread
 * checks the new items' merchants against the user's favourites in the local database, flags the
 * matches, and then redraws the visible rows.
 */
package com.zalmefen.connect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.OutletsAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class OutletsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private RecyclerView recyclerView;
    private OutletsAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the adapter's rows. New pages are only appended, which markFavourites relies on to
     * find the newly added range at the end.
     */
    private List<Object> items;
    /**
     * True from requestStarted until the request completes or fails. While true, scrolling does
     * not request another page.
     */
    private boolean loading;
    private int pageSize=20;
    /**
     * Number of items received so far, sent as the start index of the next request; after two full
     * pages it is 40.
     */
    private int offset=0;
    /**
     * Set once a page returns fewer than pageSize items, after which scrolling stops requesting
     * pages.
     */
    private boolean endReached=false;
    private View emptyView;


    public OutletsFragment() {
        // Required empty public constructor
    }


    public static OutletsFragment newInstance() {
        OutletsFragment fragment = new OutletsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Notifies only the appended tail. With 45 items and 5 added, the inserted range starts at 40
     * with a count of 5. The empty placeholder is then shown only when the list is still empty.
     */
    private void notifyNewItems(int added){
        adapter.replaceItems(items);
        adapter.notifyItemRangeInserted(items.size()-added,added);
        try {
            if (items.size()==0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void setupViews(View baseView){
        recyclerView=baseView.findViewById(R.id.recycler_outlets);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new OutletsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        setupItemClicks();
        swipeRefresh=baseView.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.color_blue,R.color.color_red,R.color.color_orange,R.color.color_green);
        emptyView = baseView.findViewById(R.id.includer_no_received_offers);
    }

    private void handleResult( ModelOutletsApiResult result){
        hideRefresh();
        if (result != null) {
            // Assumes a non-null data object inside every non-null result.
            List<ModelOutletItem> loadedOutlets=result.getData().getOutlets();
            if(loadedOutlets!=null){
                //PRocess Items
                offset+=loadedOutlets.size();
                items.addAll(loadedOutlets);
                // A page shorter than pageSize, such as 12 of 20, marks the end. If the last page
                // is exactly 20 long, endReached stays false and one more request is made.
                if (loadedOutlets.size()<pageSize){
                    endReached=true;
                }
                notifyNewItems(loadedOutlets.size());
            }
           markFavourites(loadedOutlets);
        }
    }


    // Flags the merchants of the newly appended items that the user has saved as favourites
    private void markFavourites(List<ModelOutletItem> loadedOutlets){

        // Skips the favourite lookup entirely when no user id is stored.
        if (UserPrefs.getUserId(getActivity())!=null){
            // The newly loaded outlets are the thread input, and both callbacks receive them as
            // input.
            LifecycleThread thread=new LifecycleThread(getActivity(), loadedOutlets, new ThreadCallbacks() {
                @Override
                public void onStartWithData(Context context, Object input) {
                    try{
                        List<ModelOutletItem> pushedItems=(List<ModelOutletItem>)input;
                        int searchStart=items.size()-pushedItems.size();
                        int searchEnd=items.size()-1;
                    LinearLayoutManager layoutManager=(LinearLayoutManager) recyclerView.getLayoutManager();
                    // Redraws only the rows on screen, so favourite flags set by the database
                    // callback appear without rebinding the whole list.
                    int first=layoutManager.findFirstVisibleItemPosition();
                    int last=layoutManager.findLastVisibleItemPosition();
                    adapter.notifyItemRangeChanged(first,last-first+1);
                    }catch(Exception ex){

                    }
                    super.onStartWithData(context, input);
                }

                @Override
                public void onFinishWithData(Context context, Object input) {
                    try {
                        List<ModelOutletItem> pushedItems=(List<ModelOutletItem>)input;
                        EntertainerDatabaseHandler.init(AppClass.getAppContext());
                        List<ModelFavouriteInfo> favList = EntertainerDatabaseHandler.queryByIntField(ModelFavouriteInfo.class, ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(UserPrefs.getUserId(context)));
                        // The new items are the last pushedItems.size() entries of items; with 45
                        // items and 5 pushed, the scan starts at index 40. This holds only if no
                        // other page was appended in between.
                        int cycleStart=items.size()-pushedItems.size();
                        if (favList != null && favList.size()>0) {
                            for (int i=cycleStart;i<items.size();i++){
                                ModelMerchant merchant = null;
                                long merchantID = -1;
                                try {
                                    // Rows can hold an outlet, whose merchant is read, or a bare
                                    // merchant. Any other type leaves merchant null, and the row
                                    // is skipped.
                                    if (items.get(i) instanceof ModelOutletItem) {
                                        merchant = ((ModelOutletItem)items.get(i)).getMerchant();
                                        merchantID = merchant.getId();
                                    } else if (items.get(i) instanceof ModelMerchant) {
                                        merchant = (ModelMerchant) items.get(i);
                                        merchantID = merchant.getId();
                                    }

                                    if (merchant != null) {
                                        for (int k = 0; k < favList.size(); k++) {
                                            // Linear scan of the favourites for each row. The
                                            // merchant is flagged with 1 on the first matching id,
                                            // and ids that do not match leave the flag unchanged.
                                            if (favList.get(k).getMerchent_id() == merchantID) {
                                                merchant.setIsFavourite(1);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.getStackTrace();
                                }
                            }
                        }


                    }catch(Exception ex){
                        ex.getStackTrace();
                    }
                    super.onFinishWithData(context, input);
                }
            });
            thread.start();

        }
    }



    private void setupItemClicks(){
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position, RecyclerView rv) {
                        try {
                            // Tapped rows are cast to ModelOutletItem. Any other type throws, and
                            // the catch ignores the tap.
                            ActivityMerchentDetailContainer.startWithOutlet(getActivity(),(ModelOutletItem) items.get(position),null,null);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                    }
                })
        );
    }

    private void setupScrollListener(){
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager)recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {

                // Both guards must pass: no request in flight, and the last page was full.
                if (!loading && !endReached){
                    loadNextPage();
                    // The footer stays visible until the request completes or fails, when the
                    // callbacks hide it.
                    showLoadingFooter();
                }

                super.onLoadMore();
            }

        });
    }

    private void showRefresh(){
        swipeRefresh.setRefreshing(true);
    }

    private void hideRefresh(){
        swipeRefresh.setRefreshing(false);
    }

    private void showLoadingFooter(){
        if (adapter!=null)
          adapter.setShowLoading(true);
    }

    private void hideLoadingFooter(){
        if (adapter!=null)
            adapter.setShowLoading(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_all_offers, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        items = new ArrayList<>();
        setupViews(view);
        setupScrollListener();
        // Posting defers the first request and the spinner until the SwipeRefreshLayout's message
        // queue runs, after this method has returned.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadNextPage();
                showRefresh();
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    private void loadNextPage(){
        // Page size and offset are sent as strings, for example "20" and "40".
        ApiRequests.fetchRedeemableOffers(String.valueOf(pageSize), String.valueOf(offset), new RequestCallback() {
            @Override
            public void requestStarted() {
                loading=true;

            }

            @Override
            public void requestCompleted(Object input) {
                ModelOutletsApiResult result=(ModelOutletsApiResult)input;
                // handleResult runs before loading is cleared, so offset and endReached are
                // already updated when the next scroll check can pass.
                handleResult(result);
                loading=false;
                hideLoadingFooter();
                hideRefresh();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {

                loading=false;
                hideLoadingFooter();
                hideRefresh();
            }
        });
        // Hides the placeholder while the request is in flight; notifyNewItems shows it again if
        // the list is still empty.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh requests the page at the current offset and appends it. It does not
        // clear items or reset offset first.
        loadNextPage();
        showRefresh();
    }

    @Override
    public void onClick(View view) {
    }
}
