/*
 * Shows a list of country names, one per row, and marks at most one row as selected with a checked
 * mark and a light gray background. setSelectedPosition picks the row and redraws the list, and
 * rows are reused through a holder kept in each view's tag.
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

public class CountryListAdapter extends BaseAdapter {

    private Context context;
    private String[] countries;
    /**
     * -1 means no row is selected, and any other value is compared with the row position in
     * getView.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    public CountryListAdapter(Context context, String[] countries){
        this.context = context;
        this.countries = countries;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Makes the visible rows bind again, so the old highlight goes away and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries != null ? countries.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CountryViewHolder holder;
        // A new row is inflated once, and its two child views are kept in a holder so reused rows
        // skip the lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.layout_countries_list_item, parent, false);
            holder = new CountryViewHolder();
            holder.name = convertView.findViewById(R.id.textview_countryname);
            holder.checkmark = convertView.findViewById(R.id.imageview_selected_city);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
            holder.name.setText("");
            holder.checkmark.setSelected(false);
        }

        try {

            holder.name.setText(countries[position]);

            // For example, with selectedPosition 3 only row 3 gets the mark and the gray
            // background. Every other row is set back to transparent, which clears a reused row
            // that was highlighted before.
            if (this.selectedPosition != -1 && this.selectedPosition == position) {
                holder.checkmark.setSelected(true);
                convertView.setBackgroundColor(Color.LTGRAY);

            } else {
                holder.checkmark.setSelected(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (Exception exception) {
        }

        return convertView;
    }

    class CountryViewHolder {
        public TextView name;
        public ImageView checkmark;
    }
}
