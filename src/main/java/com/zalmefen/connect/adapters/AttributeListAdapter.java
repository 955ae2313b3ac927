/*
 * A RecyclerView adapter that shows attribute items as a name beside an icon. It shows at most
 * five rows unless show-all is set. onBindViewHolder clears the recycled row, stores the item's
 * own image URL as a tag on the icon view, and asks loadImage for an icon built from the item key
 * and ApiUrls.attributeIconsPath(). If that load fails, the failure listener reads the tag and
 * tries that URL instead, then clears the tag so a second failure hides the icon. The image
 * options and the ImageLoader instance are created on the first load and reused for every later
 * row.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.models.ModelAttributeItem;
import com.zalmefen.uaeexchange.R;

import java.util.List;
import java.util.Locale;

public class AttributeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<ModelAttributeItem> attributes;
    /**
     * When false, getItemCount caps the list at five. The setter does not notify, so a new value
     * takes effect only on the next refresh of the list.
     */
    private boolean showAll = false;
    /**
     * Left null until the first loadImage call, then shared by all rows.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    public AttributeListAdapter(Activity context) {
        this.activity = context;
    }

    private void loadImage(ImageView imageView, String url) {
        // Built once. ImageScaleType.NONE keeps the decoded size, and ARGB_4444 stores each pixel
        // in two bytes while keeping alpha.
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(0).cacheOnDisk(true)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_4444).considerExifParams(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).build();
        }
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // A null or empty URL starts no load and leaves the view exactly as it is.
        if (url != null && !url.equalsIgnoreCase("")) {
            imageLoader.displayImage(url, imageView,
                    displayOptions,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Clears the bitmap a recycled row may still hold, so the previous
                            // item's icon does not stay visible while this one loads.
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                                ((ImageView) view).setImageResource(0);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // The tag holds the item's own image URL, set in onBindViewHolder. The
                            // tag is cleared right after the retry starts, so if the second URL
                            // also fails, the else branch hides the view. If the fallback URL is
                            // empty, loadImage does nothing and the view stays visible but blank.
                            if (view != null && (view.getTag(R.id.attr_img) != null)) {
                                loadImage((ImageView) view, view.getTag(R.id.attr_img).toString());
                                view.setTag(R.id.attr_img, null);
                            } else if (view != null) {
                                view.setVisibility(View.INVISIBLE);
                            }

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Rows become clickable only after an icon has loaded successfully.
                            if (view != null) {
                                view.setClickable(true);
                            }
                        }
                    });
        }
    }


    /*
    * Update the attribute list.
    * */
    public void setAttributes(List<ModelAttributeItem> attributes) {
        // Keeps the caller's list object itself, so later changes to it show up only after another
        // notify.
        this.attributes = attributes;
        notifyDataSetChanged();
    }

    /*
    * Show all attributes or only the first five.
    * default value false
    * */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public int getItemCount() {
        // Examples: with 8 items and showAll false this returns 5, with 3 items it returns 3, and
        // with a null list it returns 0.
        if (this.attributes != null) {
            if (showAll) {
                return this.attributes.size();
            } else {
                //show at most 5 items
                return (this.attributes.size() > 5) ? 5 : this.attributes.size();
            }


        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Clears the tag, text and image first, so nothing from the item this recycled row showed
        // before can leak into the new binding or the failure fallback.
        AttributeViewHolder attributeViewHolder = (AttributeViewHolder) holder;
        attributeViewHolder.logoView.setTag(R.id.attr_img, null);
        attributeViewHolder.nameView.setText("");
        attributeViewHolder.logoView.setImageResource(0);
        attributeViewHolder.logoView.setVisibility(View.VISIBLE);
        // Position is always below getItemCount, which never exceeds the list size, so this lookup
        // stays in range.
        ModelAttributeItem attribute = this.attributes.get(position);
        attributeViewHolder.nameView.setText(attribute.getName());
        attributeViewHolder.logoView.setTag(R.id.attr_img, attribute.getImage_url());
        // The icons path is used as a format pattern and the item key fills its placeholder.
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        loadImage(attributeViewHolder.logoView,
                String.format(Locale.ENGLISH, ApiUrls.attributeIconsPath(), attribute.getKey()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_merchant_attribute, parent, false);
        RecyclerView.ViewHolder viewHolder = new AttributeViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Looks up the name and icon views once for each inflated row.
     */
    private class AttributeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView logoView;

        private AttributeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_name);
            logoView = itemView.findViewById(R.id.iv_logo);
        }
    }
}
