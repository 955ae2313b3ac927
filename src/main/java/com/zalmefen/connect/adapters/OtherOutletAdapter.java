/*
 * Shows a list of outlets, one row per ModelOutletItem, with the outlet's name, a distance label
 * and a human-readable location. The row at selectedPosition gets a light gray background. Rows
 * are recycled through a view holder kept in each view's tag. getView fills that holder from the
 * list, and formatDistance turns the raw distance into a kilometre or metre label.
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

import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.uaeexchange.R;

import java.util.List;

public class OtherOutletAdapter extends BaseAdapter {
    /**
     * -1 means no row is highlighted; any other value is compared with the row position in
     * getView.
     */
    private int selectedPosition = -1;
    private List<ModelOutletItem> outlets;
    private LayoutInflater inflater;

    public OtherOutletAdapter(Context context, List<ModelOutletItem> outlets, String merchantName){
        this.outlets = outlets;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        if(outlets != null){
            return this.outlets.size();
        }else{
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        OutletViewHolder holder;

        // A new row is inflated only when no view is offered for reuse; its child views are looked
        // up once and cached in the holder stored as the view's tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_item_other_outlet, null);

            holder = new OutletViewHolder();
            holder.nameView = convertView.findViewById(R.id.textview_outlet_name);
            holder.distanceView = convertView.findViewById(R.id.textview_distance);
            holder.locationView = convertView.findViewById(R.id.textview_outlet_location);
            holder.logoView = convertView.findViewById(R.id.imageview_other_outlet_marchent);
            convertView.setTag(holder);
        }else{
            // Recycled rows are blanked first. The location is written only when it is non-null,
            // and a failure in the try block below would otherwise leave the previous outlet's
            // text on screen.
            holder = (OutletViewHolder) convertView.getTag();
            holder.nameView.setText("");
            holder.distanceView.setText("");
            holder.locationView.setText("");
        }

        try {
            holder.nameView.setText(outlets.get(position).getName());
                holder.distanceView.setText(formatDistance(outlets.get(position)));

                if(outlets.get(position).getHuman_location() != null)
                    holder.locationView.setText(outlets.get(position).getHuman_location());

            // The background is set on both branches because a recycled row may still carry the
            // highlight from another position.
            if(selectedPosition != -1 && selectedPosition == position){
                convertView.setBackgroundColor(Color.LTGRAY);
            }else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Distances above 1000 are divided by 1000 and given a " km" suffix, and any other nonzero
     * value gets " m". A distance of exactly 1000 therefore shows in metres, while 0, or an
     * exception while reading the distance, yields an empty string.
     */
    private String formatDistance(ModelOutletItem outlet){
        try {
            if (outlet.getDistance() > 1000) {
                return (outlet.getDistance() / 1000) + " km";
            } else if (outlet.getDistance() != 0) {
                return outlet.getDistance() + " m";
            }
        }catch (Exception e){
            return "";
        }
        return "";
    }

    private class OutletViewHolder{
        TextView nameView, distanceView, locationView;
        ImageView logoView;
    }
}
