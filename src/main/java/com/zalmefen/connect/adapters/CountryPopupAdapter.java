/*
 * Backs a popup list of countries. setCountries copies a caller's list into an adapter-owned list,
 * and setSelectedPosition marks one row; both call notifyDataSetChanged, so the list redraws
 * through getView. getView reuses recycled rows through a holder kept in the view tag and shows
 * the country name. Only the row whose index equals the selected position gets the selected icon
 * state and a light gray background.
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

import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

public class CountryPopupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CountryItemModel> countries;
    /**
     * -1 means no row is selected; any other value is compared against row indices in getView.
     */
    private int selectedPosition = -1;

    public CountryPopupAdapter(Context context) {
        this.context = context;
        this.countries = new ArrayList<CountryItemModel>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Passing -1 clears the highlight. There is no range check, so an index past the end simply
     * matches no row.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setCountries(ArrayList<CountryItemModel> countries)
    {
        // A null list leaves the current rows untouched but still refreshes. A non-null list
        // replaces the contents, so later adding or removing entries in the caller's list does not
        // change the rows.
        if(countries != null)
        {
            this.countries.clear();
            this.countries.addAll(countries);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.countries != null ? this.countries.size() : 0;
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

        CountryViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; the holder saved in the tag
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_countries_popup_list_item, null);

            holder = new CountryViewHolder();
            holder.nameView = convertView.findViewById(R.id.textview_countryname);
            holder.selectedIcon = convertView.findViewById(R.id.imageview_selected_city);

            convertView.setTag(holder);
        }
        else{
            holder = (CountryViewHolder) convertView.getTag();

            // Recycled rows still carry the previous item's text and selection, so they are reset
            // before being filled.
            holder.nameView.setText("");
            holder.selectedIcon.setSelected(false);
        }

        try {
            holder.nameView.setText(countries.get(i).getName());

            // Both branches set the icon and background explicitly, because a recycled row may
            // have been the highlighted one. With selectedPosition 2, only row 2 gets LTGRAY; rows
            // 0, 1 and 3 are transparent.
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
            e.printStackTrace();
        }

        return convertView;
    }

    class CountryViewHolder
    {
        public TextView nameView;
        public ImageView selectedIcon;
    }
}
