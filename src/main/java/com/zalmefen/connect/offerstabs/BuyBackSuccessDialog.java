/*
 * Confirms a completed smiles purchase by showing the merchant, the offer and the balance left
 * after it. The new balance is worked out locally from the offer's burn value and the merchant's
 * total passed in, not read from a server response. Back presses and outside touches are turned
 * off, so the user closes it through the close icon, which always reaches the listener.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

public class BuyBackSuccessDialog extends Dialog implements View.OnClickListener {

    private SuccessCloseListener listener;
    private ModelSectionedOfferItem offerItem;
    private ModelMerchant merchant;

    public BuyBackSuccessDialog(Context context, ModelSectionedOfferItem offer, ModelMerchant merchant, SuccessCloseListener listener) {
        super(context, R.style.dialog_style_simple);

        setContentView(R.layout.dialog_earn_back_offer_success);
        // Both settings are needed: without them the dialog could close without onCloseClicked
        // ever being called.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.offerItem = offer;
        this.listener = listener;
        this.merchant = merchant;

        bindViews(offer, merchant);
    }

    /**
     * Subtracts the burn value from the total, but if the burn exceeds the total it returns the
     * total unchanged.
     */
    private int getNewSmileBalance() {
        // Example: total 100, burn 200 gives 100, since the purchase could not have taken that
        // much.
        if (offerItem.getSmiles_burn_value() > merchant.getSmiles_total_balance()) {
            return merchant.getSmiles_total_balance();
        } else if (merchant.getSmiles_total_balance() - offerItem.getSmiles_burn_value() >= 0) {
            return merchant.getSmiles_total_balance() - offerItem.getSmiles_burn_value();
        } else {
            return 0;
        }
    }

    private void bindViews(ModelSectionedOfferItem item, ModelMerchant merchant) {

        TextView tvNewSmileBalance = findViewById(R.id.tv_bb_new_smile_balance);
        TextView tvMerechantName = findViewById(R.id.tv_merchent_name);
        TextView tvOfferName = findViewById(R.id.tv_offer_name);

        findViewById(R.id.iv_close_buy_back).setOnClickListener(this);

        // Balance and offer name are filled only when both models are present, because
        // getNewSmileBalance reads both.
        if (item != null && merchant != null) {
            tvNewSmileBalance.setText(String.format(Locale.getDefault(), "%d %s", getNewSmileBalance(), getContext().getResources().getString(R.string.smiles)));
            tvOfferName.setText(item.getName());
        }

        if (merchant != null) {

            if (merchant.getName() != null)
                tvMerechantName.setText(merchant.getName());

        }

    }

    @Override
    public void onClick(View v) {
        // The listener runs before cancel, while the dialog is still showing.
        if (v.getId() == R.id.iv_close_buy_back) {
            listener.onCloseClicked();
            BuyBackSuccessDialog.this.cancel();
        }
    }

    public interface SuccessCloseListener {
        void onCloseClicked();
    }
}
