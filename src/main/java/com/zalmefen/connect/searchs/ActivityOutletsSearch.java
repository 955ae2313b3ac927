/*
 * Runs a paged outlet search for a keyword, category and filter options, and lists the results
 * with nearby-place suggestions above them. Intent extras, deep links, the search field and icon,
 * pull-to-refresh and filter changes all lead to performSearch, which resets paging and calls
 * requestOutlets. The request callback hands the response to onSearchResult, which appends
 * outlets, advances resultOffset, merges headers and suggestions in rebuildResultList and then
 * marks saved favourites. Scrolling near the end requests the next page from the same offset until
 * a short page sets hasReachedEnd.
 */
package com.zalmefen.connect.searchs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.SearchResultsAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiClient;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.customviews.SlidingUpPanelLayout;
import com.zalmefen.connect.customviews.SpacingDecoration;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.models.ModelSearchSuggestionItem;
import com.zalmefen.connect.models.ModelSeperator;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.filter.FilterController;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Outlet search screen with server-side filtering, paging and nearby-place suggestions.
 */
public class ActivityOutletsSearch extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        FilterController.OnFilterChangeListener {
    // Saved-user id used to merge favourite state into paged merchant results.
    private String userId;
    // Current offer category from the intent extras or deep link.
    private String category = "All";
    private TextView headerTitle;
    private TextView categoryLabel;
    // Header title from the deep link.
    private String title;
    private RecyclerView outletsRecycler;
    private SearchResultsAdapter outletsAdapter;
    /**
     * Outlets requested per page; a page with fewer outlets than this ends paging for the current
     * search.
     */
    private int pageSize = 20;
    // Offset advances by full server page length; client-added suggestions are not counted.
    private int resultOffset = 0;
    /**
     * Set when the request starts and cleared on success or error; onLoadMore skips paging while
     * it is true, so scrolling does not ask for a page while one is loading.
     */
    private boolean isRequestInProgress;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView backButton;
    /**
     * Cleared by resetResults and set by onSearchResult once a short page arrives; while set,
     * scroll paging sends no further requests.
     */
    private boolean hasReachedEnd = false;
    private SlidingUpPanelLayout slidingPanel;
    private ImageView filterButton;
    private TextView filterCountView;
    private EditText searchEditText;
    /**
     * Keyword sent to the server; filled from the intent, then overwritten from the search field
     * by performSearch, so the field's text is what actually gets searched.
     */
    private String searchKeyword;
    /**
     * Adapter rows in display order: an optional suggestions header and suggestions, an outlets
     * header, then outlets from every loaded page; created in onCreate and cleared, not replaced,
     * by resetResults.
     */
    private List<Object> resultItems;
    private View noMoreOffersView;
    private View noOutletsView;
    /**
     * Selected filter options sent with each request; filled from a filter deep link and replaced
     * by the list onFiltersChanged receives.
     */
    private List<ModelFilterOptionsItem> filterOptions;
    /**
     * Nearby-place suggestions from the first page's response; set to null for later pages so they
     * are not merged in twice.
     */
    private List<ModelSearchSuggestionItem> searchSuggestions;
    // Preference flags sent with each search request.
    private boolean sortNearMe, sortAlpha;

