/*
 * Renders the tiles of one home section as the horizontal pages of the cover list, with one holder
 * class per tile kind. getItemViewType, onCreateViewHolder and onBindViewHolder must map
 * identifiers to types the same way. The promotion page takes its background from
 * loadHeaderBackground, which chooses between the tile's image and a time-of-day location asset
 * according to FeatureFlags. It shows a random tile message until the close button clears
 * showPromotion. The owner can pass in a promotionListener, which the white-label arrow calls.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.listeners.Callback;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.models.ModelHomeSectionTileItem;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Header of the home screen; each tile's identifier chooses the promotion, savings or freemium
 * view.
 */
public class HomeHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When the section or its tile list is null, getItemCount returns 0, so no view is bound.
     */
    private ModelHomeSectionItem section;
    /**
     * Used for the user preferences, the string resources and the placeholder view.
     */
    private Activity activity;
    /**
     * Read when the arrow is clicked rather than when the holder is built, so it can be set after
     * holders exist. While it is null the arrow does nothing.
     */
    private Callback promotionListener;
    /**
     * Stays false after the user closes the promotion, for as long as this adapter lives.
     */
    private boolean showPromotion = true;
    private int topOffset = 0;

    HomeHeaderAdapter(Activity activity, ModelHomeSectionItem sectionItem) {
        section = sectionItem;
        this.activity = activity;
    }

    /**
     * Picks one image URI for the promotion background and passes it to Universal Image Loader.
     * Any exception is caught and printed, and the view then keeps whatever it showed before.
     */
    private void loadHeaderBackground(ImageView imageview, ModelHomeSectionTileItem item){
        try {
            String bgUrl;

            // With headerTileImageEnabled set, the tile's own image is used, falling back to a bundled
            // background.
            if (FeatureFlags.headerTileImageEnabled) {
                if (!TextUtils.isEmpty(item.getMainTopImage()))
                    bgUrl = item.getMainTopImage();
                else {
                    bgUrl = "assets://home_bg.jpg";
                }
            } else {
                // Otherwise a day or night asset is chosen by location, unless the
                // "download_curr_loc_bg" preference is "true", in which case the stored location
                // background replaces it.
                String isLocAutomatic = UserPrefs.getUserPref(activity, "download_curr_loc_bg");
                Calendar calendar = Calendar.getInstance();
                // Day background between 7:00 and 18:59, night background otherwise
                if (calendar.get(Calendar.HOUR_OF_DAY) > 6 && calendar.get(Calendar.HOUR_OF_DAY) < 19) {
                    bgUrl = String.format("assets://backgrounds/loc_day_%s.jpg", UserPrefs.getLocationId(activity));
                } else {
                    bgUrl = String.format("assets://backgrounds/loc_night_%s.jpg", UserPrefs.getLocationId(activity));
                }

                if (isLocAutomatic != null && isLocAutomatic.equals("true")) {
                    bgUrl = UserPrefs.getSelectedLocationBackground(activity);
                }
            }
            // If no URI was found, nothing is loaded and the view keeps its current image.
            if (bgUrl != null && !bgUrl.equals("")) {
                // The disk and memory caches let rebinds reuse the bitmap. NONE with ARGB_8888
                // decodes the image at full size and colour depth. The zero-length fade shows it
                // at once, and default_bg is shown if loading fails.
                ImageLoader.getInstance().displayImage(bgUrl, imageview, new DisplayImageOptions.Builder()
                        .delayBeforeLoading(0)
                        .showImageOnFail(R.drawable.default_bg)
                        .cacheOnDisk(true).cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .considerExifParams(true)
                        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0))
                        .build());
            }
        } catch (Exception ex){
            // Errors are only printed, and the bind goes on with the rest of the tile.
            ex.printStackTrace();
        }
    }

    /**
     * Stored only; nothing in this adapter reads topOffset.
     */
    public void setTopOffset(int offset) {
        topOffset = offset;
    }


    public void setPromotionListener(Callback listener){
        promotionListener = listener;
    }

    @Override
    public int getItemCount() {
        if (section != null && section.getTiles() != null) {
            return section.getTiles().size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Identifiers that are not recognised map to view type 0, which gets an empty placeholder
        // view in onCreateViewHolder.
        EnumHomeScreenConstants type;
        // Throws if a tile identifier is null.
        if (section != null && section.getTiles() != null
                && section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.MESSAGING.toString())) {
            type = EnumHomeScreenConstants.MESSAGING;

        } else if (section != null && section.getTiles() != null
                && section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.SAVINGS.toString())) {
            type = EnumHomeScreenConstants.SAVINGS;
        }
        else if (section != null && section.getTiles() != null
                && section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.FREEMIUM.toString())) {
            type = EnumHomeScreenConstants.FREEMIUM;
        }
        else
            return 0;
        // onCreateViewHolder compares its viewType against this toInteger value to choose the
        // holder class.
        return type.toInteger();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These branches must agree with getItemViewType, or the holder casts below fail.
        if (section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.MESSAGING.toString())) {
            PromotionHolder promotionHolder = (PromotionHolder) holder;
            // The background is loaded again on every bind, so with the flag off it can switch
            // between day and night assets from one bind to the next.
            loadHeaderBackground(promotionHolder.promotionImage, section.getTiles().get(position));
            // The text is shown only when the flag is on, the tile has messages and the user has
            // not closed the promotion. Otherwise it is hidden, and that is how closing takes
            // effect once notifyItemChanged rebinds the page.
            if (FeatureFlags.promotionMessagesEnabled && section.getTiles().get(position).getMessages() != null &&
                    section.getTiles().get(position).getMessages().size() > 0 && showPromotion) {
                // With three messages, nextInt(3) returns 0, 1 or 2, which indexes the message
                // that is shown.
                ModelHomeSectionTileItem tileItem = section.getTiles().get(position);
                // Picks a random message on each bind, so a rebind, for example after
                // notifyItemChanged, can show different text.
                promotionHolder.promotionText.setText(tileItem.getMessages().get(new Random().nextInt(section.getTiles().get(position)
                .getMessages().size())));
                promotionHolder.promotionText.setVisibility(View.VISIBLE);
                // -16777216 equals 0xFF000000, opaque black. It is the second argument given to
                // parseColor for the text colour.
                if (!TextUtils.isEmpty(tileItem.getMainTopTextColor()))
                    promotionHolder.promotionText.setTextColor(
                            ImageHelper.parseColor(tileItem.getMainTopTextColor(), -16777216));
                if (!TextUtils.isEmpty(tileItem.getMainTopColor())) {
                    // -1711276033 is 0x99FFFFFF, a translucent white fallback.
                    promotionHolder.promotionText.setBackgroundColor(ImageHelper.parseColor(tileItem.getMainTopColor(), -1711276033));
                }
            } else {
                promotionHolder.promotionText.setVisibility(View.GONE);
            }

        } else if (section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.SAVINGS.toString())) {
            SavingsHolder savingsHolder = (SavingsHolder) holder;
            if (section.getTiles().get(position).getSavings() != null) {
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
                // The English symbols force comma grouping whatever the device locale; 1234567
                // becomes "1,234,567".
                DecimalFormat formatter = new DecimalFormat("###,###,###,###", otherSymbols);

                // The pattern has no decimal places, so a fractional amount is rounded half-even
                // to a whole number. For example, 2.5 prints as "2" and 3.5 as "4".
                savingsHolder.savingsThisYear.setText(formatter.format(section.getTiles().get(position).getSavings().getSavings_this_year()));
                // If the server's label is null or empty, the saved_amount_home string is used
                // instead, with the user's stored currency inserted.
                if (section.getTiles().get(position).getSavings().getSavings_this_year_label() != null && !section.getTiles().get(position).getSavings().getSavings_this_year_label().equals(""))
                    savingsHolder.savingsLabel.setText(section.getTiles().get(position).getSavings().getSavings_this_year_label());
                else
                    savingsHolder.savingsLabel.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.saved_amount_home), UserPrefs.getUserCurrency(activity)));

                // Smiles earned and offers used use the same comma-grouped formatter as the
                // savings amount.
                savingsHolder.smilesEarned.setText(formatter.format(section.getTiles().get(position).getSavings().getSmiles_earned()));
                savingsHolder.offersUsed.setText(formatter.format(section.getTiles().get(position).getSavings().getOffers_used()));
            }
        }
        else if (section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.FREEMIUM.toString())) {
            FreemiumHolder freemiumHolder = (FreemiumHolder) holder;
            // Reset visibility on each bind because earlier binds may have set GONE.
            freemiumHolder.foregroundText.setVisibility(View.VISIBLE);
            freemiumHolder.foregroundAdditionalText.setVisibility(View.VISIBLE);
            if (section.getTiles().get(position)!= null) {
                ModelHomeSectionTileItem item = section.getTiles().get(position);
                // A null welcome title leaves the text view as the layout or an earlier bind set
                // it.
                if(item.getWelcomeTitle()!=null)
                    freemiumHolder.welcomeText.setText(item.getWelcomeTitle());
                if(item.getForegroundText()!=null && item.getForegroundText().length()>0)
                    freemiumHolder.foregroundText.setText(item.getForegroundText());
                else
                    freemiumHolder.foregroundText.setVisibility(View.GONE);
                if(item.getForegroundTextAdditional()!=null && item.getForegroundTextAdditional().length()>0)
                    freemiumHolder.foregroundAdditionalText.setText(item.getForegroundTextAdditional());
                else
                    freemiumHolder.foregroundAdditionalText.setVisibility(View.GONE);
                // Clear first so a recycled view does not keep an old image when this tile has
                // none.
                freemiumHolder.freemiumImage.setImageDrawable(null);
                // An image is requested only when the tile has a non-empty image value.
                if(item.getImage()!=null && item.getImage().length()>0)
                    ImageHelper.loadImageRgb565(freemiumHolder.freemiumImage, item.getImage());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each layout is inflated with attachToRoot false, because RecyclerView adds the item view
        // itself.
        if (viewType == EnumHomeScreenConstants.MESSAGING.toInteger()) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_home_header_promotion, viewGroup, false);
            return new PromotionHolder(v);
        }
        else if (viewType == EnumHomeScreenConstants.FREEMIUM.toInteger()) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_home_header_freemium, viewGroup, false);
            return new FreemiumHolder(v);
        }else if (viewType == EnumHomeScreenConstants.SAVINGS.toInteger()) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_home_header_savings, viewGroup, false);
            return new SavingsHolder(v);
        }
        // Fallback for view type 0: an empty view so that unknown tiles take no space.
        return new RecyclerView.ViewHolder(new View(activity)) {

        };
    }

    /**
     * Looks up the freemium views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public class FreemiumHolder extends RecyclerView.ViewHolder {
        private TextView foregroundText;
        private TextView foregroundAdditionalText;
        private TextView welcomeText;
        private ImageView freemiumImage;

        FreemiumHolder(View parentView) {
            super(parentView);
            welcomeText = parentView.findViewById(R.id.tv_welcome_message);
            foregroundText = parentView.findViewById(R.id.tv_foreground_text);
            foregroundAdditionalText = parentView.findViewById(R.id.tv_foreground_text_addional);
            freemiumImage = parentView.findViewById(R.id.iv_home_header_freemium);
        }
    }

    /**
     * Looks up the four savings text views once per inflated layout.
     */
    public class SavingsHolder extends RecyclerView.ViewHolder {
        private TextView savingsThisYear;
        private TextView savingsLabel;
        private TextView offersUsed;
        private TextView smilesEarned;

        SavingsHolder(View parentView) {
            super(parentView);
            savingsThisYear = parentView.findViewById(R.id.tv_saving_this_year);
            savingsLabel = parentView.findViewById(R.id.tv_saving_this_year_title);
            offersUsed = parentView.findViewById(R.id.tv_total_offers);
            smilesEarned = parentView.findViewById(R.id.tv_smiles_earned);
        }
    }

    /**
     * Wires the close button and the white-label extras once, when the holder is built, so binds
     * do not attach listeners again.
     */
    public class PromotionHolder extends RecyclerView.ViewHolder {
        private ImageView promotionImage;
        private TextView promotionText;

        PromotionHolder(View parentView) {
            super(parentView);
            promotionImage = parentView.findViewById(R.id.iv_home_header_promotion);
            promotionText = parentView.findViewById(R.id.tv_promotion_text);
            View closeButton = parentView.findViewById(R.id.iv_remove_promotion_home);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPromotion = false;
                    // Refreshes position 0 only, which assumes the promotion tile is the first
                    // tile.
                    notifyItemChanged(0);
                }
            });
            // The flags are read only here, so changing them later does not affect holders that
            // already exist.
            if (FeatureFlags.whiteLabelLogo) {
                parentView.findViewById(R.id.iv_wl_logo).setVisibility(View.VISIBLE);
            }
            if (FeatureFlags.whiteLabelLayout) {
                ((RelativeLayout.LayoutParams) promotionText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View arrow = parentView.findViewById(R.id.iv_next_arrow_header_home);
                arrow.setVisibility(View.VISIBLE);
                arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (promotionListener != null)
                            promotionListener.onDone();
                    }
                });
            }
        }
    }

}
