/*
 * Builds the smiles screen as a RecyclerView of up to three sections held in one list: a header
 * that always comes first, the balance summary when the response has data, and a two-column grid
 * of smiles when that data lists any. The view type comes from each item's class, so the order of
 * the list decides the order of the layouts. The header layout depends on the stored member type,
 * and the grid section hosts a nested SmilesProfileAdapter that gets the smile list and the same
 * summary on every bind.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitor.model.smile.GetSmilesResponse;
import com.calvitor.model.smile.Smile;
import com.calvitor.model.smile.SmilesData;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.DividerDecoration;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.models.ModelHeader;
import com.zalmefen.connect.models.ModelSmilesItemGridRV;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SmilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list whose entries are a ModelHeader, a SmilesData or a ModelSmilesItemGridRV, in that
     * order.
     */
    private List<Object> items;
    private DecimalFormat numberFormat;
    private Context context;
    /**
     * Summary passed to the grid's inner adapter; it stays null when the response had no data.
     */
    private SmilesData smilesSummary;

    /**
     * With a null response, only the header row exists.
     */
    public SmilesAdapter(GetSmilesResponse smilesResponse, Context context) {
        this.context = context;
        items = new ArrayList<>();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        numberFormat = new DecimalFormat("###,###,###,###", otherSymbols);
        items.add(new ModelHeader());
        if (smilesResponse != null) {
            loadSummary(smilesResponse);
        }
    }

    /**
     * Values of zero or less become "0" and exactly 1 becomes "1"; larger values are
     * comma-grouped, e.g. 12000 becomes "12,000".
     */
    private String formatCount(int value) {
        String formattedValue = null;
        if (value <= 1 && value > 0) {
            formattedValue = "1";
        } else if (value <= 0) {
            formattedValue = "0";
        } else {
            formattedValue = "" + numberFormat.format(value);
        }

        return formattedValue;
    }

    /**
     * Null data adds nothing, and a null or empty smile list skips the grid, so the adapter ends
     * up with one, two or three rows.
     */
    private void loadSummary(GetSmilesResponse smilesResponse) {
        if (smilesResponse.getData() != null) {
            smilesSummary = smilesResponse.getData();
            items.add(smilesResponse.getData());

            List<Smile> smileList = smilesResponse.getData().getSmiles();


            if (smileList != null && smileList.size() > 0) {
                ModelSmilesItemGridRV modelGrid = new ModelSmilesItemGridRV();
                modelGrid.setSmilesList(smileList);
                modelGrid.setTitle(context.getResources().getString(R.string.buy_with_smile));
                items.add(modelGrid);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // ModelHeader maps to 0, SmilesData to 1 and any other item to 2, which onBindViewHolder
        // then treats as a grid model.
        if (items.get(position) instanceof ModelHeader) {
            return 0;
        }

        if (items.get(position) instanceof SmilesData) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            SmilesHeaderViewHolder viewHolder = (SmilesHeaderViewHolder) holder;
            // The header layout for one member type may lack this text view; in that case nothing
            // is bound.
            if (viewHolder.noSmilesView == null) return;

            Calendar mCalendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so December is 11, the only value above 10.
            int currentMonth = mCalendar.get(Calendar.MONTH);
            int currentYear = mCalendar.get(Calendar.YEAR);

            // In December the following year is shown
            if (currentMonth > 10) {
                ((TextView) viewHolder.noSmilesView).setText(String.format(Locale.getDefault(), context.getResources().getString(R.string.buy_product_to_earn_smile), currentYear + 1));
            } else {
                ((TextView) viewHolder.noSmilesView).setText(String.format(Locale.getDefault(), context.getResources().getString(R.string.buy_product_to_earn_smile), currentYear));
            }

        } else if (getItemViewType(position) == 1) {
            SmilesBalanceViewHolder viewHolder = (SmilesBalanceViewHolder) holder;
            SmilesData data = (SmilesData) items.get(position);
            viewHolder.smileBalance.setText(formatCount(data.getCurrentSmiles()));
            viewHolder.expireBalance.setText(formatCount(data.getExpiredSmiles()));
        } else if (getItemViewType(position) == 2) {
            SmilesGridViewHolder viewHolder = (SmilesGridViewHolder) holder;
            ModelSmilesItemGridRV model = (ModelSmilesItemGridRV) items.get(position);
            // The title is cleared and hidden first, so a reused holder does not keep a stale
            // title; it is shown again only when the model has one.
            viewHolder.sectionTitle.setText("");
            viewHolder.sectionTitle.setVisibility(View.GONE);
            if (model.getTitle() != null) {
                viewHolder.sectionTitle.setText(model.getTitle());
                viewHolder.sectionTitle.setVisibility(View.VISIBLE);
            }
            if (model.getSmilesList() != null) {

                // The inner adapter is refilled with the list and the summary, then redrawn in
                // full.
                viewHolder.smilesAdapter.setItems(model.getSmilesList(), smilesSummary);
                viewHolder.smilesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // Member type "2" gets item_smiles_rv_header and any other value gets the no-member
            // layout; the check reads the application context and runs only when the holder is
            // created.
            if (!UserPrefs.getUserMemberType(AppClass.getAppContext()).equalsIgnoreCase("2")) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smiles_rv_header_no_member, parent, false);
                holder = new SmilesHeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smiles_rv_header, parent, false);
                holder = new SmilesHeaderViewHolder(view);
            }
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_smiles_item_layout, parent, false);
            holder = new SmilesBalanceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smiles_grids_section, parent, false);
            holder = new SmilesGridViewHolder(view);
        }
        return holder;
    }

    /**
     * Holder for either header layout; the products link, when the layout has one, switches the
     * host to tab 4 if the context implements HomeNavigator, and otherwise the tap does nothing.
     */
    private class SmilesHeaderViewHolder extends RecyclerView.ViewHolder {
        View noSmilesView;

        SmilesHeaderViewHolder(View view) {
            super(view);
            noSmilesView = view.findViewById(R.id.tv_no_smiles_description);
            View viewToDidscover = view.findViewById(R.id.tv_view_products);
            if (viewToDidscover != null)
                viewToDidscover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null && context instanceof HomeNavigator) {
                            ((HomeNavigator) context).selectTab(4);
                        }
                    }
                });

        }
    }

    private class SmilesBalanceViewHolder extends RecyclerView.ViewHolder {
        private TextView smileBalance;
        private TextView expireBalance;

        SmilesBalanceViewHolder(View view) {
            super(view);
            smileBalance = view.findViewById(R.id.smileBalanceTv);
            expireBalance = view.findViewById(R.id.expireBalanceTv);
        }
    }

    /**
     * Holds the nested smiles list with its own scrolling disabled, so it moves with the outer
     * list; it uses a d_3 divider, a two-column GridLayoutManager and one inner adapter per holder
     * that is reused on every rebind.
     */
    public class SmilesGridViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionTitle;
        private RecyclerView smilesRecycler;
        private SmilesProfileAdapter smilesAdapter;

        SmilesGridViewHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.tv_section_title);
            smilesRecycler = view.findViewById(R.id.recycler_smiles);
            smilesRecycler.setNestedScrollingEnabled(false);
            smilesRecycler.addItemDecoration(new DividerDecoration.Builder(context).setOrientation(LinearLayout.HORIZONTAL).sizeResId(R.dimen.d_3).build());
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            smilesRecycler.setLayoutManager(gridLayoutManager);
            smilesAdapter = new SmilesProfileAdapter(context);
            smilesRecycler.setAdapter(smilesAdapter);
        }
    }


}
