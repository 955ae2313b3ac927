/*
 * Shows each progress entry of a redemption summary as a row with a name, a savings amount
 * prefixed by its currency, and a progress bar. For each row, bindItem sets the texts, formats the
 * amount through formatAmount and animates the bar to the share of savings in total savings from
 * calculatePercent. The list reference is held as given and replaced through setData; a null list
 * shows no rows.
 */
package com.zalmefen.connect.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.connect.models.ModelRedemptionSummeryResponse;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class BreakdownProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<ModelRedemptionSummeryResponse.ProgressData> progressData;
    private Activity activity;
    /**
     * Created on the first formatAmount call and reused for every later row.
     */
    private DecimalFormat formatter;


    public BreakdownProgressAdapter(FragmentActivity activity, List<ModelRedemptionSummeryResponse.ProgressData> progressData)
    {
        this.activity = activity;
        this.progressData = progressData;
    }

    /**
     * Truncates toward zero: total 400 and value 150 give 0.375 * 100 = 37.5, returned as 37. A
     * total of 0 gives Integer.MAX_VALUE for a positive value and 0 for a zero value, from the int
     * cast of Infinity and NaN.
     */
    private int calculatePercent(double total, double value)
    {
        return (int)((value/total)*100);
    }

    private String formatAmount(double value)
    {
        if (formatter == null)
        {
            // English symbols keep the grouping separator a comma whatever the device locale.
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            // The pattern groups by thousands and prints no fraction digits, so 1234567.6 becomes
            // 1,234,568.
            formatter = new DecimalFormat("###,###,###,###", otherSymbols);
        }

        // Any amount above 0 and up to 1 shows as 1, so 0.4 reads 1 rather than 0; zero and
        // negative amounts show as 0.
        if (value <= 1 && value > 0)
        {
            return "" + "1";
        }
        else if (value <= 0)
        {
            return "" + "0";
        }
        return "" + formatter.format(value);
    }

    private void bindItem(RecyclerView.ViewHolder holder, int position)
    {
        BreakdownViewHolder viewHolder = (BreakdownViewHolder) holder;
        viewHolder.titleView.setText(progressData.get(position).getName());

        viewHolder.amountView.setText(String.format("%s %s", progressData.get(position).getCurrency(),
                formatAmount(progressData.get(position).getSavings())));

        // With a single target value the animator starts from the bar's current progress, which on
        // a reused holder is the previous row's value, and runs 500 ms to the new percentage.
        android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(viewHolder.progressBar, "progress",
                new int[]{calculatePercent(progressData.get(position).getTotal_savings(), progressData.get(position).getSavings())});

        animator.setDuration(500L);
        animator.start();
    }


    public void setData(List<ModelRedemptionSummeryResponse.ProgressData> progressData)
    {
        // Only swaps the reference; rows change on screen once a notify call is made on this
        // adapter.
        this.progressData = progressData;
    }


    @Override
    public int getItemCount()
    {
        if (progressData != null)
        {
            return progressData.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        try
        {
            // Any exception while binding is printed, and the row keeps whatever was set before
            // the failing step.
            bindItem(holder, position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_breakdown_progress, parent, false);

        return new BreakdownViewHolder(view);
    }


    public static class BreakdownViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView, amountView;
        private ProgressBar progressBar;

        public BreakdownViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_breakdown_item_title);
            amountView = itemView.findViewById(R.id.tv_breakdown_saving_amount);
            progressBar = itemView.findViewById(R.id.pb_breakdown_value);
        }
    }
}