    /**
     * Re-runs the search shortly after the filters change; with no keyword the empty state is
     * shown instead.
     */
    private void searchOrShowEmpty() {
        // searchKeyword holds the last searched or intent keyword, not the live field text, so
        // text typed but never submitted does not trigger a search on a filter change.
        if (searchKeyword == null || searchKeyword.equals("")) {
            swipeRefresh.setRefreshing(false);
            noMoreOffersView.setVisibility(View.VISIBLE);
            noOutletsView.setVisibility(View.GONE);
        } else {
            // The 600 ms delay is posted on the recycler's queue; each filter change posts its own
            // run, and each run resets the list before requesting the first page.
            outletsRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performSearch();
                }
            }, 600);
        }
    }

    /**
     * Rebuilds adapter data when suggestions and paged outlets are merged.
     */
    private void rebuildResultList(int appendedOutlets) {
        // Rows the adapter already shows: all of resultItems but the outlets just appended.
        int shownRows = resultItems == null ? 0 : resultItems.size() - appendedOutlets;
        // Worked example: a first page of 20 outlets with 3 suggestions gives shownRows 0 and 25
        // rows (header, 3 suggestions, header, 20 outlets); a second page of 20 gives shownRows
        // 25, offset 40 against 45 rows, so no new header, and 20 rows inserted from position 25.
        List<Object> mergedItems = new ArrayList<>();
        // Suggestions only reach this method on the first page, so the near-me header and its list
        // are added once, at the top.
        if (searchSuggestions != null && searchSuggestions.size() > 0) {
            ModelSeperator suggestionHeader = new ModelSeperator();
            suggestionHeader.setTitle(getResources().getString(R.string.neasr_me));
            suggestionHeader.setType(3);
            mergedItems.add(suggestionHeader);
            mergedItems.addAll(searchSuggestions);
        }
        if (resultItems == null) {
            resultItems = new ArrayList<>();
        }
        // resultOffset equals the row count only while resultItems holds nothing but outlets,
        // which is the first page before any headers exist; later pages already contain the
        // headers, so the outlets header is not repeated.
        if (resultItems.size() > 0 && resultOffset == resultItems.size()) {
            ModelSeperator outletsHeader = new ModelSeperator();
            outletsHeader.setTitle(getResources().getString(R.string.outlets));
            outletsHeader.setType(3);
            mergedItems.add(outletsHeader);
        }
        if (resultItems.size() > 0) {
            mergedItems.addAll(resultItems);
        }
        // The merged rows are copied back into the same list object, so later indexes such as
        // previousDataSize for favourites and click positions line up with adapter rows.
        resultItems.clear();
        resultItems.addAll(mergedItems);
        outletsAdapter.replaceItems(resultItems);
        // Everything after the rows shown before is inserted: from row 0 on the first page, whose
        // headers and suggestions are new too, and from the first appended outlet on later pages.
        outletsAdapter.notifyItemRangeInserted(shownRows, resultItems.size() - shownRows);
        // Zero rows means neither suggestions nor outlets came back for this search.
        if (resultItems != null && resultItems.size() == 0) {
            noOutletsView.setVisibility(View.VISIBLE);
        } else {
            noOutletsView.setVisibility(View.GONE);
        }
        // Any rebuild hides the no-more-offers view that resetResults showed.
        noMoreOffersView.setVisibility(View.GONE);
    }

    /**
     * Safe adapter range invalidation used after favourite state has been merged.
     */
    private void notifyOutletsRangeChanged(int start, int itemCount) {
        // Does nothing when the adapter has not been created.
        if (outletsAdapter != null) {
            outletsAdapter.notifyItemRangeChanged(start, itemCount);
        }
    }

    /**
     * Starts the search surface with category context and optional shared-element transition.
     */
    public static void launch(Activity activity, String category, String search_key_word, View sharedView) {
        // The extra keys match the ones handleIntent reads back.
        Intent in = new Intent(activity, ActivityOutletsSearch.class);
        try {
            in.putExtra("category", category);
            in.putExtra("search_key_word", search_key_word);
            // On API 21 and later the shared view is paired with its transition name for a scene
            // transition; a null sharedView throws inside the try, so the exception is printed and
            // no screen starts.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.startActivity(activity, in, ActivityOptionsCompat
                        .makeSceneTransitionAnimation(activity, Pair.create(sharedView,
                                sharedView.getTransitionName()))
                        .toBundle());
            } else {
                activity.startActivity(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads category and keyword from the extras, or keyword and filters from the app search and
     * filter search deep links.
     */
    private void handleIntent(Intent intent) {
        // A null intent leaves category at its default and the keyword unset.
        if (intent != null) {
            // Extras are checked before deep-link data; a keyword extra skips deep-link parsing
            // entirely, including its title and filters.
            if (intent.getExtras() != null && intent.getExtras().containsKey("category")) {
                category = intent.getExtras().getString("category");
            }
            ImageHelper.showMessageDialog(this, intent);
            if (intent.getExtras() != null && intent.getExtras().containsKey("search_key_word")) {
                searchKeyword = intent.getExtras().getString("search_key_word");
            } else {
                if (intent.getData() != null) {
                    // Deep link "title" becomes the header text.
                    title = intent.getData().getQueryParameter("title");
                    // Hosts are compared case-insensitively with two string resources; the app
                    // search link carries only keyword and category, and leaves category null when
                    // that parameter is absent.
                    if (intent.getData().getHost().equalsIgnoreCase(getResources().getString(R.string.appsearch_deeplink))) {
                        searchKeyword = intent.getData().getQueryParameter("search");
                        category = intent.getData().getQueryParameter("category");
                    } else if (intent.getData().getHost().equalsIgnoreCase(getResources().getString(R.string.filtersearch_deeplink))) {
                        // The filter link's four lists arrive as query parameters, and each
                        // missing one is skipped.
                        String cuisine_filter = intent.getData().getQueryParameter("cuisine_filter");
                        String sub_category_filter = intent.getData().getQueryParameter("sub_category_filter");
                        String yes_filters = intent.getData().getQueryParameter("yes_filters");
                        String no_filters = intent.getData().getQueryParameter("no_filters");
                        category = intent.getData().getQueryParameter("category");
                        searchKeyword = intent.getData().getQueryParameter("search");
                        // A missing category falls back to "All" before mapping.
                        category = category == null ? "All" : CommonUtils.getCategoryForDeeplink(this, category);
                        // Comma-separated keys become one option each, e.g. cuisine_filter=a,b
                        // adds two type 2 options keyed a and b; options are appended to the
                        // existing filterOptions list.
                        if (cuisine_filter != null) {
                            String[] filter_items = cuisine_filter.split(",");
                            for (int i = 0; i < filter_items.length; i++) {
                                // Cuisine filters are selection type 2.
                                ModelFilterOptionsItem item = new ModelFilterOptionsItem();
                                item.setSelection_type(2);
                                item.setKey(filter_items[i]);
                                filterOptions.add(item);
                            }
                        }
                        if (sub_category_filter != null) {
                            // Only one sub-category can be restored from the deep-link shape.
                            ModelFilterOptionsItem item = new ModelFilterOptionsItem();
                            item.setSelection_type(1);
                            item.setKey(sub_category_filter);
                            filterOptions.add(item);
                        }
                        // Each key of yes_filters=x,y becomes its own option, so x and y are sent
                        // as two separate yes selections.
                        if (yes_filters != null) {
                            String[] filter_items = yes_filters.split(",");
                            for (int i = 0; i < filter_items.length; i++) {
                                // Boolean filters keep yes/no semantics; isYesSelected distinguishes list.
                                ModelFilterOptionsItem item = new ModelFilterOptionsItem();
                                item.setSelection_type(3);
                                item.setIsYesSelected(true);
                                item.setKey(filter_items[i]);
                                filterOptions.add(item);
                            }
                        }
                        if (no_filters != null) {
                            String[] filter_items = no_filters.split(",");
                            for (int i = 0; i < filter_items.length; i++) {
                                ModelFilterOptionsItem item = new ModelFilterOptionsItem();
                                item.setSelection_type(3);
                                item.setIsYesSelected(false);
                                item.setKey(filter_items[i]);
                                filterOptions.add(item);
                            }
                        }
                    }
                }
            }
            // Normalize category on every entry path.
            if (category != null) {
                // The mapped value is what updateHeaderText, setupFilterPanel and each request
                // use; a null category from the app search link stays null and skips this mapping.
                category = CommonUtils.getCategoryForDeeplink(this, category);
            }
        }
    }

    /**
     * Extracts outlets and nearby-place suggestions from the same search response.
     */
    private void onSearchResult(ModelOutletsApiResult result) {
        // Stops the spinner first; requestCompleted hides it again after this returns.
        hideRefreshing();
        if (result != null) {
            // previousDataSize is the first outlet index for favourite-state merge.
            int previousDataSize = resultItems.size();
            // getData is read without a null check, so any non-null result is expected to carry a
            // data object.
            List<ModelOutletItem> offerModels = result.getData().getOutlets();
            // Suggestions come from the first page only, and rebuildResultList puts them at the
            // top of the list; later pages are appended below.
            searchSuggestions = resultOffset == 0 ? result.getData().getSearch_results() : null;
            // A null outlet list leaves offset, end flag and rows unchanged, so first-page
            // suggestions from that response are not shown.
            if (offerModels != null) {
                // Offset advances by server-provided merchant page length.
                resultOffset += offerModels.size();
                resultItems.addAll(offerModels);
                // e.g. 20 outlets keeps paging open, while 7 sets hasReachedEnd and onLoadMore
                // stops requesting.
                if (offerModels.size() < pageSize) {
                    hasReachedEnd = true;
                }
                rebuildResultList(offerModels.size());
            }
            // Runs even with no new outlets; the start index skips rows checked on earlier pages,
            // which stays correct because rebuildResultList only adds headers on the first page,
            // when previousDataSize is 0.
            markFavouriteMerchants(previousDataSize);
        }
    }

    /**
     * Configures the shared filter panel for outlet search.
     */
    private void setupFilterPanel() {
        // The controller works on views under the search root layout and reports selections back
        // through onFiltersChanged; it needs slidingPanel, so bindViews must have run first.
        FilterController controller = new FilterController(this);
        controller.bindViews(findViewById(R.id.rl_outlet_search));
        controller.setFilterChangeListener(this);
        controller.attachSlidingPanel(slidingPanel);
        controller.setCategoryName(category);
    }

    /**
     * Marks merchants from previousDataSize onward that the current user saved as favourites.
     */
    private void markFavouriteMerchants(final int previousDataSize) {
        // The id is read on each call; a null id skips the favourite pass entirely.
        userId = UserPrefs.getUserId(this);
        if (userId != null) {
            // previousDataSize is passed as the thread's data and read back from data in the
            // callbacks.
            new LifecycleThread(this, Integer.valueOf(previousDataSize), new ThreadCallbacks() {
                @Override
                public void onFinishWithData(Context context, Object data) {
                    try {
                        // We need to query local db and get all favourites entries and match it with all the merchants to send here
                        int previousDataSize = (int) data;
                        // Favourites are read from the local database for this user;
                        // Integer.valueOf throws for a non-numeric id, which the outer catch
                        // prints before the callback continues to super.
                        EntertainerDatabaseHandler.init(AppClass.getAppContext());
                        List<ModelFavouriteInfo> favourites = (List<ModelFavouriteInfo>) EntertainerDatabaseHandler.
                                queryByIntField(ModelFavouriteInfo.class, ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(userId));
                        if (favourites != null && favourites.size() > 0) {
                            long merchant_id;
                            // Only rows from index previousDataSize on are scanned; header and
                            // suggestion rows yield no merchant and are skipped.
                            for (int i = previousDataSize; i < resultItems.size(); i++) {
                                try {
                                    merchant_id = -1;
                                    ModelMerchant merchantData = null;
                                    if (resultItems.get(i) instanceof ModelOutletItem) {
                                        merchantData = ((ModelOutletItem) resultItems.get(i)).getMerchant();
                                        merchant_id = merchantData.getId();
                                    } else if (resultItems.get(i) instanceof ModelMerchant) {
                                        merchantData = (ModelMerchant) resultItems.get(i);
                                        merchant_id = merchantData.getId();
                                    }
                                    if (merchantData != null) {
                                        for (int j = 0; j < favourites.size(); j++) {
                                            // The first favourite with the same merchant id marks
                                            // the row; rows already marked stay marked, and no row
                                            // is unmarked here.
                                            if (favourites.get(j).getMerchent_id() == merchant_id) {
                                                merchantData.setIsFavourite(1);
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
                    // update visible items only
                    try {
                        // Only rows currently on screen are redrawn, e.g. first visible 3 and last
                        // visible 8 refresh six rows.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) outletsRecycler.getLayoutManager();
                        int fpos = layoutManager.findFirstVisibleItemPosition();
                        int lpos = layoutManager.findLastVisibleItemPosition();
                        notifyOutletsRangeChanged(fpos, lpos - fpos + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onStartWithData(context, data);
                }
            }).start();
        }
    }

    /**
     * Caches header, state, filter and search views.
     */
    private void bindViews() {
        // Both empty-state views start hidden; requests and results switch them on later.
        noMoreOffersView = findViewById(R.id.includer_no_more_offers);
        noOutletsView = findViewById(R.id.includer_no_oultets_searched);
        noMoreOffersView.setVisibility(View.GONE);
        noOutletsView.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar_offers_tabs);
        // The toolbar title is blanked so only the custom header text views show text.
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        headerTitle = findViewById(R.id.tv_header_title);
        categoryLabel = findViewById(R.id.tv_offer_cat);
        slidingPanel = findViewById(R.id.sliding_layout_offers_tab);
        filterButton = findViewById(R.id.iv_filter_alloffers);
        searchEditText = findViewById(R.id.et_alloffers_search);
        filterCountView = findViewById(R.id.tv_filter_counts);
        backButton = findViewById(R.id.iv_back);
        // The search icon runs the same empty-or-search check as the keyboard action.
        ImageView clickImageView = findViewById(R.id.iv_search);
        setSearchClickListener(clickImageView);
    }

    /**
     * Header derives from deep-link title, but missing/blank deep-link parameters must not show
     * an empty toolbar. Category is rendered separately with localized copy.
     */
    private void updateHeaderText() {
        if (title == null || title.equals("")) {
            headerTitle.setText(getResources().getString(R.string.search));
        } else {
            headerTitle.setText(title);
        }
        // A null category, possible after an app search link without one, leaves the label
        // unchanged.
        if (category != null) {
            categoryLabel.setText(CommonUtils.localize(this, category));
        }
    }

    /**
     * Installs filter and back behavior.
     */
    private void setClickListeners() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the panel expands so it does not cover the panel.
                CommonUtils.hideKeyboard(ActivityOutletsSearch.this);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(ActivityOutletsSearch.this);
                onBackPressed();
            }
        });
    }

    /**
     * Binds keyboard-search action to the server outlet search. Empty text resets local results.
     */
    private void setupSearchEditor() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Whitespace-only text counts as empty and clears the results instead of
                    // searching.
                    if (!searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        performSearch();
                    } else {
                        resetResults();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts a fresh server search for the current keyword/category/filter combination.
     */
    private void performSearch() {
        // The tag is the same string requestOutlets passes to searchOutlets; it is handled before
        // the reset and the new request.
        ApiClient.cancelRequests(ActivityOutletsSearch.class.getName());
        // The trimmed field text replaces any keyword from the intent, which is why onCreate and
        // onNewIntent fill the field first.
        searchKeyword = searchEditText.getText().toString().trim();
        resetResults();
        // resetResults zeroed resultOffset, so this request asks for the first page.
        requestOutlets();
        showRefreshing();
        searchEditText.clearFocus();
        CommonUtils.hideKeyboard(this);
        // JSONObject.quote adds the quotes and escapes the keyword, e.g. pizza gives
        // {"query":"pizza"}.
        AnalyticsEventJsonHandler.logEvent(this, "Advance Search", "click_search", "{" + "\"query\"" + ":" + JSONObject.quote(searchKeyword) + "}", false);
    }

    /**
     * Clears adapter and paging state before a fresh search request.
     */
    private void resetResults() {
        // Paging restarts from offset zero and the end flag is cleared so scroll paging can run
        // again.
        resultOffset = 0;
        hasReachedEnd = false;
        // resultItems and the adapter's items are both cleared before a full redraw.
        resultItems.clear();
        outletsAdapter.clearItems();
        outletsAdapter.notifyDataSetChanged();
        hideRefreshing();
        hideLoadingFooter();
        if (noMoreOffersView != null) {
            // resultItems was just cleared, so the no-more-offers view is shown here;
            // requestOutlets hides it again when a search follows.
            if (resultItems != null && resultItems.size() == 0) {
                noMoreOffersView.setVisibility(View.VISIBLE);
            } else {
                noMoreOffersView.setVisibility(View.GONE);
            }
            noOutletsView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the vertical result list, item clicks and pull-to-refresh surface.
     */
    private void setupRecycler() {
        outletsRecycler = findViewById(R.id.recycler_outlets);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        outletsRecycler.setLayoutManager(layoutManager);
        outletsRecycler.addItemDecoration(new SpacingDecoration.Builder(this).build());
        outletsAdapter = new SearchResultsAdapter(this, getResources().getString(R.string.search));
        outletsRecycler.setAdapter(outletsAdapter);
        // Item clicks read positions from resultItems, which matches adapter order after
        // rebuildResultList.
        setupItemClicks();
        swipeRefresh = findViewById(R.id.swipe_container_outlets);
        // Pull-to-refresh calls onRefresh on this activity.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.color_orange, R.color.color_red,
                R.color.color_blue, R.color.color_green);
    }

    /**
     * Opens merchant details for outlet rows and applies selected nearby-place suggestions.
     */
    private void setupItemClicks() {
        outletsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RecyclerView parent) {
                try {
                    // Positions past the end of the list are ignored.
                    if (resultItems == null || resultItems.size() <= position) {
                        return;
                    }
                    // Outlet rows open merchant details; separator rows match neither branch and
                    // do nothing.
                    if (resultItems.get(position) instanceof ModelOutletItem) {
                        ActivityMerchentDetailContainer.startWithOutlet(ActivityOutletsSearch.this, (ModelOutletItem) resultItems.get(position), null, null);
                        AnalyticsEventJsonHandler.logEvent(ActivityOutletsSearch.this, "Advance Search", "select_merchant", "{" + "\"merchant_id\"" + ":" + "\"" + ((ModelOutletItem) resultItems.get(position)).getMerchant().getId() + "\"" + "}", true, category, ((ModelOutletItem) resultItems.get(position)).getMerchantCategoriesAnalytics());
                    } else if (resultItems.get(position) instanceof ModelSearchSuggestionItem) {
                        final ModelSearchSuggestionItem itemModel = (ModelSearchSuggestionItem) resultItems.get(position);
                        // The suggestion becomes a type=value string for the offers screen, e.g.
                        // type t and value v give t=v, and its name is passed along.
                        ActivityAllOffers.start(ActivityOutletsSearch.this, category, itemModel.getType() + "=" + itemModel.getValue(), itemModel.getName());
                        AnalyticsEventJsonHandler.logEvent(ActivityOutletsSearch.this, "Advance Search", "select_nearby_places", "{" + "\"type\"" + ":" + "\"" + itemModel.getType() + "\"" + "}", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Reads both preference flags used by the server filter request.
     */
    private void loadPreferenceFlags() {
        // Read only in onCreate; preference changes made later apply only when onCreate runs
        // again.
        sortNearMe = UserPrefs.isFilterNearMe(this);
        sortAlpha = UserPrefs.isFilterAlpha(this);
    }

    /**
     * Adds automatic paging when the RecyclerView reaches the end of the currently loaded rows.
     */
    private void setupScrollPaging() {
        outletsRecycler.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) outletsRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Skips paging while a page is loading or after a short page; otherwise the footer
                // shows until the request ends either way.
                if (!isRequestInProgress && !hasReachedEnd) {
                    requestOutlets();
                    showLoadingFooter();
                }
                super.onLoadMore();
            }
        });
    }

    /**
     * Shows the initial pull-to-refresh spinner.
     */
    private void showRefreshing() {
        // Posted to the view's queue, so the spinner turns on after the current main-thread work,
        // including the rest of performSearch, finishes.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner after request completion or failure.
     */
    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Activates the adapter footer used by EndlessScrollListener pagination.
     */
    private void showLoadingFooter() {
        if (outletsAdapter != null) {
            outletsAdapter.setShowLoading(true);
        }
    }

    /**
     * Removes the adapter footer after paging completes or fails.
     */
    private void hideLoadingFooter() {
        if (outletsAdapter != null) {
            outletsAdapter.setShowLoading(false);
        }
    }

    /**
     * Sends the outlet/search API request using Activity-owned loading and empty-state flags.
     */
    private void requestOutlets() {
        // Paged search sends the accumulated offset back to the API.
        ApiRequests.searchOutlets(this, ActivityOutletsSearch.class.getName(), sortAlpha, sortNearMe, filterOptions, category, searchKeyword, "" + pageSize, "" + resultOffset, new RequestCallback() {
            @Override
            public void requestCompleted(Object data) {
                // Any other result type is ignored, but the loading flag, spinner and footer are
                // still reset below.
                if (data instanceof ModelOutletsApiResult) {
                    ModelOutletsApiResult results = (ModelOutletsApiResult) data;
                    onSearchResult(results);
                }
                isRequestInProgress = false;
                hideRefreshing();
                hideLoadingFooter();
                Logger.debug("Api", "" + data);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                Logger.debug("Api", error.toString() + "a");
                isRequestInProgress = false;
                hideLoadingFooter();
                hideRefreshing();
                // After an error, no-more-offers shows only when no rows exist, so a failed later
                // page keeps the rows already loaded visible.
                if (noMoreOffersView != null) {
                    if (resultItems != null && resultItems.size() == 0) {
                        noMoreOffersView.setVisibility(View.VISIBLE);
                    } else {
                        noMoreOffersView.setVisibility(View.GONE);
                    }
                    noOutletsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void requestStarted() {
                isRequestInProgress = true;
            }
        });
        // Both empty states are hidden as soon as the request is issued; the callbacks then decide
        // which to show.
        noMoreOffersView.setVisibility(View.GONE);
        noOutletsView.setVisibility(View.GONE);
    }

    /**
     * Binds the header search icon to the same search path as keyboard submit.
     */
    public void setSearchClickListener(ImageView clickImageView) {
        clickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same whitespace rule as the keyboard search action.
                if (!searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    performSearch();
                } else {
                    resetResults();
                }
            }
        });
    }

    /**
     * Counts active selections and re-runs search against the chosen server filters.
     */
    @Override
    public void onFiltersChanged(List<ModelFilterOptionsItem> filters) {
        // A non-null list replaces filterOptions and the badge shows its size, e.g. three options
        // show 3, while an empty list hides the badge.
        if (filters != null) {
            this.filterOptions = filters;
            filterCountView.setVisibility(this.filterOptions.size() == 0 ? View.GONE : View.VISIBLE);
            filterCountView.setText(String.valueOf(this.filterOptions.size()));
        } else {
            // A null list keeps the previous filterOptions and only clears the badge.
            filterCountView.setText("");
            filterCountView.setVisibility(View.GONE);
        }
        searchOrShowEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_outlets_search);
        // Both lists must exist before handleIntent, because a filter deep link appends to
        // filterOptions.
        resultItems = new ArrayList<>();
        filterOptions = new ArrayList<>();
        handleIntent(getIntent());
        // Views are bound before setupRecycler, updateHeaderText and the listeners, which all use
        // the cached fields.
        bindViews();
        setupRecycler();
        updateHeaderText();
        setClickListeners();
        setupSearchEditor();
        // Flags are read before any search, since requestOutlets sends them with each request.
        loadPreferenceFlags();
        // Needs the LinearLayoutManager that setupRecycler installed.
        setupScrollPaging();
        // The field is filled first because performSearch reads the keyword back from it; a null
        // keyword leaves the field empty.
        searchEditText.setText(searchKeyword);
        // A specific category without preset filters gets the filter panel; otherwise the filter
        // controls are hidden and the search runs right away.
        if (category != null && !category.equals("") && !category.equals("All") && filterOptions.size() <= 0) {
            // In this branch no search runs from onCreate.
            setupFilterPanel();
        } else {
            filterButton.setVisibility(View.GONE);
            filterCountView.setVisibility(View.GONE);
            performSearch();
        }
        AnalyticsEventJsonHandler.logEvent(this, "Advance Search", "Open", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's category, title and filters are applied. The keyword is written into the
        // search field and the header is refreshed before the search runs.
        handleIntent(intent);
        // Unlike onCreate, the search always runs here, even with an empty field or filter options
        // from the link.
        searchEditText.setText(searchKeyword);
        updateHeaderText();
        performSearch();
    }

    /**
     * Pull-to-refresh has the same empty-keyword reset semantics as search submit.
     */
    @Override
    public void onRefresh() {
        if (!searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
            performSearch();
        } else {
            resetResults();
        }
    }
}
