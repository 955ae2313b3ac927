/*
 * Shows travel destinations as an expandable list with one group per region plus a leading ad
 * group, and routes taps to country offers, external links or a Kaligo dialog. newInstance packs
 * the category and optional Kaligo settings into arguments, onCreate reads the category, and
 * onViewCreated builds the views and posts fetchCountries. The API callback hands the response
 * data to loadCountries, which groups and sorts it on a LifecycleThread and then copies the result
 * into regionNames and countriesByRegion. The adapter and onChildClick both index those two
 * collections by group and child position. Swipe-to-refresh repeats the fetch, and each load
 * replaces both collections wholesale.
 */
package com.zalmefen.connect.offerstabs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.ExpandableTravelAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.KaligoAdvertDialog;
import com.zalmefen.connect.dialogs.KaligoDialog;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.models.ModelGlobalTravelAds;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelTravelCountriesResult;
import com.zalmefen.connect.models.ModelTravelCountry;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TravelCountriesFragment extends BaseOffersFragment implements SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnChildClickListener {
    /**
     * Argument keys shared by newInstance and by the readers in onCreate,
     * showKaligoDialogIfEnabled and showKaligoDialog.
     */
    private static String categoryKey = "category";
    private static String kaligoEndPointKey = "KALIGO_END_POINT";
    private static String kaligoEnabledKey = "KALIGO_IS_ENABLE";
    /**
     * This default is kept only when there are no arguments at all; if the bundle exists but lacks
     * the key, onCreate sets it to null.
     */
    private String category = "All";
    private TextView categoryText;
    private ImageView backButton;
    /**
     * Group keys in display order; after a load that completes without error, index 0 is "add_tag"
     * and the region names follow in order of first appearance.
     */
    private ArrayList<String> regionNames;
    /**
     * Children per group key: ModelTravelCountry items for regions and ModelGlobalTravelAds items
     * for "add_tag".
     */
    private HashMap<String, List<Object>> countriesByRegion;
    private ExpandableListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableTravelAdapter adapter;
    /**
     * Derived from the category by CommonUtils.convertString, and used only as category_id in the
     * country-selection analytics event.
     */
    private String categoryId = "";
    private HomeNavigator listener;

    public TravelCountriesFragment() {
    }

    /**
     * With null infoData only the category is stored, so both Kaligo keys read back as null and
     * neither Kaligo dialog is shown.
     */
    public static TravelCountriesFragment newInstance(String category, ModelHomeScreenInfo.ModelHomeInfoData infoData) {
        TravelCountriesFragment fragment = new TravelCountriesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(categoryKey, category);
        if (infoData != null) {
            bundle.putString(kaligoEndPointKey, infoData.getKaligoSignInApiEndpoint());
            bundle.putString(kaligoEnabledKey, infoData.getIsKaligoTravelEnable());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(categoryKey);
            if (category != null) {
                categoryId = CommonUtils.convertString(category);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_travel_countries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // New collections for each view creation, made before setupViews hands the adapter to the
        // list; they stay empty until onStartWithData fills them.
        regionNames = new ArrayList<>();
        countriesByRegion = new HashMap<>();
        setupViews(view);
        updateCategoryText();
        setupBackButton();
        // Transition inflation needs API 21 or later; older devices get no shared-element or fade
        // transitions.
        if (Build.VERSION.SDK_INT >= 21) {
            setSharedElementReturnTransition(TransitionInflater.from(
                    getActivity()).inflateTransition(R.transition.trans_move));
            setExitTransition(TransitionInflater
                    .from(getActivity()).inflateTransition(android.R.transition.fade));
        }
        // View.post runs the fetch later from the view's message queue instead of inside
        // onViewCreated, so requestStarted's setRefreshing(true) acts on a layout that is already
        // attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                fetchCountries();
            }
        });
        showKaligoDialogIfEnabled();
    }

    private void showKaligoDialogIfEnabled() {
        if (getArguments() != null) {
            String kaligoEndPoint = getArguments().getString(kaligoEndPointKey);
            String kaligoEnabled = getArguments().getString(kaligoEnabledKey);
            // The flag counts as enabled for "1" or "true" in any case, and only when an end point
            // is also present.
            if (kaligoEndPoint != null && kaligoEnabled != null && (kaligoEnabled.equalsIgnoreCase("1") || kaligoEnabled.equalsIgnoreCase("true"))) {
                KaligoAdvertDialog kaligoAdvertDialog = new KaligoAdvertDialog(getActivity(), kaligoEndPoint);
                kaligoAdvertDialog.show();
            }
        }
    }

    private void setupViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_travel_tabs);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");
        // Hide the location label
        ((TextView) view.findViewById(R.id.tv_location)).setVisibility(View.GONE);
        categoryText = view.findViewById(R.id.tv_offer_cat);
        backButton = view.findViewById(R.id.iv_back);
        if (Build.VERSION.SDK_INT >= 21) {
            // Only spaces are replaced, so the category "Hotels Worldwide" gives the transition
            // name "anim_Hotels_Worldwide".
            categoryText.setTransitionName("anim_" + category.replace(" ", "_"));
        }
        listView = view.findViewById(R.id.listview_outlets_countries);
        refreshLayout = view.findViewById(R.id.swipe_container_countires);
        refreshLayout.setOnRefreshListener(this);
        // Setting the colors to swipe progress
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_blue),
                ContextCompat.getColor(getActivity(), R.color.color_blue_dark),
                ContextCompat.getColor(getActivity(), R.color.color_blue_fb_dark),
                ContextCompat.getColor(getActivity(), R.color.color_blue_light));
        // The footer adds trailing space and is added as not selectable, with its divider
        // disabled.
        View footer = getActivity().getLayoutInflater().inflate(R.layout.layout_space_offer_tab, null, false);
        listView.addFooterView(footer, null, false);
        listView.setFooterDividersEnabled(false);
        // The adapter starts without data; loadCountries supplies it later through setData.
        adapter = new ExpandableTravelAdapter(getActivity(), category);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
    }

    private void loadCountries(final ModelTravelCountriesResult.Data data) {
        // Grouping and sorting run in onFinishWithData, on the worker; the list fields and adapter
        // are touched only in onStartWithData, on the main thread after it.
        LifecycleThread thread = new LifecycleThread(getActivity(), data, new ThreadCallbacks() {
            List<String> groupNames;
            HashMap<String, List<Object>> groupedCountries;

            @Override
            public void onFinishWithData(Context context, Object data) {
                try {
                    ModelTravelCountriesResult.Data d = (ModelTravelCountriesResult.Data) data;
                    List<Object> countries = new ArrayList<>();
                    if (d.getCountries() != null) {
                        countries.addAll(d.getCountries());
                    }
                    groupNames = new ArrayList<>();
                    groupedCountries = new HashMap<>();
                    // Group the countries by region, keeping the order in which regions first appear
                    for (int j = 0, k = 0; j < countries.size(); j++)
                        try {
                            if (groupNames.contains(((ModelTravelCountry) countries.get(j)).getRegion()))
                                groupedCountries.get(((ModelTravelCountry) countries.get(j)).getRegion()).add(countries.get(j));
                            else {
                                List<Object> l = new ArrayList<>();
                                l.add(countries.get(j));
                                groupNames.add(((ModelTravelCountry) countries.get(j)).getRegion());
                                groupedCountries.put(groupNames.get(k), l);
                                k++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // Sorting happens before the ad group is inserted, because the comparator
                    // casts every element to ModelTravelCountry and would throw on ads.
                    for (int i = 0; i < groupNames.size(); i++)
                        sortByName(groupedCountries.get(groupNames.get(i)));
                    List<Object> ads = new ArrayList<>();
                    if (d.getGlobalTravelAds() != null) {
                        ads.addAll(d.getGlobalTravelAds());
                    }
                    // The ad group always goes first, even when the response carried no ads and
                    // the group is empty.
                    groupNames.add(0, "add_tag");
                    groupedCountries.put("add_tag", ads);
                } catch (Exception e) {
                    // If this throws partway, for example on a null data object, the two lists
                    // keep whatever was built so far. If they were never created they stay null,
                    // and onStartWithData then shows an empty list.
                    e.printStackTrace();
                }
                super.onFinishWithData(context, data);
            }

            @Override
            public void onStartWithData(Context context, final Object data) {
                try {
                    // Clearing before copying makes every refresh replace the previous data rather
                    // than append duplicate groups.
                    countriesByRegion.clear();
                    regionNames.clear();
                    if (groupedCountries != null)
                        countriesByRegion.putAll(groupedCountries);
                    if (groupNames != null)
                        regionNames.addAll(groupNames);
                    adapter.setData(regionNames, countriesByRegion);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    // All groups are expanded after each load, including the ad group at index 0.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onStartWithData(context, data);
            }
        });
        thread.start();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition, int childPosition, long id) {
        try {
            // Uses the same group and child indexes the adapter was given; an index or cast
            // failure is caught below and the tap is ignored.
            Object data = countriesByRegion.get(regionNames.get(groupPosition)).get(childPosition);
            if (data instanceof ModelTravelCountry) {
                ModelTravelCountry child = (ModelTravelCountry) data;
                // Country taps replace this fragment with that country's offers for the current
                // category; the listener is set only in onAttach.
                listener.replaceFragment(CountryOffersFragment.newInstance(category, child.getShortname(), child.getName()), this, CountryOffersFragment.class.getName(), true);
                // Logs JSON such as {"country_code":"AE","category_id":"<categoryId>"}, built by
                // string concatenation.
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Travel", "select_country", "{\"country_code\":\"" + child.getShortname() + "\",\"category_id\":\"" + categoryId + "\"}", true);
                // The screen name reads "<location> - <category> - <country name>".
                GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + category + " - " + child.getName(), "Hotels Worldwide - country select");
            } else {
                ModelGlobalTravelAds item = (ModelGlobalTravelAds) data;
                if (item != null) {
                    // isKaligo takes priority over the deep-link flag. "1" or "true" in any case
                    // opens the Kaligo dialog, which needs the end-point argument.
                    if (item.getIsKaligo() != null && (item.getIsKaligo().equals("1") || item.getIsKaligo().equalsIgnoreCase("true"))) {
                        showKaligoDialog();
                    } else if (item.getIs_deeplink() == 1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getWeb_url())));
                    } else {
                        openUrl(item.getWeb_url());
                    }
                    // The ad analytics event is logged for every ad tap, whichever branch handled
                    // it.
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Travel", "select_ad", "{\"ad_id\":\"" + item.getId() + "\"}", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    private void openUrl(String url) {
        try {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive ordering by country name, so "belgium" sorts before "France". A null list
     * is left alone.
     */
    private void sortByName(List<Object> data) {
        if (data != null)
            Collections.sort(data, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return ((ModelTravelCountry) o1).getName().compareToIgnoreCase(((ModelTravelCountry) o2).getName());
                }
            });
    }

    /**
     * Shows the Kaligo dialog for the configured end point.
     */
    private void showKaligoDialog() {
        if (getArguments() != null) {
            String kaligoEndPoint = getArguments().getString(kaligoEndPointKey);
            if (kaligoEndPoint != null) {
                KaligoDialog kaligoDialog = new KaligoDialog(getActivity(), kaligoEndPoint);
                kaligoDialog.show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null if the host does not implement HomeNavigator; the back button
        // and country taps both call it.
        if (context != null && context instanceof HomeNavigator)
            listener = (HomeNavigator) context;
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so the fragment holds no reference to the old host.
        listener = null;
        super.onDetach();
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.popBackStack();
            }
        });
    }

    private void updateCategoryText() {
        if (category != null) {
            categoryText.setText(CommonUtils.localize(getActivity(), category));
        }
    }

    private void fetchCountries() {
        ApiRequests.fetchTravelCountries(new RequestCallback() {
            @Override
            public void requestStarted() {
                // Shows the spinner for both the first load and pull-to-refresh.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void requestCompleted(Object response) {
                try {
                    ModelTravelCountriesResult result = (ModelTravelCountriesResult) response;
                    // A response without data only stops the spinner and leaves the current list
                    // unchanged. Otherwise the spinner stays on until onStartWithData turns it
                    // off.
                    if (result.getData() != null) {
                        loadCountries(result.getData());
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // On a network or server error the spinner stops and the existing list stays as it
                // was.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hiddenParam) {

    }

    @Override
    public void onRefresh() {
        // A swipe runs the same fetch as the first load, and its result replaces the list
        // wholesale.
        fetchCountries();
    }
}
