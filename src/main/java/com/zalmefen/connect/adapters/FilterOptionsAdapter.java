/*
 * Shows a flat list of filter rows in a RecyclerView, with three row kinds chosen by each item's
 * row type: section separators (0), "more" rows (1) that open a FilterOptionsDialog, and checkbox
 * rows for any other type. Every checkbox click and every "more" row click goes to this adapter's
 * single onClick, which finds its row through two view tags written during binding: the adapter
 * position and the bound holder. Selections are written straight onto the model items.
 * getSelectedItems and getAllItems read from the section map rather than the row list, so clicks
 * show up there only when setSectionMap and setItems are given the same item objects.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.dialogs.FilterOptionsDialog;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The adapter is also the click listener that every view holder registers on its boxes or root
 * view.
 */
public class FilterOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<ModelFilterOptionsItem> items = new ArrayList<>();
    private Activity activity;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Section name to that section's items, in insertion order; the more dialog receives one
     * section's list from it, and both getters walk it in key order.
     */
    private LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> sectionMap;
    /**
     * Resource ids used as view tag keys, one for the adapter position and one for the view
     * holder, so one shared listener can tell rows apart.
     */
    private final int firstValueTagKey;
    private final int secondValueTagKey;

    public FilterOptionsAdapter(Activity activity) {
        this.activity = activity;
        firstValueTagKey = R.id.tag_first_value;
        secondValueTagKey = R.id.tag_second_value;
    }

    /**
     * The section list passed to the dialog is looked up by this row's section name, and the row
     * itself names the section.
     */
    private void showMoreDialog(final int position) {
        // Both callbacks write a summary string onto items.get(accum) and then redraw the row at
        // position, whose bind shows that summary, or the "all" label when it is null.
        new FilterOptionsDialog(activity, position, sectionMap.get(items.get(position).getSection_name()), items.get(position),
                new FilterOptionsDialog.FilterOptionsCallback() {
                    @Override
                    public void onOptionSelected(ModelFilterOptionsItem item, String name, int accum) {
                        try {
                            // Single-choice result: a selected option whose key is not "All" (in
                            // any case) becomes the summary; a deselected option or the All option
                            // clears it.
                            if (item.isOptionSelected() && !item.getKey().equalsIgnoreCase("All"))
                                items.get(accum).setSelectedValuesString(item.getName());
                            else
                                items.get(accum).setSelectedValuesString(null);
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void onOptionsSelected(List<ModelFilterOptionsItem> items, String name, int accum) {
                        try {
                            // Joins the chosen names with commas and no spaces, e.g. names A, B
                            // and C give "A,B,C"; an empty list leaves the text empty, which
                            // clears the summary.
                            StringBuilder str = new StringBuilder();
                            for (ModelFilterOptionsItem item : items) {
                                if (str.toString().equals(""))
                                    str.append(item.getName());
                                else {
                                    str.append(",");
                                    str.append(item.getName());
                                }
                            }
                            if (!str.toString().equals("")) {
                                // The qualified name is needed because the callback parameter
                                // named items hides the adapter's field.
                                FilterOptionsAdapter.this.items.get(accum).setSelectedValuesString(str.toString());
                            } else
                                FilterOptionsAdapter.this.items.get(accum).setSelectedValuesString(null);
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * The shared ImageLoader and one set of display options are created on first use and reused
     * for every row: disk and memory caching, no scaling, RGB_565 bitmaps, a 100 ms fade-in. A
     * null or empty url leaves the view as bind left it.
     */
    private void loadImage(ImageView img, final String url) {
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();
        if (displayOptions == null)
            displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100))
                    .build();
        if (url != null && !url.equalsIgnoreCase("")) {
            imageLoader.displayImage(url, img, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Starting a load makes the view visible and clears it, undoing the GONE set
                    // during bind or after an earlier failure.
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure, retry once with the fallback URL kept in the view's tag
                    if (view != null && view.getTag(R.id.attr_img) != null) {
                        loadImage((ImageView) view, view.getTag(R.id.attr_img).toString());
                        // Clearing the tag means that if the fallback URL also fails, the else
                        // branch hides the image instead of retrying again.
                        view.setTag(R.id.attr_img, null);
                    } else if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }
            });
        }
    }

    /**
     * Collects items from every section, in map order, that have a yes, no or option flag set;
     * returns an empty list when no section map has been set.
     */
    public List<ModelFilterOptionsItem> getSelectedItems() {
        List<ModelFilterOptionsItem> modelFilterOptionsItems = new ArrayList<>();
        if (sectionMap != null) {
            Set<String> keys = sectionMap.keySet();
            for (String key : keys)
                for (ModelFilterOptionsItem item : sectionMap.get(key)) {
                    if (item.isNoSelected() || item.isYesSelected() || item.isOptionSelected())
                        modelFilterOptionsItems.add(item);
                }
        }
        return modelFilterOptionsItems;
    }

    public void setSectionMap(LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> sectionMap) {
        this.sectionMap = sectionMap;
    }

    public void setItems(List<ModelFilterOptionsItem> items) {
        this.items = items;
    }

    /**
     * Concatenates every section's items in key order; an empty list when no section map has been
     * set.
     */
    public List<ModelFilterOptionsItem> getAllItems() {
        List<ModelFilterOptionsItem> modelFilterOptionsItems = new ArrayList<>();
        if (sectionMap != null) {
            Set<String> keys = sectionMap.keySet();
            for (String key : keys)
                modelFilterOptionsItems.addAll(sectionMap.get(key));
        }
        return modelFilterOptionsItems;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This value picks the holder class in onCreateViewHolder and the branch in
        // onBindViewHolder, so the two must agree for each row.
        return items.get(position).getRowType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Any bind error, such as a holder of the wrong class, is caught and printed, leaving
            // that row partly bound.
            if (getItemViewType(position) == 0)
                ((SeparatorViewHolder) holder).titleView.setText(items.get(position).getSection_name());
            else if (getItemViewType(position) == 1) {
                MoreViewHolder more = (MoreViewHolder) holder;
                more.titleView.setText(items.get(position).getName());
                // A non-empty summary is shown; null or empty shows the "all" string instead.
                if (items.get(position).getSelectedValuesString() != null && !items.get(position).getSelectedValuesString()
                        .equals("")) {
                    more.selectedView.setVisibility(View.VISIBLE);
                    more.selectedView.setText(items.get(position).getSelectedValuesString());
                } else
                    more.selectedView.setText(activity.getResources().getString(R.string.all));
                // Read back by onClick to open the dialog for this row.
                more.rootView.setTag(firstValueTagKey, position);
                more.rootView.setTag(secondValueTagKey, holder);
            } else {
                FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
                filterViewHolder.nameView.setText(items.get(position).getName());
                // Holders are recycled, so every box, check state, logo and fallback tag is reset
                // before the item's own values are applied; otherwise a reused row would keep the
                // previous item's state.
                filterViewHolder.optionBox.setVisibility(View.GONE);
                filterViewHolder.yesBox.setVisibility(View.GONE);
                filterViewHolder.noBox.setVisibility(View.GONE);
                filterViewHolder.nameView.setText("");
                filterViewHolder.logoView.setTag(R.id.attr_img, null);
                filterViewHolder.logoView.setVisibility(View.GONE);
                filterViewHolder.logoView.setImageDrawable(null);
                filterViewHolder.yesBox.setChecked(false);
                filterViewHolder.noBox.setChecked(false);
                filterViewHolder.optionBox.setChecked(false);
                // Selection types 1, 2 and 4 show only the single option box, type 3 shows the yes
                // and no pair, and any other type shows no box.
                if (items.get(position).getSelection_type() == 1)
                    filterViewHolder.optionBox.setVisibility(View.VISIBLE);
                else if (items.get(position).getSelection_type() == 2)
                    filterViewHolder.optionBox.setVisibility(View.VISIBLE);
                else if (items.get(position).getSelection_type() == 3) {
                    filterViewHolder.optionBox.setVisibility(View.GONE);
                    filterViewHolder.yesBox.setVisibility(View.VISIBLE);
                    filterViewHolder.noBox.setVisibility(View.VISIBLE);
                } else if (items.get(position).getSelection_type() == 4) {
                    filterViewHolder.optionBox.setVisibility(View.VISIBLE);
                }
                filterViewHolder.nameView.setText(items.get(position).getName());
                // The item's image URL is kept on the view as the fallback that the failure
                // handler in loadImage retries with.
                filterViewHolder.logoView.setTag(R.id.attr_img, items.get(position).getImage_url());
                if (items.get(position).getKey() != null && !items.get(position).getKey().equals("")) {
                    // A non-empty key builds the icon URL by formatting
                    // ApiUrls.attributeIconsPath() with the key in the English locale; image_url
                    // is loaded directly only when the key is null or empty.
                    String url = String.format(Locale.ENGLISH, ApiUrls.attributeIconsPath(), items.get(position).getKey());
                    loadImage(filterViewHolder.logoView, url);
                } else if (items.get(position).getImage_url() != null && !items.get(position).getImage_url().equals("")) {
                    loadImage(filterViewHolder.logoView, items.get(position).getImage_url());
                }
                if (items.get(position).isYesSelected())
                    filterViewHolder.yesBox.setChecked(true);
                if (items.get(position).isNoSelected())
                    filterViewHolder.noBox.setChecked(true);
                if (items.get(position).isOptionSelected())
                    filterViewHolder.optionBox.setChecked(true);
                // Each box carries the position and holder, so onClick can update the model and
                // uncheck the sibling box.
                filterViewHolder.yesBox.setTag(firstValueTagKey, position);
                filterViewHolder.yesBox.setTag(secondValueTagKey, holder);
                filterViewHolder.noBox.setTag(firstValueTagKey, position);
                filterViewHolder.noBox.setTag(secondValueTagKey, holder);
                filterViewHolder.optionBox.setTag(firstValueTagKey, position);
                filterViewHolder.optionBox.setTag(secondValueTagKey, holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The more row is recognised by its root view id; every other click comes from one of
            // the three checkboxes. The position is read back from its tag as a string.
            if (v.getId() == R.id.rl_more_con)
                showMoreDialog(Integer.valueOf(v.getTag(firstValueTagKey).toString()));
            else {
                int position = Integer.valueOf(v.getTag(firstValueTagKey).toString());
                // The holder lets the opposite box be unchecked on screen directly, without
                // rebinding the row.
                FilterViewHolder holder = (FilterViewHolder) v.getTag(secondValueTagKey);
                if (v.getId() == R.id.cb_filter_yes) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    items.get(position).setIsYesSelected(isChecked);
                    // Yes and no exclude each other: checking one clears the other on screen and
                    // in the model, e.g. with yes checked, a click on no leaves yes false and no
                    // true. Unchecking a box leaves both clear.
                    if (isChecked) {
                        holder.noBox.setChecked(false);
                        items.get(position).setIsNoSelected(false);
                    }
                } else if (v.getId() == R.id.cb_filter_no) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    items.get(position).setIsNoSelected(isChecked);
                    if (isChecked) {
                        holder.yesBox.setChecked(false);
                        items.get(position).setIsYesSelected(false);
                    }
                } else if (v.getId() == R.id.cb_filter_selector) {
                    boolean isChecked = ((AppCompatCheckBox) v).isChecked();
                    // The option box is independent, so only its own flag changes.
                    items.get(position).setIsOptionSelected(isChecked);
                }
            }
        } catch (Exception e) {
            // Click failures, such as a missing tag, are logged and the click is dropped.
            Logger.error(e.toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 inflate the separator and more layouts; every other type gets the checkbox
        // row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .item_sperator_blue_tv,
                    parent, false);
            return new SeparatorViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .layout_filter_more_sperator,
                    parent, false);
            return new MoreViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckBox yesBox;
        CheckBox noBox;
        ImageView logoView;
        private AppCompatCheckBox optionBox;

        FilterViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_name);
            yesBox = itemView.findViewById(R.id.cb_filter_yes);
            noBox = itemView.findViewById(R.id.cb_filter_no);
            // Listeners are attached once when the holder is created; binding only refreshes the
            // tags the listener reads.
            yesBox.setOnClickListener(FilterOptionsAdapter.this);
            noBox.setOnClickListener(FilterOptionsAdapter.this);
            logoView = itemView.findViewById(R.id.iv_logo);
            optionBox = itemView.findViewById(R.id.cb_filter_selector);
            optionBox.setOnClickListener(FilterOptionsAdapter.this);
        }
    }

    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SeparatorViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_sperater);
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public View rootView;
        private TextView selectedView;

        MoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_more_title);
            selectedView = itemView.findViewById(R.id.tv_more_selected);
            // The whole row is the click target, which onClick identifies by its id.
            rootView.setOnClickListener(FilterOptionsAdapter.this);
        }
    }
}
