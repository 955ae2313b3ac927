/*
 * Binds the merchants of one section to horizontal cards. Each holder sizes its card from the
 * screen width when it is created. Each bind clears the recycled images, loads the large and small
 * logos through CommonUtils.loadImage, fills the name and savings text and paints the card with
 * the merchant's colour. The section passed to the constructor is the only data source, and every
 * bind reads it by position. The activity is kept only so holders can read the display size. A
 * failure while binding is logged and leaves that card partly filled; the rest of the list is
 * unaffected.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.models.ModelMerchantInfoSection;
import com.zalmefen.connect.models.ModelProductMerchant;
import com.zalmefen.uaeexchange.R;

/**
 * Horizontal merchant cards for one merchant section; a null section or merchant list yields zero
 * cards.
 */
class MerchantCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on every bind and on every count, and never replaced after construction, so a changed
     * list shows only after the adapter is notified.
     */
    private ModelMerchantInfoSection merchantSection;
    private Activity activity;

    MerchantCardsAdapter(Activity activity, ModelMerchantInfoSection merchantSection) {
        this.merchantSection = merchantSection;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root RecyclerView layout
        // params, which the holder constructor casts and resizes.
        return new MerchantItemHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_product_top_merchant, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Only one view type is ever created, so every holder is a MerchantItemHolder.
            MerchantItemHolder merchantItemHolder = (MerchantItemHolder) holder;
            // Images are cleared first because holders are recycled and loads may finish later.
            merchantItemHolder.merchantImageView.setImageDrawable(null);
            merchantItemHolder.logoView.setImageDrawable(null);
            // The small logo is made visible again on every bind since an earlier bind may have
            // hidden it.
            merchantItemHolder.logoView.setVisibility(View.VISIBLE);
            // The large image gets the merchant's main logo URL; a null or empty URL leaves the
            // image cleared.
            if (merchantSection.getMerchants().get(position).getLogoUrl() != null && !merchantSection.getMerchants().get(position).
                    getLogoUrl().equals("")) {
                CommonUtils.loadImage(merchantItemHolder.merchantImageView, merchantSection.getMerchants().get(position).getLogoUrl());
            }
            if (merchantSection.getMerchants().get(position).
                    getLogoSmallUrl() != null && !merchantSection.getMerchants().get(position).
                    getLogoSmallUrl().equals("")) {
                CommonUtils.loadImage(merchantItemHolder.logoView, merchantSection.getMerchants().get(position).
                        getLogoSmallUrl());
            } else {
                merchantItemHolder.logoView.setVisibility(View.GONE);
            }
            // A missing name or saving is written as empty text so that a recycled card does not
            // keep the previous merchant's values.
            if (merchantSection.getMerchants().get(position).getName() != null) {
                merchantItemHolder.nameView.setText(merchantSection.getMerchants().get(position).getName());
            } else {
                merchantItemHolder.nameView.setText("");
            }
            if (merchantSection.getMerchants().get(position).getTotalSavings() != null) {
                merchantItemHolder.savingView.setText(merchantSection.getMerchants().get(position).getTotalSavings());
            } else {
                merchantItemHolder.savingView.setText("");
            }
            // The position is stored on the root view, e.g. for click handlers reading the tag.
            merchantItemHolder.rootView.setTag(position);
            // A single merchant stretches to the full width instead of the three-quarter card
            // width.
            if (merchantSection.getMerchants().size() == 1) {
                // For example, on a 1080 px screen a lone card fills the row rather than taking
                // 810 px.
                ViewGroup.LayoutParams layoutParam = merchantItemHolder.rootView.getLayoutParams();
                layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // The colour code is stored without a leading "#", e.g. "FF0000" becomes "#FF0000"; an
            // unparsable code throws and is caught below.
            merchantItemHolder.containerView.setBackgroundColor(Color.parseColor("#" + merchantSection.getMerchants().get(position).getColorCode()));
        } catch (Exception e) {
            // Also reached for a null merchant entry; binding stops at the failing step, and
            // fields set before it keep their values.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null section or merchant list gives zero items, so binds never run against either of
        // them.
        if (merchantSection != null && merchantSection.getMerchants() != null) {
            return merchantSection.getMerchants().size();
        }
        return 0;
    }

    /**
     * Inner rather than static because it reads the adapter's activity for the window size.
     */
    private class MerchantItemHolder extends RecyclerView.ViewHolder {
        private View containerView;
        private ImageView merchantImageView;
        private ImageView logoView;
        private TextView savingView;
        private TextView nameView;
        private View rootView;

         /**
          * Card width is computed once per holder from the display width, e.g. 1080 px gives 1080
          * - 270 = 810 px.
          */
         MerchantItemHolder(View view) {
            super(view);
            WindowManager wm = activity.getWindowManager();
            int screenWidth = 0;
            // Older platforms lack Display.getSize, so the width getter is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point screenSize = new Point();
                wm.getDefaultDisplay().getSize(screenSize);
                screenWidth = screenSize.x;
            } else {
                screenWidth = wm.getDefaultDisplay().getWidth();
            }
            // Each card takes three quarters of the screen width
            if (screenWidth > 0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                ((RecyclerView.LayoutParams) layoutParams).width = screenWidth -
                        (screenWidth / 4);
                view.setLayoutParams(layoutParams);
            }
            rootView = view;
            logoView = view.findViewById(R.id.iv_merchant_logo);
            containerView = view.findViewById(R.id.rl_container);
            merchantImageView = view.findViewById(R.id.iv_merchant_image);
            nameView = view.findViewById(R.id.tv_merchant_name);
            savingView = view.findViewById(R.id.tv_merchant_saving);
        }
    }
}
