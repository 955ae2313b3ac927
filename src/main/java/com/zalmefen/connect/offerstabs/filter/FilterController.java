/*
 * Loads filter options into a sliding filter panel, persists the user's choices and reports them
 * to a listener. initFilters parses the bundled filters resource, or fetches from the server when
 * that is empty, then cacheFilterResult flattens the result into option rows and replaces the
 * options table in the database. loadOptionsFromDb reads those rows back for the current category,
 * re-applies saved selections by uid and builds the header, summary and option rows shown by the
 * adapter. The Done, Clear and chip-removal handlers write selections back to the database and
 * call OnFilterChangeListener. bindViews must run before attachSlidingPanel, because the button
 * and adapter listeners are wired to views that bindViews finds.
 */
package com.zalmefen.connect.offerstabs.filter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalmefen.connect.adapters.FilterOptionsAdapter;
import com.zalmefen.connect.adapters.SelectedFilterAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.SlidingUpPanelLayout;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelFilterCategoryItem;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.connect.models.ModelFiltersEndPointResult;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Manages filter panel state, persisted selections, and listener callbacks.
 */
public class FilterController {

    private final Context context;

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerView selectedFiltersRecycler;
    private SelectedFilterAdapter selectedFiltersAdapter;
    private FilterOptionsAdapter filterOptionsAdapter;
    private Button clearButton;
    private Button doneButton;
    private HomeNavigator dismissListener;

    /**
     * Category used to filter database queries; "All" or an empty string loads every category.
     */
    private String categoryName;
    /**
     * Selected options from the last load, Done or chip removal; this list is handed to the
     * listener and the chip adapter, so clearing it in place also empties their view of it.
     */
    private List<ModelFilterOptionsItem> selectedOptions;
    /**
     * Flat row list currently in the options adapter, in display order. For sections of selection
     * type 1 or 2 it holds only a header and a summary row, not the individual options.
     */
    private List<ModelFilterOptionsItem> allOptions;
    /**
     * Options grouped by section name in first-seen order, including the options that allOptions
     * leaves out for sections of type 1 and 2.
     */
    private LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> optionsBySection;
    /**
     * Set by setCategoryName so that the next database load reports its selections to the
     * listener; cleared by Done, Clear and expanding the panel.
     */
    private boolean filterPending = false;
    /**
     * When true, a finished caching pass reloads from the database if no options are in memory
     * yet; set from initFilters.
     */
    private boolean useCache = true;
    private OnFilterChangeListener filterChangeListener;

    /**
     * Receives the current selected options after a load, Done, Clear or chip removal; the list
     * may be null or empty.
     */
    public interface OnFilterChangeListener {
        void onFiltersChanged(List<ModelFilterOptionsItem> selectedFilters);
    }

    /**
     * The context is cast to Activity in bindViews, so it must be an Activity when views are
     * bound.
     */
    public FilterController(Context context) {
        this.context = context;
    }

