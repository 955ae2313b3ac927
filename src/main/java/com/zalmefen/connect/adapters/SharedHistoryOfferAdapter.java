/*
 * Lists shared offers in an adapter backed by its own internal list, which setOffers replaces and
 * then refreshes. Each row shows the offer name, the merchant name, a line naming the sender or
 * recipient, the creation date reformatted for display, a category icon and the merchant logo.
 * Rows are recycled through a view holder kept in the view's tag, and binding errors are swallowed
 * so that a bad entry does not break the list.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.models.ModelReceivedOffersApiResult;
import com.zalmefen.uaeexchange.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SharedHistoryOfferAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and never reassigned; setOffers copies items into it instead of keeping
     * the caller's list.
     */
    private List<ModelReceivedOffersApiResult.ModelReceivedOffersObject> offers = new ArrayList<>();
    private LayoutInflater inflater;
    private String senderFormat, recipientFormat;
    /**
     * apiDateFormat parses the created date as returned by the server, and displayDateFormat
     * renders it as day/month/year.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssz", Locale.ENGLISH),
        displayDateFormat = new SimpleDateFormat( "dd/MM/yyyy", Locale.ENGLISH);

    /**
     * The sender and recipient strings are format patterns that later receive a person's name
     * through String.format.
     */
    public SharedHistoryOfferAdapter(Context context) {
        senderFormat = context.getResources().getString(R.string.pinged_by);
        recipientFormat = context.getResources().getString(R.string.pinged_to);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears and copies, then notifies the list view so it redraws. A null argument makes addAll
     * throw after the list has already been cleared.
     */
    public void setOffers(List<ModelReceivedOffersApiResult.ModelReceivedOffersObject> offers){
        this.offers.clear();
        this.offers.addAll(offers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(offers != null)
            return offers.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        OfferViewHolder holder;

        if(view == null){
            view = inflater.inflate(R.layout.layout_item_shared_history_offer, parent, false);

            holder = new OfferViewHolder();
            holder.merchantLogoView = view.findViewById(R.id.iv_merchent);
            holder.categoryIconView = view.findViewById(R.id.imageview_offer_item_catogory_icon);
            holder.nameView = view.findViewById(R.id.textview_offer_name);
            holder.redeemDateView = view.findViewById(R.id.textview_offers_redeem_date_time);
            holder.merchantNameView = view.findViewById(R.id.textview_merchent_name);
            holder.dateView = view.findViewById(R.id.tv_date_time);

            view.setTag(holder);
        }else{
            holder = (OfferViewHolder) view.getTag();
            // The logo of a recycled row is cleared so the previous offer's image does not show
            // while the new one loads or when no logo URL exists.
            holder.merchantLogoView.setImageDrawable(null);
            holder.merchantLogoView.setImageResource(0);
        }

        try {
            if (offers.get(position).getOfferName() != null)
                holder.nameView.setText(offers.get(position).getOfferName());
            else
                holder.nameView.setText("");

            if(offers.get(position).getMerchantName() != null)
                holder.merchantNameView.setText(offers.get(position).getMerchantName());
            else
                holder.merchantNameView.setText("");

            // A name that is null or the literal text "null" is treated as missing. The sender
            // line wins when both names are present; the recipient line is used only when there is
            // no sender.
            if(offers.get(position).getSenderName() != null && !offers.get(position).getSenderName().equals("null"))
                holder.redeemDateView.setText(String.format(senderFormat, offers.get(position).getSenderName()));
            else if(offers.get(position).getRecipienName() != null && !offers.get(position).getRecipienName().equals("null"))
                holder.redeemDateView.setText(String.format(recipientFormat, offers.get(position).getRecipienName()));
            else
                holder.redeemDateView.setText("");

            // A date that cannot be parsed shows as an empty string, because formatDate returns ""
            // on failure.
            if(offers.get(position).getCreatedDate() != null)
                holder.dateView.setText(formatDate(offers.get(position).getCreatedDate()));
            else
                holder.dateView.setText("");

            if (offers.get(position).getCategory() != null) {
                loadCategoryIcon(holder.categoryIconView, offers.get(position).getCategory());
            } else {
                holder.categoryIconView.setImageDrawable(null);
            }

            // With no logo URL, any pending image load for this view is cancelled so a late result
            // from an earlier row cannot land in it.
            if (offers.get(position).getLogoSmallUrl() != null)
                ImageHelper.loadImageRgb565(holder.merchantLogoView, offers.get(position).getLogoSmallUrl());
            else
                ImageLoader.getInstance().cancelDisplayTask(holder.merchantLogoView);

        }catch (Exception ex){
            ex.getStackTrace();
        }

        return view;
    }

    public class OfferViewHolder{
        ImageView merchantLogoView, categoryIconView;
        TextView nameView, redeemDateView, merchantNameView, dateView;
    }

    /**
     * Parses with the API pattern and reformats to dd/MM/yyyy; any parse error is printed and an
     * empty string is returned.
     */
    private String formatDate(String dateStr){
        try{
            Date date = apiDateFormat.parse(dateStr);
            return displayDateFormat.format(date);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * The icon URL is looked up from the category name through AnalyticsCategoryMapper and loaded
     * by ImageHelper; a null name leaves the view untouched.
     */
    private void loadCategoryIcon(ImageView iv, String categoryName) {
        if(categoryName != null){
            ImageHelper.loadImage(iv, AnalyticsCategoryMapper.getCategoryIconUrl(categoryName));
        }
    }
}
