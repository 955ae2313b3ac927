/*
 * Lists outlets and merchants from a paged offer search in a RecyclerView, with endless scrolling
 * and pull-to-refresh. Search inputs come from intent extras. When there are no extras they come
 * from the query parameters of a deep-link URI, and sort flags come from user preferences. Each
 * response is merged into the shared items list, with featured merchants prepended and outlets
 * appended, and handed to the adapter. A LifecycleThread then flags favourite merchants from the
 * local database. isLoading, offset and reachedEnd decide whether scrolling fetches another page;
 * onRefresh resets them and fetches again from offset zero.
 */
package com.zalmefen.connect.searchs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.OutletsAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.customviews.SpacingDecoration;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityAllOffers extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private OutletsAdapter adapter;
    /**
     * Set true in requestStarted and false on success or error; while true, onLoadMore starts no
     * new fetch.
     */
    private boolean isLoading;
    private String category = "All";
    /**
     * A page returning fewer outlets than this is taken as the last page.
     */
    private int pageSize = 20;
    /**
     * Counts outlets received so far, excluding featured merchants, and is sent as the paging
     * offset.
     */
    private int offset = 0;
    private boolean reachedEnd = false;
    private View emptyView;

    /**
     * Query-string fragment for the search API; it stays null unless set from an extra or built
     * from deep-link parameters.
     */
    private String searchParams = null;

    private String searchName;
    private TextView titleView;

    private String offerType;

    private String productSku;

    private boolean sortNearMe;
    private boolean sortAlpha;

    private TextView categoryView;

    /**
     * Holds both ModelMerchant and ModelOutletItem entries; click handling and favourite marking
     * branch on the runtime type.
     */
    private List<Object> items;

    /**
     * The new rows are the last numOfItems positions of items.
     */
    private void notifyItemsAdded(int numOfItems) {

        adapter.replaceItems(items);

        // Example: with 20 rows before and 5 added, the list holds 25 and this notifies the range
        // starting at 20 with count 5.
        adapter.notifyItemRangeInserted(items.size() - numOfItems, numOfItems);

        try {

            // The empty view appears only when the list is still empty after a response.
            if (items.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets only the category, param_search and search_name extras, so offerType stays null for
     * screens opened this way. Failures to start are printed and swallowed.
     */
    public static void start(Activity activity, String category, String params, String searchName) {

        try {

            Intent intent = new Intent(activity, ActivityAllOffers.class);
            intent.putExtra("category", category);
            intent.putExtra("param_search", params);
            intent.putExtra("search_name", searchName);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null result only stops the refresh spinner. indexStart is the list size before this page.
     * Featured merchants from every page are inserted at index 0, while outlets are appended and
     * advance offset. Example: 12 outlets with pageSize 20 sets reachedEnd.
     */
    private void handleResult(ModelOutletsApiResult result) {

        hideRefreshing();

        if (result != null) {

            int indexStart = items.size();

            // Featured merchants go at the top
            List<ModelMerchant> featuredMerchants = result.getData().getFeatured_merchants();
            if (featuredMerchants != null) {
                items.addAll(0, featuredMerchants);
            }

            List<ModelOutletItem> listItems = result.getData().getOutlets();


            if (listItems != null) {
                offset += listItems.size();
                items.addAll(listItems);

                if (listItems.size() < pageSize) {
                    reachedEnd = true;
                }

                // The count includes any featured merchants added above; this runs only when the
                // outlets list is non-null.
                notifyItemsAdded(items.size() - indexStart);
            }

            // Runs even when the response had no outlets, scanning from indexStart to the current
            // end.
            markFavourites(indexStart);

        }
    }

    /**
     * Title precedence: the search name, then the generic all-merchants title when only a product
     * SKU is set. The "MoreSAOffers" offer type overrides the title and hides the category line.
     */
    private void bindHeader() {
        if (searchName != null) {

            titleView.setText(searchName);

        } else if (productSku != null) {

            titleView.setText(getResources().getString(R.string.view_all_merchants));

        }
        if (category != null)
            categoryView.setText(CommonUtils.localize(this, category));

        if (offerType != null && offerType.equals("MoreSAOffers")) {
            titleView.setText(getResources().getString(R.string.more_sa_cap));
            categoryView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes indexStart as the thread data so the callbacks know where the new rows begin.
     */
    private void markFavourites(int indexStart) {


        new LifecycleThread(this, indexStart, new ThreadCallbacks() {

            @Override
            public void onFinishWithData(Context context, Object data) {

                try {
                    // Looks up the current user's favourites and flags every merchant from start
                    // to the list end whose id matches. Outlets are checked through their
                    // merchant. Rows with no match are left unchanged rather than reset.
                    int start = (int) data;
                    EntertainerDatabaseHandler.init(AppClass.getAppContext());
                    List<ModelFavouriteInfo> favourites = EntertainerDatabaseHandler.queryByIntField(ModelFavouriteInfo.class, ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(UserPrefs.getUserId(context)));

                    if (favourites != null && favourites.size() > 0) {
                        for (int index = start; index < items.size(); index++) {
                            // A failure on one row, such as an outlet without a merchant, skips
                            // only that row.
                            try {
                                long merchantId = -1;
                                ModelMerchant merchantItem = null;
                                if (items.get(index) instanceof ModelOutletItem) {
                                    merchantItem = ((ModelOutletItem) items.get(index)).getMerchant();
                                    merchantId = merchantItem.getId();
                                } else if (items.get(index) instanceof ModelMerchant) {
                                    merchantItem = (ModelMerchant) items.get(index);
                                    merchantId = merchantItem.getId();
                                }
                                if (merchantItem != null) {
                                    for (int k = 0; k < favourites.size(); k++) {
                                        if (favourites.get(k).getMerchent_id() == merchantId) {
                                            merchantItem.setIsFavourite(1);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onFinishWithData(context, data);

            }

            @Override
            public void onStartWithData(Context context, Object data) {

                try {
                    // Rebinds just the visible rows: with positions 3 to 9 visible, this notifies
                    // start 3 and count 7. The cast relies on the LinearLayoutManager set in
                    // initViews.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int startIndex = manager.findFirstVisibleItemPosition();
                    int endIndex = manager.findLastVisibleItemPosition();

                    adapter.notifyItemRangeChanged(startIndex, endIndex - startIndex + 1);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                super.onStartWithData(context, data);

            }

        }).start();
    }

    /**
     * Must run after setContentView; fetchOutlets and bindHeader later depend on the views found
     * here.
     */
    private void initViews() {

        recyclerView = findViewById(R.id.recycler_outlets);
        titleView = findViewById(R.id.tv_header_title);
        categoryView = findViewById(R.id.tv_offer_cat);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        SpacingDecoration.Builder spacingBuilder
                = new SpacingDecoration.Builder(this);
        recyclerView.addItemDecoration(spacingBuilder.build());

        adapter = new OutletsAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.includer_no_more_offers);

        setupItemClicks();

        swipeRefresh = findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.color_blue,
                R.color.color_blue_light,
                R.color.color_orange,
                R.color.color_blue_light
        );

        findViewById(R.id.iv_back).setOnClickListener(this);

    }

    /**
     * Dispatches on the type at the tapped position. Outlets open with the outlet, and merchants
     * open with the merchant plus the current category. Any exception, such as a stale position,
     * is caught.
     */
    private void setupItemClicks() {

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, RecyclerView recyclerViewAdapter) {

                try {

                    if (items.get(position) instanceof ModelOutletItem) {


                        ActivityMerchentDetailContainer.startWithOutlet(ActivityAllOffers.this, (ModelOutletItem) items.get(position), null, null);

                    } else if (items.get(position) instanceof ModelMerchant) {

                        ActivityMerchentDetailContainer.startWithMerchant(ActivityAllOffers.this, (ModelMerchant) items.get(position), category, null);

                    }

                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        }));

    }

    /**
     * Read once in onCreate; every fetchOutlets call sends these same flags.
     */
    private void loadFlags() {

        sortNearMe = UserPrefs.isFilterNearMe(this);
        sortAlpha = UserPrefs.isFilterAlpha(this);

    }

    /**
     * Fetches only when no request is in flight and the last page has not been reached. isLoading
     * itself becomes true only in the requestStarted callback.
     */
    private void setupScrollListener() {

        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {

            @Override
            public void onLoadMore() {

                if (!isLoading) {

                    if (!reachedEnd) {

                        fetchOutlets();
                        showLoadingFooter();

                    }

                }

                super.onLoadMore();

            }

        });

    }

    /**
     * Posted to the view's queue so the spinner is set on a later UI-thread pass rather than
     * immediately.
     */
    private void showRefreshing() {

        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {

                swipeRefresh.setRefreshing(true);

            }
        });

    }

    private void hideRefreshing() {

        swipeRefresh.setRefreshing(false);

    }

    private void showLoadingFooter() {
        if (adapter != null)
            adapter.setShowLoading(true);
    }

    private void hideLoadingFooter() {
        if (adapter != null)
            adapter.setShowLoading(false);
    }

    /**
     * Resets paging state and empties the list, tells the adapter and listeners, then fetches from
     * offset 0.
     */
    private void resetList() {
        reachedEnd = false;
        offset = 0;

        if (items != null) {
            items.clear();
            adapter.replaceItems(items);
            notifyListUpdated();
        }

        fetchOutlets();
    }

    /**
     * Does a full adapter rebind, then sends a local broadcast with list_updated=true to
     * in-process receivers of that action.
     */
    private void notifyListUpdated() {

        try {

            if (adapter != null)
                adapter.notifyDataSetChanged();

            Intent intent = new Intent("com.zalmefen.UEX.merchent.update");
            intent.putExtra("list_updated", true);

            LocalBroadcastManager.getInstance(this).
                    sendBroadcast(intent);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Sends the current sort flags, category, page size, offset, offer type and search params; the
     * callbacks manage isLoading and the loading footer. The empty view is hidden as soon as the
     * request is issued.
     */
    private void fetchOutlets() {
        ApiRequests.searchOffers(sortAlpha, sortNearMe, category,
                pageSize, offset, offerType, searchParams, new RequestCallback() {
                    @Override
                    public void requestCompleted(Object object) {
                        ModelOutletsApiResult result = (ModelOutletsApiResult) object;
                        handleResult(result);
                        isLoading = false;
                        hideLoadingFooter();
                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        hideRefreshing();
                        isLoading = false;
                        hideLoadingFooter();
                    }

                    @Override
                    public void requestStarted() {
                        isLoading = true;
                        showLoadingFooter();
                    }
                }
        );
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Extras take priority; the deep-link URI is read only when the intent has no extras. Example:
     * "?neighborhood=Park&product_sku=X1" gives searchName "Park" and searchParams
     * "neighborhood=Park&product_sku=X1". A missing category becomes "All", and a present one is
     * mapped through getCategoryForDeeplink.
     */
    public void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("category")) {
                category = getIntent().getExtras().getString("category");
            }

            if (getIntent().getExtras().containsKey("search_name")) {
                searchName = getIntent().getExtras().getString("search_name");
            }

            if (getIntent().getExtras().containsKey("param_search")) {
                searchParams = getIntent().getExtras().getString("param_search");
            }

            if (getIntent().getExtras().containsKey("offer_type")) {
                offerType = getIntent().getExtras().getString("offer_type");
            }

        } else if (getIntent() != null && getIntent().getData() != null) {

            // Read neighborhood from query string

            searchName = getIntent().getData().getQueryParameter("neighborhood");

            if (searchName != null) {

                searchParams = "neighborhood=" + searchName;

            }

            productSku = getIntent().getData().getQueryParameter("product_sku");

            if (productSku != null) {

                if (searchParams == null) {
                    searchParams = "product_sku=" + productSku;
                } else {
                    searchParams += "&product_sku=" + productSku;
                }

            }

            category = getIntent().getData().getQueryParameter("category");

            if (category == null) {
                category = "All";
            } else {
                category = CommonUtils.getCategoryForDeeplink(this, category);
            }

        }

        // Runs for either branch, letting the intent trigger a message dialog.
        ImageHelper.showMessageDialog(this, getIntent());

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            try {
                onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters: items must exist before clicks or results arrive. The flags must be
     * loaded before the first fetch, and bindHeader needs the views from initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_searched_offers);

        readIntentExtras();

        items = new ArrayList<>();

        initViews();

        loadFlags();

        fetchOutlets();
        // show loading
        showRefreshing();

        setupScrollListener();

        bindHeader();

        ActionSender.sendAction("ADVANCE_SEARCH", null, null);

    }

    /**
     * Offline, it shows an error dialog and stops the spinner without clearing the existing list.
     */
    @Override
    public void onRefresh() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            showRefreshing();

            resetList();

        } else {

            ErrorDialog errorDialog = new ErrorDialog(this,
                    getResources().getString(R.string.connection_down));

            errorDialog.show();
            hideRefreshing();
        }

    }

}
