/*
 * Shows a category's offers as swipeable tabs, with a header, a search box, a filter panel and a
 * toggle that swaps the tab pager for a map. When the view is created, onViewCreated binds the
 * views, wires the listeners, creates the FilterController and requests the tab list. A successful
 * response, or any error other than 403, ends in setupTabs, which builds the adapter, links the
 * TabLayout and tracks the first tab. The tabs list, the visibility of mapContainer and the shared
 * OffersMap instance are read by the page listener, the filter callback and the tracking code, so
 * the map follows the selected tab and filters while it is shown. Arguments written by the
 * newInstance factories set the category, an optional tab to preselect and an optional billing
 * country.
 */
package com.zalmefen.connect.offerstabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.adapters.OfferTabsAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.CredentialsFragmentActivity;
import com.zalmefen.connect.customviews.SlidingUpPanelLayout;
import com.zalmefen.connect.fragments.JumpToProductsListener;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.maps.OffersMap;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelTabsResponce;
import com.zalmefen.connect.offerstabs.filter.FilterController;
import com.zalmefen.connect.searchs.ActivityOutletsSearch;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.List;

/**
 * Implements JumpToProductsListener through onCallback and FilterController.OnFilterChangeListener
 * through onFiltersChanged. The parent screen is reached through navigationListener, which is set
 * only when the host implements HomeNavigator.
 */
public class OffersTabFragment extends BaseOffersFragment implements JumpToProductsListener, FilterController.OnFilterChangeListener {

    /**
     * Holds the tabs from the last usable response and stays null if no response has supplied
     * them. Code here checks it for null and compares its size with a pager position before
     * indexing.
     */
    private List<ModelOffersTab> tabs;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView locationText, categoryText;
    private ImageView filterButton, searchButton;
    private EditText searchEditText;
    private SlidingUpPanelLayout slidingPanel;
    private FilterController filterManager;
    private ImageView backButton;
    private HomeNavigator navigationListener;
    /**
     * Defaults to "All" until onCreate reads the "category" argument, which gives null if that key
     * is absent. The value is sent as the key of the tab request, handed to the adapter as search
     * text and placed inside tracking labels.
     */
    private String selectedCategory = "All";
    /**
     * Set in onCreate from selectedCategory through CommonUtils.convertString and passed with each
     * analytics event. It stays null when no category argument exists.
     */
    private String categoryCode;
    private OfferTabsAdapter tabsAdapter;

    /**
     * Non-null only when the fragment was built with a billing country. In that case the map
     * toggle stays hidden, the adapter gets a sort order and the back button calls returnToHome
     * instead of popToHome.
     */
    private String billingCountry = null;

    //maps
    private RelativeLayout mapContainer;
    /**
     * Its text switches between the map and list strings. It is disabled while a switch is
     * running, so a disabled view takes no taps until the transition ends.
     */
    private TextView mapToggleText;
    private View markerIncluder, filterContainer;
    /**
     * The first bar is shown while the tab request and the map load run. The second is passed to
     * OffersMap when the map attaches.
     */
    private ProgressBar mapLoadingBar;
    private ProgressBar pinsLoadingBar;
    /**
     * A new instance is created each time the map opens, and it is removed again after switching
     * back to the list.
     */
    private SupportMapFragment mapFragment;
    private TextView filterCountText;
    private String selectedTab;

    /**
     * Argument key shared by the factories that take a tab and by onCreate, which reads it back.
     */
    private static String selectedTabKey = "selected_tab_category";

