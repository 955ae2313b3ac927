/*
 * Walks a copied list of shared-offer entries, with current as the index: showEntry puts the
 * sender's name in the title and that entry's offers in the adapter. Accept or decline calls
 * sendStatus, which passes the index, the status and the entry id to
 * ApiRequests.updateEntryStatus. Its callback shows a shared LoadingDialog when the request
 * starts. On success it hides the popup and moves on; on error it hides the popup and shows an
 * ErrorDialog without moving on. The close button skips the remaining entries without sending
 * anything.
 */
package com.zalmefen.connect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.SharedOfferAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the offers that other users shared with this user, one sender's entry at a time, and sends
 * the user's answer for each entry to the sharing accept call as status "accepted" or "rejected".
 * The next entry follows once the answer is stored; the dialog closes after the last one.
 */
public class OffersDialog extends Dialog implements View.OnClickListener {

    private static final String STATUS_ACCEPTED = "accepted";
    private static final String STATUS_REJECTED = "rejected";

    private Activity activity;
    private List<ModelConfigApiResult.ModelEntryObject> entries;
    /**
     * Index of the entry on screen; it only grows after a stored answer, and reaching
     * entries.size() closes the dialog.
     */
    private int current;
    private SharedOfferAdapter adapter;
    private TextView titleView;
    private TextView acceptButton;
    private TextView declineButton;
    private View closeButton;
    /**
     * Created on the first request and reused for later ones.
     */
    private LoadingDialog loadingDialog;

    public OffersDialog(Activity activity, List<ModelConfigApiResult.ModelEntryObject> entries) {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_screens_offers);
        this.activity = activity;
        // Copied, so later changes to the caller's list cannot shift the entries while the dialog
        // walks them.
        this.entries = new ArrayList<>(entries);

        titleView = findViewById(R.id.tv_title);
        adapter = new SharedOfferAdapter(activity);
        ((ListView) findViewById(R.id.lv_screens_shared_offers)).setAdapter(adapter);
        acceptButton = findViewById(R.id.textview_popup_yes);
        acceptButton.setOnClickListener(this);
        declineButton = findViewById(R.id.textview_popup_no);
        declineButton.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        showEntry();
    }

    private void showEntry() {
        ModelConfigApiResult.ModelEntryObject entry = entries.get(current);
        String sender = entry.getSender_name() != null ? entry.getSender_name() : "";
        // A missing sender name becomes an empty string, so the format string still fills its
        // placeholder.
        titleView.setText(String.format(activity.getResources().getString(R.string.screens_offers_shared_by), sender));
        List<ModelConfigApiResult.ModelSharedOffer> offers = entry.getOffers();
        // A null offers list is shown as an empty list.
        adapter.setOffers(offers != null ? offers : new ArrayList<ModelConfigApiResult.ModelSharedOffer>());
    }

    private void showNextEntry() {
        // Example: with three entries, the answer to the third makes current 3, which is not below
        // the size of 3, so the dialog closes.
        current++;
        if (current < entries.size()) {
            showEntry();
        } else {
            dismiss();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void sendStatus(String status) {
        ApiRequests.updateEntryStatus(activity, current, status, entries.get(current).getEntry_id(),
                new RequestCallback() {
                    @Override
                    public void requestStarted() {
                        // No loading popup is shown over an activity that is finishing.
                        if (!activity.isFinishing()) {
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(activity);
                            }
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void requestCompleted(String response, Object tag) {
                        // Both completion overloads end the same way, whichever one the request
                        // layer calls.
                        onStatusStored();
                    }

                    @Override
                    public void requestCompleted(String response) {
                        onStatusStored();
                    }

                    @Override
                    public void requestEndedWithErrorResponce(ModelErrorResponce errorResponse) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // current is left unchanged, so the same entry stays on screen and the
                        // user can answer it again.
                        hideLoading();
                        // The server's message is shown when it is present and non-empty;
                        // otherwise a generic failure text is shown.
                        if (errorResponse != null && errorResponse.getMessage() != null
                                && !errorResponse.getMessage().equals("")) {
                            new ErrorDialog(activity, errorResponse.getMessage()).show();
                        } else {
                            new ErrorDialog(activity, activity.getResources().getString(R.string.process_failed)).show();
                        }
                    }
                });
    }

    private void onStatusStored() {
        // Once the activity is finishing, neither the loading popup nor the dialog is touched.
        if (activity.isFinishing()) {
            return;
        }
        hideLoading();
        showNextEntry();
    }

    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            sendStatus(STATUS_ACCEPTED);
        } else if (view == declineButton) {
            sendStatus(STATUS_REJECTED);
        } else if (view == closeButton) {
            // Cancelling sends no status for the entry on screen or for any entry after it.
            cancel();
        }
    }
}
