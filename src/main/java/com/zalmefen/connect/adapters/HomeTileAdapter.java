/*
 * Shows the tiles of one home-screen section in a RecyclerView and picks a category layout or a
 * featured layout from the section's identifier string. Widths come from the display:
 * measureScreen runs once in the constructor, and each view holder reads the display again when it
 * is created. Binding stores the tile position in a view tag. Category tiles read that tag to pass
 * the tile's API name to the StringCallback, and featured tiles read it to open a deep link or a
 * WalletDialog and log a click event. View-type choice, binding and click handling all read the
 * same section object.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.dialogs.WalletDialog;
import com.zalmefen.connect.listeners.StringCallback;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.models.ModelHomeSectionTileItem;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

class HomeTileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Default width of a category tile in pixels, from the d_70 dimension. Every category bind
     * applies it first.
     */
    private int categoryWidth;
    /**
     * Width from the d_50 dimension that an even split of the screen must exceed before it
     * replaces categoryWidth.
     */
    private int minCategoryWidth;
    /**
     * Display width in pixels. It is 0 when measuring failed, and that turns off the even-split
     * sizing in onBindViewHolder.
     */
    private int screenWidth;
    private Activity activity;
    private ModelHomeSectionItem section;
    private StringCallback listener;

    HomeTileAdapter(Activity activity, ModelHomeSectionItem section, StringCallback listener) {

        this.section = section;
        this.activity = activity;
        this.listener = listener;
        this.measureScreen();
    }

    private void measureScreen() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        } catch (Exception ex) {
            // A zero width keeps category tiles at the fixed categoryWidth instead of dividing the
            // screen.
            screenWidth = 0;
        }
        categoryWidth = activity.getResources().getDimensionPixelOffset(R.dimen.d_70);
        minCategoryWidth = activity.getResources().getDimensionPixelOffset(R.dimen.d_50);
    }

    @Override
    public int getItemCount() {
        // Zero when the section or its tile list is null, so an empty section shows no items.
        return (this.section != null && this.section.getTiles() != null) ? this.section.getTiles().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Turns the section identifier into the enum's integer, and any other identifier gives 0.
        // onCreateViewHolder checks only for CATEGORIES, so 0 gets the featured layout.
        if (this.section != null && this.section.getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
            return EnumHomeScreenConstants.CATEGORIES.toInteger();
        } else if (this.section != null && this.section.getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
            return EnumHomeScreenConstants.FEATURED.toInteger();
        }
        return 0; //default
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (section.getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
            // This cast holds because onCreateViewHolder builds a CategoryTileViewHolder for the
            // same CATEGORIES identifier.
            CategoryTileViewHolder viewHolder = (CategoryTileViewHolder) holder;

            // The width is set back first because a reused holder may still have the split width
            // from an earlier bind.
            viewHolder.root.getLayoutParams().width = categoryWidth;

            // Clears the image left by the earlier binding of this reused view before the new one
            // loads.
            viewHolder.image.setImageDrawable(null);
            CommonUtils.loadImage(viewHolder.image, section.getTiles().get(position).getImage());

            if(section.getTiles().get(position).getDisplayName() != null) {
                viewHolder.name.setText(section.getTiles().get(position).getDisplayName());
            } else {
                viewHolder.name.setText("");
            }

            // The banner is shown only when the tile has one. Otherwise it is cleared and hidden,
            // so a reused view does not show an old banner.
            if(section.getTiles().get(position).getBannerImage() != null) {
                viewHolder.banner.setVisibility(View.VISIBLE);
                CommonUtils.loadImage(viewHolder.banner, section.getTiles().get(position).getBannerImage());
            } else {
                viewHolder.banner.setImageDrawable(null);
                viewHolder.banner.setVisibility(View.GONE);
            }

            // The position stored here is what the image's click listener reads to find the tile.
            viewHolder.image.setTag(position);

            // Even split with 1 to 6 tiles and a known screen width. For example, 1080 px over 4
            // tiles gives 270 px, which replaces categoryWidth only if it is above
            // minCategoryWidth.
            if (section.getTiles().size() > 0 && section.getTiles().size() <= 6 && screenWidth != 0) {
                int width = screenWidth / section.getTiles().size();

                if (width > minCategoryWidth) {
                    viewHolder.root.getLayoutParams().width = width;
                }
            }
        } else if (section.getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
            FeatureTileViewHolder viewHolder = (FeatureTileViewHolder) holder;

            // Both images are cleared and the logo and detail are made visible again, since an
            // earlier bind of this reused view may have hidden them.
            viewHolder.image.setImageDrawable(null);
            viewHolder.logo.setImageDrawable(null);

            viewHolder.logo.setVisibility(View.VISIBLE);
            viewHolder.detail.setVisibility(View.VISIBLE);

            CommonUtils.loadImage(viewHolder.image, section.getTiles().get(position).getImage());

            // The logo is hidden when its value is null or empty.
            if (section.getTiles().get(position).getLogo() != null && !section.getTiles().get(position).getLogo().equals("")) {
                CommonUtils.loadImage(viewHolder.logo, section.getTiles().get(position).getLogo());
            } else {
                viewHolder.logo.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty covers both null and empty, so the detail view is hidden in either
            // case.
            if (!TextUtils.isEmpty(section.getTiles().get(position).getMessage()))
                viewHolder.detail.setText(section.getTiles().get(position).getMessage());
            else
                viewHolder.detail.setVisibility(View.GONE);

            // The root's click listener reads this position to find the tile.
            viewHolder.root.setTag(position);

            // A single featured tile fills the parent's width instead of the six-sevenths width
            // set when the holder was created.
            if (section.getTiles().size() == 1) {
                viewHolder.root.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the CATEGORIES type gets the category layout, and every other type, including 0,
        // gets the featured layout.
        if (viewType == EnumHomeScreenConstants.CATEGORIES.toInteger()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_category, parent, false);
            return new CategoryTileViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_feature, parent, false);
        return new FeatureTileViewHolder(view);
    }

    private class FeatureTileViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView image;
        private ImageView logo;
        private TextView detail;

        FeatureTileViewHolder(View itemView) {
            super(itemView);

            // The item width is the window width less a seventh of it, by integer division. For
            // example, 1080 - 1080/7 = 1080 - 154 = 926 px. It is left unchanged when the size
            // reads as 0.
            WindowManager wm = activity.getWindowManager();
            Point dimen = new Point();
            wm.getDefaultDisplay().getSize(dimen);
            int windowWidth = dimen.x;
            if (windowWidth > 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                lp.width = windowWidth - (windowWidth / 7);
                itemView.setLayoutParams(lp);
            }

            this.root = itemView;
            this.logo = itemView.findViewById(R.id.iv_feature_logo);
            this.image = itemView.findViewById(R.id.iv_feature_image);
            this.detail = itemView.findViewById(R.id.tv_feature_detail);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The position comes from the root tag set in onBindViewHolder.
                        int tag = Integer.valueOf(v.getTag().toString());
                        // For a deep-link tile, an ACTION_VIEW intent with the trimmed link starts
                        // only if some activity can handle it. For other tiles, a non-empty link
                        // opens in a WalletDialog, and tiles with no link open nothing.
                        if (tag < section.getTiles().size() && section.getTiles().get(tag).getIsDeepLink()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(section.getTiles().get(tag).getDeepLink().trim()));
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                            }
                        } else if (tag < section.getTiles().size() && section.getTiles().get(tag).getDeepLink() != null && !section.getTiles().get(tag).getDeepLink().equals("")) {
                            WalletDialog dialog = new WalletDialog(activity);
                            dialog.setLink(section.getTiles().get(tag).getDeepLink());
                            dialog.show();
                        }
                        // The event name is click_ followed by the section identifier. For
                        // example, "featured" logs click_featured with {"entity_id":"<tileId>"},
                        // and "more_to_enjoy" uses the key enjoy_more_id instead.
                        if (section.getSection_identifier() != null && section.getSection_identifier().equals("featured")) {
                            AnalyticsEventJsonHandler.logEvent(activity, "Home", String.format(Locale.ENGLISH, "click_%s", section.getSection_identifier()), "{\"entity_id\":\"" + section.getTiles().get(tag)
                                            .getTileId() +
                                            "\"}",
                                    true);
                        } else if (section.getSection_identifier() != null && section.getSection_identifier().equals("more_to_enjoy")) {
                            AnalyticsEventJsonHandler.logEvent(activity, "Home", String.format(Locale.ENGLISH, "click_%s", section.getSection_identifier()), "{\"enjoy_more_id\":\"" + section.getTiles().get(tag)
                                            .getTileId() +
                                            "\"}",
                                    true);
                        } else {
                            AnalyticsEventJsonHandler.logEvent(activity, "Home", String.format(Locale.ENGLISH, "click_%s", section.getSection_identifier()), "{\"entity_id\":\"" + section.getTiles().get(tag)
                                            .getTileId() +
                                            "\"}",
                                    true);
                        }

                    } catch (Exception e) {
                        // Any failure in the click, such as a missing tag, a bad number or an
                        // index out of range, is printed and not thrown again.
                        e.printStackTrace();
                    }


                }
            });

        }
    }

    private class CategoryTileViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView image;
        private TextView name;
        private ImageView banner;

        CategoryTileViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;
            this.name = itemView.findViewById(R.id.tv_category_name);
            this.image = itemView.findViewById(R.id.iv_home_category);
            this.banner = itemView.findViewById(R.id.iv_home_category_banner);
            // With 1 to 5 tiles, the first width is the display width divided by the tile count.
            // onBindViewHolder sets the width again on every bind, though.
            if (section != null && section.getTiles() != null && section.getTiles().size() > 0 && section.getTiles().size() <= 5) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels / section.getTiles().size();
                if (width > 0) {
                    itemView.getLayoutParams().width = width;
                }
            }

            // Nothing is reported unless a listener exists and the image carries a position tag. A
            // tag that is not a number is printed and ignored.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (v.getTag() != null) {
                            try {
                                int position = Integer.valueOf(v.getTag().toString());
                                // Passes the tapped tile's API name to the callback given to the
                                // adapter.
                                listener.onStringResult(section.getTiles().get(position).getApiName());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }
            });

        }
    }

}
