/*
 * Shows the merchant's current smiles balance in a simple dialog whose close icon notifies a
 * listener and then cancels it.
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

public class NoBalanceDialog extends Dialog implements View.OnClickListener {

    private NoBalanceCloseListener listener;

    public NoBalanceDialog(Context context, ModelSectionedOfferItem item, ModelMerchant merchant,NoBalanceCloseListener listener) {
        super(context, R.style.dialog_style_simple);

        setContentView(R.layout.dialog_earn_back_offer_no_balance);
        this.listener = listener;
        bindViews(item, merchant);
    }

    private void bindViews(ModelSectionedOfferItem item, ModelMerchant merchant) {

        TextView tvTotalSmiles = findViewById(R.id.tv_total_smiles);
        findViewById(R.id.iv_close_buy_back).setOnClickListener(this);
        // Without a merchant the balance view keeps the layout's own text.
        if (merchant != null) {
            tvTotalSmiles.setText(String.format(Locale.getDefault(), "%d %s", merchant.getSmiles_total_balance(), getContext().getResources().getString(R.string.smiles)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_buy_back) {
            // The listener is called before cancel, so it runs while the dialog is still on
            // screen.
            listener.onCloseClicked();
            NoBalanceDialog.this.cancel();
        }
    }

    /**
     * Implemented by the caller to learn that the user closed the dialog.
     */
    public interface NoBalanceCloseListener {
        void onCloseClicked();
    }
}
