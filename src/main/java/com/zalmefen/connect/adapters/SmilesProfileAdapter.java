/*
 * Lists Smile rewards as rows and lets the user buy one with their smiles balance. setItems
 * supplies the rewards and the balance together; each row shows a buy button only when the item
 * allows it and the balance is above zero. Tapping it opens a confirmation dialog, confirming
 * calls ApiRequests.purchaseSmiles, and the response leads to a success dialog, a failure dialog
 * or an error dialog. pendingItem carries the item being bought from the request to those result
 * dialogs, and one loading dialog is created on first use and reused for later purchases.
 */
package com.zalmefen.connect.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvitor.model.smile.Smile;
import com.calvitor.model.smile.SmilesData;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.SmileBuyBackConfirmationDialog;
import com.zalmefen.connect.dialogs.SmilesBuyBackSuccessDialog;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.SmilesPurchaseResponse;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.List;

class SmilesProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Smile> items;
    private Context context;
    private LoadingDialog progressDialog;
    /**
     * Set when a purchase starts and cleared on each buy tap; the result dialogs show nothing
     * while it is null.
     */
    private Smile pendingItem;
    /**
     * May be null; readers then use a balance of 0 or hide the buy button.
     */
    private SmilesData balance;


    SmilesProfileAdapter(Context context)
    {
        this.context = context;
    }

    private void showPurchaseDialog(Smile smile)
    {
        // Items without API parameters open no dialog, so the tap does nothing visible.
        if (smile.getApiParams() != null)
        {
            Logger.debug(smile.getApiParams().toString());
            // Without a loaded balance the dialog is given 0 smiles.
            int balanc = 0;
            if (balance != null)
                balanc = balance.getCurrentSmiles();

            final SmileBuyBackConfirmationDialog dialog = new SmileBuyBackConfirmationDialog(context,
                    balanc, smile.getSmilePoints(), smile, new SmileBuyBackConfirmationDialog.BuyBackListener()
            {
                @Override
                public void onClose()
                {
                    // Closing the dialog sends a smiles update through CommonUtils.
                    CommonUtils.sendSmilesUpdate(context);
                }

                @Override
                public void onBuyNow(Smile smile)
                {
                    // The dialog hands back the item to buy; a null item is ignored.
                    if (smile != null)
                    {
                        purchaseSmiles(smile);
                    }
                }
            });
            dialog.show();
        }
    }

    private void showBurnDialog(SmilesPurchaseResponse.Data data)
    {
        if (pendingItem != null)
        {
            int balanc = 0;
            if (balance != null)
                balanc = balance.getCurrentSmiles();

            // true selects the success form of the shared result dialog; showFailureDialog passes
            // false.
            final SmilesBuyBackSuccessDialog dialog = new SmilesBuyBackSuccessDialog(true, context,
                    balanc, pendingItem.getSmilePoints(), data, new SmilesBuyBackSuccessDialog.SuccessListener()
            {
                @Override
                public void onDismiss()
                {
                    CommonUtils.sendSmilesUpdate(context);
                }
            });
            dialog.show();

            // The screen name joins the stored location name with " - smiles", and the action is
            // burn_ plus the reward name, so a reward named Coffee gives burn_Coffee.
            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - smiles",
                    "burn_" + pendingItem.getRewardName());
        }
    }

    private void purchaseSmiles(Smile pendingItem)
    {
        // Stored before the request so the result dialogs can read its points and reward name.
        this.pendingItem = pendingItem;

        RequestCallback requestCallback = new RequestCallback()
        {
            @Override
            public void requestStarted()
            {
                // The loading dialog is built once and reused for every later purchase.
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(context);
                progressDialog.show();
            }

            @Override
            public void requestCompleted(Object response)
            {
                try
                {
                    // Dismissed before any parsing so a failure below still hides it.
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // A response of another type fails this cast and a null response fails at
                    // isSuccess; both land in the catch block.
                    SmilesPurchaseResponse data = (SmilesPurchaseResponse) response;
                    // There are two levels of success: the outer flag covers the request, the
                    // inner one in data covers the purchase itself. A missing data object shows
                    // the generic process_failed message.
                    if (data.isSuccess())
                    {
                        SmilesPurchaseResponse.Data purchaseData = data.getData();
                        if (purchaseData != null)
                        {
                            if (purchaseData.isSuccess())
                            {
                                showBurnDialog(purchaseData);
                            }
                            else
                            {
                                showFailureDialog(purchaseData);
                            }
                        }
                        else
                        {
                            new ErrorDialog(context, context.getResources().getString(R.string.process_failed)).show();
                        }
                    }
                    else
                    {
                        // A failed request shows the server's message, falling back to
                        // process_failed when it is null.
                        if (data.getMessage() != null)
                        {
                            new ErrorDialog(context, data.getMessage()).show();
                        }
                        else
                        {
                            new ErrorDialog(context, context.getResources().getString(R.string.process_failed)).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception takes its message from connectivity: no network gives
                    // internet_connection_issue, otherwise process_failed.
                    if (context != null)
                    {
                        ErrorDialog errorDialog = null;
                        if (!NetworkUtils.isNetworkAvailable(context))
                        {
                            errorDialog = new ErrorDialog(context, context.getResources().getString(R.string.internet_connection_issue));
                        }
                        else
                        {
                            errorDialog = new ErrorDialog(context, context.getResources().getString(R.string.process_failed));
                        }
                        errorDialog.show();
                    }
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorMessage)
            {
                if (progressDialog != null)
                    progressDialog.dismiss();

                try
                {
                    // A dialog appears only when the error response reports success as false; a
                    // null errorMessage throws and takes the fallback path below.
                    if(!errorMessage.getSuccess())
                    {
                        new ErrorDialog(context, errorMessage.getMessage()).display();
                    }
                }
                catch(Exception e)
                {
                    if (context != null)
                    {
                        ErrorDialog errorDialog = null;
                        if (!NetworkUtils.isNetworkAvailable(context))
                        {
                            errorDialog = new ErrorDialog(context, context.getResources().getString(R.string.internet_connection_issue));
                        }
                        else
                        {
                            errorDialog = new ErrorDialog(context, context.getResources().getString(R.string.process_failed));
                        }
                        errorDialog.show();
                    }
                }
            }
        };

        // Points are sent as a decimal string, so 250 becomes "250".
        ApiRequests.purchaseSmiles(context, pendingItem.getSmilePoints() + "", pendingItem.getApiParams(),
                requestCallback);
    }

    private void showFailureDialog(SmilesPurchaseResponse.Data data)
    {
        if (pendingItem != null)
        {
            int balanc = 0;
            if (balance != null)
                balanc = balance.getCurrentSmiles();

            // Same dialog in its failure form; its dismiss listener does nothing, so no smiles
            // update is sent after a failed purchase.
            final SmilesBuyBackSuccessDialog dialog = new SmilesBuyBackSuccessDialog(false, context,
                    balanc, pendingItem.getSmilePoints(), data, new SmilesBuyBackSuccessDialog.SuccessListener()
            {
                @Override
                public void onDismiss()
                {
                }
            });
            dialog.show();
        }
    }


    @Override
    public int getItemCount()
    {
        if (items != null)
        {
            return items.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        SmilesViewHolder viewHolder = (SmilesViewHolder) holder;

        // Every field is reset first because the holder may hold a previous row; a null item
        // leaves the row blank with value and button hidden.
        viewHolder.headingView.setText("");
        viewHolder.descriptionView.setText("");
        viewHolder.valueView.setText("");
        // INVISIBLE rather than GONE keeps each row's layout the same whether or not a value or
        // button is shown.
        viewHolder.valueView.setVisibility(View.INVISIBLE);
        viewHolder.buyNowView.setVisibility(View.INVISIBLE);

        if (items.get(position) != null)
        {
            Smile item = items.get(position);

            viewHolder.headingView.setText(item.getRewardName());

            viewHolder.descriptionView.setText(item.getSmileDesc());

            // Only positive point values are shown.
            if (item.getSmilePoints() > 0)
            {
                viewHolder.valueView.setText(String.valueOf(item.getSmilePoints()));
                viewHolder.valueView.setVisibility(View.VISIBLE);
            }

            int smilesCount = 0;
            boolean showBuyNow = false;
            // Only the sign of the balance is checked, not whether it covers the item: a balance
            // of 50 still shows the button on a 200-point item, while a balance of 0 or a missing
            // balance hides it.
            if (item.getShowBuyButton() == 1)
                showBuyNow = true;

            if (balance != null)
            {
                smilesCount = balance.getCurrentSmiles();
                if (smilesCount <= 0)
                    showBuyNow = false;
            }
            else
            {
                showBuyNow = false;
            }

            viewHolder.buyNowView.setVisibility(showBuyNow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_smiles_grid, parent, false);

        return new SmilesViewHolder(view);
    }


    public void setItems(List<Smile> items, SmilesData balance)
    {
        // Only swaps references; rows change once a notify call is made on this adapter.
        this.items = items;
        this.balance = balance;
    }


    private class SmilesViewHolder extends RecyclerView.ViewHolder
    {
        private TextView headingView, valueView, descriptionView, buyNowView;

        SmilesViewHolder(View itemView)
        {
            super(itemView);

            headingView = itemView.findViewById(R.id.tv_smile_heading_1);
            valueView = itemView.findViewById(R.id.tv_smile_value_1);
            descriptionView = itemView.findViewById(R.id.tv_smile_description_1);
            buyNowView = itemView.findViewById(R.id.tv_buy_now_smiles_1);

            buyNowView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cleared on every tap and set again only when a purchase starts, so a
                    // response arriving after a tap that has not led to a new purchase finds it
                    // null and shows no result dialog.
                    pendingItem = null;
                    int position = getAdapterPosition();

                    // The check guards against positions past the end of the list and against
                    // NO_POSITION (-1).
                    if (position != RecyclerView.NO_POSITION && items.size() > position)
                    {
                        Smile item = items.get(position);
                        showPurchaseDialog(item);
                        // The event fires under the same condition that opens the dialog, with a
                        // JSON payload holding the product code, so code P1 gives
                        // {"smile_product_code":"P1"}.
                        if(item != null && item.getApiParams() != null)
                            AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_buy_smile_product", "{\"smile_product_code\":\""+item.getApiParams().getProductCode()+"\"}",false);
                    }
                }
            });
        }
    }
}
