/*
 * Shows a confirmation dialog for buying an offer with smiles, then sends the purchase request and
 * reports the outcome. The constructor stores the offer, merchant and listener and fills the
 * views. The buy button calls redeemOffer, whose callback drives a loading dialog. On success it
 * tells the listener and closes this dialog; a failed result shows an ErrorDialog with the server
 * message. The close icon notifies the listener and cancels.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.models.ModelBuyBackOfferResponse;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

public class BuyBackOfferDialog extends Dialog implements View.OnClickListener {

    private ModelSectionedOfferItem offerItem;
    private ModelMerchant merchant;
    private BuyBackListener listener;


    /**
     * setContentView has to run before bindViews, because findViewById searches only the layout
     * set here.
     */
    public BuyBackOfferDialog(Context context, ModelSectionedOfferItem offerItem, ModelMerchant merchant, BuyBackListener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_earn_back_offer);

        this.offerItem = offerItem;
        this.merchant = merchant;
        this.listener = listener;

        bindViews(offerItem, merchant);
    }

    private void redeemOffer() {

        // Each call builds a new callback, so every request gets its own loadingDialog, created in
        // requestStarted and cancelled in both completion paths.
        ApiRequests.buyBackOffer(getContext(), offerItem, merchant, new RequestCallback() {

            LoadingDialog loadingDialog;

            @Override
            public void requestCompleted(Object response) {
                // Only a ModelBuyBackOfferResponse is acted on; a null or any other response type
                // just closes the loading dialog below.
                if (response != null) {
                    if (response instanceof ModelBuyBackOfferResponse) {
                        ModelBuyBackOfferResponse res = (ModelBuyBackOfferResponse) response;
                        if (res.getData().isSuccess()) {
                            // The listener hears of the success before this dialog is cancelled,
                            // and gets the same offer and merchant that were sent.
                            listener.onBuyBackSucceeded(offerItem, merchant);
                            BuyBackOfferDialog.this.cancel();
                        } else {
                            // A response whose data reports failure leaves this dialog open and
                            // shows the server's message on top of it.
                            new ErrorDialog(BuyBackOfferDialog.this.getContext(), res.getMessage()).show();
                        }

                    }
                }
                // Reached for every completed response, whatever its type, so the loading dialog
                // closes on each of them.
                if (loadingDialog != null)
                    loadingDialog.cancel();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // On a network error the loading dialog closes and this dialog stays open for
                // another try.
                if (loadingDialog != null)
                    loadingDialog.cancel();
            }

            @Override
            public void requestStarted() {
                // Reuses the same LoadingDialog if requestStarted fires more than once for this
                // request.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BuyBackOfferDialog.this.getContext());
                }
                loadingDialog.show();
            }

        });
    }

    private void bindViews(ModelSectionedOfferItem item, ModelMerchant merchant) {

        TextView tvTotalSmiles = findViewById(R.id.tv_total_smiles);
        TextView tvSmilesRequired = findViewById(R.id.tv_smiles_required);
        TextView tvMerechantName = findViewById(R.id.tv_merchent_name);
        TextView tvOfferName = findViewById(R.id.tv_offer_name);

        findViewById(R.id.btn_buy_offer_by_smiles).setOnClickListener(this);
        findViewById(R.id.iv_close_buy_back).setOnClickListener(this);

        // The burn value is turned into a string before formatting, so the user_smiles_to_buy
        // resource must hold one string placeholder.
        if (item != null) {
            tvTotalSmiles.setText(String.format(Locale.getDefault(), "%d %s", merchant.getSmiles_total_balance(), getContext().getResources().getString(R.string.smiles)));
            tvOfferName.setText(item.getName());
            tvSmilesRequired.setText(String.format(Locale.getDefault(), getContext().getResources().getString(R.string.user_smiles_to_buy), item.getSmiles_burn_value() + ""));
        }

        if (merchant != null) {

            // A null name leaves the merchant view with whatever text the layout gives it.
            if (merchant.getName() != null)
                tvMerechantName.setText(merchant.getName());

        }
    }


    @Override
    public void onClick(View v) {
        // Buying leaves this dialog open; it closes only when a successful response arrives.
        if (v.getId() == R.id.btn_buy_offer_by_smiles) {
            redeemOffer();
        } else if (v.getId() == R.id.iv_close_buy_back) {
            listener.onCloseClicked();
            BuyBackOfferDialog.this.cancel();
        }

    }

    /**
     * Implemented by the caller to react after a purchase succeeds or the user closes the dialog.
     */
    public interface BuyBackListener {
        void onBuyBackSucceeded(ModelSectionedOfferItem offer, ModelMerchant merchant);
        void onCloseClicked();
    }
}
