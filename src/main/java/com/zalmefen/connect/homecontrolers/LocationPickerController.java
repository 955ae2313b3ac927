/*
 * Drives an expandable list of locations split into an active group (key 0) and a coming-soon
 * group (key 1), and records the user's choice. Data comes from three sources: rows stored in the
 * local database, a bundled JSON resource used for seeding when no version stamp is stored, and
 * the backend API when the stamp differs from the config value. Each source sorts items by
 * collated name, moves items in the app language to the front, looks up the saved location id
 * among active items, and rebuilds the adapter with that row preselected. Child clicks only move
 * the selection; saveSelection persists it, logs events and notifies the listener, and each
 * non-empty bundled or server load calls it too.
 */
package com.zalmefen.connect.homecontrolers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalmefen.connect.adapters.LocationListAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.ConfigPreferences;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Handles child clicks itself, writing them straight into selectedGroup and selectedChild;
 * setListener must be called before saveSelection runs for change callbacks to fire.
 */
class LocationPickerController implements ExpandableListView.OnChildClickListener {

    /**
     * Fired by saveSelection when the stored location id actually changes, or when the caller
     * forces it with appearanceChanged; child clicks alone never fire it.
     */
    interface LocationChangeListener {
        void onLocationChanged();
    }

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    private Activity activity;
    private ExpandableListView listView;
    /**
     * May be null; the server callbacks check it before showing it while a request runs and hiding
     * it on success or error.
     */
    private ProgressBar progressBar;
    /**
     * Replaced by a new instance on every successful load, so a reference to an older adapter goes
     * stale; the one built in the constructor starts empty.
     */
    private LocationListAdapter adapter;

    /**
     * Optional; while it is null saveSelection skips notification.
     */
    private LocationChangeListener listener;

    /** Collator used to sort location names by the default locale. */
    private Collator collator;

    /** Ordered group list drives the adapter. */
    private ArrayList<String> locationNames;

    /** Keyed by group index 0 = active locations, 1 = coming-soon. */
    private SparseArray<ArrayList<ModelLocationItem>> locationsByGroup;

    // Selection state survives adapter recreation.
    private int selectedGroup = 0;
    /**
     * Index within group selectedGroup, or -1 for no selection; at -1 saveSelection persists
     * nothing and logs no analytics, though it still applies the locale and sends the action.
     */
    private int selectedChild = -1;

    /** True after an empty response has already restarted loading once. */
    private boolean reloadAttempted = false;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    LocationPickerController(Activity activity,
                             ProgressBar progressBar,
                             ExpandableListView listView) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.listView = listView;

        // Taken once from the default locale at construction, so later locale changes do not alter
        // this instance's sort order.
        this.collator = Collator.getInstance(Locale.getDefault());

        locationNames = new ArrayList<>();
        locationsByGroup = new SparseArray<>();
        // These same two collection objects are passed to every adapter built later; the loaders
        // clear and refill them rather than replacing them.
        adapter = new LocationListAdapter(activity, locationNames, locationsByGroup);

