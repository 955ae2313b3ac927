/*
 * Feeds an expandable travel list. Its groups are named sections, and its children are either
 * countries, shown as a name and flag, or ads, shown as a banner image. setData replaces the group
 * names and the name-to-children map. Every lookup goes from a groupNames index to a map key, so
 * each name in groupNames needs an entry in the map. Images load asynchronously through the shared
 * Universal Image Loader instance, and the key given to the constructor picks the separator color
 * of group headers.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.models.ModelGlobalTravelAds;
import com.zalmefen.connect.models.ModelTravelCountry;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableTravelAdapter extends BaseExpandableListAdapter {

    /**
     * Category key, used only to look up the header separator color.
     */
    private String groupKey;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private List<String> groupNames = new ArrayList<>();
    private HashMap<String, List<Object>> childrenByGroup = new HashMap<>();
    private LayoutInflater inflater;

    public ExpandableTravelAdapter(Context context, String key) {
        super();
        groupKey = key;
        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory but dropping
        // alpha. Images are cached in memory and on disk, are not scaled, and fade in over 100 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100))
                .build();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Null or empty URLs are skipped, so the view keeps whatever drawable it has; callers clear it
     * first on reuse.
     */
    private void loadImage(ImageView image, String url) {
        if (url != null && !url.equalsIgnoreCase("")) {
            imageLoader.displayImage(url, image, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }
                    }

            );
        }
    }

    /**
     * Copies into adapter-owned collections, so later changes to the caller's list or map do not
     * alter the groups. Clearing first drops keys from earlier data.
     */
    public void setData(List<String> groupNames, HashMap<String, List<Object>> childrenByGroup) {
        this.groupNames.clear();
        this.childrenByGroup.clear();
        this.groupNames.addAll(groupNames);
        this.childrenByGroup.putAll(childrenByGroup);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String groupName = groupNames.get(groupPosition);
        // Requires a map entry for each group name; a missing entry gives a NullPointerException.
        return childrenByGroup.get(groupName).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions, and hasStableIds returns false, so ids are not tracked
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object object = getChild(groupPosition, childPosition);
        // Anything that is not a ModelTravelCountry is cast to ModelGlobalTravelAds, so children
        // must be one of these two types or the cast fails.
        if (object instanceof ModelTravelCountry) {
            ModelTravelCountry country = (ModelTravelCountry) object;
            CountryHolder holder;
            // Country and ad rows use different layouts. A recycled view whose tag is an AdHolder
            // is replaced by a freshly inflated country row instead of being reused.
            if (convertView == null || ((convertView != null && convertView.getTag() != null && !(convertView.getTag() instanceof CountryHolder)))) {
                convertView = inflater.inflate(R.layout.item_flaged_country_next, parent, false);
                holder = new CountryHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.flagView = convertView.findViewById(R.id.iv_flag);

                convertView.setTag(holder);
            } else {
                holder = (CountryHolder) convertView.getTag();
                // A reused row is cleared so the previous country's name or flag does not show
                // while the new flag loads.
                holder.nameView.setText("");
                holder.flagView.setImageDrawable(null);
            }
            if (country.getName() != null) {
                holder.nameView.setText(country.getName());
            }
            if (country.getShortname() != null) {

                String imagePath = String.format("assets://flags/%s@2x.png", country.getShortname());
                loadImage(holder.flagView, imagePath);
            }
        } else {
            ModelGlobalTravelAds ads = (ModelGlobalTravelAds) object;
            AdHolder holder;

            // This is the mirror of the country case: a recycled view tagged with a CountryHolder
            // is replaced by a freshly inflated ad row.
            if (convertView == null || ((convertView != null && convertView.getTag() != null && !(convertView.getTag() instanceof AdHolder)))) {
                convertView = inflater.inflate(R.layout.adds_sections_views, parent, false);
                holder = new AdHolder();
                holder.image = convertView.findViewById(R.id.iv_add_travel);
                convertView.setTag(holder);
            } else {
                holder = (AdHolder) convertView.getTag();
                // Clearing the image first means an ad with no usable URL shows an empty banner
                // rather than the previous row's image.
                holder.image.setImageDrawable(null);
            }

            // Prefer the Android banner, then fall back to the iOS banners
            if (ads.getBanner_url_android() != null && !ads.getBanner_url_android().equals("")) {
                loadImage(holder.image, ads.getBanner_url_android());
            }
            else if(ads.getBanner_url_ios_non_retina() != null && !ads.getBanner_url_ios_non_retina().equals("")) {
                loadImage(holder.image, ads.getBanner_url_ios_non_retina());
            }
            else if(ads.getBanner_url_ios_retina() != null && !ads.getBanner_url_ios_retina().equals("")){
                loadImage(holder.image, ads.getBanner_url_ios_retina());
            }

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (childrenByGroup != null) {
            String groupName = groupNames.get(groupPosition);
            return childrenByGroup.get(groupName).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        String groupName = groupNames.get(groupPosition);
        return groupName;
    }

    @Override
    public int getGroupCount() {
        return groupNames != null ? groupNames.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        GroupHolder holder;
        // The separator color is applied only when a header is first inflated. Recycled headers
        // keep that color, which matches because groupKey is set once in the constructor.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_sperator_group, parent, false);
            holder = new GroupHolder();
            holder.label = convertView.findViewById(R.id.lblListHeader);
            convertView.setTag(holder);
            String separatorColor = AnalyticsCategoryMapper.getCategoryColor(groupKey);
            if (!TextUtils.isEmpty(separatorColor)) {
                holder.label.setBackgroundColor(ImageHelper.parseColor(separatorColor, 11638876));
            }
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.label.setVisibility(View.VISIBLE);
        holder.label.setText("");
        // A group named "add_tag" gets a hidden header label, and every other group shows its
        // name. Visibility is set on both paths because a recycled header may still be GONE.
        if("add_tag".equals(groupName)){

            holder.label.setText("");
            holder.label.setVisibility(View.GONE);
        }
        else {
            holder.label.setText(groupName);
            holder.label.setVisibility(View.VISIBLE);
        }
        // Expanded groups get the travel color and collapsed ones light gray, both resolved
        // against the application context.
        convertView.setBackgroundColor(ContextCompat.getColor(isExpanded?AppClass.getAppContext(): AppClass.getAppContext(), isExpanded?R.color.color_travel: R.color.color_light_gray));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so both country and ad rows can receive click events.
        return true;
    }

    private class CountryHolder {
        TextView nameView;
        ImageView flagView;
    }

    private class GroupHolder {
        public TextView label;
    }
    private class AdHolder {
        ImageView image;
    }
}