    /**
     * Linear scan returning the first record whose uid equals the given one, or -1 when none
     * matches.
     */
    private int findIndexByUid(List<ModelFilterSelectionItem> filterSelectionItems, String uid) {
        for (int i = 0; i < filterSelectionItems.size(); i++) {
            if (filterSelectionItems.get(i).getUid().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the comma-joined summary text of the summary row for the changed item's section and
     * redraws only that adapter position; any exception leaves the row unchanged.
     */
    private void refreshSectionSummary(ModelFilterOptionsItem changedFilterItem) {
        try {
            int i = 0;
            for (ModelFilterOptionsItem modelFilterOptionsItem : allOptions) {
                // Only a summary row (row type 1) of the same section is a target; i tracks its
                // adapter position.
                if (modelFilterOptionsItem.getRowType() == 1 && changedFilterItem.getSection_name().equals(modelFilterOptionsItem.getSection_name())) {
                    ArrayList<ModelFilterOptionsItem> listItemForSection = optionsBySection.get(changedFilterItem.getSection_name());
                    if (listItemForSection != null && listItemForSection.size() > 0) {
                        // Summary text is built only for sections of selection type 1 or 2, the
                        // same types that get a summary row in loadOptionsFromDb. For selected
                        // names "A" and "B" the text becomes "A,B"; with none selected it becomes
                        // null.
                        if (listItemForSection.get(0).getSelection_type() == 1 || listItemForSection.get(0).getSelection_type() == 2) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (ModelFilterOptionsItem sectionItem : listItemForSection) {
                                if (sectionItem.isOptionSelected()) {
                                    if (!stringBuilder.toString().equals("")) {
                                        stringBuilder.append(",");
                                    }
                                    stringBuilder.append(sectionItem.getName());
                                }
                            }
                            if (!stringBuilder.toString().equals("")) {
                                modelFilterOptionsItem.setSelectedValuesString(stringBuilder.toString());
                            } else {
                                modelFilterOptionsItem.setSelectedValuesString(null);
                            }
                        }
                        // Returns after the first matching summary row, since each section has at
                        // most one.
                        filterOptionsAdapter.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the options table with the options in the given result, on a LifecycleThread. Each
     * option is tagged with its section, selection type, category and section order id so that
     * loadOptionsFromDb can regroup them later.
     */
    private void cacheFilterResult(final ModelFiltersEndPointResult response) {
        LifecycleThread lifecycleThread = new LifecycleThread(AppClass.getAppContext(), response, new ThreadCallbacks() {
            @Override
            public void onFinish(Context context) {
                // Reloads the panel only when caching is enabled and nothing is in memory yet, so
                // an already populated panel is not rebuilt.
                if (useCache && (optionsBySection == null || optionsBySection.size() == 0)) {
                    loadOptionsFromDb();
                }
            }

            @Override
            public void onFinishWithData(final Context context, Object data) {
                try {
                    final ModelFiltersEndPointResult result = (ModelFiltersEndPointResult) data;
                    // Only a result with HTTP response 200 is stored; any other code leaves the
                    // table as it was.
                    if (result.getHttp_response() == 200) {
                        // This local map shadows the field; it is written to the database only and
                        // never assigned to the controller.
                        final LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> optionsBySection = new LinkedHashMap<>();
                        List<ModelFilterCategoryItem> list_filter_options = result.getData();
                        final List<ModelFilterOptionsItem> modelFilterOptionsItemList = new ArrayList<>();
                        for (int i = 0; i < list_filter_options.size(); i++) {
                            final ModelFilterCategoryItem modelFilterCategoryItem = list_filter_options.get(i);
                            if (modelFilterCategoryItem != null) {
                                try {
                                    ArrayList<ModelFilterCategoryItem.ModelFilterSectionItem> modelFilterSectionItemList = modelFilterCategoryItem.getFilter_sections();
                                    for (int j = 0; j < modelFilterSectionItemList.size(); j++) {
                                        ArrayList<ModelFilterOptionsItem> modelFilterOptionsItems = modelFilterSectionItemList.get(j).getOptions();
                                        int selection_type = modelFilterSectionItemList.get(j).getSelection_type();
                                        String category_name = modelFilterCategoryItem.getCategory_name();
                                        int section_order_id = modelFilterSectionItemList.get(j).getSection_order_id();
                                        String section_name = modelFilterSectionItemList.get(j).getSection_name();
                                        for (int p = 0; p < modelFilterOptionsItems.size(); p++) {
                                            ModelFilterOptionsItem filterOptionsItem = modelFilterOptionsItems.get(p);
                                            // Copying section data onto each option lets a stored
                                            // option row stand alone, without its section object.
                                            filterOptionsItem.setSection_name(section_name);
                                            filterOptionsItem.setSelection_type(selection_type);
                                            filterOptionsItem.setCategory_name(category_name);
                                            // The order id is stored as a string, so later sorting
                                            // compares it as text.
                                            filterOptionsItem.setSection_order_id("" + section_order_id);
                                            // option row
                                            filterOptionsItem.setRowType(2);
                                        }
                                        // Sections with the same name in different categories are
                                        // merged into one entry by appending to the list already
                                        // in the map.
                                        if (optionsBySection.containsKey(section_name)) {
                                            ArrayList<ModelFilterOptionsItem> optionsList = optionsBySection.get(section_name);
                                            optionsList.addAll(modelFilterOptionsItems);
                                        } else
                                            optionsBySection.put(section_name, modelFilterOptionsItems);
                                    }
                                } catch (final OutOfMemoryError ex) {
                                    ex.printStackTrace();
                                } catch (final Exception ex) {
                                    ex.printStackTrace();
                                }

                                // This runs once per category over the whole map accumulated so
                                // far, so the list is cleared first and holds each section once.
                                modelFilterOptionsItemList.clear();
                                for (String key : optionsBySection.keySet()) {
                                    modelFilterOptionsItemList.addAll(optionsBySection.get(key));
                                }
                            }
                        }
                        // The options table is emptied before the new rows are inserted, so
                        // options missing from this result disappear. Saved selections live in a
                        // separate table keyed by uid and are untouched.
                        EntertainerDatabaseHandler.init(context);
                        EntertainerDatabaseHandler.deleteAll(ModelFilterOptionsItem.class);
                        EntertainerDatabaseHandler.batchCreate(modelFilterOptionsItemList, ModelFilterOptionsItem.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lifecycleThread.start();
    }

    /**
     * Saves a selection record (uid, yes, no and option flags, category) for every row in the
     * options adapter, on a LifecycleThread.
     */
    private void persistSelections() {
        LifecycleThread lifecycleThread = new LifecycleThread(AppClass.getAppContext(), filterOptionsAdapter.getAllItems(), new ThreadCallbacks() {
            @Override
            public void onFinish(final Context context) {
            }

            @Override
            public void onFinishWithData(final Context context, final Object data) {
                try {
                    List<ModelFilterOptionsItem> selections = (List<ModelFilterOptionsItem>) data;
                    List<ModelFilterSelectionItem> savableSelections = new ArrayList();
                    for (ModelFilterOptionsItem item : selections) {
                        ModelFilterSelectionItem saveItem = new ModelFilterSelectionItem();
                        saveItem.setUid(item.getUid());
                        saveItem.setIsNoSelected(item.isNoSelected());
                        saveItem.setIsYesSelected(item.isYesSelected());
                        saveItem.setIsOptionSelected(item.isOptionSelected());
                        saveItem.setCategory_name(item.getCategory_name());
                        savableSelections.add(saveItem);
                    }
                    EntertainerDatabaseHandler.init(context);
                    EntertainerDatabaseHandler.saveAll(savableSelections, ModelFilterSelectionItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lifecycleThread.start();
    }

    /**
     * Unsets the yes, no and option flags on every adapter row in memory, then saves those cleared
     * flags as selection records so a later reload shows nothing selected.
     */
    private void resetSelections() {
        LifecycleThread lifecycleThread = new LifecycleThread(AppClass.getAppContext(), filterOptionsAdapter.getAllItems(), new ThreadCallbacks() {
            @Override
            public void onFinish(final Context context) {
            }

            @Override
            public void onFinishWithData(final Context context, final Object data) {
                try {
                    List<ModelFilterOptionsItem> selections = (List<ModelFilterOptionsItem>) data;
                    List<ModelFilterSelectionItem> savableSelections = new ArrayList();
                    for (ModelFilterOptionsItem item : selections) {
                        item.setIsOptionSelected(false);
                        item.setIsYesSelected(false);
                        item.setIsNoSelected(false);
                        ModelFilterSelectionItem saveItem = new ModelFilterSelectionItem();
                        saveItem.setUid(item.getUid());
                        saveItem.setIsNoSelected(item.isNoSelected());
                        saveItem.setIsYesSelected(item.isYesSelected());
                        saveItem.setIsOptionSelected(item.isOptionSelected());
                        saveItem.setCategory_name(item.getCategory_name());
                        savableSelections.add(saveItem);
                    }
                    EntertainerDatabaseHandler.init(context);
                    EntertainerDatabaseHandler.saveAll(savableSelections, ModelFilterSelectionItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lifecycleThread.start();
    }

    /**
     * Fetches filters over the network; a successful response goes through cacheFilterResult, just
     * like the bundled resource.
     */
    private void requestFilters() {
        ApiRequests.fetchFilters(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                cacheFilterResult((ModelFiltersEndPointResult) response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // On failure only a log entry is written, so the panel keeps whatever the database
                // already holds.
                Logger.error("VolleyError", "Err:" + error.getMessage() + "-" + error.getCause());
            }
        });
    }

    /**
     * Builds the panel rows for categoryName from the database and applies them to both adapters.
     * Reading happens in onFinishWithData, and the adapters and views are updated in onFinish from
     * the callback's own fields.
     */
    private void loadOptionsFromDb() {
        LifecycleThread loadFilterLifecycleThread = new LifecycleThread(AppClass.getAppContext(), categoryName, new ThreadCallbacks() {
            List<ModelFilterOptionsItem> filterOptionsItemList;
            // Shadows the controller field; onFinish copies it across only when rows were found.
            private LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> optionsBySection;

            @Override
            public void onFinish(Context context) {
                // When no rows exist the adapters keep their previous contents, but the pending
                // listener call below still runs.
                if (filterOptionsItemList != null && filterOptionsItemList.size() > 0) {
                    allOptions = filterOptionsItemList;
                    FilterController.this.optionsBySection = optionsBySection;
                    if (allOptions != null) {
                        filterOptionsAdapter.setItems(allOptions);
                        filterOptionsAdapter.setSectionMap(FilterController.this.optionsBySection);
                        filterOptionsAdapter.notifyDataSetChanged();
                    }
                    // Selection is read back from the options adapter, so it reflects the flags
                    // restored from saved records.
                    selectedOptions = filterOptionsAdapter.getSelectedItems();
                    if (selectedOptions != null) {
                        selectedFiltersAdapter.setItems(selectedOptions);
                        selectedFiltersAdapter.notifyDataSetChanged();
                        if (selectedOptions.size() > 0) {
                            selectedFiltersRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Reports to the listener only after a category change, not after a panel
                // collapse.
                if (filterChangeListener != null && filterPending) {
                    filterChangeListener.onFiltersChanged(selectedOptions);
                }
                super.onFinish(context);
            }

            @Override
            public void onFinishWithData(Context context, Object data) {
                EntertainerDatabaseHandler.init(context);
                List<ModelFilterOptionsItem> options = null;
                // "All" and the empty string both mean no category restriction, for options and
                // for saved selections alike.
                if (data.toString().equals("All") || data.toString().equals("")) {
                    options = EntertainerDatabaseHandler.queryAll(ModelFilterOptionsItem.class);
                } else {
                    String categoryColumName = ModelFilterOptionsItem.getCategoryColumName();
                    options = EntertainerDatabaseHandler.queryByStringField(ModelFilterOptionsItem.class, categoryColumName, data.toString());
                }

                if (options != null) {
                    String categoryColumName = null;
                    List<ModelFilterSelectionItem> selectedOptions = null;
                    if (data.toString().equals("All") || data.toString().equals(""))
                        selectedOptions = EntertainerDatabaseHandler.queryAll(ModelFilterSelectionItem.class);
                    else {
                        categoryColumName = ModelFilterSelectionItem.getCategoryColumName();
                        selectedOptions = EntertainerDatabaseHandler.queryByStringField(ModelFilterSelectionItem.class, categoryColumName, data.toString());
                    }
                    // An empty selection result is treated as null so the matching loop below is
                    // skipped.
                    if (selectedOptions != null && selectedOptions.size() == 0) {
                        selectedOptions = null;
                    }
                    optionsBySection = new LinkedHashMap<>();
                    for (int i = 0; i < options.size(); i++) {
                        if (selectedOptions != null) {
                            // Saved flags are matched by uid; options with no saved record keep
                            // the flags loaded from the options table.
                            int foundIndex = findIndexByUid(selectedOptions, options.get(i).getUid());
                            if (foundIndex >= 0) {
                                options.get(i).setIsYesSelected(selectedOptions.get(foundIndex).isYesSelected());
                                options.get(i).setIsNoSelected(selectedOptions.get(foundIndex).isNoSelected());
                                options.get(i).setIsOptionSelected(selectedOptions.get(foundIndex).isOptionSelected());
                            }
                        }
                        // Grouping keeps first-seen section order, and options keep their database
                        // order within a section.
                        if (optionsBySection.containsKey(options.get(i).getSection_name())) {
                            optionsBySection.get(options.get(i).getSection_name()).add(options.get(i));
                        } else {
                            ArrayList<ModelFilterOptionsItem> modelFilterOptionsItemArrayList = new ArrayList<>();
                            modelFilterOptionsItemArrayList.add(options.get(i));
                            optionsBySection.put(options.get(i).getSection_name(), modelFilterOptionsItemArrayList);
                        }
                    }
                    filterOptionsItemList = new ArrayList<>();
                    for (String modelFilterSectionItem : optionsBySection.keySet()) {
                        // Each section starts with a header row (row type 0) carrying the section
                        // name and its first option's order id.
                        ModelFilterOptionsItem filterSectionTitle = new ModelFilterOptionsItem();
                        // section header row
                        filterSectionTitle.setRowType(0);
                        if (optionsBySection.get(modelFilterSectionItem).size() > 0)
                            filterSectionTitle.setSection_order_id(optionsBySection.get(modelFilterSectionItem).get(0).getSection_order_id());
                        filterSectionTitle.setSection_name(modelFilterSectionItem);
                        filterOptionsItemList.add(filterSectionTitle);

                        ArrayList<ModelFilterOptionsItem> filterOptionsForSection = optionsBySection.get(modelFilterSectionItem);
                        if (filterOptionsForSection != null && filterOptionsForSection.size() > 0) {
                            // Sections of type 1 or 2 get a single summary row instead of their
                            // options, named from the select_more_formated string with the section
                            // name. Other sections list every option as its own row.
                            if (filterOptionsForSection.get(0).getSelection_type() == 1 || filterOptionsForSection.get(0).getSelection_type() == 2) {
                                ModelFilterOptionsItem searchRow = new ModelFilterOptionsItem();
                                // summary row listing the selected values of the section
                                searchRow.setRowType(1);
                                searchRow.setSection_order_id(filterOptionsForSection.get(0).getSection_order_id());
                                searchRow.setSection_name(filterOptionsForSection.get(0).getSection_name());
                                searchRow.setName(String.format(context.getResources().getString(R.string.select_more_formated), filterOptionsForSection.get(0).getSection_name()));
                                StringBuilder stringBuilder = new StringBuilder();
                                for (ModelFilterOptionsItem modelFilterOptionsItem : filterOptionsForSection) {
                                    if (modelFilterOptionsItem.isOptionSelected()) {
                                        if (!stringBuilder.toString().equals("")) {
                                            stringBuilder.append(",");
                                        }
                                        stringBuilder.append(modelFilterOptionsItem.getName());
                                    }
                                }
                                if (!stringBuilder.toString().equals("")) {
                                    searchRow.setSelectedValuesString(stringBuilder.toString());
                                } else {
                                    searchRow.setSelectedValuesString(null);
                                }
                                filterOptionsItemList.add(searchRow);
                            } else
                                filterOptionsItemList.addAll(filterOptionsForSection);
                        }

                    }

                    if (filterOptionsItemList != null) {
                        // Rows are sorted by section order id as strings, so "10" sorts before
                        // "2". Collections.sort is stable, so a header stays ahead of its
                        // section's rows, which share its order id; a row without an id compares
                        // equal to every other row.
                        Collections.sort(filterOptionsItemList, new Comparator<ModelFilterOptionsItem>() {
                            public int compare(ModelFilterOptionsItem object1, ModelFilterOptionsItem object2) {
                                if (object1.getSection_order_id() != null && object2.getSection_order_id() != null)
                                    return object1.getSection_order_id().compareTo(object2.getSection_order_id());
                                return 0;
                            }
                        });
                    }
                }
                super.onFinishWithData(context, data);
            }
        });
        loadFilterLifecycleThread.start();
    }

    /**
     * Returns the latest selection held by the controller, which may be null before the first
     * load.
     */
    public List<ModelFilterOptionsItem> getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * Looks up the buttons and both recycler views, builds the vertical options list and the
     * horizontal chip list, and hides the chips until a selection exists. Must run before
     * attachSlidingPanel.
     */
    public void bindViews(View rootView) {
        doneButton = rootView.findViewById(R.id.btn_done_filter);
        clearButton = rootView.findViewById(R.id.btn_clear_filter);
        RecyclerView filtersRecycler = rootView.findViewById(R.id.recycler_filters);
        // Both adapters need an Activity, so the context passed to the constructor must be one.
        filterOptionsAdapter = new FilterOptionsAdapter((Activity) context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        filtersRecycler.setLayoutManager(layoutManager);
        filtersRecycler.setAdapter(filterOptionsAdapter);

        selectedFiltersRecycler = rootView.findViewById(R.id.recycler_filters_selected);
        LinearLayoutManager selectedFiltersLayoutManager = new LinearLayoutManager(context);
        selectedFiltersLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedFiltersRecycler.setLayoutManager(selectedFiltersLayoutManager);
        selectedFiltersAdapter = new SelectedFilterAdapter((Activity) context, selectedFiltersRecycler);
        selectedFiltersRecycler.setAdapter(selectedFiltersAdapter);
        selectedFiltersRecycler.setVisibility(View.GONE);
    }

    /**
     * Stores the panel and wires the panel, Done, Clear and chip-removal handlers; uses the views
     * from bindViews.
     */
    public void attachSlidingPanel(SlidingUpPanelLayout panelLayout) {
        this.slidingPanel = panelLayout;
        // onPanelCollapsed runs the dismiss callback and reloads from the database, which throws
        // away unsaved toggles. onPanelExpanded only clears the pending flag.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelCollapsed(View view) {
                if (dismissListener != null) {
                    dismissListener.onFilterDismissed();
                }
                // Collapsing rebuilds the rows from stored flags, so toggles not saved with Done
                // are shown as they were last stored.
                loadOptionsFromDb();
            }

            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelExpanded(View view) {
                // Expanding cancels any pending listener call left by setCategoryName.
                filterPending = false;
            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        // Done collapses the panel, saves the selection, refreshes the chips and notifies the
        // listener; filterChangeListener is called without a null check here, so it must be set
        // first.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onFilterDismissed();
                }
                if (slidingPanel != null) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                filterPending = false;
                // Selection is taken from the options adapter before persisting, so the chips, the
                // database and the listener all get the same snapshot.
                selectedOptions = filterOptionsAdapter.getSelectedItems();
                persistSelections();
                if (selectedOptions != null) {
                    selectedFiltersAdapter.setItems(selectedOptions);
                    selectedFiltersAdapter.notifyDataSetChanged();
                    if (selectedOptions.size() > 0) {
                        selectedFiltersRecycler.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null selection hides the chips; an empty non-null one leaves their
                    // visibility as it was.
                    selectedFiltersRecycler.setVisibility(View.GONE);
                }
                filterChangeListener.onFiltersChanged(selectedOptions);

                try {
                    if (selectedOptions != null) {
                        // Builds the analytics payload from selection types. For type 1 only the
                        // last key is kept. Type 2 keys are comma-joined, so keys "a" and "b" give
                        // "cuisine_filter":"a,b". Type 3 keys go to the yes or no list by flag.
                        // Any other type adds new_filter 1 when the key is "new", ignoring case.
                        JSONObject filters = new JSONObject();
                        for (ModelFilterOptionsItem modelFilterOptionsItem : selectedOptions) {
                            if (modelFilterOptionsItem.getSelection_type() == 1) {
                                filters.put("sub_category_filter", modelFilterOptionsItem.getKey());
                            } else if (modelFilterOptionsItem.getSelection_type() == 2) {
                                if (filters.has("cuisine_filter")) {
                                    String values = filters.getString("cuisine_filter") + "," + modelFilterOptionsItem.getKey();
                                    filters.put("cuisine_filter", values);
                                } else {
                                    filters.put("cuisine_filter", modelFilterOptionsItem.getKey());
                                }
                            } else if (modelFilterOptionsItem.getSelection_type() == 3) {
                                if (modelFilterOptionsItem.isYesSelected()) {
                                    if (filters.has("filters_selected_for_yes")) {
                                        String values = filters.getString("filters_selected_for_yes") + "," + modelFilterOptionsItem.getKey();
                                        filters.put("filters_selected_for_yes", values);
                                    } else {
                                        filters.put("filters_selected_for_yes", modelFilterOptionsItem.getKey());
                                    }
                                } else if (modelFilterOptionsItem.isNoSelected()) {
                                    if (filters.has("filters_selected_for_no")) {
                                        String values = filters.getString("filters_selected_for_no") + "," + modelFilterOptionsItem.getKey();
                                        filters.put("filters_selected_for_no", values);
                                    } else {
                                        filters.put("filters_selected_for_no", modelFilterOptionsItem.getKey());
                                    }
                                }
                            } else {
                                if (modelFilterOptionsItem.getKey().equalsIgnoreCase("new")) {
                                    filters.put("new_filter", 1);
                                }
                            }
                        }
                        AnalyticsEventJsonHandler.logEvent(context,
                                "Filters",
                                "click_done", "{\"filters\":" + filters.toString() + "}",
                                false);
                    }
                    // The screen event is pushed even when the selection is null, using the stored
                    // location name and current category.
                    GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + categoryName + " - filter", "filter");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Clear hides the chips, empties the selection, notifies the listener with the emptied
        // list, resets every stored flag and collapses the panel.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPending = false;
                selectedFiltersRecycler.setVisibility(View.GONE);
                if (selectedOptions != null) {
                    // Clearing in place also empties the list the chip adapter and listener were
                    // given earlier.
                    selectedOptions.clear();
                }
                filterChangeListener.onFiltersChanged(selectedOptions);
                resetSelections();
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // Removing a chip deselects that option in the panel, reports the new selection and writes
        // the cleared flags for its uid to the database at once.
        selectedFiltersAdapter.setListener(new SelectedFilterAdapter.OnFilterRemovedListener() {
            @Override
            public void onItemRemoved(List<ModelFilterOptionsItem> selectedOptions, ModelFilterOptionsItem removedItem, int position) {
                if (removedItem != null) {
                    removedItem.setIsNoSelected(false);
                    removedItem.setIsYesSelected(false);
                    removedItem.setIsOptionSelected(false);
                    // Options of type 1 and 2 sections are not rows in allOptions, so -1 means the
                    // option is hidden behind a summary row, and that row's text is refreshed
                    // instead.
                    int index_of_item = allOptions.indexOf(removedItem);
                    if (index_of_item == -1) {

                        ArrayList<ModelFilterOptionsItem> filterOptionsItems = optionsBySection.get(removedItem.getSection_name());
                        int index_inner = filterOptionsItems.indexOf(removedItem);
                        refreshSectionSummary(removedItem);
                    } else {
                        filterOptionsAdapter.notifyItemChanged(index_of_item);
                    }

                    if (selectedOptions.size() == 0) {
                        selectedFiltersRecycler.setVisibility(View.GONE);
                    }
                    // The chip adapter's list becomes the controller's selection, so later reads
                    // match what the chips show.
                    FilterController.this.selectedOptions = selectedOptions;
                    filterChangeListener.onFiltersChanged(FilterController.this.selectedOptions);
                    // Only this one record is updated, keyed by the removed item's uid and
                    // category; other stored selections are untouched.
                    ModelFilterSelectionItem saveItem = new ModelFilterSelectionItem();
                    saveItem.setIsNoSelected(false);
                    saveItem.setIsYesSelected(false);
                    saveItem.setIsNoSelected(false);
                    saveItem.setUid(removedItem.getUid());
                    saveItem.setCategory_name(removedItem.getCategory_name());
                    EntertainerDatabaseHandler.init(context);
                    EntertainerDatabaseHandler.updateEntity(saveItem, ModelFilterSelectionItem.class);
                }
            }
        });
    }

    /**
     * Called when the panel is collapsed or Done is tapped.
     */
    public void setDismissListener(HomeNavigator dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setFilterChangeListener(OnFilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    /**
     * Changing the category marks a pending listener call and reloads the rows for that category.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        filterPending = true;
        loadOptionsFromDb();
    }

    /**
     * Fills the options table from the bundled filters resource, or from the server when that
     * resource yields no data. The flag decides whether the caching pass reloads the panel when
     * nothing is in memory.
     */
    public void initFilters(boolean isInit) {
        useCache = isInit;
        LifecycleThread filterInitLifecycleThread = new LifecycleThread(context, null, new ThreadCallbacks() {

            ModelFiltersEndPointResult modelFilterOptions;

            @Override
            public void onStartWithData(Context context, Object data) {
                // The bundled result is used only if it parsed and contains at least one category;
                // otherwise the network request replaces it.
                if (modelFilterOptions != null && modelFilterOptions.getData() != null && modelFilterOptions.getData().size() != 0) {
                    cacheFilterResult(modelFilterOptions);
                } else {
                    requestFilters();
                }
                super.onStartWithData(context, data);
            }

            @Override
            public void onPrepare(Context context) {
                try {
                    // Reads the raw resource line by line and joins the lines without separators
                    // before Gson parses them; a read or parse failure leaves the result null,
                    // which leads to the network fetch.
                    InputStream inputStream = context.getResources().openRawResource(R.raw.filters);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    Gson gson = new Gson();
                    modelFilterOptions = gson.fromJson(result.toString(), ModelFiltersEndPointResult.class);
                } catch (final OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                super.onPrepare(context);
            }
        });
        filterInitLifecycleThread.start();
    }
}
