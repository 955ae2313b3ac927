/*
 * A RecyclerView adapter that shows a mixed list of outlet and merchant models, followed by one
 * extra footer row that holds a loading spinner. Callers fill the list through replaceItems and
 * switch the footer spinner with setShowLoading. getItemViewType maps each position to a code: 0
 * for the footer, 2 for a merchant, 1 for an outlet or any other object. onCreateViewHolder and
 * onBindViewHolder use the same codes to pick a layout and a holder. Binding first clears a
 * recycled holder, then fills it from the model, and hands attribute chips, distance text and logo
 * loading to one shared OutletAttributesBuilder.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class OutletsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // region Fields

    private ArrayList<Object> items;
    /**
     * Read only when the footer row is bound, so it starts as false and the spinner starts hidden
     * until setShowLoading(true).
     */
    private boolean showLoading = false;
    private Activity activity;
    /**
     * Built once from the activity and shared by every row bound by this adapter.
     */
    private final OutletAttributesBuilder attributesBuilder;

    // endregion

    // region Constructors

    public OutletsAdapter(Activity activity) {
        // Starts empty and is only assigned here, so an empty adapter still reports one row: the
        // footer.
        items = new ArrayList<>();
        this.activity = activity;
        attributesBuilder = new OutletAttributesBuilder(activity);
    }

    // endregion

    // region Methods

    public void replaceItems(List<Object> items) {
        // Copies the entries into the adapter's own list, so later edits to the caller's list do
        // not change the rows. A null argument throws from addAll.
        this.items.clear();
        this.items.addAll(items);
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        try {
            if (items != null) {
                // The footer always sits at index items.size(). For example, with 3 items the
                // footer is position 3, so only that row rebinds to show or hide the spinner.
                notifyItemChanged(items.size());
            }
        } catch (IllegalStateException e) {
            // RecyclerView throws IllegalStateException when it is notified while it computes a
            // layout or scrolls. The exception is dropped here, and the new flag takes effect on
            // the footer's next bind.
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // The +1 is the footer row. For example, 5 models give 6 rows.
            return items.size() + 1;
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The position just past the last model is the footer.
            if (position == items.size()) {
                return 0;
            } else {
                if (items.get(position) instanceof ModelOutletItem) {
                    return 1;
                } else if (items.get(position) instanceof ModelMerchant) {
                    return 2;
                }

                // Any other object type falls back to the outlet code. Its cast to ModelOutletItem
                // in onBindViewHolder then throws, the catch there handles it, and the row stays
                // cleared.
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind error is caught and printed. The row keeps whatever was set before the
        // failing step.
        try {
            if (getItemViewType(position) == 0) {
                SpaceHolder spaceHolder = (SpaceHolder) holder;
                if (showLoading) {
                    spaceHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    spaceHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                if (getItemViewType(position) == 2) {
                    MerchantHolder merchantHolder = (MerchantHolder) holder;
                    // Holders are recycled, so every view is reset before filling. Otherwise a
                    // merchant with a null field would show the previous row's text, chips or
                    // icons.
                    merchantHolder.logoView.setImageDrawable(null);
                    merchantHolder.favouriteIcon.setImageDrawable(null);
                    merchantHolder.logoProgress.setVisibility(View.GONE);
                    merchantHolder.typesContainer.removeAllViews();
                    merchantHolder.nameView.setText("");
                    merchantHolder.typeView.setText("");
                    merchantHolder.outletsInfoView.setText("");
                    ModelMerchant merchant = (ModelMerchant) items.get(position);
                    if (merchant.getName() != null) {
                        merchantHolder.nameView.setText(merchant.getName());
                    }

                    if (merchant.getOutlets_info() != null) {
                        merchantHolder.outletsInfoView.setText(merchant.getOutlets_info());
                    }

                    // Cuisine wins over the digital section. When both are null, the type line
                    // stays blank.
                    if (merchant.getCuisine() != null) {
                        merchantHolder.typeView.setText(merchant.getCuisine());
                    } else {
                        if (merchant.getDigital_section() != null) {
                            merchantHolder.typeView.setText(merchant.getDigital_section());
                        }
                    }

                    // Called with the merchant and a null outlet. The outlet branch below passes
                    // the opposite pair.
                    attributesBuilder.addAttributes(null, merchant, merchantHolder.typesContainer);
                    // A favourite marker wins over the locked image. When neither applies, the
                    // icon stays empty, because this view is cleared above.
                    if (merchant.getIsFavourite() == 1) {
                        merchantHolder.favouriteIcon.setImageResource(R.drawable.favourite_indicator);
                    } else if (merchant.getLockedImageUrl() != null) {
                        ImageHelper.loadImage(merchantHolder.favouriteIcon, merchant.getLockedImageUrl());
                    }

                    // Logo priority is the small URL first, then the full URL, then the bundled
                    // placeholder. The row spinner is shown only when a URL load is started.
                    if (merchant.getLogo_small_url() != null) {
                        merchantHolder.logoProgress.setVisibility(View.VISIBLE);
                        attributesBuilder.loadImage(merchantHolder.logoView, merchantHolder.logoProgress, merchant.getLogo_small_url());
                    } else if (merchant.getLogo_url() != null) {
                        merchantHolder.logoProgress.setVisibility(View.VISIBLE);
                        attributesBuilder.loadImage(merchantHolder.logoView, merchantHolder.logoProgress, merchant.getLogo_url());
                    } else {
                        merchantHolder.logoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.entertainer_smile));
                    }

                } else {
                    // Type 1 and every unknown type land here.
                    OutletHolder outletHolder = (OutletHolder) holder;
                    outletHolder.titleView.setText("");
                    outletHolder.locationView.setText("");
                    outletHolder.distanceView.setText("");
                    outletHolder.typesContainer.removeAllViews();
                    outletHolder.imageView.setImageDrawable(null);
                    outletHolder.progressBar.setVisibility(View.GONE);
                    outletHolder.indicatorView.setImageDrawable(null);


                    ModelOutletItem offer = (ModelOutletItem) items.get(position);
                    // The title uses the nested merchant's name first and falls back to the flat
                    // merchant_name field. When both are null, the title stays empty.
                    if (offer.getMerchant() != null && offer.getMerchant().getName() != null) {
                        outletHolder.titleView.setText(offer.getMerchant().getName());
                    } else if (offer.getMerchant_name() != null) {
                        outletHolder.titleView.setText(offer.getMerchant_name());
                    }
                    if (offer.getName() != null) {
                        outletHolder.locationView.setText(offer.getName());
                    }

                    // The builder derives the distance text from the outlet.
                    outletHolder.distanceView.setText(attributesBuilder.formatDistance(offer));
                    attributesBuilder.addAttributes(offer, null, outletHolder.typesContainer);
                    // From here on getMerchant() must be non-null. A null merchant throws, and the
                    // catch leaves the indicator and logo as cleared above.
                    if (offer.getMerchant().getIsFavourite() == 1) {
                        outletHolder.indicatorView.setImageResource(R.drawable.favourite_indicator);
                    } else if (offer.getLockedImageUrl() != null) {
                        ImageHelper.loadImage(outletHolder.indicatorView, offer.getLockedImageUrl());
                    }
                    if (offer.getMerchant().getLogo_small_url() != null) {
                        outletHolder.progressBar.setVisibility(View.VISIBLE);
                        attributesBuilder.loadImage(outletHolder.imageView, outletHolder.progressBar, offer.getMerchant().getLogo_small_url());
                    } else if (offer.getMerchant().getLogo_url() != null) {
                        outletHolder.progressBar.setVisibility(View.VISIBLE);
                        attributesBuilder.loadImage(outletHolder.imageView, outletHolder.progressBar, offer.getMerchant().getLogo_url());
                    } else {
                        // The same placeholder as for merchants when neither logo URL is set.
                        outletHolder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.entertainer_smile));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These codes must match getItemViewType: 0 gives the footer layout, 2 the merchant
        // layout, and anything else the outlet layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_space_offer_tab, parent, false);
            return new SpaceHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchent_layout, parent, false);
            return new MerchantHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_layout, parent, false);
        return new OutletHolder(v);
    }

    // endregion

    // region  classes

    private static class SpaceHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        SpaceHolder(View layout) {
            super(layout);
            // Holds only the spinner that onBindViewHolder shows or hides from showLoading.
            progressBar = layout.findViewById(R.id.progressBar_loading_more);
        }
    }

    /**
     * Caches the outlet row's views so binding does no view lookups. Its itemView field hides
     * ViewHolder.itemView but holds the same view.
     */
    public class OutletHolder extends RecyclerView.ViewHolder {

        TextView distanceView;
        TextView locationView;
        TextView titleView;
        ImageView imageView;
        ProgressBar progressBar;
        ImageView indicatorView;
        public View itemView;
        LinearLayout typesContainer;

        OutletHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.textview_offername);
            locationView = itemView.findViewById(R.id.textview_offer_location);
            distanceView = itemView.findViewById(R.id.textview_distance);
            imageView = itemView.findViewById(R.id.imageview_offer);
            indicatorView = itemView.findViewById(R.id.imageview_row_indicator);
            typesContainer = itemView.findViewById(R.id.layout_container_types);
            progressBar = itemView.findViewById(R.id.progressBar_loading_out_let_image);

        }
    }

    /**
     * Caches the merchant row's views. typesContainer uses the same id as the outlet layout, so
     * addAttributes fills both kinds of row the same way.
     */
    public class MerchantHolder extends RecyclerView.ViewHolder {

        ImageView logoView, favouriteIcon;
        TextView typeView, nameView, outletsInfoView;
        ProgressBar logoProgress;
        public View itemView;
        LinearLayout typesContainer;

        MerchantHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tv_merchent_name);
            typeView = itemView.findViewById(R.id.tv_merchent_type);
            logoView = itemView.findViewById(R.id.iv_mer_logo);
            typesContainer = itemView.findViewById(R.id.layout_container_types);
            logoProgress = itemView.findViewById(R.id.pb_loading_logo);
            favouriteIcon = itemView.findViewById(R.id.fav_row_indicator);
            outletsInfoView = itemView.findViewById(R.id.tv_outlets_info);

        }
    }

    //endregion

}
