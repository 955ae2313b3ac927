/*
 * Shows a paged, pull-to-refresh list of outlets and featured merchants for one offers category
 * and tab, and swaps in a placeholder panel when the list is empty. newInstance packs the
 * category, tab and billing country, and onCreate reads them back. onViewCreated then creates the
 * shared items list, binds the views, attaches the scroll listener and registers the refresh
 * receiver. Each fetch sends the current offset and filter options. handleResult appends the rows,
 * advances the offset and detects the last page, then loadFavourites marks favourite merchants
 * among the new rows. A swipe, the broadcast and setFilterOptions all go through reload, which
 * resets paging before fetching again, and showEmptyState picks the panel.
 */
package com.zalmefen.connect.offerstabs;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.OutletsAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.ApiClient;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.EndlessScrollListener;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.fragments.JumpToProductsListener;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelDeliveryRule;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelNoOutletsMessage;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AllOffersFragment extends BaseOffersFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View cheersView;
    private View deliveryView;
    /**
     * Rows backing the adapter, mixing ModelMerchant entries (featured merchants, inserted at the
     * front) and ModelOutletItem entries (appended). Click positions index straight into this
     * list, so it must stay in step with the adapter. It is created in onViewCreated.
     */
    private List<Object> items;
    private OutletsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by the "category" argument in onCreate; it is shown in analytics and used as the
     * lookup key for cheers and delivery rules.
     */
    private String category = "All";
    /**
     * Set true by requestStarted and false again on completion or error; onLoadMore checks it so
     * two page requests never overlap.
     */
    private boolean loadingInProgress;
    private List<ModelFilterOptionsItem> filterOptions;
    /**
     * Page size sent with each request; a response with fewer outlets than this marks the last
     * page.
     */
    private int pageSize = 20;
    /**
     * Counts only outlets received since the last reload, not featured merchants. Pages of 20, 20
     * and 7 outlets give offsets 20, 40 and 47, and the short third page sets lastPageReached.
     */
    private int offset = 0;
    private boolean lastPageReached = false;
    /**
     * Derived from category by CommonUtils.convertString in onCreate and passed to every analytics
     * event; it stays empty when no category argument exists.
     */
    private String categoryCode = "";
    private String userId;
    private String billingCountry;
    private RecyclerView outletsRecycler;
    private View noMoreOffersView;
    private View lockedOffersView;
    private View noOutletView;
    private ModelOffersTab offersTab;
    /**
     * Taken from the latest result and overwritten on every page, even with null; a non-null
     * message lets showEmptyState offer the buy-product panel.
     */
    private ModelNoOutletsMessage noOutletsMessage = null;
    /**
     * The cheers rule, error view and radio group are filled only when showEmptyState finds a
     * matching rule, and onClick reads them when the cheers button is tapped.
     */
    private ModelCheersRule cheersRule;
    private TextView cheersErrorView;
    private RadioGroup cheersRadioGroup;
    /**
     * Set only when showEmptyState finds a delivery rule; onClick uses it to choose between the
     * product-detail and product-list links.
     */
    private ModelDeliveryRule deliveryRule;

    public AllOffersFragment() {
    }

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static AllOffersFragment newInstance(String category, ModelOffersTab offersTab, String billingCountry) {
        AllOffersFragment fragment = new AllOffersFragment();

        Bundle args = new Bundle();
        args.putString("category", category);
        args.putSerializable("offers_tab", offersTab);
        args.putString("billing_country", billingCountry);

        fragment.setArguments(args);
        return fragment;
    }

    // Cancels pending requests for this section and reloads the list
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The section type, as a string, is the key passed to ApiClient.cancelRequests;
            // setFilterOptions uses the same key before it reloads.
            if (offersTab != null) {
                com.zalmefen.connect.api.ApiClient.cancelRequests(offersTab.getSection_type()+"");
            }
            onRefresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString("category");
            // When no category argument is present, category becomes null and categoryCode keeps
            // its empty default.
            if (category != null) {
                categoryCode = CommonUtils.convertString(category);
            }
            if (getArguments().containsKey("offers_tab"))
                offersTab = (ModelOffersTab) getArguments().getSerializable("offers_tab");
            billingCountry = getArguments().getString("billing_country");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; views are bound in onViewCreated, after the view exists.
        return inflater.inflate(R.layout.fragment_all_offers, container, false);
    }

    /**
     * Acts only on an empty list, and the checks run in this order. Section type 3 without filters
     * gets the cheers panel; with the extended flag, type 2 without filters gets the delivery
     * panel. After that, type 7 with the flag shows the locked panel, a no-outlets message without
     * filters shows the buy-product panel, and anything else shows no-more-offers. For example,
     * type 3 with one active filter skips the cheers branch and falls through to no-more-offers.
     */
    private void showEmptyState() {
        if (items.size() == 0) {
            if (offersTab != null && offersTab.getSection_type() == 3 && (filterOptions == null || filterOptions.size() == 0)) {
                // The cheers panel appears only with network, but its button listener is attached
                // either way.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    cheersView.setVisibility(View.VISIBLE);
                }

                cheersView.findViewById(R.id.tv_cheers_views).setOnClickListener(this);

                // Rules are looked up by a numeric location id, so without one the generic
                // no-more-offers panel replaces the cheers panel.
                if (UserPrefs.getLocationId(getActivity())==null || UserPrefs.getLocationId(getActivity()).equals("")) {
                    noMoreOffersView.setVisibility(View.VISIBLE);
                    cheersView.setVisibility(View.GONE);
                    return;
                }

                EntertainerDatabaseHandler.init(getActivity());

                // Finds rules for this location and formatted category; only the first match is
                // used.
                List<ModelCheersRule> availableCheers = EntertainerDatabaseHandler.queryByLongAndStringFields(ModelCheersRule.class,
                        ModelCheersRule.getLocationColumnName(), Long.valueOf(UserPrefs.getLocationId(getActivity())),
                        ModelCheersRule.getCategoryAPIName(), CommonUtils.formatText(category));
                if (availableCheers != null && availableCheers.size() > 0) {
                    cheersRule = availableCheers.get(0);

                    if (!TextUtils.isEmpty(cheersRule.getProduct_information())) {
                        ((TextView) cheersView.findViewById(R.id.tv_cheers_msg)).setText(cheersRule.getProduct_information());
                    }

                    CommonUtils.loadImage((ImageView) cheersView.findViewById(R.id.iv_cheers_icons), cheersRule.getCheers_logo_url());

                    // Acceptance is stored per user as "1" or "0"; any other value, including
                    // none, leaves both radio buttons unchecked so the user must choose.
                    String isCheerAccepted = UserPrefs.getCheerAccepted(UserPrefs.getUserId(getActivity()));
                    ((AppCompatRadioButton) cheersView.findViewById(R.id.enableCheer)).setText(cheersRule.getDrinkingAgeConfirmationMessage());
                    ((AppCompatRadioButton) cheersView.findViewById(R.id.disableCheer)).setText(cheersRule.getNotInterestedInCheersOffersMessage());

                    if (isCheerAccepted != null && isCheerAccepted.equals("1")) {
                        ((AppCompatRadioButton) cheersView.findViewById(R.id.enableCheer)).setChecked(true);
                    } else if (isCheerAccepted != null && isCheerAccepted.equals("0")) {
                        ((AppCompatRadioButton) cheersView.findViewById(R.id.disableCheer)).setChecked(true);
                    } else {
                        ((AppCompatRadioButton) cheersView.findViewById(R.id.enableCheer)).setChecked(false);
                        ((AppCompatRadioButton) cheersView.findViewById(R.id.disableCheer)).setChecked(false);
                    }

                    // The error text is prepared here, but onClick decides when the error view is
                    // shown.
                    cheersErrorView = cheersView.findViewById(R.id.tv_error_msg);
                    cheersErrorView.setText(cheersRule.getErrorMessageToSelectAnOption());

                    // The radio group is kept only when a rule exists, so without a rule onClick
                    // ignores taps on the cheers button.
                    cheersRadioGroup = cheersView.findViewById(R.id.radio_group);

                    return;
                }

                // When no rule matches, the cheers panel is dropped in favour of no-more-offers.
                noMoreOffersView.setVisibility(View.VISIBLE);
                cheersView.setVisibility(View.GONE);
                return;
            } else if (FeatureFlags.extendedSectionsEnabled && offersTab != null && offersTab.getSection_type() == 2
                    && (filterOptions == null || filterOptions.size() == 0)) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    deliveryView.setVisibility(View.VISIBLE);
                }

                deliveryView.findViewById(R.id.tv_delivery_views).setOnClickListener(this);

                // Unlike the cheers branch, a missing location or rule leaves the delivery panel
                // in place with its layout defaults rather than falling back.
                if (UserPrefs.getLocationId(getActivity())==null || UserPrefs.getLocationId(getActivity()).equals("")) {
                    return;
                }

                EntertainerDatabaseHandler.init(getActivity());

                List<ModelDeliveryRule> availableDeliveryRule = EntertainerDatabaseHandler.queryByLongAndStringFields(ModelDeliveryRule.class,
                        ModelDeliveryRule.getLocationColumnName(), Long.valueOf(UserPrefs.getLocationId(getActivity())),
                        ModelDeliveryRule.getCategoryAPIName(), CommonUtils.formatText(category));
                if (availableDeliveryRule != null && availableDeliveryRule.size() > 0) {
                    deliveryRule = availableDeliveryRule.get(0);

                    if (deliveryRule.getDelivery_title() != null) {
                        ((TextView) deliveryView.findViewById(R.id.tv_delivery_title)).setText(deliveryRule.getDelivery_title());
                    }

                    if (deliveryRule.getDelivery_desc() != null) {
                        ((TextView) deliveryView.findViewById(R.id.tv_delivery_msg)).setText(deliveryRule.getDelivery_desc());
                    }

                    // A product id of zero or less hides the link button, since onClick builds a
                    // product deep link from this id.
                    if (deliveryRule.getProduct_id() <= 0) {
                        deliveryView.findViewById(R.id.tv_delivery_views).setVisibility(View.GONE);
                    }

                    if (deliveryRule.getDelivery_product_title() != null) {
                        ((TextView) deliveryView.findViewById(R.id.tv_delivery_views)).setText(deliveryRule.getDelivery_product_title());
                    }

                    CommonUtils.loadImage((ImageView) deliveryView.findViewById(R.id.iv_delivery_icon), deliveryRule.getDelivery_image());

                    return;
                }
                return;
            }

            // Default panel when neither rule-driven branch applied.
            View toShow = noMoreOffersView;
            // The locked panel ignores filters and takes precedence over the no-outlets message.
            if (FeatureFlags.extendedSectionsEnabled && offersTab != null && offersTab.getSection_type() == 7) {
                toShow = lockedOffersView;
            } else if (noOutletsMessage != null && (filterOptions == null || filterOptions.size() == 0)) {
                if (noOutletsMessage.getDescription() != null)
                    ((TextView) noOutletView.findViewById(R.id.tv_description)).setText(noOutletsMessage.getDescription());

                if (noOutletsMessage.getImage() != null)
                    ImageHelper.loadImage((ImageView) noOutletView.findViewById(R.id.iv_logo), noOutletsMessage.getImage());

                TextView jumpView = ((TextView) noOutletView.findViewById(R.id.tv_jump_to_products_no_outlets));
                if (noOutletsMessage.getBottomButtonTitle() != null)
                    jumpView.setText(noOutletsMessage.getBottomButtonTitle());
                // onClick passes taps on this button to the parent fragment when the parent
                // implements JumpToProductsListener.
                jumpView.setOnClickListener(this);

                toShow = noOutletView;
            }

            toShow.setVisibility(View.VISIBLE);
        } else {
            // A non-empty list hides every placeholder, including any left by an earlier empty
            // state.
            hideAllPlaceholders();
        }
    }

    /**
     * Gives the adapter the list again and reports the new rows as inserted at its tail. Then the
     * empty state is updated.
     */
    private void refreshAfterInsert(int numberOfItems) {
        adapter.replaceItems(items);
        // The inserted range is counted back from the tail. Growing from 20 to 25 rows notifies
        // positions 20 to 24.
        adapter.notifyItemRangeInserted(items.size() - numberOfItems, numberOfItems);
        showEmptyState();
    }

    private void notifyRangeChanged(int positionStart, int countToUpdate) {
        // Guarded because it is also called from the favourites callback, which has no tie to when
        // the adapter is created.
        if (adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, countToUpdate);
        }
    }

    /**
     * Must run before anything touches the views or adapter. The adapter starts empty until
     * replaceItems hands it the list.
     */
    private void bindViews(View view) {
        outletsRecycler = ((RecyclerView) view.findViewById(R.id.recycler_outlets));
        noMoreOffersView = view.findViewById(R.id.includer_no_more_offers);
        noOutletView = view.findViewById(R.id.includer_buy_product_no_outlet);
        lockedOffersView = view.findViewById(R.id.includer_no_locked_offers);
        cheersView = view.findViewById(R.id.includer_cheers_outlets);
        deliveryView = view.findViewById(R.id.includer_delivery_outlets);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        outletsRecycler.setLayoutManager(manager);

        adapter = new OutletsAdapter(getActivity());
        outletsRecycler.setAdapter(adapter);

        // Clicks index into items by adapter position, so the adapter must be set before this
        // listener is used.
        setupItemClicks();

        refreshLayout = view.findViewById(R.id.swipe_container_outlets);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setSoundEffectsEnabled(true);
        refreshLayout.setColorSchemeResources(R.color.color_orange,
                R.color.color_green, R.color.color_blue, R.color.color_red);
    }

    private void handleResult(ModelOutletsApiResult result) {
        // The spinner stops first so that a null or empty result still ends the refresh.
        hideRefreshing();

        if (result == null || result.getData() == null) {
            return;
        }
        noOutletsMessage = result.getData().getPromoteUserToBuyProduct();

        // lastSize is captured before either insert, so the difference covers featured merchants
        // and outlets together. With 20 rows, 2 featured merchants and 20 outlets, items grows to
        // 42, 22 rows are reported, offset becomes 40 and paging continues.
        int lastSize = items.size();
        List<ModelMerchant> featured = result.getData().getFeatured_merchants();
        if (featured != null) {
            // Featured merchants go in at the front, shifting the rows already listed.
            items.addAll(0, featured);
        }
        List<ModelOutletItem> outletsList = result.getData().getOutlets();
        if (outletsList != null) {
            offset += outletsList.size();
            items.addAll(outletsList);
            if (outletsList.size() < pageSize) {
                lastPageReached = true;
            }
            refreshAfterInsert(items.size() - lastSize);
        }
        // Favourites are scanned from the old size onward, so rows from earlier pages are not
        // rechecked.
        loadFavourites(lastSize);
    }

    /**
     * Hides every placeholder panel; used once rows exist.
     */
    private void hideAllPlaceholders() {
        noMoreOffersView.setVisibility(View.GONE);
        cheersView.setVisibility(View.GONE);
        deliveryView.setVisibility(View.GONE);
        lockedOffersView.setVisibility(View.GONE);
        noOutletView.setVisibility(View.GONE);
    }

    private void loadFavourites(int startInd) {
        // Favourites are stored per user, so without a user id no rows are marked.
        userId = UserPrefs.getUserId(getActivity());
        if (userId == null)
            return;

        // startInd travels as the thread's data and is cast back to int in onFinishWithData.
        LifecycleThread lifecycleThread = new LifecycleThread(getActivity(), startInd, new ThreadCallbacks() {
            @Override
            public void onFinishWithData(Context context, Object data) {
                try {
                    int startInd = (int) data;
                    EntertainerDatabaseHandler.init(AppClass.getAppContext());
                    // The stored user id must parse as an integer for this query; any exception
                    // here is caught and only logged.
                    List<ModelFavouriteInfo> favouriteArrayList = EntertainerDatabaseHandler.queryByIntField(ModelFavouriteInfo.class,
                            ModelFavouriteInfo.getUserIDFieldName(), Integer.valueOf(userId));

                    if (favouriteArrayList != null && favouriteArrayList.size() > 0) {
                        // Each row is matched against every favourite by merchant id, stopping at
                        // the first match. Flags are only ever set to 1 here, never cleared.
                        for (int i = startInd; i < items.size(); i++) {
                            try {
                                // Rows that are neither outlets nor merchants keep the -1 id and a
                                // null merchant, so they are skipped.
                                long merchantID = -1;
                                ModelMerchant merchant = null;
                                if (items.get(i) instanceof ModelOutletItem) {
                                    merchant = ((ModelOutletItem) items.get(i)).getMerchant();
                                    merchantID = merchant.getId();
                                } else if (items.get(i) instanceof ModelMerchant) {
                                    merchant = ((ModelMerchant) items.get(i));
                                    merchantID = merchant.getId();
                                }
                                if (merchant != null) {
                                    for (int j = 0; j < favouriteArrayList.size(); j++) {
                                        if (favouriteArrayList.get(j).getMerchent_id() == merchantID) {
                                            merchant.setIsFavourite(1);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onFinishWithData(context, data);
            }

            @Override
            public void onStartWithData(Context context, Object data) {
                try {
                    // Only the visible rows are rebound, so favourite flags appear without a full
                    // refresh. With first 3 and last 8 visible, positions 3 to 8 (6 rows) are
                    // notified.
                    LinearLayoutManager lay = (LinearLayoutManager) outletsRecycler.getLayoutManager();
                    int firstVisibleItem = lay.findFirstVisibleItemPosition();
                    int lastVisibleItem = lay.findLastVisibleItemPosition();
                    notifyRangeChanged(firstVisibleItem, lastVisibleItem - firstVisibleItem + 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onStartWithData(context, data);
            }
        });
        lifecycleThread.start();
    }

    private void setupItemClicks() {
        outletsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position, RecyclerView parent) {
                try {
                    // Outlets open the outlet detail screen and log select_merchant with merchant,
                    // outlet and category. Featured merchants open the merchant screen and log
                    // select_dr_merchant with their categories.
                    if (items.get(position) instanceof ModelOutletItem) {
                        ActivityMerchentDetailContainer.startWithOutlet(getActivity(), (ModelOutletItem) items.get(position), category, offersTab);
                        JSONObject eventProperties = new JSONObject();
                        ModelOutletItem item = (ModelOutletItem) items.get(position);
                        eventProperties.put("merchant_id", item.getMerchant().getId() + "");
                        eventProperties.put("outlet_id", item.getId() + "");
                        eventProperties.put("category", category);
                        // country_code is added only when a billing country argument was given.
                        if (billingCountry != null) {
                            eventProperties.put("country_code", billingCountry);
                        }

                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers List",
                                "select_merchant", eventProperties,
                                true, categoryCode, item.getMerchantCategoriesAnalytics());
                    } else if (items.get(position) instanceof ModelMerchant) {
                        ActivityMerchentDetailContainer.startWithMerchant(getActivity(), (ModelMerchant) items.get(position), category, offersTab);
                        JSONObject eventProperties = new JSONObject();
                        ModelMerchant merchant = (ModelMerchant) items.get(position);
                        eventProperties.put("merchant_id", merchant.getId() + "");
                        eventProperties.put("category", category);
                        eventProperties.put("categories", merchant.getCategories());
                        if (billingCountry != null) {
                            eventProperties.put("country_code", billingCountry);
                        }

                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers List",
                                "select_dr_merchant", eventProperties,
                                true, categoryCode, merchant.getCategoriesAnalytics());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }));
    }

    private void setupScrollListener() {
        outletsRecycler.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) outletsRecycler.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                // A new page is requested only when none is in flight and the last short page has
                // not arrived. The footer loader is shown right after the request is sent.
                if (!loadingInProgress) {
                    if (!lastPageReached) {
                        loadOffers();
                        showFooterLoading();
                    }
                }
                // The base listener's onLoadMore runs on every call, whether or not a page was
                // requested.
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

    private void showFooterLoading() {
        // Guarded because the footer flag lives in the adapter, which exists only after bindViews.
        if (adapter != null)
            adapter.setShowLoading(true);
    }

    private void hideFooterLoading() {
        if (adapter != null)
            adapter.setShowLoading(false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated.
        unregisterOutletsReceiver();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Without network the spinner is stopped and the current rows stay on screen.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            reload();
        } else {
            hideRefreshing();
        }
    }

    private void reload() {
        // Paging is reset before loadOffers so the request starts at offset 0.
        lastPageReached = false;
        offset = 0;
        // The list is null only before onViewCreated; once it exists it is cleared and the adapter
        // is told before the first page returns.
        if (items != null) {
            items.clear();
            adapter.replaceItems(items);
            notifyAdapterChanged();
        }
        loadOffers();
        showRefreshing();
    }

    private void loadOffers() {
        // The request carries the current offset, page size and filter options. Completion and
        // error both clear loadingInProgress and the footer loader.
        ApiRequests.fetchOutlets(getActivity(), offersTab, category, billingCountry, filterOptions, pageSize, offset, new RequestCallback() {
            @Override
            public void requestCompleted(Object object) {
                // Any other result type is ignored, but the loading flags are still reset below.
                if (object instanceof ModelOutletsApiResult) {
                    ModelOutletsApiResult result = (ModelOutletsApiResult) object;
                    handleResult(result);
                }
                loadingInProgress = false;
                hideFooterLoading();
                super.requestCompleted(object);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                loadingInProgress = false;
                hideRefreshing();
                hideFooterLoading();

                try {
                    // A 403 status logs the user out instead of showing a placeholder. Other
                    // errors run showEmptyState on whatever rows are already loaded.
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        if (getActivity() != null) {
                            CommonUtils.logout(getActivity());
                        }
                    } else {
                        showEmptyState();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.requestEndedWithError(error);
            }

            @Override
            public void requestStarted() {
                super.requestStarted();
                // The flag is set only when the request actually starts, not when loadOffers is
                // called.
                loadingInProgress = true;
            }
        });
        // Placeholders are hidden as soon as the request is sent; handleResult or the error path
        // decides again what to show.
        noMoreOffersView.setVisibility(View.GONE);
        cheersView.setVisibility(View.GONE);
        deliveryView.setVisibility(View.GONE);
        lockedOffersView.setVisibility(View.GONE);
        noOutletView.setVisibility(View.GONE);
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void registerOutletsReceiver() {
        try {
            // The same action string is broadcast by onClick after cheers are accepted, which
            // makes this fragment cancel its requests and reload.
            getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.zalmefen.UEX.outlets"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterOutletsReceiver() {
        try {
            // Registration failures are caught, so unregistering a receiver that was never
            // registered is only logged.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * refreshLayout must already be bound, so this can run only after the view exists. The cancel
     * and reload are posted to the view's queue rather than run inline. Non-empty filters also
     * suppress the cheers, delivery and buy-product panels in showEmptyState.
     */
    public void setFilterOptions(List<ModelFilterOptionsItem> filterOptions) {
        this.filterOptions = filterOptions;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (offersTab != null) {
                    ApiClient.cancelRequests(offersTab.getSection_type()+"");
                }

                reload();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Three buttons share this handler: jump to products, the delivery link and the cheers
        // confirmation.
        if (view.getId() == R.id.tv_jump_to_products_no_outlets) {

            Fragment parent = getParentFragment();
            // The call is forwarded only when the parent implements the listener and is still
            // added.
            if (parent != null && parent instanceof JumpToProductsListener) {
                if (parent.isAdded()) {
                    ((JumpToProductsListener) parent).onCallback();
                }
            }
        } else if (view.getId() == R.id.tv_delivery_views) {
            if (deliveryRule != null) {
                try {
                    // Builds a link such as <app_scheme>://<productdetail_deeplink>?product_id=42;
                    // an ActivityNotFoundException is caught so a missing handler does nothing.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH,
                            "%s://%s?product_id=%s", getActivity().getResources().getString(R.string.app_scheme),
                            getActivity().getResources().getString(R.string.productdetail_deeplink), deliveryRule.getProduct_id()+""))));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    // Without a delivery rule, the product-list link is opened instead.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH,
                        "%s://%s", getActivity().getResources().getString(R.string.app_scheme),
                        getActivity().getResources().getString(R.string.productslist_deeplink)))));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.tv_cheers_views) {
            if (cheersRadioGroup != null) {
                // Enabling stores "1" and sends the outlets broadcast, so the receiver reloads the
                // list. Disabling stores "0" and moves the parent OffersTabFragment to tab 0.
                if (cheersRadioGroup.getCheckedRadioButtonId() == R.id.enableCheer) {
                    if (cheersErrorView != null) {
                        cheersErrorView.setVisibility(View.GONE);
                    }
                    UserPrefs.setCheerAccepted(UserPrefs.getUserId(getActivity()), "1");
                    Intent intent = new Intent("com.zalmefen.UEX.outlets");
                    getActivity().sendBroadcast(intent);
                } else if (cheersRadioGroup.getCheckedRadioButtonId() == R.id.disableCheer) {
                    if (cheersErrorView != null) {
                        cheersErrorView.setVisibility(View.GONE);
                    }
                    UserPrefs.setCheerAccepted(UserPrefs.getUserId(getActivity()), "0");

                    if (getParentFragment() != null && getParentFragment() instanceof OffersTabFragment) {
                        OffersTabFragment fragment = (OffersTabFragment) getParentFragment();
                        if (fragment != null) {
                            fragment.selectTab(0);
                        }
                    }
                } else {
                    // With neither option chosen, the error message is shown again from the rule.
                    if (cheersErrorView != null) {
                        cheersErrorView.setVisibility(View.VISIBLE);
                        cheersErrorView.setText(cheersRule.getErrorMessageToSelectAnOption());
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts with an empty list and no filters, dropping any filters set on an
        // earlier view.
        items = new ArrayList<>();
        filterOptions = new ArrayList<>();
        bindViews(view);
        // The scroll listener reads the layout manager that bindViews installs, so it must come
        // after bindViews.
        setupScrollListener();
        registerOutletsReceiver();
    }
}
