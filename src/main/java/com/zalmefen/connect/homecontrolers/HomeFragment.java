/*
 * Builds the home screen. It inflates the layout, shows home sections that HomeController loads in
 * a pull-zoom recycler, and puts a search field and a sliding location-picker panel above them. A
 * saved location id is required: while it is empty, searching and opening categories show a
 * location tutorial instead. Category choices, search queries and location-panel events go to the
 * hosting activity through HomeNavigator, mostly by swapping in offer fragments. A connectivity
 * listener and a local broadcast receiver trigger reloads of the home data. onViewCreated fixes
 * the setup order, because the later steps use the views and the loader that the earlier steps
 * create.
 */
package com.zalmefen.connect.homecontrolers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.adapters.HomeSectionsAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.ActivityNewUser;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.customviews.SlidingUpPanelLayout;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.listeners.StringCallback;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.offerstabs.CountryOffersFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.connect.offerstabs.TravelCountriesFragment;
import com.zalmefen.connect.tutorials.LocationTutorialDialog;
import com.zalmefen.connect.utils.ConnectivityNotifier;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener and as a StringCallback. It is also passed into
 * HomeSectionsAdapter, so section rows can send category strings back through onStringResult.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, StringCallback {
    /**
     * Null until first read from UserPrefs. An empty string means no location was chosen, and
     * search submit, onStringResult and openCategoryOffers then show the tutorial.
     */
    private String locationId;
    /**
     * When a category call gets null text, this keeps its previous value, so analytics reports the
     * last converted category; it reports "" if there was none.
     */
    private String selectedCategoryId = "";

    /**
     * Cast to TextView whenever its message changes, so the layout view behind this id must be a
     * TextView.
     */
    private View offlineView;
    private ProgressBar loadingBar;

    private TextView locationText;
    private SearchView searchView;

    private ProgressBar locationProgress;

    private SlidingUpPanelLayout slidingLayout;
    private ExpandableListView locationsList;

    private View homeLayout;

    private PullZoomRecyclerView homeRecycler;

    private HomeNavigator navigationHost;

    /**
     * watchNetworkState removes the old listener before adding a new one, so at most one is
     * registered at a time.
     */
    private ConnectivityNotifier.ConnectivityListener networkListener;
    /**
     * Created lazily by getRefreshReceiver, so register and unregister get the same instance.
     */
    private BroadcastReceiver refreshReceiver;
    private HomeController homeInfoLoader;
    private LocationPickerController locationSelector;
    /**
     * Stays null until a load returns data. The connectivity listener uses null as its sign to
     * retry the load.
     */
    private List<ModelHomeSectionItem> homeSections;
    /**
     * The latest loaded data. It is passed to TravelCountriesFragment, and reloadHome uses it to
     * decide whether to show the dialog now.
     */
    private ModelHomeScreenInfo.ModelHomeInfoData homeInfo;
    private HomeSectionsAdapter homeAdapter;

    /**
     * The arguments bundle is empty; all state comes from preferences and the host activity's
     * intent.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle body = new Bundle();
        fragment.setArguments(body);
        return fragment;
    }

    /**
     * Must run before the other setup steps, because they all use the fields assigned here.
     */
    private void bindHomeViews(View view) {
        homeLayout = view.findViewById(R.id.rl_layout_home);
        homeRecycler = view.findViewById(R.id.recycler_home);
        // The scroll listener below casts the layout manager to LinearLayoutManager, so the
        // recycler has to keep this type.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        homeRecycler.setLayoutManager(manager);
        locationText = view.findViewById(R.id.tv_search_location);
        locationText.setOnClickListener(this);
        offlineView = view.findViewById(R.id.tv_internet_error_home);
        searchView = view.findViewById(R.id.search_view_home);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.clearFocus();
        styleSearchText();

        loadingBar = view.findViewById(R.id.pb_home_loading);
        locationProgress = view.findViewById(R.id.pb_locations);
        // The done button collapses the panel and passes false to saveSelection. locationSelector
        // is created later in onViewCreated, hence the null check.
        final Button done_btn = view.findViewById(R.id.btn_done_location);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                if (locationSelector != null) locationSelector.saveSelection(false);
            }
        });

        homeRecycler.getRecyclerView().setNestedScrollingEnabled(true);
        // Toggles the header only when the scroll state changes, not on every pixel. For example,
        // if item 2 is first visible and the location label shows, the search view expands and the
        // label hides; back at item 0, the search view collapses and the label returns.
        homeRecycler.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItemPosition > 0 && locationText.getVisibility() == View.VISIBLE) {
                    searchView.onActionViewExpanded();
                    // onActionViewExpanded puts focus in the query field; clearing it here keeps
                    // the expand from leaving the field focused.
                    searchView.clearFocus();
                    locationText.setVisibility(View.GONE);
                } else if (firstVisibleItemPosition == 0 && locationText.getVisibility() == View.GONE) {
                    searchView.onActionViewCollapsed();
                    locationText.setVisibility(View.VISIBLE);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // parallax effect on the first item
                View viewByPosition = recyclerView.getChildAt(0);
                // Moves the top view only while it is adapter position 0, so a recycled child at
                // index 0 is not moved. Integer math halves the offset: a top of -200 gives
                // translationY 100, so the header moves at half the scroll speed.
                if (viewByPosition != null && recyclerView.getChildAdapterPosition(viewByPosition) == 0) {
                    viewByPosition.setTranslationY(-viewByPosition.getTop() / 2);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Passes the given listener to ConnectivityNotifier.removeListener; onDestroy calls this even
     * if no listener was ever added.
     */
    private void detachNetworkListener(ConnectivityNotifier.ConnectivityListener networkListener) {
        ConnectivityNotifier.removeListener(networkListener);
    }

    private void bindSlidingPanel(View view) {
        slidingLayout = view.findViewById(R.id.sliding_layout);
        locationsList = view.findViewById(R.id.ex_listview_locations);
        // All panel callbacks are empty; expanding and collapsing are driven directly through
        // setPanelState.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelCollapsed(View panel) {

            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

    }

    /**
     * Travel flow. It opens TravelCountriesFragment with the cached homeInfo, which is still null
     * if no load has returned. It then logs the category, tells the host a category opened, hides
     * the keyboard and sends the COUNTRIES action.
     */
    private void selectCategory(String text) {
        if (text != null) {
            selectedCategoryId = CommonUtils.convertString(text);
        }
        navigationHost.replaceFragment(TravelCountriesFragment.newInstance(text, homeInfo), this, TravelCountriesFragment.class.getName(), true);
        AnalyticsEventJsonHandler.logEvent(getActivity(), "Home",
                "select_category",
                "{\"category_id\":\"" + selectedCategoryId + "\"}",
                true);
        navigationHost.onCategoryOpened();
        CommonUtils.hideKeyboard(getContext());
        ActionSender.sendAction("COUNTRIES", null, null);
    }

    /**
     * Opens the offers tabs. A null type uses the one-argument factory. Exceptions from the swap
     * or the logging are printed, but the host notice and keyboard hiding below still run.
     */
    public void selectCategoryWithType(String text, String type) {
        try {
            if (text != null) {
                selectedCategoryId = CommonUtils.convertString(text);
            }
            if (type != null) {
                navigationHost.replaceFragment(OffersTabFragment.newInstance(text, type), this, OffersTabFragment.class.getName(), true);
            } else {
                navigationHost.replaceFragment(OffersTabFragment.newInstance(text), this, OffersTabFragment.class.getName(), true);
            }

            AnalyticsEventJsonHandler.logEvent(getActivity(), "Home",
                    "select_category",
                    "{\"category_id\":\"" + selectedCategoryId + "\"}",
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        navigationHost.onCategoryOpened();
        CommonUtils.hideKeyboard(getContext());
    }

    /**
     * Reaches the SearchView's inner text field through the appcompat id. If the lookup or styling
     * throws, the exception is printed and the later styling steps are skipped. The second
     * setTextColor overrides the first, so typed text ends up dark gray.
     */
    private void styleSearchText() {
        try {
            AutoCompleteTextView searchTextView = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.t_14));
            searchTextView.setTextColor(Color.DKGRAY);
            searchTextView.setHint(getResources().getString(R.string.quick_search));
            searchTextView.setSingleLine(true);
            searchTextView.setHintTextColor(Color.GRAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search opened hides the location label and search closed shows it again. This matches what
     * the scroll listener does, so the two stay in step.
     */
    private void setupSearchListeners() {
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                locationText.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationText.setVisibility(View.GONE);
            }
        });

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // With no saved location, the tutorial opens instead of the search, and returning
                // true consumes the submit.
                if (locationId.equals("")) {
                    showTutorial();
                    return true;
                }
                submitSearch();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to SearchView's default handling; nothing is
                // filtered live.
                return false;
            }
        });
    }

    /**
     * Creates the loader and listener before handleLaunchState needs them, then starts with the
     * cheers config. loadHomeScreen is called from handleLaunchState, refreshHome and the
     * connectivity listener.
     */
    private void loadHomeInfo() {
        homeInfoLoader = new HomeController(getActivity());
        homeInfoLoader.setListener(new HomeController.Listener() {
            @Override
            public void onHomeDataLoaded(ModelHomeScreenInfo.ModelHomeInfoData items) {
                try {
                    loadingBar.setVisibility(View.GONE);
                    homeInfo = items;
                    // Each successful load builds a new adapter, replacing the old one rather than
                    // updating it.
                    if (items != null) {
                        homeSections = items.getHomeSections();
                        homeLayout.setVisibility(View.VISIBLE);
                        homeAdapter = new HomeSectionsAdapter(getActivity(), homeSections, HomeFragment.this, homeRecycler);
                        homeRecycler.setAdapter(homeAdapter);
                    } else {
                        // Null data while online shows the generic error text. While offline, the
                        // error view is hidden and a connectivity listener is registered; that
                        // listener shows the connection message or retries when the state changes.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            offlineView.setVisibility(View.VISIBLE);
                            ((TextView) offlineView).setText(getResources().getString(R.string.opps_wrong));
                        } else {
                            offlineView.setVisibility(View.GONE);
                            watchNetworkState();
                        }
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (Exception e
                        ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCheersUpdated() {
            }
        });
        homeInfoLoader.loadCheersConfig();
    }

    /**
     * After a location change, the host is told the home is active again, the keyboard hides, and
     * handleLaunchState rereads the id, updates the label and reloads.
     */
    private void setupLocationSelector() {
        locationSelector = new LocationPickerController(getActivity(), locationProgress, locationsList);
        locationSelector.setListener(new LocationPickerController.LocationChangeListener() {
            @Override
            public void onLocationChanged() {
                navigationHost.onHomeResumed();
                CommonUtils.hideKeyboard(getContext());
                handleLaunchState();
            }
        });
    }

    /**
     * Runs last in onViewCreated. handleLaunchState has normally set locationId by then, so the
     * null branch reads preferences only if that earlier step failed before assigning it.
     */
    private void checkLocationSelected() {
        if (locationId == null) {
            locationId = UserPrefs.getLocationId(getActivity());
        }
        if (locationId.equals("")) {
            loadingBar.setVisibility(View.GONE);
            showTutorial();
        }
    }

    /**
     * Rereads the saved location id each time. A home load starts only when the loader exists, the
     * network is up and a location is set; when offline, the offline message shows and
     * connectivity is watched.
     */
    private void handleLaunchState() {
        try {
            locationId = UserPrefs.getLocationId(getActivity());
            if (homeInfoLoader != null) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (!locationId.equals("")) {
                        loadingBar.setVisibility(View.VISIBLE);
                        homeInfoLoader.loadHomeScreen();
                    }
                } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadingBar.setVisibility(View.GONE);
                    offlineView.setVisibility(View.VISIBLE);
                    watchNetworkState();
                }
            }

            // The rest runs only with a saved location: the label shows the saved name, and the
            // new-user intent flag is handled.
            if (!locationId.equals("")) {
                locationText.setText(UserPrefs.getLocationName(getActivity()));
                if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(ActivityNewUser.class.getName())) {
                    boolean isNewUser = getActivity().getIntent().getExtras().getBoolean(ActivityNewUser.class.getName());
                    // A new user is sent to the products-list deep link. A returning user with the
                    // flag set to false gets the default category with no type.
                    if (isNewUser) {
                        // open the products list deeplink
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(String.format(Locale.ENGLISH, "%s://%s", getActivity().getResources().getString(R.string.app_scheme), getActivity().getResources().getString(R.string.productslist_deeplink))));
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        selectCategoryWithType(AnalyticsCategoryMapper.getDefaultCategory(), null);
                    }
                    // Removing the flag makes this run once per intent, not again on location
                    // changes or view recreation. It also means onResume sees the flag only when
                    // no location was saved.
                    getActivity().getIntent().removeExtra(ActivityNewUser.class.getName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tutorial's next button hides the keyboard and notifies the host only while attached. It
     * expands the location panel in either case.
     */
    private void showTutorial() {
        LocationTutorialDialog dialog = new LocationTutorialDialog(getActivity(), new LocationTutorialDialog.OnNextListener() {
            @Override
            public void onNext() {
                if (navigationHost != null) {
                    CommonUtils.hideKeyboard(getContext());
                    navigationHost.onLocationPickerOpen();
                }
                expandLocationPanel();
            }
        });
        dialog.show();
    }

    /**
     * Passes the trimmed query to the host. It then empties the field with submit set to false so
     * no second search fires, and clears focus.
     */
    private void submitSearch() {
        navigationHost.openSearch(searchView.getQuery().toString().trim());
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    /**
     * Replaces any earlier listener so repeated offline events don't stack up callbacks.
     */
    private void watchNetworkState() {
        if (networkListener != null) {
            detachNetworkListener(networkListener);
        }

        networkListener = new ConnectivityNotifier.ConnectivityListener() {
            @Override
            public void onConnectivityChanged() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    offlineView.setVisibility(View.GONE);
                    // Reloads only if no sections were ever loaded and the loader exists, so a
                    // reconnect after a successful load does not refetch.
                    if (homeSections == null && homeInfoLoader != null) {
                        homeInfoLoader.loadHomeScreen();
                    }
                } else {
                    ((TextView) offlineView).setText(getResources().getString(R.string.internet_connection_issue));
                    offlineView.setVisibility(View.VISIBLE);
                }
            }
        };
        ConnectivityNotifier.addListener(networkListener);
    }

    /**
     * Both actions lead to refreshHome. The receiver stays registered until onDestroy.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("UEX_update_smiles_intent");
        filter.addAction("UEX_refresh_home");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getRefreshReceiver(), filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getRefreshReceiver());
    }

    /**
     * "Travel" is matched as a substring, so any result containing it takes the travel flow and
     * the others open the offers tabs. A null result does nothing once a location is set.
     */
    @Override
    public void onStringResult(String result) {
        if (locationId.equals("")) {
            showTutorial();
            return;
        }
        if (result != null) {
            if (result.contains("Travel")) {
                selectCategory(result);
            } else {
                selectCategoryWithType(result, null);
            }
        }
    }

    /**
     * Only an exact "Travel" takes the travel flow. Otherwise an OffersTabFragment already found
     * by tag is given the subcategory; if none exists, a new one is opened with the category
     * mapped from the deep-link value. A null subCategory throws inside the try, is printed, and
     * opens nothing.
     */
    public void openSubCategory(String deeplinkCategory, String subCategory) {
        try {


            if (subCategory.equals("Travel")) {
                selectCategory("Travel");
            } else {
                Fragment fragment = navigationHost.findFragmentByTag(OffersTabFragment.class.getName());
                if (fragment != null) {
                    OffersTabFragment travelFrgmnt = (OffersTabFragment) fragment;
                    travelFrgmnt.onCategorySet(subCategory);
                } else {
                    navigationHost.replaceFragment(OffersTabFragment.newInstance(CommonUtils.getCategoryForDeeplink(getActivity(), deeplinkCategory), subCategory), this, OffersTabFragment.class.getName(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Travel categories open CountryOffersFragment with a fixed "Travel" and the given type, id
     * and name. The others go to the offers tabs with their type.
     */
    public void openCategoryOffers(String selectedCategory, String categoryType, String categoryName, String categoryId) {
        if (locationId.equals("")) {
            showTutorial();
            return;
        } else {
            if (selectedCategory.contains("Travel")) {
                navigationHost.replaceFragment(CountryOffersFragment.newInstance("Travel", categoryType, categoryId, categoryName),
                        this, CountryOffersFragment.class.getName(), true);
            } else {
                selectCategoryWithType(selectedCategory, categoryType);
            }
        }
    }

    /**
     * Null-checked because the delayed call from onResume and the tutorial callback may run
     * without a bound panel.
     */
    public void expandLocationPanel() {
        if (slidingLayout != null) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Lazy creation keeps a single instance, which unregisterReceiver needs to match what was
     * registered.
     */
    public BroadcastReceiver getRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshHome();
                }
            };
        }
        return refreshReceiver;
    }

    /**
     * Does nothing before loadHomeInfo has created the loader.
     */
    public void refreshHome() {
        if (homeInfoLoader != null) {
            homeInfoLoader.loadHomeScreen();
        }
    }

    /**
     * With home data present, the dialog shows at once. Otherwise only the loader's pending flag
     * is set.
     */
    public void reloadHome() {
        if (homeInfo != null) {
            homeInfoLoader.showKaligoDialog(homeInfo);
        } else homeInfoLoader.setKaligoPending(true);
    }

    /**
     * The host activity is expected to implement HomeNavigator. If it does not, the cast failure
     * is printed and navigationHost stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            navigationHost = (HomeNavigator) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The banner-remove branch writes 0 under a key that ends with the user id, so hiding the
     * banner is stored per user. Tapping the cheers container opens the default category with the
     * "cheeroffers" type.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done_location) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (view.getId() == R.id.iv_remove_chears_banner) {
            SettingsPreferences.setInt("is_show_cheers_on_home" + UserPrefs.getUserId(getActivity()), 0);
            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + "-homescreen", "delete_cheers");
        } else if (view.getId() == R.id.rl_cheers_container) {
            selectCategoryWithType(AnalyticsCategoryMapper.getDefaultCategory(), "cheeroffers");
            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + "-homescreen", "cheers_click");
        } else if (view.getId() == R.id.tv_search_location) {
            CommonUtils.hideKeyboard(getContext());
            navigationHost.onLocationPickerOpen();
            expandLocationPanel();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Home", "click_location", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_v5, container, false);
    }

    /**
     * Removes the connectivity listener and the broadcast receiver so neither calls into this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        detachNetworkListener(networkListener);
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops the activity reference on detach; showTutorial null-checks it for callbacks that
        // arrive later.
        navigationHost = null;
        super.onDetach();

    }

    /**
     * Asks the location picker to schedule a refresh each time the fragment resumes.
     */
    @Override
    public void onResume() {
        if (locationSelector != null) {
            locationSelector.scheduleRefresh();
        }

        // new users get the location panel opened
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(ActivityNewUser.class.getName())) {
            boolean isNewUser = getActivity().getIntent().getExtras().getBoolean(ActivityNewUser.class.getName());
            if (isNewUser) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandLocationPanel();
                    }
                }, 500);
            }
        }

        super.onResume();
    }

    /**
     * Order matters. The views are bound first, and the loader is created before
     * handleLaunchState, which checks it. The location selector comes after, which is why the done
     * button null-checks it. checkLocationSelected runs last and uses the locationId that
     * handleLaunchState read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindHomeViews(view);
        bindSlidingPanel(view);
        loadHomeInfo();
        handleLaunchState();
        setupSearchListeners();
        setupLocationSelector();
        registerRefreshReceiver();
        checkLocationSelected();

    }

}
