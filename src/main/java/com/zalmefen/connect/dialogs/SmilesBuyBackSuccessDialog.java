/*
 * Reports the result of a smiles purchase. On success it shows the balance after subtracting the
 * cost; on failure it shows the unchanged balance; either way it adds an optional server message.
 * Numbers go through formatSmiles with English grouping, and the dialog closes only through its
 * close icon, which notifies the listener.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.models.SmilesPurchaseResponse;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SmilesBuyBackSuccessDialog extends Dialog implements View.OnClickListener {

    private int balance, cost;
    private boolean isSuccess;
    private Context context;
    private SuccessListener listener;
    /**
     * English symbols keep the grouping comma regardless of device locale, so 1234567 prints as
     * 1,234,567.
     */
    private DecimalFormat smilesFormat;
    /**
     * message may be null; isSuccess picks the title, the balance label and which balance is
     * shown.
     */
    public SmilesBuyBackSuccessDialog(boolean isSuccess, Context context, int balance, int cost, SmilesPurchaseResponse.Data message,  SuccessListener listener) {
        super(context, R.style.dialog_style_simple);

        setContentView(R.layout.dialog_earn_back_smiles_success);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.isSuccess = isSuccess;
        this.context = context;
        this.balance = balance;
        this.cost = cost;
        this.listener = listener;
        DecimalFormatSymbols decFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

        smilesFormat = new DecimalFormat("###,###,###,###",decFormatSymbols);

        bindViews(message);
    }


    /**
     * A balance of 5000 and a cost of 1200 give 3,800; a cost above the balance shows 0 rather
     * than a negative number.
     */
    private String remainingBalance(){
        if(balance>=cost){
            return formatSmiles(balance-cost);
        }
        return "0";
    }
    /**
     * Since the value is an int, the first branch matches only 1. Zero and negatives print as 0,
     * and larger values are grouped.
     */
    private String formatSmiles(int smiles){
        if(smiles<=1 && smiles>0){
            return "1";
        }else if(smiles<=0){
            return "0";
        }
        return ""+smilesFormat.format(smiles);
    }

    private void bindViews(SmilesPurchaseResponse.Data rewardData) {
        TextView balanceView = findViewById(R.id.tv_bb_new_smile_balance);
        TextView titleView = findViewById(R.id.tv_bb_success);
        TextView messageView = findViewById(R.id.tv_bb_success_message);
        TextView newBalanceTitleView = findViewById(R.id.tv_bb_new_balance_title);
        TextView purchasedItemTitle = findViewById(R.id.tv_offer_name);

        findViewById(R.id.iv_close_buy_back).setOnClickListener(this);
        if(!isSuccess) {
            titleView.setText(context.getResources().getString(R.string.opps));
            newBalanceTitleView.setText(context.getResources().getString(R.string.your_balance));
            // On failure nothing was spent, so the original balance is shown.
            balanceView.setText(String.format(Locale.getDefault(), "%s %s", formatSmiles(balance), getContext().getResources().getString(R.string.smiles)));
        }else {
            titleView.setText(context.getResources().getString(R.string.success));
            newBalanceTitleView.setText(context.getResources().getString(R.string.your_new_balance));
            balanceView.setText(String.format(Locale.getDefault(), "%s %s", remainingBalance(), getContext().getResources().getString(R.string.smiles)));
        }
        if (rewardData != null && rewardData.getMessage() != null ) {
            // A message of "0" counts as no message, leaving the layout's default text in place.
            if(!rewardData.getMessage().equalsIgnoreCase("0")){
                messageView.setText(rewardData.getMessage());
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close_buy_back) {
            // The listener has no null check and must be supplied.
            listener.onDismiss();
            cancel();
        }
    }
    public interface SuccessListener{
        void onDismiss();
    }
}
