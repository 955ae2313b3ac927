/*
 * Lists the currently selected filters as chips, each with a remove control. Tapping remove takes
 * the item out of the list, stores a cleared selection record for it through
 * EntertainerDatabaseHandler, clears the item's flags and passes the shortened list, the removed
 * item and its old position to the listener. The listener must be set before any removal,
 * otherwise the callback throws and is only printed.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.uaeexchange.R;

import java.util.List;

public class SelectedFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Activity activity;
    private List<ModelFilterOptionsItem> items;
    private OnFilterRemovedListener listener;

    public SelectedFilterAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
    }

    public void setListener(OnFilterRemovedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ModelFilterOptionsItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        try {
            SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
            viewHolder.selectedView.setText(items.get(pos).getName());
            // The tag holds the adapter position, which onClick uses to find and remove the item.
            viewHolder.removeView.setTag(pos);
            // Yes/no filters that are set to "no" get a different background
            if (items.get(pos).getSelection_type() == 3) {
                // Yes/no filters get the first color when yes is selected and the second
                // otherwise; every other selection type always gets the first color.
                if (items.get(pos).isYesSelected())
                    viewHolder.rootView.setBackgroundColor(0xee47b188);
                else
                    viewHolder.rootView.setBackgroundColor(0xeeed7272);
            } else
                viewHolder.rootView.setBackgroundColor(0xee47b188);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int position = Integer.valueOf(v.getTag().toString());
            // Removes from the list passed to setItems, so the caller's list shrinks too.
            ModelFilterOptionsItem removeItem = items.remove(position);
            // The new record holds only the uid, the category name and false yes/no flags, and is
            // saved after the handler is initialised with the activity.
            ModelFilterSelectionItem item = new ModelFilterSelectionItem();
            item.setIsNoSelected(false);
            item.setIsYesSelected(false);
            item.setIsNoSelected(false);
            item.setUid(removeItem.getUid());
            item.setCategory_name(removeItem.getCategory_name());
            EntertainerDatabaseHandler.init(activity);
            EntertainerDatabaseHandler.updateEntity(item, ModelFilterSelectionItem.class);
            notifyItemRemoved(position);
            // Rows from the removed position to the end are rebound so their remove tags get their
            // new positions, e.g. removing index 1 of 4 leaves 3 items, and the former index 2 is
            // rebound with tag 1.
            notifyItemRangeChanged(position, items.size());
            // The removed item's flags are cleared before the listener is called, so it arrives
            // deselected.
            removeItem.setIsYesSelected(false);
            removeItem.setIsNoSelected(false);
            removeItem.setIsOptionSelected(false);
            listener.onItemRemoved(items, removeItem, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_selected, parent, false);
        return new SelectedViewHolder(view);
    }

    private class SelectedViewHolder extends RecyclerView.ViewHolder {
        TextView selectedView;
        TextView removeView;
        private View rootView;

        SelectedViewHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.tv_filter_selected);
            removeView = itemView.findViewById(R.id.tv_filter_remove);
            rootView = itemView;
            removeView.setOnClickListener(SelectedFilterAdapter.this);
        }
    }

    public interface OnFilterRemovedListener {
        void onItemRemoved(List<ModelFilterOptionsItem> items, ModelFilterOptionsItem removedItem, int position);
    }
}
