/*
 * Shows a message and an email address in a two-button popup and turns the taps into listener
 * calls. The listener is fixed at construction and may be null, in which case either button only
 * closes the dialog.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

/**
 * Asks the user to confirm sharing the selected offers with the given email address before they
 * are sent; either answer closes the dialog.
 */
public class ConfirmShareDialog extends Dialog implements View.OnClickListener {

    private TextView confirmButton;
    private TextView cancelButton;
    private OnConfirmShareListener listener;

    public interface OnConfirmShareListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmShareDialog(Context context, String message, String email, OnConfirmShareListener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_screens_confirm_share);
        this.listener = listener;
        ((TextView) findViewById(R.id.textview_error_message)).setText(message);
        ((TextView) findViewById(R.id.tv_screens_share_email)).setText(email);
        confirmButton = findViewById(R.id.textview_popup_yes);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.textview_popup_no);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener runs before cancel(), while the dialog is still showing; both answers then
        // close it through cancel, which also fires any cancel listener set on the dialog.
        if (view == confirmButton) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (view == cancelButton) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            // A click from any other view leaves the dialog open.
            return;
        }
        cancel();
    }
}
