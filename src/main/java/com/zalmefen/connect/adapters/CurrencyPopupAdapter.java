/*
 * Backs a popup list of currencies held as JSON objects, reusing the country popup's row layout
 * and view ids. The constructor keeps a reference to the given list rather than a copy, so rows
 * show whatever that list holds when the view redraws. setSelectedPosition stores the highlighted
 * index and triggers a redraw. getView fills a new or recycled row with the currency's translated
 * name and highlights only the row at the selected index.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CurrencyPopupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> currencies;
    /**
     * -1 means no currency is highlighted.
     */
    private int selectedPosition = -1;

    public CurrencyPopupAdapter(Context context, ArrayList<JSONObject> currencies) {
        this.context = context;
        this.currencies = currencies;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor gives an empty popup instead of failing.
        return currencies != null ? currencies.size() : 0;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        CurrencyViewHolder holder = null;
        // A row is inflated only when nothing is recycled; the holder in the tag keeps the
        // looked-up views for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_countries_popup_list_item, null);

            holder = new CurrencyViewHolder();
            holder.nameView = convertView.findViewById(R.id.textview_countryname);
            holder.selectedIcon = convertView.findViewById(R.id.imageview_selected_city);

            convertView.setTag(holder);
        }
        else{
            holder = (CurrencyViewHolder) convertView.getTag();

            holder.nameView.setText("");
            holder.selectedIcon.setSelected(false);
        }
        try {
            // The text comes from the "translated_currency" key. If that key is missing, getString
            // throws JSONException and the catch skips the highlighting step, so the row shows no
            // name.
            holder.nameView.setText(currencies.get(i).getString("translated_currency"));

            // With selectedPosition 0, only the first row gets the selected icon and LTGRAY; every
            // other row is set transparent, which undoes any highlight left on a recycled view.
            if(selectedPosition != -1 && selectedPosition == i)
            {
                holder.selectedIcon.setSelected(true);
                convertView.setBackgroundColor(Color.LTGRAY);
            }
            else
            {
                holder.selectedIcon.setSelected(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return convertView;
    }

    class CurrencyViewHolder
    {
        public TextView nameView;
        public ImageView selectedIcon;
    }
}
