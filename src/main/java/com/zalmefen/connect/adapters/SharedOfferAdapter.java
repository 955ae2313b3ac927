/*
 * Shows shared offers in a ListView, each row with the offer name, a localised valid-until line, a
 * category icon and a merchant logo. setOffers copies the given list into the adapter's own list
 * and notifies, and getView binds rows through a holder stored as the view's tag, clearing
 * recycled rows first. The date line uses one shared SimpleDateFormat, Calendar and month-name
 * array, with a year-first layout when the app language is cn. Logos come from the shared
 * Universal Image Loader, and category icons are resolved from the category name and loaded
 * through CommonUtils.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SharedOfferAdapter extends BaseAdapter {

    private List<ModelConfigApiResult.ModelSharedOffer> offers;
    private Context context;
    private SimpleDateFormat dateFormat;
    /**
     * Indexed by Calendar.MONTH from 0 to 11, so the array needs January at index 0. Any month
     * index past the array's end makes formatting throw, which yields an empty string.
     */
    private String[] monthNames;
    private Calendar calendar;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public SharedOfferAdapter(Context context) {
        this.context = context;
        offers = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssz", Locale.ENGLISH);
        calendar = Calendar.getInstance(Locale.ENGLISH);
        monthNames = context.getResources().getStringArray(R.array.months_name_array);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Logos are cached in memory and on disk, decoded unscaled as RGB_565 and faded in, with
        // the small padded smile drawable shown on failure.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile_small_padding)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100)).build();
    }

    /**
     * For cn the line reads: label, year with its suffix, month name, day with its suffix.
     * Otherwise it reads: label, day, month name, year, so MONTH 0 and day 9 give the label, 9,
     * monthNames[0] and the year, separated by spaces. Any parse or lookup failure returns an
     * empty string.
     */
    private String formatValidUntil(String validTo) {
        String dateString;
        try {
            Date date = dateFormat.parse(validTo);
            calendar.setTime(date);
            // A null language takes the default layout.
            if (AppPreferences.getLanguage(context) != null && AppPreferences.getLanguage(context).equals("cn")) {
                dateString = String.format(Locale.getDefault(),
                        "%s %s%s %s %s%s",
                        context.getResources().getString(R.string.valid_until),
                        calendar.get(Calendar.YEAR),
                        context.getResources().getString(R.string.year_cn_title),
                        monthNames[calendar.get(Calendar.MONTH)],
                        calendar.get(Calendar.DAY_OF_MONTH),
                        context.getResources().getString(R.string.day_cn_title));
            } else {
                dateString = String.format(Locale.getDefault(),
                        "%s %s %s %s",
                        context.getResources().getString(R.string.valid_until),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        monthNames[calendar.get(Calendar.MONTH)],
                        calendar.get(Calendar.YEAR));
            }
        } catch (Exception e) {
            dateString = "";
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * A null category skips the load entirely.
     */
    private void loadImage(ImageView catView, String catName) {
        if (catName != null) {
            CommonUtils.loadImage(catView, AnalyticsCategoryMapper.getCategoryIconUrl(catName));
        }
    }

    /**
     * A null list throws after clear has already emptied the rows. The contents are copied, so
     * later changes to the caller's list reach the adapter only through another setOffers call.
     */
    public void setOffers(List<ModelConfigApiResult.ModelSharedOffer> offers) {
        this.offers.clear();
        this.offers.addAll(offers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers != null ? offers.size() : 0;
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
    public View getView(int i, View reusableView, ViewGroup viewGroup) {
        OfferViewHolder offerViewHolder;
        if (reusableView == null) {
            // Inflated against the parent without attaching to it, so the row gets layout params
            // suited to the ListView.
            reusableView = inflater.inflate(R.layout.layout_item_shared_offer, viewGroup, false);
            offerViewHolder = new OfferViewHolder();
            offerViewHolder.logoView = reusableView.findViewById(R.id.iv_merchent);
            offerViewHolder.categoryIcon = reusableView.findViewById(R.id.imageview_offer_item_catogory_icon);
            offerViewHolder.nameView = reusableView.findViewById(R.id.textview_offer_name);
            offerViewHolder.dateView = reusableView.findViewById(R.id.textview_offers_redeem_date_time);
            reusableView.setTag(offerViewHolder);
        } else {
            offerViewHolder = (OfferViewHolder) reusableView.getTag();
            // A recycled row drops its old logo, name and date so the previous offer's are not
            // shown while the new logo loads or when the new item has none.
            offerViewHolder.logoView.setImageDrawable(null);
            offerViewHolder.nameView.setText("");
            offerViewHolder.dateView.setText("");
        }
        // A failure in any step leaves this row's later fields empty.
        try{
            if (offers.get(i).getOffer_name() != null) {
                offerViewHolder.nameView.setText(offers.get(i).getOffer_name());
            }
            if (offers.get(i).getOffer_valid_to() != null) {
                offerViewHolder.dateView.setText(formatValidUntil(offers.get(i).getOffer_valid_to()));
            }
            loadImage(offerViewHolder.categoryIcon, offers.get(i).getCategory());
            // Without a small logo URL, any pending load for this view is cancelled, so a load
            // started for an earlier offer cannot land on the recycled row.
            if (offers.get(i).getLogoSmallUrl() != null) {
                imageLoader.displayImage(offers.get(i).getLogoSmallUrl(), offerViewHolder.logoView, displayOptions);
            } else {
                imageLoader.cancelDisplayTask(offerViewHolder.logoView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return reusableView;
    }

    /**
     * Holds the row's views, looked up once at inflation and kept as the row's tag.
     */
    private class OfferViewHolder {
        ImageView logoView;
        ImageView categoryIcon;
        TextView nameView;
        TextView dateView;
    }
}
