/*
 * An expandable list adapter for locations grouped in a SparseArray. Each group shows a plain
 * separator row, and each child shows a name, a flag image from app assets and a check box. The
 * ticked row is tracked as a group/child pair. setSelectedPosition accepts only group 0, so only a
 * child of the first group can ever be marked. A selected name is kept separately, starting from
 * the language stored in AppPreferences at construction. getChildView resets each recycled row and
 * then ticks the box only for the stored pair.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

public class LocationListAdapter extends BaseExpandableListAdapter {

    /**
     * -1 matches no position, so no box is ticked until setSelectedPosition is called with group
     * 0.
     */
    private int selectedGroup = -1, selectedChild = -1;
    /**
     * Only stored and returned; no view in this adapter reads it.
     */
    private String selectedName;

    private LayoutInflater inflater;
    private Activity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /*
    * title array
    * */
    private ArrayList<String> groupTitles;
    /*
    * child list
    * */
    private SparseArray<ArrayList<ModelLocationItem>> locations;

    public LocationListAdapter(Activity activity, ArrayList<String> groupTitles, SparseArray<ArrayList<ModelLocationItem>> locations) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.locations = locations;
        this.groupTitles = groupTitles;
        this.imageLoader = ImageLoader.getInstance();
        // RGB_565 drops alpha to save memory, and RoundedBitmapDisplayer(15) draws the flags with
        // rounded corners of radius 15.
        this.displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheOnDisk(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(15))
                .build();

        //initialise last selection
        setSelectedName(AppPreferences.getLanguage(activity));
    }

    /*
    * @returns last selection name.
    * */
    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedPosition(int group, int child) {
        // Calls for any other group are ignored and the previous selection is kept.
        if (group == 0) {
            selectedGroup = group;
            selectedChild = child;
        }
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /*
    * loads the flag from asset
    * */
    public void loadFlag(String language, ImageView imageView) {
        try {
            imageLoader.displayImage(String.format("assets://flags/%s@2x.png", language),
                    imageView, displayOptions);
        } catch (Exception e) {
            // Any exception thrown by displayImage stops here, and the view keeps whatever image
            // it had.
            e.getStackTrace();
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return locations.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All ids are 0, which is allowed only because hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            LocationViewHolder holder;
            // A new row is inflated and its views are cached in a holder. A recycled row gets its
            // text, flag and check box cleared first, so values from its previous child do not
            // remain.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_item_flaged_location, null);
                holder = new LocationViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.checkBox = convertView.findViewById(R.id.checkbox_location_row);
                holder.flagView = convertView.findViewById(R.id.iv_flag);
                convertView.setTag(holder);
            } else {
                holder = (LocationViewHolder) convertView.getTag();
                holder.nameView.setText("");
                holder.flagView.setImageDrawable(null);
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setVisibility(View.VISIBLE);

            // A ticked box comes only from the stored pair; with the initial -1 values no row
            // matches.
            if (selectedGroup == groupPosition && selectedChild == childPosition) {
                holder.checkBox.setChecked(true);
            }

            // A null name or flag leaves the cleared text or empty image from the reset above.
            if (locations.get(groupPosition).get(childPosition).getName() != null) {
                holder.nameView.setText(locations.get(groupPosition).get(childPosition).getName());
            }
            if (locations.get(groupPosition).get(childPosition).getFlag() != null) {
                loadFlag(locations.get(groupPosition).get(childPosition).getFlag(), holder.flagView);
            }

        } catch (Exception e) {
            // A failure such as a missing group key is printed, and the row is returned in
            // whatever state it reached.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing key makes get return null and size() throw, so the catch reports such a group
        // as empty.
        try {
            return locations.get(groupPosition).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return (locations != null) ? locations.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every group uses the same separator layout with no bound data, so a recycled view is
            // returned unchanged.
            convertView = inflater.inflate(R.layout.layout_item_sperator, null);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class LocationViewHolder {
        public TextView nameView;
        public AppCompatCheckBox checkBox;
        public ImageView flagView;
    }


}
