/*
 * Runs a keyword search for merchants and outlets and shows the paged results in a scrolling list
 * with pull-to-refresh. A search clears the shared item list, bumps a generation counter and
 * requests the first page from `ApiRequests.searchMerchants`. Each response that still matches the
 * current generation is appended: featured merchants first, then outlets. Appended rows are then
 * checked against favourites stored in the local database. Scrolling near the end requests the
 * next page at the running offset. Taps open a detail screen and log an analytics event.
 */
package com.zalmefen.connect.searchs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.OutletsAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.customviews.SpacingDecoration;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.BaseOffersFragment;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the attaching context to implement `HomeNavigator`. `onViewCreated` must run before any
 * click, refresh or search handler, because those handlers use the list and views it creates.
 */
public class SearchKeywordFragment extends BaseOffersFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private OutletsAdapter adapter;
    private RecyclerView recyclerView;
    private View noMoreOffersView;
    private View noOutletsView;
    private boolean isLoading;
    private HomeNavigator host;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows of mixed type, either `ModelMerchant` (featured) or `ModelOutletItem`. The same list
     * object is passed to the adapter through `replaceItems`, and it is read by position in the
     * click and favourite handlers.
     */
    private List<Object> items;
    private EditText searchEditText;
    private boolean sortNearMe;
    private boolean sortAlpha;
    private String userId;
    /**
     * Starts as the `search_key_word` argument. It is overwritten with the trimmed text of the
     * search field on each `performSearch`.
     */
    private String keyword = "";
    private int pageSize = 20;
    /**
     * Counts only outlets received for the current keyword, since featured merchants do not
     * advance it. After two full pages of 20 it is 40, and that is the offset sent with the third
     * request.
     */
    private int offset = 0;
    /**
     * Turns true once a page returns fewer outlets than `pageSize`. While it is true, `onLoadMore`
     * requests nothing, so it works as an end-of-results marker.
     */
    private boolean hasMore = false;
    /**
     * Incremented by every new search or clear. A response is applied only if the value captured
     * when its request was sent still matches, so results of an older keyword are dropped.
     */
    private int searchGeneration = 0;

    /**
     * The keyword is stored in the arguments bundle so it survives recreation; `onCreate` reads it
     * back under the same key.
     */
    public static SearchKeywordFragment newInstance(String keyword) {
        SearchKeywordFragment fragment = new SearchKeywordFragment();
        Bundle args = new Bundle();
        args.putString("search_key_word", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupItemClickListener() {
        // For a `ModelOutletItem` the merchant id and categories come from its nested merchant;
        // for a `ModelMerchant` they come from the merchant itself. If the row is neither, no
        // screen opens, but the event is still logged with an empty `merchant_id`.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RecyclerView parentView) {
                try {
                    String merchantId = "";
                    String cateListForAnalytics = null;
                    JSONObject dataJson = new JSONObject();
                    List<String> cateList = null;
                    if (items.get(position) instanceof ModelOutletItem) {
                        ActivityMerchentDetailContainer.startWithOutlet(getActivity(), (ModelOutletItem) items.get(position), null, null);
                        merchantId = "" + ((ModelOutletItem) items.get(position)).getMerchant().getId();
                        cateList = ((ModelOutletItem) items.get(position)).getMerchant().getCategories();
                        cateListForAnalytics = ((ModelOutletItem) items.get(position)).getMerchantCategoriesAnalytics();
                    } else if (items.get(position) instanceof ModelMerchant) {
                        ActivityMerchentDetailContainer.startWithMerchant(getActivity(), (ModelMerchant) items.get(position), null, null);
                        merchantId = "" + ((ModelMerchant) items.get(position)).getId();
                        cateList = ((ModelMerchant) items.get(position)).getCategories();
                        cateListForAnalytics = ((ModelMerchant) items.get(position)).getCategoriesAnalytics();
                    }
                    dataJson.put("merchant_id", merchantId);
                    dataJson.put("categories_analytics", cateListForAnalytics);
                    dataJson.put("categories", cateListForAnalytics);
                    if (cateList != null) {
                        // The category ids are joined with two spaces. The key is left out when
                        // the tapped item has no category list.
                        dataJson.put("category_ids", TextUtils.join("  ", cateList));
                    }
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Quick Search", "select_merchant", dataJson, true);

                } catch (Exception exception) {
                    exception.getStackTrace();
                }
            }
        }));
    }

    /**
     * The number of rows just added is used to locate the start of the inserted range at the end
     * of items. The empty state is shown only when the list is completely empty after this page.
     */
    private void refreshAdapterFrom(int numberAdded) {
        adapter.replaceItems(items);
        // For example, 20 rows existed, then a page added 2 featured merchants and 20 outlets.
        // `numberAdded` is 22, so the inserted range is positions 20 to 41.
        adapter.notifyItemRangeInserted(items.size() - numberAdded, numberAdded);
        if (items != null && items.size() == 0) {
            noOutletsView.setVisibility(View.VISIBLE);
        } else {
            noOutletsView.setVisibility(View.GONE);
        }
        // A page has just arrived, so the end-of-list view is hidden whatever the size.
        noMoreOffersView.setVisibility(View.GONE);

    }

    private void notifyItemsChanged(int first, int last) {
        if (adapter != null) {
            // Both bounds are inclusive, so first 3 and last 9 give a count of 7.
            adapter.notifyItemRangeChanged(first, last - first + 1);
        }
    }

    private void initViews(View hostView) {
        noMoreOffersView = hostView.findViewById(R.id.includer_no_more_offers);
        noOutletsView = hostView.findViewById(R.id.includer_no_oultets_searched);
        recyclerView = hostView.findViewById(R.id.recycler_outlets);
        // `setupScrollListener` and `markFavourites` cast the layout manager back to
        // `LinearLayoutManager`, so it must stay of that type.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SpacingDecoration.Builder spacingDecorationBuilder = new SpacingDecoration.Builder(getActivity());
        SpacingDecoration spacingDecoration = spacingDecorationBuilder.build();
        recyclerView.addItemDecoration(spacingDecoration);
        adapter = new OutletsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The touch listener is added to the view, while rows are looked up in `items` by
        // position. Positions therefore line up only while the adapter shows that same list.
        setupItemClickListener();
        refreshLayout = hostView.findViewById(R.id.swipe_container_outlets);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_orange, R.color.color_red, R.color.color_green, R.color.color_blue
        );
        searchEditText = hostView.findViewById(R.id.et_search_keyword);
        TextView searchTv = hostView.findViewById(R.id.tv_search_keyword);
        searchTv.setOnClickListener(this);
        ImageView back = hostView.findViewById(R.id.iv_back);
        back.setOnClickListener(this);
    }

    private void appendResults(ModelOutletsApiResult resultPage) {
        // Called only for responses whose generation is current, so every append belongs to the
        // active keyword.
        hideRefreshing();
        if (resultPage != null) {
            // Marks where this page begins. That lets the adapter insert only the new range and
            // lets the favourite check skip rows already handled.
            int startSize = items.size();
            // Get featured items
            List<ModelMerchant> featured = resultPage.getData().getFeatured_merchants();
            if (featured != null) {
                items.addAll(featured);
            }
            // Get regular items
            List<ModelOutletItem> newItems = resultPage.getData().getOutlets();
            if (newItems != null) {
                offset = offset + newItems.size();
                items.addAll(newItems);
                // The next-page flag changes only when outlets arrive. A page with featured
                // merchants but a null outlet list adds rows without notifying the adapter here.
                if (newItems.size() < pageSize) {
                    hasMore = true;
                }
                refreshAdapterFrom(items.size() - startSize);
            }

            // Runs even when no outlets came back, so featured merchants appended above are still
            // checked.
            markFavourites(startSize);
        }
    }

    private void loadUserFlags() {
        FragmentActivity context = getActivity();
        // Read once when the view is created. Every page of every search in this view then uses
        // the same sort options.
        sortNearMe = UserPrefs.isFilterNearMe(context);
        sortAlpha = UserPrefs.isFilterAlpha(context);
    }

    private void markFavourites(final int startFrom) {

        // Favourite marking is skipped entirely when no user id is stored.
        userId = UserPrefs.getUserId(getActivity());
        if (userId != null) {
            // `startFrom` is handed to the thread and comes back as the data argument of
            // `onFinishWithData`.
            LifecycleThread lifecycleThread = new LifecycleThread(getActivity(), startFrom, new ThreadCallbacks() {
                @Override
                public void onStartWithData(Context context, Object data) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Both positions can be `RecyclerView.NO_POSITION` (-1) when nothing is
                        // laid out. The resulting range then goes to `notifyItemRangeChanged` as
                        // is, and any exception from it is only printed.
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        notifyItemsChanged(firstVisibleItem, lastVisibleItem);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    super.onStartWithData(context, data);
                }

                @Override
                public void onFinishWithData(Context context, Object data) {
                    try {
                        int startIndex = (int) data;
                        EntertainerDatabaseHandler.init(AppClass.getAppContext());
                        // `Integer.valueOf` throws for a non-numeric id. The outer catch then ends
                        // the pass and no rows are marked.
                        List<ModelFavouriteInfo> mFavouritesList = EntertainerDatabaseHandler.queryByIntField(ModelFavouriteInfo.class, ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(userId));
                        if (mFavouritesList != null && mFavouritesList.size() > 0) {
                            // startIndex is the startFrom index handed to LifecycleThread, not a
                            // scroll position. Only rows from that index to the end are checked
                            // against favourites.
                            for (int j = startIndex; j < items.size(); j++) {
                                try {
                                    long merchantId = -1;
                                    ModelMerchant item = null;
                                    if (items.get(j) instanceof ModelOutletItem) {
                                        item = ((ModelOutletItem) items.get(j)).getMerchant();
                                        merchantId = item.getId();

                                    } else if (items.get(j) instanceof ModelMerchant) {
                                        item = (ModelMerchant) items.get(j);
                                        merchantId = item.getId();
                                    }
                                    if (item != null) {
                                        for (int k = 0; k < mFavouritesList.size(); k++) {
                                            // Featured merchants and outlet merchants are the same
                                            // model type, so setting the flag on `item` changes
                                            // the object the adapter draws. The loop stops at the
                                            // first match.
                                            if (mFavouritesList.get(k).getMerchent_id() == merchantId) {
                                                // Rows are only ever set to favourite here, never
                                                // cleared.
                                                item.setIsFavourite(1);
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
            });
            lifecycleThread.start();
        }
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // A page is requested only when no request is in flight and the end marker is
                // unset. `isLoading` becomes true only when the callback's `requestStarted` fires.
                if (!isLoading) {
                    if (!hasMore) {
                        fetchNextPage();
                        // The footer is shown after the request is issued. Both the success and
                        // error callbacks hide it again.
                        showLoadingFooter();
                    }
                }
                // Called on every trigger, including the ones where no request was made.
                super.onLoadMore();
            }
        });
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void showLoadingFooter() {
        if (adapter != null) {
            adapter.setShowLoading(true);
        }
    }

    private void hideLoadingFooter() {
        if (adapter != null) {
            adapter.setShowLoading(false);
        }
    }

    private void fetchNextPage() {
        // Captures the generation at send time. A search or clear started before the response
        // arrives makes the two values differ.
        final int generation = searchGeneration;
        ApiRequests.searchMerchants(sortAlpha, sortNearMe, keyword, pageSize, offset, new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                if (generation != searchGeneration) {
                    // Stale responses return before `isLoading` is reset or the footer is hidden.
                    // Those reset only when the current request's own callback runs.
                    return;
                }
                ModelOutletsApiResult resultPage = (ModelOutletsApiResult) response;
                appendResults(resultPage);
                isLoading = false;
                hideLoadingFooter();
                hideRefreshing();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // Errors do not check the generation, so an old request failing clears the loading
                // state even if a newer request is still in flight.
                isLoading = false;
                hideLoadingFooter();
                hideRefreshing();

            }

            @Override
            public void requestStarted() {
                isLoading = true;
            }
        });
        // Both placeholder views are hidden as soon as the request is sent. They come back only
        // through `refreshAdapterFrom` or `clearResults`.
        noMoreOffersView.setVisibility(View.GONE);
        noOutletsView.setVisibility(View.GONE);
    }

    private void clearResults() {
        // Reset state
        searchGeneration++;
        offset = 0;
        hasMore = false;
        items.clear();
        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
        hideRefreshing();
        hideLoadingFooter();
        if (noMoreOffersView != null) {
            // The list was just cleared, so the first branch is taken and the end-of-list view is
            // what an empty search shows.
            if (items != null && items.size() == 0) {
                noMoreOffersView.setVisibility(View.VISIBLE);
            } else {
                noMoreOffersView.setVisibility(View.GONE);
            }
            noOutletsView.setVisibility(View.GONE);
        }
    }

    private void setupSearchListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank or whitespace-only query clears the results instead of searching. The
                // search action is consumed by returning true, and other actions are left to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchEditText.getText().toString().trim().equals("")) {
                        performSearch();
                    } else {
                        clearResults();
                    }
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void performSearch() {
        // Trimmed before use, so "  pizza " is sent, and logged, as "pizza".
        keyword = searchEditText.getText().toString().trim();
        // The reset order matters. Generation, offset and end marker must be reset before
        // `fetchNextPage` reads them, or the first request would carry the old offset.
        searchGeneration++;
        offset = 0;
        hasMore = false;
        items.clear();
        // The adapter is told about the empty list before the new request, so rows from the old
        // keyword disappear immediately.
        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
        fetchNextPage();
        // `fetchNextPage` hides the placeholder views, and the spinner marks the first page as
        // loading. `appendResults` or the callbacks turn it off.
        showRefreshing();
        searchEditText.clearFocus();
        CommonUtils.hideKeyboard(getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("query", "" + keyword);
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Quick Search", "click_search", jsonObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement `HomeNavigator`, the cast fails, the error is
            // printed, and `host` stays null.
            host = (HomeNavigator) context;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_search_keyword) {
            // Tapping the search label follows the same rule as the keyboard action: non-blank
            // text searches and blank text clears.
            if (!searchEditText.getText().toString().trim().equals("")) {
                performSearch();
            } else {
                clearResults();
            }
        } else if (view.getId() == R.id.iv_back) {
            CommonUtils.hideKeyboard(getContext());
            // `host` is the navigator cast in `onAttach`.
            host.popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `getString` yields null when the key is absent, which the keyword check in
            // `onViewCreated` allows for.
            keyword = getArguments().getString("search_key_word");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_keyword, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment detaches.
        host = null;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the search from the first page for the text currently in the
        // field, not the last keyword searched.
        if (!searchEditText.getText().toString().trim().equals("")) {
            performSearch();
        } else {
            clearResults();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created before `initViews` so that any handler wired there finds a list. It is recreated
        // each time the view is created.
        items = new ArrayList<>();
        initViews(view);
        loadUserFlags();
        setupScrollListener();
        setupSearchListeners();
        // Puts the keyword from the arguments into the field, so a later refresh or search button
        // press reuses it.
        searchEditText.setText(keyword);
        if (host != null)
            host.onSearchScreenOpened();
        if (keyword != null && !keyword.equals(""))
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    performSearch();
                }
            });
        else {
            // With no starting keyword the screen opens on the end-of-list view and sends no
            // request.
            noMoreOffersView.setVisibility(View.VISIBLE);
            noOutletsView.setVisibility(View.GONE);
        }
        // The screen event name joins the stored location name with the fixed parts "all" and
        // "search", separated by " - ".
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + "all" + " - " + "search", "all_search");

        super.onViewCreated(view, savedInstanceState);
    }
}