        // Groups are expanded in code after each load and after each child click, so consuming
        // group clicks keeps every group open.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // prevent group collapse on click
            }
        });

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Loads the locations stored in the local DB and shows them; falls back to
     * the server when nothing is stored.
     */
    private void loadLocationsFromDatabase() {
        // Query the DB in the background, then apply the result to the list.
        new LifecycleThread(activity, new ThreadCallbacks() {
            // Filled by onFinishWithData and read by onFinish; groups stays null if the query
            // throws, which sends onFinish to the server fallback, and index stays -1 when the
            // saved id is not among the active items.
            private SparseArray<ArrayList<ModelLocationItem>> groups;
            ArrayList<String> comingSoonNames;
            int index = -1;

            @Override
            public void onFinish(Context context) {
                try {
                    if (groups != null && groups.size() != 0) {
                        // index is the position of the saved location id among active items
                        // (group 0), or -1 when it is not there.
                        selectedGroup = 0;
                        selectedChild = index;
                        locationNames.clear();
                        // comingSoonNames holds the coming-soon header only when both groups
                        // exist, so locationNames is left empty otherwise.
                        locationNames.addAll(comingSoonNames);

                        locationsByGroup.clear();
                        for (int i = 0; i < groups.size(); i++) {
                            locationsByGroup.put(i, groups.get(i));
                        }

                        // A fresh adapter is built and attached rather than only notifying the old
                        // one, and the selection is set on it before it reaches the list.
                        adapter = new LocationListAdapter(activity, locationNames, locationsByGroup);
                        adapter.setSelectedPosition(selectedGroup, selectedChild);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < locationsByGroup.size(); i++) {
                            listView.expandGroup(i);
                        }
                    } else {
                        // Nothing stored or the query failed, so the server is asked instead; its
                        // reply goes through applyLocationResponse, which also rewrites the
                        // database.
                        fetchLocationsFromServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onFinish(activity);
            }

            @Override
            public void onFinishWithData(Context context, Object data) {
                try {
                    EntertainerDatabaseHandler.init(AppClass.getAppContext());
                    // Every stored row is read and split by isActive below; the rows come from
                    // applyLocationResponse, which replaces the whole table.
                    List<?> queried = EntertainerDatabaseHandler.queryAll(ModelLocationItem.class);

                    ArrayList<ModelLocationItem> active = new ArrayList<>();
                    ArrayList<ModelLocationItem> comingSoon = new ArrayList<>();

                    for (int i = 0; i < queried.size(); i++) {
                        if (((ModelLocationItem) queried.get(i)).isActive()) {
                            active.add((ModelLocationItem) queried.get(i));
                        } else {
                            comingSoon.add((ModelLocationItem) queried.get(i));
                        }
                    }

                    // Sorting comes first and prioritizeLanguage keeps relative order inside its
                    // two parts, so each part stays alphabetical; with app language ar, sorted
                    // [A(en), B(ar), C(ar)] becomes [B, C, A].
                    sortByName(active);
                    sortByName(comingSoon);
                    active = prioritizeLanguage(active);
                    comingSoon = prioritizeLanguage(comingSoon);

                    groups = new SparseArray<>();
                    String selectedLocationId = UserPrefs.getLocationId(AppClass.getAppContext());

                    // Only active items are searched for the saved id, so a saved location in the
                    // coming-soon group leaves index at -1 and nothing preselected.
                    if (active.size() > 0) {
                        groups.put(0, active);
                        for (int i = 0; i < active.size(); i++) {
                            if (active.get(i).getId().equals(selectedLocationId)) {
                                index = i;
                                break;
                            }
                        }
                    }

                    if (comingSoon.size() > 0) {
                        groups.put(1, comingSoon);
                    }

                    comingSoonNames = new ArrayList<>();
                    // groups.size() != 1 together with a non-empty comingSoon means both groups
                    // exist, so the header is added only when an active group sits above it.
                    if (groups.size() != 1 && comingSoon.size() > 0) {
                        String header = context.getResources().getString(R.string.coming_soon_at_these);
                        comingSoonNames.add(header);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onFinishWithData(context, data);
            }

            @Override
            public void onPrepareWithData(Context context, Object data) {
                super.onPrepareWithData(context, data);
            }
        }).start();
    }

    /**
     * Schedules a delayed refresh: if the adapter is empty it reloads. Also clears
     * the local cache version when the adapter's value differs from the app language.
     */
    public void scheduleRefresh() {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, usually the main thread; the check runs 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reload only when nothing is shown: no adapter, no groups, or an empty first
                // group.
                if (adapter == null
                        || adapter.getGroupCount() == 0
                        || adapter.getChildrenCount(0) == 0) {

                    // Invalidate local cache when it doesn't match the app language.
                    if (adapter != null
                            && adapter.getSelectedName() != null
                            && !adapter.getSelectedName().equals(AppPreferences.getLanguage(activity))) {
                        // Clearing the stamp makes loadLocations reseed from the bundled file and
                        // also fetch from the server, since both of its checks treat a null stamp
                        // as missing.
                        AppPreferences.putString(activity, "local_locations_v", null);
                    }

                    // Both start together: the database read shows any stored rows, while
                    // loadLocations may seed and fetch, and each result rebuilds the adapter when
                    // it arrives.
                    loadLocationsFromDatabase();
                    loadLocations();
                }
            }
        }, 2000);
    }

    void setListener(LocationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Persists the user's currently-selected location, sends analytics events,
     * fires the GTM push, and notifies the listener if the location changed.
     *
     * @param appearanceChanged  pass {@code true} to notify
     *                           {@link LocationChangeListener#onLocationChanged()}
     *                           even when the location id didn't change.
     */
    void saveSelection(boolean appearanceChanged) {
        // Both ids stay null when nothing is selected, so in that case only appearanceChanged can
        // trigger the listener.
        String previousLocationId = null;
        String newLocationId = null;

        if (selectedChild != -1) {
            try {
                // Read before saveSelectedLocation so the comparison below sees the id from before
                // this save.
                previousLocationId = UserPrefs.getLocationId(AppClass.getAppContext());
                newLocationId = locationsByGroup.get(selectedGroup).get(selectedChild).getId();

                UserPrefs.saveSelectedLocation(activity, locationsByGroup.get(selectedGroup).get(selectedChild));

                // Built by string concatenation; an id of 12 gives {"location_id":"12"}.
                String eventData = "{" + "\"location_id\":\"" + locationsByGroup.get(selectedGroup).get(selectedChild).getId() + "\"" + "}";
                AnalyticsEventJsonHandler.logEvent(activity, "Home", "select_location", eventData, true);

                GtmTracker.pushScreenEvent(
                        locationsByGroup.get(selectedGroup).get(selectedChild).getName() + " - country change",
                        "Country Change");
            } catch (Exception e) {
                // A failure here, such as a selection that no longer matches the current groups,
                // is only logged; ids assigned before the failure still take part in the change
                // check.
                e.printStackTrace();
            }
        }

        // Locale application and the action run on every call, whether or not anything was
        // selected.
        AppClass.applyLocaleAsync();
        ActionSender.sendAction("LOCATION_SELECTION", null, null);

        if (listener != null) {
            // Example: stored id 5 and new id 7 notify; 5 and 5 notify only when appearanceChanged
            // is true.
            if ((previousLocationId != null && newLocationId != null && !previousLocationId.equals(newLocationId))
                    || appearanceChanged) {
                listener.onLocationChanged();
            }
        }
    }

    // -------------------------------------------------------------------------
    // OnChildClickListener
    // -------------------------------------------------------------------------

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        try {
            // Updates only the in-memory and adapter selection; nothing is persisted until
            // saveSelection runs.
            selectedGroup = groupPosition;
            selectedChild = childPosition;
            adapter.setSelectedPosition(selectedGroup, selectedChild);
            adapter.notifyDataSetChanged();

            // Every group is expanded again after the refresh, matching what the loaders do after
            // a rebuild.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false reports the click as not handled when the update throws.
            return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Loads location data asynchronously.
     * <ol>
     *     <li>Seeds the DB from a bundled JSON raw resource when no local version is stored.</li>
     *     <li>If the local version stamp doesn't match the config version,
     *         fetches fresh data from the backend API.</li>
     * </ol>
     */
    private void loadLocations() {
        // Seed DB from bundled JSON when no local version is stored.
        if (AppPreferences.getPreference(activity, "local_locations_v") == null) {
            // Seeding runs only without a stored stamp; the parsed bundled response goes through
            // applyLocationResponse like a server reply, which writes the database and stores a
            // new stamp.
            new LifecycleThread(activity, new ThreadCallbacks() {
                ModelLocationApiResponce response;

                @Override
                public void onFinish(Context context) {
                    if (response != null) {
                        applyLocationResponse(response);
                    }
                    super.onFinish(activity);
                }

                @Override
                public void onFinishWithData(Context context, Object data) {
                    try {
                        // Lines are joined without separators, which does not affect JSON; Gson
                        // parses the text into the same response model the API callback casts to.
                        InputStream stream = context.getResources().openRawResource(R.raw.locations);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        StringBuilder builder = new StringBuilder();

                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }

                        response = new Gson().fromJson(builder.toString(), ModelLocationApiResponce.class);
                    } catch (Exception e) {
                        // A read or parse failure leaves response null, so onFinish skips applying
                        // it.
                        e.printStackTrace();
                    }
                    super.onPrepare(context);
                }

                @Override
                public void onStart(Context context) {
                    super.onStart(context);
                }
            }).start();
        }

        // Fetch from server if cache is stale or missing.
        if (AppPreferences.getPreference(AppClass.getAppContext(), "local_locations_v") == null
                || !AppPreferences.getPreference(AppClass.getAppContext(), "local_locations_v")
                .equals(ConfigPreferences.getConfigValue(AppClass.getAppContext(), "config_locations_v"))) {
            // A null stamp also lands here, so on a first run the bundled seed and the server
            // fetch both run, each rebuilding the list when it finishes.
            fetchLocationsFromServer();
        }
    }

    /**
     * Fetches locations from the backend API and applies them on success.
     */
    private void fetchLocationsFromServer() {
        // requestStarted shows the progress bar and both completion and error hide it; on
        // completion the hide sits outside the try, so a failed cast still hides it.
        ApiRequests.fetchLocation(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                try {
                    ModelLocationApiResponce apiResponse = (ModelLocationApiResponce) response;
                    // Only a 200 reply with a non-null locations list is applied; anything else
                    // leaves the current list as it is.
                    if (apiResponse != null
                            && apiResponse.getHttp_response() == 200
                            && apiResponse.getData() != null
                            && apiResponse.getData().getLocations() != null) {
                        applyLocationResponse(apiResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void requestStarted() {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Parses a {@link ModelLocationApiResponce}, splits locations into
     * active / coming-soon groups, persists them to the DB, updates the
     * adapter, and expands all groups.
     */
    private void applyLocationResponse(ModelLocationApiResponce response) {
        // The response is passed as the thread's data and reaches onFinishWithData as its data
        // argument.
        new LifecycleThread(activity, response, new ThreadCallbacks() {
            // Filled by onFinishWithData and read by onFinish; configVersion becomes part of the
            // stored stamp.
            private SparseArray<ArrayList<ModelLocationItem>> groups;
            ArrayList<String> comingSoonNames;
            int index = -1;
            String configVersion;

            @Override
            public void onFinish(Context context) {
                try {
                    if (groups != null && groups.size() != 0) {
                        // A non-empty result resets the one-shot retry, so a later empty response
                        // may retry once again.
                        reloadAttempted = false;
                        selectedGroup = 0;
                        selectedChild = index;
                        locationNames.clear();
                        locationNames.addAll(comingSoonNames);

                        locationsByGroup.clear();
                        for (int i = 0; i < groups.size(); i++) {
                            locationsByGroup.put(i, groups.get(i));
                        }

                        adapter = new LocationListAdapter(activity, locationNames, locationsByGroup);
                        adapter.setSelectedPosition(selectedGroup, selectedChild);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < locationsByGroup.size(); i++) {
                            listView.expandGroup(i);
                        }
                    } else {
                        // When the response produced no groups, loading restarts once through
                        // loadLocations. That path reseeds from the bundled file or fetches again,
                        // depending on the stored version.
                        if (!reloadAttempted) {
                            // Set before calling loadLocations so an empty result from that retry
                            // ends here instead of looping.
                            reloadAttempted = true;
                            loadLocations();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Save the current selection; the listener is always notified when the
                // cached version differs from the config version. Then store the new version.
                try {
                    // Only a non-empty result saves the selection and updates the stamp, so an
                    // empty reply leaves the old stamp for the next loadLocations check.
                    if (groups != null && groups.size() > 0) {
                        if (AppPreferences.getPreference(AppClass.getAppContext(), "local_locations_v") != null
                                && AppPreferences.getPreference(AppClass.getAppContext(), "local_locations_v")
                                .equals(ConfigPreferences.getConfigValue(AppClass.getAppContext(), "config_locations_v"))) {
                            // Stamp equals the config value, so the listener fires only if the
                            // location id changed.
                            saveSelection(false);
                        } else {
                            saveSelection(true);
                        }
                        // Stamp is the app language, an underscore and the response version;
                        // language en with version 7 gives en_7.
                        AppPreferences.putString(activity, "local_locations_v",
                                AppPreferences.getLanguage(AppClass.getAppContext()) + "_" + configVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onFinish(activity);
            }

            @Override
            public void onFinishWithData(Context context, Object data) {
                try {
                    ModelLocationApiResponce apiResponse = (ModelLocationApiResponce) data;
                    if (apiResponse != null) {
                        configVersion = apiResponse.getVersion();
                        // If getData() returns null this throws, the exception is logged below and
                        // groups stays null, so onFinish takes the retry path.
                        List<ModelLocationItem> rawLocations = apiResponse.getData().getLocations();

                        ArrayList<ModelLocationItem> active = new ArrayList<>();
                        ArrayList<ModelLocationItem> comingSoon = new ArrayList<>();

                        for (int i = 0; i < rawLocations.size(); i++) {
                            if (rawLocations.get(i).isActive()) {
                                active.add(rawLocations.get(i));
                            } else {
                                comingSoon.add(rawLocations.get(i));
                            }
                        }

                        sortByName(active);
                        sortByName(comingSoon);
                        active = prioritizeLanguage(active);
                        comingSoon = prioritizeLanguage(comingSoon);

                        groups = new SparseArray<>();
                        String selectedLocationId = UserPrefs.getLocationId(AppClass.getAppContext());

                        if (active != null && active.size() > 0) {
                            groups.put(0, active);
                            for (int i = 0; i < active.size(); i++) {
                                if (active.get(i).getId().equals(selectedLocationId)) {
                                    index = i;
                                    break;
                                }
                            }
                        }

                        // Persist all fetched records to the local DB.
                        List<ModelLocationItem> allLocations = new ArrayList<>();
                        if (active != null) allLocations.addAll(active);
                        allLocations.addAll(comingSoon);

                        // The table is replaced only when at least one location arrived, so an
                        // empty list never clears stored rows; deleteAll before saveAll keeps
                        // dropped locations from lingering.
                        if (allLocations.size() > 0) {
                            EntertainerDatabaseHandler.init(AppClass.getAppContext());
                            EntertainerDatabaseHandler.deleteAll(ModelLocationItem.class);
                            EntertainerDatabaseHandler.saveAll(allLocations, ModelLocationItem.class);
                        }

                        if (comingSoon.size() > 0) {
                            groups.put(1, comingSoon);
                        }

                        comingSoonNames = new ArrayList<>();
                        // Same rule as the database path: the header is added only when both
                        // groups exist.
                        if (groups.size() != 1 && comingSoon.size() > 0) {
                            comingSoonNames.add(context.getResources().getString(R.string.coming_soon_at_these));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onFinishWithData(context, data);
            }

            @Override
            public void onPrepareWithData(Context context, Object data) {
                super.onPrepareWithData(context, data);
            }
        }).start();
    }

    /**
     * Sorts the given list of {@link ModelLocationItem} in-place by name,
     * using a locale-aware collator so accented and non-Latin names sort correctly.
     */
    private void sortByName(ArrayList<ModelLocationItem> locations) {
        try {
            Collections.sort(locations, new Comparator<ModelLocationItem>() {
                public int compareNames(ModelLocationItem item1, ModelLocationItem item2) {
                    try {
                        return collator.compare(item1.getName(), item2.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failing comparison ranks the first item lower; the outer catch logs
                        // anything the sort itself throws and leaves the list in whatever order it
                        // reached.
                        return -1;
                    }
                }

                @Override
                public int compare(ModelLocationItem item1, ModelLocationItem item2) {
                    return compareNames(item1, item2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the app language is not English, moves locations whose language code
     * matches the current app language to the front of the list.
     *
     * @return the reordered list (same reference, mutated in place)
     */
    private ArrayList<ModelLocationItem> prioritizeLanguage(ArrayList<ModelLocationItem> locations) {
        try {
            String appLanguage = AppPreferences.getLanguage(AppClass.getAppContext());
            // English keeps plain alphabetical order and any other language is partitioned; a null
            // app language throws here and is caught, returning the list unchanged.
            if (!appLanguage.equals("en")) {
                ArrayList<ModelLocationItem> matching = new ArrayList<>();
                ArrayList<ModelLocationItem> nonMatching = new ArrayList<>();

                for (int i = 0; i < locations.size(); i++) {
                    // A null language on any item throws before clear runs, so the list keeps its
                    // sorted order.
                    if (locations.get(i).getLanguage().equals(appLanguage)) {
                        matching.add(locations.get(i));
                    } else {
                        nonMatching.add(locations.get(i));
                    }
                }

                // Inserting nonMatching and then matching at index 0 puts matching first, each
                // part in its original order.
                locations.clear();
                locations.addAll(0, nonMatching);
                locations.addAll(0, matching);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locations;
    }
}
