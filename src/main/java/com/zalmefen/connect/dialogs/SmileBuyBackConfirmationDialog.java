/*
 * Asks the user to confirm spending a stated amount on a reward while showing their current
 * balance. It can only be closed through its two buttons. Each button reports to the listener
 * before the dialog closes, and the buy button hands back the product passed in.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvitor.model.smile.Smile;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

public class SmileBuyBackConfirmationDialog extends Dialog implements View.OnClickListener {

    private int smiles, buyAmount;
    private BuyBackListener listener;
    private Smile product;

    public SmileBuyBackConfirmationDialog(Context context, int smiles, int buyAmount, Smile product, BuyBackListener buyBackListener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_smile_buyback_confirmation);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.smiles = smiles;
        this.buyAmount = buyAmount;
        this.listener = buyBackListener;
        this.product = product;
        bindViews(product);
    }


    private void bindViews(Smile smileProduct) {
        TextView smilesView = findViewById(R.id.tv_user_smiles);
        TextView deductionMessageView = findViewById(R.id.tv_message);
        findViewById(R.id.tv_buy_now).setOnClickListener(this);
        findViewById(R.id.iv_close_buy_back).setOnClickListener(this);

        if(smileProduct != null){
            // buyAmount is passed as text, so the resource's placeholders receive the amount and
            // then the reward name; with no product, the message keeps the layout's text.
            deductionMessageView.setText(String.format(Locale.getDefault(),getContext().getResources().getString(R.string.user_smiles_to_buy_confirmation),""+buyAmount,smileProduct.getRewardName()));
        }
        smilesView.setText(String.format(Locale.getDefault(),"%s %s" , smiles,getContext().getResources().getString(R.string.smiles)));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_buy_now) {
            // The listener is called without a null check, so one must be supplied.
            listener.onBuyNow(product);
        } else if (view.getId() == R.id.iv_close_buy_back) {
            listener.onClose();
        } else {
            // Any other view leaves the dialog open.
            return;
        }
        cancel();
    }

    public interface BuyBackListener {
        void onBuyNow(Smile product);
        void onClose();
    }
}
