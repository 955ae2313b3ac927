/*
 * Renders a product detail screen as a RecyclerView of sections built from
 * data.getProductDetails(). Each entry is a product info header, a horizontal merchant strip or a
 * vertical supplements list, chosen by which section object is non-null, in that priority order.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all use the same order, so each bind
 * method can cast the holder to the type it expects. The merchant and supplement sections each
 * hand their data to a nested adapter that is created on every bind. The price comes from a
 * currency name held in UserPrefs.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.DividerDecoration;
import com.zalmefen.connect.customviews.SpacingDecoration;
import com.zalmefen.connect.models.ModelMerchantInfoSection;
import com.zalmefen.connect.models.ModelProductDetail;
import com.zalmefen.connect.models.ModelProductDetailResponce;
import com.zalmefen.connect.models.ModelProductInfoSection;
import com.zalmefen.connect.models.ModelProductSupplements;
import com.zalmefen.connect.utils.GravitySnapHelper;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

import org.json.JSONObject;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity activity;
    /**
     * Response payload whose product details list drives both the item count and every section; a
     * null value makes the adapter report zero items.
     */
    private ModelProductDetailResponce.Data data;

    public ProductDetailAdapter(FragmentActivity fragmentActivity, ModelProductDetailResponce.Data data) {
        activity = fragmentActivity;
        this.data = data;
    }

    /**
     * Holds a section title and a nested horizontal RecyclerView filled by MerchantCardsAdapter in
     * bindMerchants.
     */
    private class MerchantsHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;

        private MerchantsHolder(View view) {
            super(view);

            this.titleView = view.findViewById(R.id.tv_section_title);
            this.recyclerView = view.findViewById(R.id.recycler_products_merchants);
            // Nested scrolling is turned off so the inner list does not take over scroll handling
            // from the outer list.
            this.recyclerView.setNestedScrollingEnabled(false);
            // The decoration is built with colour 0 and a width from R.dimen.d_3, which spaces the
            // cards apart.
            this.recyclerView.addItemDecoration(new DividerDecoration.Builder(activity)
                    .color(0).sizeResId(R.dimen.d_3).build());
            LinearLayoutManager layoutManager = new LinearLayoutManager
                    (view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.recyclerView.setLayoutManager(layoutManager);
            attachStartHelper(recyclerView);
        }
    }

    /**
     * Shares the merchants layout and view ids but lays out its nested list vertically, with
     * SpacingDecoration between rows.
     */
    private class SupplementsHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;

        private SupplementsHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_section_title);
            this.recyclerView = view.findViewById(R.id.recycler_products_merchants);
            this.recyclerView.setNestedScrollingEnabled(false);
            this.recyclerView.addItemDecoration(new SpacingDecoration.Builder(activity)
                    .color(0).sizeResId(R.dimen.d_3).build());
            LinearLayoutManager layoutManager = new LinearLayoutManager
                    (view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.recyclerView.setLayoutManager(layoutManager);
            attachStartHelper(recyclerView);
        }
    }

    /**
     * Views of the header section; the two separators are shown or hidden together with the
     * savings and travel summaries.
     */
    private class ProductInfoHolder extends RecyclerView.ViewHolder {
        private TextView productSummaryView;
        private TextView offerSummaryView;
        private TextView categorySummaryView;
        private TextView savingsSummaryView;
        private TextView travelSummaryView;
        private TextView priceView;
        private View separatorOneView;
        private View separatorTwoView;

        private ProductInfoHolder(View view) {
            super(view);
            this.productSummaryView = view.findViewById(R.id.tv_product_summary);
            this.offerSummaryView = view.findViewById(R.id.tv_offer_summary);
            this.categorySummaryView = view.findViewById(R.id.tv_category_summary);
            this.savingsSummaryView = view.findViewById(R.id.tv_savings_summary);
            this.travelSummaryView = view.findViewById(R.id.tv_travel_summary);
            this.priceView = view.findViewById(R.id.tv_product_amount);
            this.separatorOneView = view.findViewById(R.id.view_sep_1);
            this.separatorTwoView = view.findViewById(R.id.view_sep_2);
        }
    }

    /**
     * Each summary is shown only when it is neither null nor empty, and otherwise collapsed with
     * GONE so it takes no space. Savings and travel also toggle the separator placed with them.
     * Visibility is set on both branches because the holder may be reused.
     */
    private void bindProductInfo(RecyclerView.ViewHolder holder, int position) {
        ModelProductInfoSection productInfo = data.getProductDetails().get(position)
                .getProductInfoSection();
        ProductInfoHolder productInfoHolder = (ProductInfoHolder) holder;
        if (productInfo.getCategorySummary() != null && !productInfo.getCategorySummary().equals("")) {
            productInfoHolder.categorySummaryView.setVisibility(View.VISIBLE);
            productInfoHolder.categorySummaryView.setText(productInfo.getCategorySummary());
        }
        else {
            productInfoHolder.categorySummaryView.setVisibility(View.GONE);
        }
        if (productInfo.getOfferSummary() != null && !productInfo.getOfferSummary().equals("")) {
            productInfoHolder.offerSummaryView.setVisibility(View.VISIBLE);
            productInfoHolder.offerSummaryView.setText(productInfo.getOfferSummary());
        }
        else {
            productInfoHolder.offerSummaryView.setVisibility(View.GONE);
        }
        if (productInfo.getProductSummary() != null && !productInfo.getProductSummary().equals("")) {
            productInfoHolder.productSummaryView.setVisibility(View.VISIBLE);
            productInfoHolder.productSummaryView.setText(productInfo.getProductSummary());
        }
        else {
            productInfoHolder.productSummaryView.setVisibility(View.GONE);
        }
        if (productInfo.getSavingsSummary() != null && !productInfo.getSavingsSummary().equals("")) {
            productInfoHolder.savingsSummaryView.setVisibility(View.VISIBLE);
            productInfoHolder.separatorOneView.setVisibility(View.VISIBLE);
            productInfoHolder.savingsSummaryView.setText(productInfo.getSavingsSummary());
        }
        else {
            productInfoHolder.savingsSummaryView.setVisibility(View.GONE);
            productInfoHolder.separatorOneView.setVisibility(View.GONE);
        }

        if (productInfo.getTravelSummary() != null && !productInfo.getTravelSummary().equals("")) {
            productInfoHolder.travelSummaryView.setVisibility(View.VISIBLE);
            productInfoHolder.separatorTwoView.setVisibility(View.VISIBLE);
            productInfoHolder.travelSummaryView.setText(productInfo.getTravelSummary());
        }
        else {
            productInfoHolder.travelSummaryView.setVisibility(View.GONE);
            productInfoHolder.separatorTwoView.setVisibility(View.GONE);
        }

        // The price is shown only when the prices object, read as JSON, has an entry for the
        // user's currency. For example, currency "USD" and prices {"USD":"25"} show "USD 25".
        if (productInfo.getPrices() != null ){
            try {
                String currencyName = UserPrefs.getUserCurrencyName(activity);
                // Going through toString lets the prices object be read as a JSONObject. A parse
                // failure or a missing currency key throws, is printed, and falls through to the
                // blank price below.
                JSONObject object = new JSONObject(productInfo.getPrices().toString());
                String price = object.getString(currencyName);
                productInfoHolder.priceView.setText(String.format(Locale.ENGLISH, "%s %s", currencyName, price));
                // Returning here skips the reset below, which would otherwise clear the price just
                // set.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when prices are null or the lookup failed; it clears any price left from a
        // previous binding of this holder.
        productInfoHolder.priceView.setText("");
    }

    /**
     * A GravitySnapHelper with START gravity is attached only when isRtl() returns true. Any
     * exception is printed and the list simply stays without snapping.
     */
    private void attachStartHelper(RecyclerView recyclerView){
        try{
            if(isRtl()){
                final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(recyclerView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isRtl(){
        Configuration config = activity.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        } else {
            return false;
        }
    }

    /**
     * A fresh MerchantCardsAdapter is set on the nested list each time, even when the title ends
     * up hidden. The title is visible only when the section has a non-empty title and at least one
     * merchant.
     */
    private void bindMerchants(RecyclerView.ViewHolder holder, int position) {
        ModelMerchantInfoSection merchantInfoSection = data.getProductDetails()
                .get(position).getMerchantInfoSection();
        MerchantsHolder merchantsHolder = (MerchantsHolder) holder;
        MerchantCardsAdapter adapter = new MerchantCardsAdapter(activity, merchantInfoSection);
        merchantsHolder.recyclerView.setAdapter(adapter);
        if (merchantInfoSection == null || merchantInfoSection.getMerchantSectionTitle().equals("")
                || merchantInfoSection.getMerchants() == null || merchantInfoSection.getMerchants().size() <= 0) {
            merchantsHolder.titleView.setVisibility(View.GONE);
            merchantsHolder.titleView.setText("");
        }
        else {
            merchantsHolder.titleView.setText("");
            merchantsHolder.titleView.setVisibility(View.VISIBLE);
            merchantsHolder.titleView.setText(merchantInfoSection.getMerchantSectionTitle());
        }
    }

    /**
     * Works like bindMerchants but uses ProductSupplementsAdapter. The title is hidden unless the
     * section has a non-empty title and a non-empty tile list.
     */
    private void bindSupplements(RecyclerView.ViewHolder holder, int position) {
        ModelProductSupplements productsSupplementSection =
                data.getProductDetails().get(position).getProductSupplements();
        SupplementsHolder supplementsHolder = (SupplementsHolder) holder;
        ProductSupplementsAdapter adapter = new ProductSupplementsAdapter(activity, productsSupplementSection);
        supplementsHolder.recyclerView.setAdapter(adapter);
        if (productsSupplementSection == null || productsSupplementSection.getProductSupplementsSectionTitle().equals("")
                || productsSupplementSection.getProductSupplementsSectionTiles() == null
                || productsSupplementSection.getProductSupplementsSectionTiles().size() <= 0) {
            supplementsHolder.titleView.setVisibility(View.GONE);
            supplementsHolder.titleView.setText("");
        }
        else {
            supplementsHolder.titleView.setText("");
            supplementsHolder.titleView.setVisibility(View.VISIBLE);
            supplementsHolder.titleView.setText(productsSupplementSection.getProductSupplementsSectionTitle());
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of product detail entries; each entry becomes exactly one row.
        return data != null ? data.getProductDetails().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is product info and type 2 is merchants. Everything else, including an entry with
        // no section at all, is type 0 and gets a SupplementsHolder.
        if (data.getProductDetails().get(position).getProductInfoSection() != null) {
            return 1;
        } else if (data.getProductDetails().get(position).getMerchantInfoSection() != null) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // This check order must stay in step with getItemViewType, or the casts inside the
            // bind methods would fail. Any failure is printed and the row keeps whatever it showed
            // before.
            if (data.getProductDetails().get(position).getProductInfoSection() != null) {
                bindProductInfo(holder, position);
            } else if (data.getProductDetails().get(position).getMerchantInfoSection() != null) {
                bindMerchants(holder, position);
            } else if (data.getProductDetails().get(position).getProductSupplements() != null) {
                bindSupplements(holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type numbers returned by getItemViewType select the layout and holder class
        // here.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.item_product_detail_header, parent, false);
            return new ProductInfoHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.layout_product_detail_top_merchants, parent, false);
            return new MerchantsHolder(view);
        } else {
            // Type 0 reuses the merchants layout, since SupplementsHolder looks up the same title
            // and list ids.
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.layout_product_detail_top_merchants, parent, false);
            return new SupplementsHolder(view);
        }
    }
}
