/*
 * Shows a player's profile summary as a two-row RecyclerView: a savings row with the yearly
 * savings total and the user's currency, and a row with the current level and badge.
 * getItemViewType turns a row position into a view type, onCreateViewHolder inflates the matching
 * layout into one of the two inner holders, and onBindViewHolder fills that holder from the
 * profile given to the constructor. Each holder wires its click handlers once, when it is created;
 * they open the savings breakdown, level or badge screens and log an analytics event. Level and
 * badge images share one lazily built set of image loader options, and unearned ones are drawn in
 * grey.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.gamification.activity.FragmentActivityBadges;
import com.zalmefen.connect.gamification.activity.FragmentActivityLevel;
import com.zalmefen.connect.models.EnumProfileSavingsScreenConstants;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.connect.userprofile.ActivityBreakDownContainer;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProfileSavingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Grouping formatter built with English symbols, so digits are grouped with commas whatever
     * the device locale, e.g. 1234567 becomes "1,234,567".
     */
    private DecimalFormat numberFormat;
    /**
     * Source of all bound data; binding never touches it when it is null, because a null profile
     * gives zero rows.
     */
    private ModelPlayerResponce profile;
    /**
     * Built on the first loadImage call that has a non-empty URL, then reused for both the level
     * and the badge image.
     */
    private DisplayImageOptions displayOptions;
    private Context context;
    /**
     * The initial 2 is replaced in the constructor, which sets the count from whether a profile
     * was given.
     */
    private int itemCount = 2;

    public ProfileSavingsAdapter(ModelPlayerResponce profile, Context context) {
        this.profile = profile;
        this.context = context;
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        numberFormat = new DecimalFormat("###,###,###,###", otherSymbols);
        // A null profile yields zero rows, so onBindViewHolder never dereferences it; a non-null
        // profile shows both rows, savings and levels-and-badges.
        itemCount = (profile == null ? 0 : 2);
    }

    /**
     * Values of zero or less become "0" and exactly 1 becomes "1"; anything larger goes through
     * numberFormat, so -5 shows "0" and 25000 shows "25,000".
     */
    private String formatCount(int value) {
        String formattedValue = null;
        if (value <= 1 && value > 0) {
            formattedValue = "1";
        } else if (value <= 0) {
            formattedValue = "0";
        } else {
            formattedValue = "" + numberFormat.format(value);
        }

        return formattedValue;
    }

    /**
     * Load image from user profile
     */
    private void loadImage(final ImageView view, String imageURl) {
        // A null or empty URL loads nothing, so the view keeps whatever image it already had,
        // including one left from an earlier bind.
        if (imageURl != null && !imageURl.equalsIgnoreCase("")) {
            if (displayOptions == null) {
                // Failed loads show entertainer_smile; images are cached in memory and on disk,
                // left unscaled, decoded as ARGB_4444 and faded in over 200 ms.
                displayOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.entertainer_smile)
                        .delayBeforeLoading(0)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .considerExifParams(true)
                        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200)).build();
            }
            ImageLoader.getInstance().displayImage(imageURl, view, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View loadedView) {
                    // While the fetch runs, the view is forced visible and shows the lg_badge_img
                    // placeholder until the loaded bitmap or the failure image replaces it.
                    loadedView.setVisibility(View.VISIBLE);
                    ((ImageView) loadedView).setImageResource(R.drawable.lg_badge_img);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {

                }
            });
        }
    }

    /**
     * Holder for the savings row; its views are looked up once here, and the breakdown link is
     * wired here, so each bind only has to set text.
     */
    private class SavingsViewHolder extends RecyclerView.ViewHolder {
        private TextView totalSavingsValue;
        private TextView totalSavingsCurrency;
        private TextView savingsBreakdown;

        SavingsViewHolder(final View view) {
            super(view);
            totalSavingsValue = view.findViewById(R.id.textview_total_saving_profile_value);
            totalSavingsCurrency = view.findViewById(R.id.textview_total_saving_profile_currency);
            savingsBreakdown = view.findViewById(R.id.textview_saving_breakdown);
            savingsBreakdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the breakdown screen with both the savings and the redemption parts
                    // turned on and with no transition animation, then logs the click.
                    Intent intent = new Intent(ProfileSavingsAdapter.this.context, ActivityBreakDownContainer.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("showSaving", true);
                    intent.putExtra("showRedemption", true);
                    context.startActivity(intent);
                    AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_savings_breakdown", false);
                }
            });
        }
    }

    /**
     * Holder for the level and badge row; both "view all" links are wired once here and do not
     * depend on which profile is bound.
     */
    private class LevelBadgeViewHolder extends RecyclerView.ViewHolder {

        private TextView levelTitle;
        private ImageView levelImage;
        private TextView levelName;
        private TextView viewAllLevel;
        private TextView badgeTitle;
        private ImageView badgeImage;
        private TextView badgeName;
        private TextView viewAllBadge;

        LevelBadgeViewHolder(final View view) {
            super(view);
            levelTitle = view.findViewById(R.id.tv_title_level);
            levelImage = view.findViewById(R.id.iv_level);
            levelName = view.findViewById(R.id.tv_level_name);
            viewAllLevel = view.findViewById(R.id.tv_view_all_level);
            viewAllLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level list and then logs the click under the profile category.
                    Intent levelIntent = new Intent(context, FragmentActivityLevel.class);
                    context.startActivity(levelIntent);
                    AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_view_levels", true);
                }
            });
            badgeTitle = view.findViewById(R.id.tv_title_badge);
            badgeImage = view.findViewById(R.id.iv_badge);
            badgeName = view.findViewById(R.id.tv_badge_name);
            viewAllBadge = view.findViewById(R.id.tv_view_all_badge);
            viewAllBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the badge list and then logs the click under the profile category.
                    Intent badgeIntent = new Intent(context, FragmentActivityBadges.class);
                    context.startActivity(badgeIntent);
                    AnalyticsEventJsonHandler.logEvent(context, "My Profile", "Badges", true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // For the two known rows, the view type equals the position; any other position gets -1,
        // which onCreateViewHolder turns into an empty placeholder holder.
        if (position == EnumProfileSavingsScreenConstants.SAVINGS.toInteger()) {
            return EnumProfileSavingsScreenConstants.SAVINGS.toInteger();
        } else if (position == EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger()) {
            return EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger();
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The casts below rely on getItemViewType having given this position the holder type that
        // matches it.
        if (position == EnumProfileSavingsScreenConstants.SAVINGS.toInteger()) {
            SavingsViewHolder savingsViewHolder = (SavingsViewHolder) holder;
            // The yearly savings pass through formatCount, so a zero or negative total shows "0"
            // and larger totals are comma-grouped.
            savingsViewHolder.totalSavingsValue.setText(formatCount(profile.getData().getSavingsYearlyInt()));// Yearly saving
            savingsViewHolder.totalSavingsCurrency.setText(UserPrefs.getUserCurrency(context));
        } else if (position == EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger()) {
            LevelBadgeViewHolder badgeViewHolder = (LevelBadgeViewHolder) holder;
            // The level part is filled only when the level name is not blank; otherwise it keeps
            // the texts and image from its layout or from an earlier bind.
            if (profile.getNameLevel() != null && !profile.getNameLevel().equalsIgnoreCase("")) {
                badgeViewHolder.levelTitle.setText(context.getResources().getString(R.string.cuurent_level));
                if (profile.getNameLevel() != null) {
                    badgeViewHolder.levelName.setText(profile.getNameLevel().trim());
                }
                // An earned level (flag 1) clears any grey filter left by an earlier bind; any
                // other value desaturates the image fully. The filter stays on the view, so it
                // also applies to the image loaded next.
                if (profile.getIsEarnedLevel() == 1) {
                    badgeViewHolder.levelImage.setColorFilter(null);
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                    badgeViewHolder.levelImage.setColorFilter(colorFilter);
                }
                loadImage(badgeViewHolder.levelImage, profile.getImageUrlLevel());
            }
            if (profile.getNameBadge() != null && !profile.getNameBadge().equalsIgnoreCase("")) {
                badgeViewHolder.badgeTitle.setText(context.getResources().getString(R.string.cuurent_badge));
                if (profile.getNameBadge() != null) {
                    badgeViewHolder.badgeName.setText(profile.getNameBadge().trim());
                }
                // Starting from null means that an earned badge clears a grey filter left on a
                // reused view, while an unearned one gets saturation 0.
                ColorMatrixColorFilter colorFilter = null;
                if (profile.getIsEarnedBadge() != 1) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(matrix);
                }
                badgeViewHolder.badgeImage.setColorFilter(colorFilter);
                loadImage(badgeViewHolder.badgeImage, profile.getImageUrlBadge());
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The holder is picked by the view type from getItemViewType; both layouts are inflated
        // without attaching, because the RecyclerView adds the views itself.
        if (viewType == EnumProfileSavingsScreenConstants.SAVINGS.toInteger()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_home_saving_view, parent, false);
            holder = new SavingsViewHolder(view);
        } else if (viewType == EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_badges_levels_view, parent, false);
            holder = new LevelBadgeViewHolder(view);
        } else {
            // Unknown view types get a bare, empty View, so a null holder is never returned;
            // onBindViewHolder leaves it alone because its position matches neither row.
            holder = new RecyclerView.ViewHolder(new View(context)) {
            };
        }
        return holder;
    }
}
