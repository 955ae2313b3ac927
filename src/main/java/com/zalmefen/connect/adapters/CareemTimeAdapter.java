/*
 * Shows one list row per entry in a response's times list, each with a display name and its ETA in
 * minutes. setResponse swaps in a new response and asks the list to redraw. getCount and getView
 * then read that same response by position, so there are no rows until a response is set.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.uaeexchange.R;

public class CareemTimeAdapter extends BaseAdapter {

    /**
     * Null until setResponse is called; getCount then reports zero rows, so getView never has to
     * read it.
     */
    private CareemTimeResponse response;
    private LayoutInflater inflater;

    public CareemTimeAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setResponse(CareemTimeResponse response) {
        this.response = response;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return response != null ? response.getTimes().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches a row's two text views in the row's tag so that recycled rows skip the view lookups.
     */
    public class CareemViewHolder {
        public TextView nameView;
        public TextView timeView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CareemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_careem_list, parent, false);
            holder = new CareemViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            // Recycled rows are blanked first, so if the lookup below throws, the row shows empty
            // text rather than the previous entry's text.
            holder = (CareemViewHolder) convertView.getTag();
            holder.nameView.setText("");
            holder.timeView.setText("");
        }
        try {
            // ETA is given in seconds; shown in whole minutes
            long time = response.getTimes().get(position).getEta() / 60;
            holder.nameView.setText(response.getTimes().get(position).getDisplay_name());
            holder.timeView.setText(String.format("%d Min", time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
