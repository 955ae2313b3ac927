/*
 * A RecyclerView adapter for search results that mixes outlet rows, suggestion rows and separator
 * headers, plus one trailing loading footer. Its view-type codes differ from OutletsAdapter: 0 is
 * an outlet or an unknown object, 1 is a suggestion, 2 is the footer and 3 is a separator.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these codes. Outlet rows
 * also get per-position transition names built from the constructor's prefix, for shared-element
 * animations. Distance, attribute chips and image loading go through one OutletAttributesBuilder.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSearchSuggestionItem;
import com.zalmefen.connect.models.ModelSeperator;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // region Classes

    public static class SearchOutletHolder extends RecyclerView.ViewHolder {

        TextView distanceView;
        TextView locationView;
        TextView titleView;
        ImageView imageView;
        ProgressBar progressBar;
        ImageView indicatorView;
        public View itemView;
        LinearLayout typesContainer;

        SearchOutletHolder(View itemView) {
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

    public class SeparatorHolder extends RecyclerView.ViewHolder {
        private TextView separatorView;

        SeparatorHolder(View layout) {
            super(layout);
            // Filled from ModelSeperator.getTitle() on each bind.
            separatorView = layout.findViewById(R.id.tv_sperater);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingHolder(View layout) {
            super(layout);
            progressBar = layout.findViewById(R.id.progressBar_loading_more);
        }
    }

    public class SearchSuggestionHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        SearchSuggestionHolder(View layout) {
            // The icon view stays hidden on bind unless the suggestion carries a non-empty icon
            // string.
            super(layout);
            titleView = layout.findViewById(R.id.tv_name);
            iconView = layout.findViewById(R.id.iv_logo);
        }
    }

    // endregion

    // region Fields

    private OutletAttributesBuilder attributesBuilder;
    private ArrayList<Object> items;
    private boolean showLoading = false;
    /**
     * Makes transition names unique between adapter instances that may show the same positions.
     */
    private final String transitionPrefix;

    // endregion

    // region Constructors

    public SearchResultsAdapter(Activity activity, String transitionPrefix) {
        items = new ArrayList<>();
        this.transitionPrefix = transitionPrefix;
        attributesBuilder = new OutletAttributesBuilder(activity);
    }

    // endregion

    // region Methods

    public void clearItems() {
        // Only empties the list. The footer row remains, so getItemCount returns 1 afterwards.
        if (items != null) {
            items.clear();
        }

    }

    /**
     * Copies the entries into the adapter's own list. A null argument throws from addAll.
     */
    public void replaceItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setShowLoading(boolean showLoading) {
        try {
            this.showLoading = showLoading;
            // The footer sits at index items.size(). An IllegalStateException from notifying
            // during layout or scrolling is dropped, and the new flag shows on the next footer
            // bind.
            notifyItemChanged(items.size());
        } catch (IllegalStateException e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // The +1 is the loading footer, so 4 results give 5 rows.
            return items.size() + 1;
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            // Footer code 2, checked before any list access because that index is out of range for
            // items.
            return 2;
        } else {
            if (items.get(position) instanceof ModelOutletItem) {
                return 0;
            } else if (items.get(position) instanceof ModelSearchSuggestionItem) {
                return 1;
            } else if (items.get(position) instanceof ModelSeperator) {
                return 3;
            }
            // Unknown objects default to the outlet code, and their later cast fails inside the
            // bind's catch.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (getItemViewType(position) == 2) {
                LoadingHolder spaceHolder = (LoadingHolder) holder;
                if (showLoading) {
                    spaceHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    spaceHolder.progressBar.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 3) {
                SeparatorHolder separatorHolder = (SeparatorHolder) holder;
                // Cleared first so that a failure in getTitle() leaves no stale header text from a
                // recycled row.
                separatorHolder.separatorView.setText("");
                ModelSeperator separator = (ModelSeperator) items.get(position);
                separatorHolder.separatorView.setText(separator.getTitle());
            } else if (getItemViewType(position) == 1) {
                SearchSuggestionHolder searchSuggestionHolder = (SearchSuggestionHolder) holder;
                ModelSearchSuggestionItem item = (ModelSearchSuggestionItem) items.get(position);
                // The icon is hidden before each bind. Only a non-null, non-empty icon string
                // starts a load, which runs without a progress bar. Otherwise the icon stays
                // hidden.
                searchSuggestionHolder.iconView.setVisibility(View.GONE);
                searchSuggestionHolder.titleView.setText("");
                if(item.getIcon() !=null && !item.getIcon().equals("")) {
                    attributesBuilder.loadImage(searchSuggestionHolder.iconView, null , item.getIcon());
                }
                // A null name clears the title through TextView.setText(null).
                searchSuggestionHolder.titleView.setText(item.getName());
            } else {
                SearchOutletHolder outletHolder = (SearchOutletHolder) holder;
                outletHolder.titleView.setText("");
                outletHolder.locationView.setText("");
                outletHolder.distanceView.setText("");
                outletHolder.typesContainer.removeAllViews();
                outletHolder.imageView.setImageDrawable(null);
                outletHolder.progressBar.setVisibility(View.GONE);
                outletHolder.indicatorView.setImageDrawable(null);

                // View.setTransitionName exists from API 21. Names are reset to null and then
                // rebuilt from the current position, because a recycled holder carries its old
                // names. For example, prefix "Search" at position 4 gives "titleSearch4" and
                // "rowSearch4".
                if (Build.VERSION.SDK_INT >= 21) {
                    outletHolder.titleView.setTransitionName(null);
                    outletHolder.itemView.setTransitionName(null);
                    outletHolder.titleView.setTransitionName("title" + transitionPrefix + position);
                    outletHolder.itemView.setTransitionName("row" + transitionPrefix + position);
                }

                ModelOutletItem offer = (ModelOutletItem) items.get(position);
                // The title uses the nested merchant's name first and falls back to merchant_name.
                if (offer.getMerchant() != null && offer.getMerchant().getName() != null) {
                    outletHolder.titleView.setText(offer.getMerchant().getName());
                } else if (offer.getMerchant_name() != null) {
                    outletHolder.titleView.setText(offer.getMerchant_name());
                }

                if (offer.getName() != null) {
                    outletHolder.locationView.setText(offer.getName());
                } else {
                    outletHolder.locationView.setText("");
                }

                // The builder formats the distance text from the outlet.
                outletHolder.distanceView.setText(attributesBuilder.formatDistance(offer));
                attributesBuilder.addAttributes(offer, null, outletHolder.typesContainer);

                // getMerchant() must be non-null from here. A null merchant throws into the catch,
                // leaving the indicator and logo cleared. The favourite marker wins over the
                // locked image.
                if (offer.getMerchant().getIsFavourite() == 1) {
                    outletHolder.indicatorView.setImageResource(R.drawable.favourite_indicator);
                } else if (offer.getLockedImageUrl() != null) {
                    ImageHelper.loadImage(outletHolder.indicatorView, offer.getLockedImageUrl());
                }

                // The small logo URL is preferred over the full one. There is no placeholder
                // branch, so with neither URL the image stays empty from the reset above.
                if (offer.getMerchant().getLogo_small_url() != null) {
                    outletHolder.progressBar.setVisibility(View.VISIBLE);
                    attributesBuilder.loadImage(outletHolder.imageView, outletHolder.progressBar, offer.getMerchant().getLogo_small_url());
                } else if (offer.getMerchant().getLogo_url() != null) {
                    outletHolder.progressBar.setVisibility(View.VISIBLE);
                    attributesBuilder.loadImage(outletHolder.imageView, outletHolder.progressBar, offer.getMerchant().getLogo_url());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These codes must match getItemViewType: 2 gives the footer, 1 a suggestion, 3 a
        // separator, and anything else the outlet layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_space_offer_tab, parent, false);
            return new LoadingHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searched_near_me, parent, false);
            return new SearchSuggestionHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_gray_tv_gray, parent, false);
            return new SeparatorHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_layout, parent, false);
        return new SearchOutletHolder(v);
    }

    // endregion
}
