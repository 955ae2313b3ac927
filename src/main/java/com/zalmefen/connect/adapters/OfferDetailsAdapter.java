/*
 * A RecyclerView adapter that mixes two kinds of offer rows in one Object list. Additional-detail
 * items and voucher items are told apart by instanceof in getItemViewType, and any other object
 * gets a blank placeholder view. Callers fill the list with setOffer, addItem, addItems and
 * clearItems. None of these notify, so the caller has to refresh the view afterwards. Detail
 * titles that contain APP_DATE have that marker removed and the offer's validity date appended in
 * a language-dependent order. Voucher rows take a fixed width but share the screen width equally
 * when the whole list holds one to three entries.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.models.EnumOffersAttributesConstants;
import com.zalmefen.connect.models.ModelOfferAdditionalDetailItem;
import com.zalmefen.connect.models.ModelOfferVoucherDetailItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OfferDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<Object> items;

    /*
    * used to get the screen and column width.
    * */
    private int screenWidth, voucherWidth, minVoucherWidth;

    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private String[] monthNames;
    private String countryCode;
    private ModelSectionedOfferItem offer;


    public OfferDetailsAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        readScreenMetrics();
        // Lowercase z parses a general time zone after the seconds, such as a zone name or an
        // offset.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        this.calendar = Calendar.getInstance(Locale.ENGLISH);
        this.monthNames = activity.getResources().getStringArray(R.array.months_name_array);
        // Read once here, and formatValidity compares against this cached value, so a language
        // change after construction is not reflected in the date order.
        this.countryCode = AppPreferences.getLanguage(activity);
    }



    /*
    * Removes APP_DATE from the attribute title and
    * appends the offer validity date in the pre defined format.
    * */
    private String replaceAppDate(String title) {
        Date date;
        // The marker is removed wherever it stands, and the date is always appended at the end.
        // For example, "Valid until APP_DATE" becomes "Valid until " followed by a space and the
        // date. With no offer set, or when parsing fails, the title is returned with the marker
        // still in it.
        if ((title.contains("APP_DATE")) && (this.offer != null)) {
            try {
                date = dateFormat.parse(offer.getValidity_date());
                calendar.setTime(date);

                String dateText = title.replace("APP_DATE", "");
                return formatValidity(calendar, dateText);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return title;
    }


    /*
    * format pattern depends on the app language.
    * Chinese: year, month, day
    * Other languages: day, month, year
    * */
    private String formatValidity(Calendar calendar, String dateText) {
        // The null check reads the current preference, but the comparison uses the cached
        // countryCode. As in the non-cn branch, Calendar.MONTH is zero-based and indexes
        // monthNames directly.
        if (AppPreferences.getLanguage(activity) != null
                && countryCode.equals("cn")) {
            //cn format: year, month, day
            return String.format(Locale.getDefault(), "%s %s%s %s %s%s",
                    dateText, calendar.get(Calendar.YEAR),
                    activity.getResources().getString(R.string.year_cn_title),
                    monthNames[calendar.get(Calendar.MONTH)], calendar.get(Calendar.DAY_OF_MONTH),
                    activity.getResources().getString(R.string.day_cn_title));
        } else {
            // All other formats: day, month, year
            return String.format(Locale.getDefault(), "%s %s %s %s", dateText,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    monthNames[calendar.get(Calendar.MONTH)], calendar.get(Calendar.YEAR));
        }
    }


    private void readScreenMetrics() {

        try {
            /*
            * To get the accurate screen width across the devices.
            * */
            DisplayMetrics metrics = new DisplayMetrics();
            // Reads the window's display width in pixels; any exception falls back to 0.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        } catch (Exception e) {
            screenWidth = 0;
        }

        /*
        * default and minimum voucher column width.
        * */
        this.voucherWidth = (int) activity.getResources()
                .getDimensionPixelOffset(R.dimen.d_100);
        this.minVoucherWidth = (int) activity.getResources()
                .getDimensionPixelOffset(R.dimen.d_70);
    }

    /*
    * Removes all the items.
    * */
    void clearItems() {
        // Package-private and does not notify, so a refresh must follow before the view reflects
        // the empty list.
        this.items.clear();
    }

    /*
    * Called to update the offer details.
    * */
    public void setOffer(ModelSectionedOfferItem offer) {
        this.offer = offer;
    }

    /*
    * Add single item
    * */
    public void addItem(Object item) {
        this.items.add(item);
    }

    /*
    * Add multiple item
    * */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past the end, or an item of an unknown class, maps to type 0, which
        // gets the blank placeholder holder.
        if ((this.items != null) && (this.items.size() > position)) {
            if (this.items.get(position) instanceof ModelOfferAdditionalDetailItem) {
                return EnumOffersAttributesConstants.ADDITIONAL_DETAILS.toInteger();
            } else if (this.items.get(position) instanceof ModelOfferVoucherDetailItem) {
                return EnumOffersAttributesConstants.VOUCHERS_DETAILS.toInteger();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == EnumOffersAttributesConstants.ADDITIONAL_DETAILS.toInteger()) {
            OfferViewHolder offerHolder = (OfferViewHolder) holder;
            // The image is hidden and the color reset on every bind, so a recycled row does not
            // keep the previous item's picture or custom color.
            offerHolder.imageView.setImageDrawable(null);
            offerHolder.imageView.setVisibility(View.GONE);
            offerHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_dark_gray));
            ModelOfferAdditionalDetailItem additionalDetailItem = (ModelOfferAdditionalDetailItem) items.get(position);
            if (additionalDetailItem != null) {

                // The image view is shown only for a non-empty image value; otherwise it stays
                // GONE and takes no space.
                if (additionalDetailItem.getImage() != null && additionalDetailItem.getImage().length() > 0) {
                    offerHolder.imageView.setVisibility(View.VISIBLE);
                    ImageHelper.loadImage(offerHolder.imageView,
                            additionalDetailItem.getImage());
                }
                if (additionalDetailItem.getTitle() != null) {
                    offerHolder.titleView.setText(replaceAppDate(additionalDetailItem.getTitle().trim()));
                } else {
                    offerHolder.titleView.setText("");
                }
                // A parsed value of 0 is treated as no color, so the dark gray default set above
                // stays.
                int color = ImageHelper.parseColor(additionalDetailItem.getColor());
                if (color != 0) {
                    offerHolder.titleView.setTextColor(color);
                }
            }
        } else if (getItemViewType(position) == EnumOffersAttributesConstants.VOUCHERS_DETAILS.toInteger()) {
            OfferViewHolder offerHolder = (OfferViewHolder) holder;
            // The default width is set again on every bind, because a recycled row may still carry
            // a shared-width value from an earlier list.
            offerHolder.itemView.getLayoutParams().width = voucherWidth;
            offerHolder.imageView.setImageDrawable(null);
            offerHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_dark_gray));
            ModelOfferVoucherDetailItem voucherDetailItem = (ModelOfferVoucherDetailItem) items.get(position);
            if (voucherDetailItem != null) {
                ImageHelper.loadImage(offerHolder.imageView, voucherDetailItem.getImage());
                if (voucherDetailItem.getTitle() != null) {
                    offerHolder.titleView.setText(voucherDetailItem.getTitle().trim());
                } else {
                    offerHolder.titleView.setText("");
                }
                int color = ImageHelper.parseColor(voucherDetailItem.getColor());
                if (color != 0) {
                    offerHolder.titleView.setTextColor(color);
                }
                /*
                * 1/2/3 columns share same screen width horizontally.
                * Anything above 3 lets you scroll
                * */
                if (items.size() > 0 && items.size() <= 3 && screenWidth != 0) {
                    int columnWidth = screenWidth / items.size();
                    if (columnWidth > minVoucherWidth) {
                        offerHolder.itemView.getLayoutParams().width = columnWidth;
                    }
                }
            }

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EnumOffersAttributesConstants.ADDITIONAL_DETAILS.toInteger()) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer_additinal_attribute, parent, false);
            RecyclerView.ViewHolder viewHolder = new OfferViewHolder(itemView);
            return viewHolder;
        } else if (viewType == EnumOffersAttributesConstants.VOUCHERS_DETAILS.toInteger()) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer_voucher_attribute, parent, false);
            RecyclerView.ViewHolder viewHolder = new OfferViewHolder(itemView);
            return viewHolder;
        } else {
            // Unknown types get an empty View. The holder is an anonymous subclass because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new View(activity)) {};
        }
    }

    private class OfferViewHolder extends RecyclerView.ViewHolder {
        /**
         * Points to the same view as the inherited itemView field, which it hides inside this
         * class.
         */
        private View itemView;
        private ImageView imageView;
        private TextView titleView;

        OfferViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.imageView = itemView.findViewById(R.id.iv_offer_attribute);
            this.titleView = itemView.findViewById(R.id.tv_offer_attribute_name);
        }
    }
}