    /**
     * Stores only the category, so billingCountry stays null and the map toggle can appear once
     * the tabs load.
     */
    public static OffersTabFragment newInstance(String category) {

        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();

        args.putString("category", category);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Adds the preselected tab under selectedTabKey next to the category.
     */
    public static OffersTabFragment newInstance(String category, String selectedTab) {

        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();

        args.putString("category", category);
        args.putString(selectedTabKey, selectedTab);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Also stores the billing country and its display name. The name later replaces the location
     * shown in the header.
     */
    public static OffersTabFragment newInstance(String category, String billingCountry, String billingCountryName) {

        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();

        args.putString("category", category);
        args.putString("billing_country", billingCountry);
        args.putString("billing_country_name", billingCountryName);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Combines all four arguments. Each one is read back in onCreate or updateHeaderText just as
     * it is in the shorter factories.
     */
    public static OffersTabFragment newInstance(String category, String selectedTab, String billingCountry, String billingCountryName) {

        OffersTabFragment fragment = new OffersTabFragment();
        Bundle args = new Bundle();

        args.putString("category", category);
        args.putString("billing_country", billingCountry);
        args.putString(selectedTabKey, selectedTab);
        args.putString("billing_country_name", billingCountryName);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Runs after bindViews and before loadTabs in onViewCreated, so the controller exists by the
     * time setupTabs attaches the sliding panel and the listeners to it.
     */
    private void initFilterManager(View v) {
        filterManager = new FilterController(getActivity());
        filterManager.bindViews(v);
    }

    /**
     * Each nested null check guards one level of the response. If any level is null, tabs keeps
     * its previous value and setupTabs still runs, building the pager from whatever list is
     * present.
     */
    private void handleTabsResponse(ModelTabsResponce responce) {
        Logger.verbose(" handleTabsApiResponce ");
        if (responce != null) {
            if (responce.getData() != null) {
                if (responce.getData().getTabs() != null) {

                    // Shows the toggle again after requestStarted hid it, but only for screens
                    // without a billing country.
                    if (billingCountry == null) {
                        mapToggleText.setVisibility(View.VISIBLE);
                    }

                    mapLoadingBar.setVisibility(View.GONE);
                    tabs = responce.getData().getTabs();

                }
            }
        }

        setupTabs();
    }

    /**
     * On each page change the map, if shown, is pointed at the newly selected tab, and the
     * selection is then tracked.
     */
    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The size check keeps a position past the end of a shorter or null list from
                // throwing.
                if(mapContainer.getVisibility() == View.VISIBLE){
                    if(tabs != null && tabs.size() > position){
                        OffersMap.getInstance(getActivity()).setOffersTab(tabs.get(position));
                    }
                }
                trackTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }




    /**
     * Must run first in onViewCreated, because every later setup step reads the fields assigned
     * here.
     */
    private void bindViews(View v) {
        viewPager = v.findViewById(R.id.pager_offers_tabs);
        tabLayout = v.findViewById(R.id.tablayout_offers_tabs);

        // Kept hidden until setupTabs has given the strip its content.
        tabLayout.setVisibility(View.GONE);

        Toolbar toolbar = v.findViewById(R.id.toolbar_offers_tabs);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");

        locationText = v.findViewById(R.id.tv_location);
        categoryText = v.findViewById(R.id.tv_offer_cat);
        slidingPanel = v.findViewById(R.id.sliding_layout_offers_tab);

        filterButton = v.findViewById(R.id.iv_filter_alloffers);
        searchEditText = v.findViewById(R.id.et_alloffers_search);
        searchButton = v.findViewById(R.id.iv_search);
        filterCountText = v.findViewById(R.id.tv_filter_counts);

        backButton = v.findViewById(R.id.iv_back);

        // Transition names need API 21. Spaces become underscores, so a category "Top Picks" gives
        // "anim_Top_Picks".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            categoryText.setTransitionName("anim_" + selectedCategory.replace(" ", "_"));
        }

        //maps
        mapContainer = v.findViewById(R.id.map_container);
        mapToggleText = v.findViewById(R.id.tv_map);    // used as map/list button
        mapLoadingBar = v.findViewById(R.id.progressBar_loading_map);
        pinsLoadingBar = v.findViewById(R.id.progressBar_loading_pins);
        markerIncluder = v.findViewById(R.id.marker_includer);

        filterContainer = v.findViewById(R.id.rl_filter_container);


        // setLayoutDirection exists from API 17, so the outer check excludes older versions. Only
        // API 17 and API 18 have their tab strip forced to left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }


    }

    /**
     * Called from both the success path and the non-403 error path, so tabs may be null here. The
     * adapter is still built, and the steps that depend on size are skipped.
     */
    private void setupTabs() {
        tabsAdapter = new OfferTabsAdapter(getChildFragmentManager(), tabs);
        // The sort order comes from the billing country and is applied only when one was given.
        if (billingCountry != null)
            tabsAdapter.setSortOrder(billingCountry);

        tabsAdapter.setSearchText(selectedCategory);
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // Must come after setupWithViewPager, because the tab views it restyles exist only once
        // the strip is linked to the pager.
        applyTabTypeface();

        // Connects the filter controller to this fragment, the sliding panel and the navigator.
        // This is skipped if onDetach has already cleared the controller.
        if (filterManager != null && selectedCategory != null) {
            filterManager.setFilterChangeListener(this);
            filterManager.attachSlidingPanel(slidingPanel);
            filterManager.setDismissListener(navigationListener);
            filterManager.setCategoryName(selectedCategory);
        }

        if(tabs != null){

            // A limit equal to the tab count keeps every page alive once it has been created. For
            // example, with 5 tabs up to 5 pages are kept on each side of the current one.
            viewPager.setOffscreenPageLimit(tabs.size());

            // Fixed mode spreads a few tabs across the width: 3 tabs are fixed, and 4 or more
            // scroll.
            if(tabs.size() < 4){
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            else{
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            // ViewPager does not call onPageSelected for the initial page, so the first tab is
            // tracked here directly.
            if(tabs.size() > 0){
                ActionSender.sendAction("OFFERS", null, null);
                trackTabSelected(0);
            }


        }

    }


    /**
     * Walks the first child of the TabLayout, taken as the container of tab views, and then the
     * children of each tab, setting monospace on every TextView found.
     */
    private void applyTabTypeface() {

        // Applying tab font
        try {
            // A cast or structure mismatch inside this block is caught and logged, so setup
            // continues with the default font.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();

            for (int i = 0; i < tabsCount; i++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
                int tabChildCount = vgTab.getChildCount();
                for (int j = 0; j < tabChildCount; j++) {
                    View tabViewChild = vgTab.getChildAt(j);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(Typeface.MONOSPACE);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the header from the saved location and the localized category.
     */
    private void updateHeaderText() {

        if (UserPrefs.getLocationName(getActivity()) != null) {
            locationText.setText(String.format("%s %s", getResources().getString(R.string.in), UserPrefs.getLocationName(getActivity())));
        }
        if (selectedCategory != null) {
            categoryText.setText(CommonUtils.localize(getActivity(),selectedCategory));
        }

        // Runs after the saved-location text, so a billing country name argument replaces it. The
        // header then reads the R.string.in prefix followed by that name.
        if (getArguments() != null && getArguments().containsKey("billing_country_name")) {
            locationText.setText(String.format("%s %s", getResources().getString(R.string.in),
                    getArguments().getString("billing_country_name")));
        }

        if (billingCountry != null) {
            mapToggleText.setVisibility(View.GONE);
        }


    }


    /**
     * Wires the filter, back and map/list buttons. All three use navigationListener or
     * categoryCode, which onAttach and onCreate have set by then.
     */
    private void setupClickListeners() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before the navigator is told and before the sliding panel
                // expands.
                CommonUtils.hideKeyboard(getContext());
                navigationListener.onFilterOpened();
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_filter", true, categoryCode);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(getContext());
                // Screens with no billing country pop to home, and screens with a billing country
                // call returnToHome.
                if (billingCountry == null) {
                    navigationListener.popToHome();
                } else {
                    navigationListener.returnToHome();
                }

                AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_back", true, categoryCode);

            }
        });

        mapToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Play services report a status for which getErrorDialog returns a dialog, that
                // dialog is shown and the view is not switched. Otherwise toggleMapList runs. The
                // value 10 is the request code passed to the dialog.
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), status, 10);
                if (errorDialog != null) {
                    errorDialog.show();
                } else {
                    toggleMapList();
                }
            }
        });
    }

    /**
     * Only the IME search action starts a search. Returning true consumes it, and returning false
     * leaves other actions to default handling.
     */
    private void setupSearchListener() {

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Both the search button and the keyboard search action end here.
     */
    private void performSearch() {

        // The query is trimmed and sent even when it is empty. The field is then cleared and loses
        // focus, so the box is blank on return.
        ActivityOutletsSearch.launch(getActivity(), selectedCategory, searchEditText.getText().toString().trim(), filterContainer);
        searchEditText.setText("");
        searchEditText.clearFocus();

        AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "click_search", true, categoryCode);

        // The GtmTracker label joins the location, the category and "search", for example
        // "<location> - All - search".
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory
                + " - search", "category_search");
    }

    /**
     * Same path as the keyboard search action, so both log the same events.
     */
    private void setupSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
    }

    /**
     * Show / Hide map view
     */
    private void toggleMapList() {
        // The visibility of mapContainer acts as the mode flag: GONE means list mode, so this
        // branch opens the map.
        if (mapContainer.getVisibility() == View.GONE) {
            startMapLoad();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_map", true, categoryCode);

        } else {
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers", "select_list", true, categoryCode);
            // start list load
            mapToggleText.setText(R.string.map);
            mapToggleText.setEnabled(false);
            markerIncluder.setVisibility(View.GONE);
            pinsLoadingBar.setVisibility(View.GONE);
            OffersMap.getInstance(getActivity()).release();
            OffersMap.resetInstance();
            // On API 21 and later the pager is revealed from the centre of its parent with a
            // radius of the longer side. For example, a 1080×1920 parent gives a centre of
            // (540,960) and a radius of 1920.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View cont = (View) viewPager.getParent();
                int cx = cont.getWidth() / 2;
                int cy = cont.getHeight() / 2;
                float finalRadius = Math.max(cont.getWidth(), cont.getHeight());

                Animator anim =
                        ViewAnimationUtils.createCircularReveal(viewPager, cx, cy, 0, finalRadius);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mapToggleText.setEnabled(true);
                        removeMapFragment();
                        super.onAnimationEnd(animation);
                    }
                });
                // The visibility changes happen before start so the reveal runs on a visible
                // pager. The map fragment is removed only when the animation ends.
                mapContainer.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                mapContainer.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                mapToggleText.setEnabled(true);
                removeMapFragment();
            }
        }
    }

    /**
     * An exception from the transaction, such as a commit after the state has been saved, is
     * logged instead of propagating.
     */
    private void removeMapFragment() {
        try {
            getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the list label and disables the toggle at once, then adds the map 700 ms later.
     */
    private void startMapLoad() {
        mapToggleText.setText(R.string.list);
        mapToggleText.setEnabled(false);
        mapLoadingBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the delayed task runs, the fragment may be detached or the activity
                // finishing. isAttachedToWindow exists from API 19, so older versions skip the
                // attachment check.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() ) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (!mapContainer.isAttachedToWindow())
                                return;
                        }
                        addMapFragment();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 700);
    }


    /**
     * Replaces the content of the map container with a new SupportMapFragment. The rest of the
     * work happens in onMapReady, so the pager stays visible until the map is ready.
     */
    private void addMapFragment() {

        FragmentManager fm = getChildFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        // Because the map fragment is committed into R.id.map_container, removeMapFragment must
        // later remove this same instance.
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // Points the shared OffersMap at the current tab only when the current pager index
                // exists in tabs. The current filter selections are then attached, or null if the
                // controller has been cleared.
                if (tabs != null && tabs.size() > viewPager.getCurrentItem()) {
                    OffersMap.getInstance(getActivity()).setCategory(selectedCategory, tabs.get(viewPager.getCurrentItem()));
                }
                if (filterManager != null) {
                    OffersMap.getInstance(getActivity()).attach(googleMap, markerIncluder, pinsLoadingBar, filterManager.getSelectedOptions());

                } else {
                    OffersMap.getInstance(getActivity()).attach(googleMap, markerIncluder, pinsLoadingBar, null);
                }

                // just an animation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View cont = (View) mapContainer.getParent();
                    int cx = cont.getWidth() / 2;
                    int cy = cont.getHeight() / 2;
                    float finalRadius = Math.max(cont.getWidth(), cont.getHeight());

                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(mapContainer, cx, cy, 0, finalRadius);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mapToggleText.setEnabled(true);
                            viewPager.setVisibility(View.GONE);
                        }
                    });
                    mapContainer.setVisibility(View.VISIBLE);
                    mapLoadingBar.setVisibility(View.GONE);
                    anim.setDuration(1000).start();

                } else {
                    mapContainer.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    mapLoadingBar.setVisibility(View.GONE);
                    mapToggleText.setEnabled(true);
                }

            }
        });
    }

    /**
     * Requests the tabs for selectedCategory. The callbacks below drive loading state, success
     * handling and error handling.
     */
    private void loadTabs() {
        ApiRequests.fetchTabsByCategory(getActivity(), selectedCategory, new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {

                // The result is dropped if the fragment is detached or the activity is finishing,
                // because handleTabsResponse touches views.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                ModelTabsResponce responce = (ModelTabsResponce) response;
                handleTabsResponse(responce);

            }

            @Override
            public void requestStarted() {
                // While the request runs, the toggle is hidden and the loading bar is shown.
                // handleTabsResponse undoes both on success.
                mapToggleText.setVisibility(View.GONE);
                mapLoadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void requestEndedWithError(final VolleyError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    // A 403 status logs the user out, opens CredentialsFragmentActivity and
                    // finishes the current activity.
                    if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 403){

                        CommonUtils.logout(getActivity());
                        Intent intent = new Intent(getActivity(), CredentialsFragmentActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    else{
                        // Any other error still builds the pager, using whatever tabs currently
                        // holds.
                        setupTabs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The base class's error handling runs after the local handling, including on the
                // 403 path.
                super.requestEndedWithError(error);
            }
        });

    }


    @Override
    public void onCallback() {
        // moves to the first tab with section type 7
        if (tabs != null) {
            // Only the first match is selected. With null tabs or no match, the page stays as it
            // is.
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getSection_type() == 7) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

    }


    public void onCategorySet(String categoryName) {

    }


    /**
     * Each selection sends one GtmTracker screen event and one analytics event, named by the tab's
     * section type and by whether the map is shown. For example, section type 4 on the map with
     * category All gives the label "<location> - All - monthly - map", the event "merchant lists
     * map", and "select_monthly" on screen "Offers Map".
     */
    public void trackTabSelected(int pos) {

        if (tabs != null && tabs.size() > pos) {
            try {
                String screen = "Offers List";
                String gtmEvent = "merchant lists";
                String gtmEventLabel = "";
                // A visible map switches the screen name, the event name and the label suffix, all
                // at once.
                if (mapContainer.getVisibility() == View.VISIBLE) {
                    screen = "Offers Map";
                    gtmEvent = "merchant lists map";
                    gtmEventLabel = " - map";
                }
                // The section types are compared one by one, and the first match chooses both the
                // label and the analytics action.
                if (tabs.get(pos).getSection_type() == 1) {
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - all offers" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_your_offers", true, categoryCode);
                } else if (tabs.get(pos).getSection_type() == 4) {

                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - monthly" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_monthly", true, categoryCode);
                } else if (tabs.get(pos).getSection_type() == 5) {
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - new" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_new", true, categoryCode);
                } else if (tabs.get(pos).getSection_type() == 6) {
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " -  more_africa" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_more_sa", true, categoryCode);
                } else if (tabs.get(pos).getSection_type() == 3) {
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - cheers" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_cheers", true, categoryCode);
                } else if (tabs.get(pos).getSection_type() == 2) {
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - cheers" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_delivery_offers", true, categoryCode);
                } else if (tabs.get(pos).getSection_type() == 7) {
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - cheers" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_locked_offers", true, categoryCode);
                } else {
                    // Any section type not listed above uses "buy more" and an action built from
                    // "select_" plus the tab name, for example "select_deals" for a tab named
                    // "deals".
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + selectedCategory + " - buy more" + gtmEventLabel,
                            gtmEvent);
                    AnalyticsEventJsonHandler.logEvent(getActivity(), screen, "select_" + tabs.get(pos).getName(), true, categoryCode);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Updates the count badge, pushes the list to the adapter, and pushes it to the map only while
     * the map is shown. The map otherwise picks up the selections through getSelectedOptions on
     * its next attach.
     */
    @Override
    public void onFiltersChanged(List<ModelFilterOptionsItem> newFilters) {
        if (newFilters != null) {
            // An empty list hides the badge but still sets its text to "0". For example, 3 filters
            // show "3".
            if (newFilters.size() == 0) {
                filterCountText.setVisibility(View.GONE);
            } else {
                filterCountText.setVisibility(View.VISIBLE);
            }
            filterCountText.setText(String.valueOf(newFilters.size()));
            // The adapter may still be null if the tabs have not loaded yet, in which case it is
            // skipped.
            if (tabsAdapter != null) tabsAdapter.applyFilters(newFilters);
            if (mapContainer.getVisibility() == View.VISIBLE) {
                OffersMap.getInstance(getActivity()).setFilters(newFilters);
            }
        } else {
            filterCountText.setText("");
            filterCountText.setVisibility(View.GONE);
            if (tabsAdapter != null) tabsAdapter.applyFilters((List<ModelFilterOptionsItem>) null);
        }

    }


    /**
     * An index at or past the adapter count is ignored, and so is any call made before the views
     * and adapter exist.
     */
    public void selectTab(int index) {
        if (viewPager != null && tabsAdapter != null && tabsAdapter.getCount() > index) {
            viewPager.setCurrentItem(index);
        }
    }


    /**
     * Both onAttach overloads set navigationListener only when the host implements HomeNavigator.
     * Otherwise it stays null for the filter, back and dismiss handlers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity != null && activity instanceof HomeNavigator) {
            navigationListener = (HomeNavigator) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            try {
                if(context instanceof HomeNavigator){
                    navigationListener = (HomeNavigator) context;
                }

            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the arguments before any view is built, so bindViews and updateHeaderText see the
     * final category and billing country.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // categoryCode is derived only for a non-null category, so the analytics calls get
            // null when the argument is missing.
            selectedCategory = getArguments().getString("category");
            if (selectedCategory != null)
                categoryCode = CommonUtils.convertString(selectedCategory);

            if (getArguments().containsKey(selectedTabKey)) {
                selectedTab = getArguments().getString(selectedTabKey);
            }
            if (getArguments() != null && getArguments().containsKey("billing_country")) {
                billingCountry = getArguments().getString("billing_country");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container_offers_tab, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases and resets the shared OffersMap before the views go away, as the switch back to the
     * list does.
     */
    @Override
    public void onDestroyView() {
        OffersMap.getInstance(getActivity()).release();
        OffersMap.resetInstance();
        super.onDestroyView();
    }

    /**
     * Clears the controller and the navigator. setupTabs and addMapFragment check filterManager
     * for null before use.
     */
    @Override
    public void onDetach() {
        filterManager = null;
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }


    /**
     * bindViews runs first because every later step uses its fields. loadTabs runs last, so its
     * callbacks find the listeners and the filter controller in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        updateHeaderText();
        setupClickListeners();
        setupSearchListener();
        setupSearchButton();
        setupPageListener();
        initFilterManager(view);
        loadTabs();
    }


}
