/*
 * Lists purchases held as JSON objects in a ListView, one row per object showing name, price, a
 * reformatted date and the user's currency. setPurchases swaps the backing list by reference
 * without notifying, and getView reuses rows through a holder stored as the view's tag. Dates are
 * parsed with one shared SimpleDateFormat and Calendar and shown as day/month/year.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.uaeexchange.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PurchaseAdapter extends BaseAdapter {

    private ArrayList<JSONObject> purchases;
    private Context context;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * Read from UserPrefs once at construction, so every row shows the same currency name for the
     * adapter's whole life.
     */
    private String currency;

    public PurchaseAdapter(Context context) {
        this.context = context;
        // Expects a date, a literal T, a 12-hour time and a time zone; Locale.ENGLISH parses zone
        // names the same way whatever the device language.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssz", Locale.ENGLISH);
        calendar = Calendar.getInstance();
        currency = UserPrefs.getUserCurrencyName(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Prints day/month/year without zero padding. Calendar months count from 0, so MONTH 2 with
     * day 5 prints as 5/3/ followed by the year. A missing field or a parse failure yields an
     * empty string.
     */
    private String formatDate(JSONObject purchase) {
        String formattedDate;
        try {
            Date date = dateFormat.parse(purchase.getString("date"));
            calendar.setTime(date);
            formattedDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            e.getStackTrace();
            formattedDate = "";
        }
        return formattedDate;
    }

    public void setPurchases(ArrayList<JSONObject> purchases) {
        this.purchases = purchases;
    }

    @Override
    public int getCount() {
        return purchases != null ? purchases.size() : 0;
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
        PurchaseViewHolder purchaseViewHolder;
        if (reusableView == null) {
            // Inflated without a parent, so layout params from the layout's root are not applied.
            reusableView = inflater.inflate(R.layout.layout_item_purchase, null);
            purchaseViewHolder = new PurchaseViewHolder();
            purchaseViewHolder.nameView = reusableView.findViewById(R.id.tv_purchased_offer_name);
            purchaseViewHolder.dateView = reusableView.findViewById(R.id.tv_purchase_offer_date);
            purchaseViewHolder.currencyView = reusableView.findViewById(R.id.tv_purchase_offer_currency);
            purchaseViewHolder.priceView = reusableView.findViewById(R.id.tv_purchase_offer_price);
            reusableView.setTag(purchaseViewHolder);
        } else {
            // A recycled row is blanked first, so a purchase without a price or date does not show
            // the previous row's values.
            purchaseViewHolder = (PurchaseViewHolder) reusableView.getTag();
            purchaseViewHolder.nameView.setText("");
            purchaseViewHolder.dateView.setText("");
            purchaseViewHolder.currencyView.setText("");
            purchaseViewHolder.priceView.setText("");
        }
        // An exception from any JSON read leaves the remaining fields of this row blank.
        try {
            purchaseViewHolder.nameView.setText(purchases.get(i).has("name") ? purchases.get(i).getString("name") : "");
            if (purchases.get(i).has("price")) {
                purchaseViewHolder.priceView.setText(purchases.get(i).getString("price"));
            }
            if (purchases.get(i).has("date")) {
                purchaseViewHolder.dateView.setText(formatDate(purchases.get(i)));
            }
            purchaseViewHolder.currencyView.setText(currency);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return reusableView;
    }

    public class PurchaseViewHolder {
        TextView nameView;
        TextView dateView;
        TextView currencyView;
        TextView priceView;
    }
}
