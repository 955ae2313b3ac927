/*
 * Feeds a RecyclerView with one row per merchant plus a trailing footer row whose progress bar
 * shows while showLoadingFooter is true. setMerchants replaces the backing list, and getItemCount
 * and getItemViewType place the footer at index merchants.size(). onCreateViewHolder picks the
 * layout and holder by that type, and onBindViewHolder fills the matching holder. Each merchant
 * row is reset before binding, then gets its name, attribute views from OutletAttributesBuilder, a
 * favourite marker and a logo loaded through the shared Universal Image Loader with a spinner
 * during the load.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Decides whether the footer row's progress bar is visible each time that row is bound.
     */
    private boolean showLoadingFooter = false;
    private ArrayList<ModelMerchant> merchants = new ArrayList<>();
    private Activity activity;
    /**
     * When true, every merchant row shows the favourite marker whatever the merchant's own flag
     * says.
     */
    private boolean forceFavourite = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OutletAttributesBuilder rowRenderer;
    /**
     * Becomes part of each row's transition names, so two adapters with different list types give
     * distinct names for the same index.
     */
    private String listType = "all";

    public MerchantAdapter(Activity context, boolean forceFavourite, String listType) {
        this.activity = context;
        this.listType = listType;
        imageLoader = ImageLoader.getInstance();
        this.forceFavourite = forceFavourite;
        // Logos are cached in memory and on disk, decoded as RGB_565 without scaling and faded in
        // over 100 ms, and the smile drawable replaces any logo that fails to load.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100)).build();
        // Built once and reused for every row to fill its attribute container.
        rowRenderer = new OutletAttributesBuilder(activity);
    }

    /**
     * Starts an asynchronous load only for a non-null, non-empty URL; for an empty URL the image
     * and spinner stay as the caller left them.
     */
    private void loadLogo(final ImageView logoImg, final ProgressBar logoProgress, String merchantLogo) {
        if (merchantLogo != null && !merchantLogo.equalsIgnoreCase("")) {
            imageLoader.displayImage(merchantLogo, logoImg, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // On start the image is blanked with resource 0, so a recycled view does not
                    // show the previous merchant's bitmap while the new one loads.
                    logoProgress.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure only the spinner is hidden; the failure drawable from
                    // displayOptions fills the image.
                    logoProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    logoProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the contents are copied into the
     * adapter's own list. No notify call is made here, so the RecyclerView sees the change only
     * once the caller notifies it.
     */
    public void setMerchants(List<ModelMerchant> merchants) {
        if (merchants != null) {
            this.merchants.clear();
            this.merchants.addAll(merchants);
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the loading footer
        return merchants != null ? merchants.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPES.LIST_ITEM;
        // The index one past the last merchant is the footer: with 3 merchants, positions 0 to 2
        // are rows and position 3 is the footer.
        if (position == merchants.size()) {
            viewType = VIEW_TYPES.FOOTER;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listIndex) {
        try {
            // The casts hold because onCreateViewHolder builds the holder class from the same view
            // type that is checked here.
            if (getItemViewType(listIndex) == VIEW_TYPES.FOOTER) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                if (showLoadingFooter) {
                    footerHolder.progress.setVisibility(View.VISIBLE);
                } else
                    footerHolder.progress.setVisibility(View.GONE);
            } else {
                MerchantViewHolder merViewHolder = (MerchantViewHolder) holder;
                // Every field is cleared first because the holder may still show another merchant
                // from an earlier bind.
                merViewHolder.logoView.setImageDrawable(null);
                merViewHolder.logoProgress.setVisibility(View.GONE);
                merViewHolder.typesContainer.removeAllViews();
                merViewHolder.nameView.setText("");
                merViewHolder.typeView.setText("");
                merViewHolder.outletsInfoView.setText("");
                // setTransitionName exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    merViewHolder.nameView.setTransitionName(null);
                    merViewHolder.itemView.setTransitionName(null);
                    // For listType "all" at index 4 the names become "titleall4" and "rowall4",
                    // giving each row and its title a distinct name for shared-element
                    // transitions.
                    merViewHolder.nameView.setTransitionName("title" + listType + listIndex);
                    merViewHolder.itemView.setTransitionName("row" + listType + listIndex);
                }
                merViewHolder.nameView.setText(merchants.get(listIndex).getName() != null ? merchants.get(listIndex).getName() : "");
                // The builder adds views into typesContainer, which was emptied above so views
                // from an earlier bind do not pile up.
                rowRenderer.addAttributes(null, merchants.get(listIndex), merViewHolder.typesContainer);
                // The indicator is set for favourite rows and cleared otherwise, because holders
                // are recycled across merchants.
                if (merchants.get(listIndex).getIsFavourite() == 1 || forceFavourite) {
                    merViewHolder.favouriteIndicator.setImageResource(R.drawable.favourite_indicator);
                } else {
                    merViewHolder.favouriteIndicator.setImageDrawable(null);
                }

                // The small logo URL is preferred over the full one; with neither, the bundled
                // smile drawable is set directly and no load starts.
                if (merchants.get(listIndex).getLogo_small_url() != null) {
                    merViewHolder.logoProgress.setVisibility(View.VISIBLE);
                    loadLogo(merViewHolder.logoView, merViewHolder.logoProgress, merchants.get(listIndex).getLogo_small_url());
                } else if (merchants.get(listIndex).getLogo_url() != null) {
                    merViewHolder.logoProgress.setVisibility(View.VISIBLE);
                    loadLogo(merViewHolder.logoView, merViewHolder.logoProgress, merchants.get(listIndex).getLogo_url());
                } else {
                    merViewHolder.logoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.entertainer_smile));
                }
            }
        } catch (Exception e) {
            // Any failure while binding is printed, and the row keeps whatever state it had
            // reached.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPES.FOOTER) {
            View loadingView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_space_offer_tab, viewGroup, false);
            viewHolder = new FooterViewHolder(loadingView);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_merchent_layout, viewGroup, false);
            viewHolder = new MerchantViewHolder(view);
        }
        return viewHolder;

    }

    public class MerchantViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView typeView;
        TextView outletsInfoView;
        ImageView logoView;
        ImageView favouriteIndicator;
        LinearLayout typesContainer;
        ProgressBar logoProgress;
        public View itemView;

        MerchantViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tv_merchent_name);
            typeView = itemView.findViewById(R.id.tv_merchent_type);
            logoView = itemView.findViewById(R.id.iv_mer_logo);
            typesContainer = itemView.findViewById(R.id.layout_container_types);
            logoProgress = itemView.findViewById(R.id.pb_loading_logo);
            favouriteIndicator = itemView.findViewById(R.id.fav_row_indicator);
            outletsInfoView = itemView.findViewById(R.id.tv_outlets_info);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progress;

        FooterViewHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.progressBar_loading_more);
        }
    }

    /**
     * Constants returned by getItemViewType; the footer value only has to differ from LIST_ITEM.
     */
    private static class VIEW_TYPES {
        private static final int LIST_ITEM = 0;
        private static final int FOOTER = 2;
    }

}
