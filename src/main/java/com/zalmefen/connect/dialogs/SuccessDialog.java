/*
 * Shows a success message with an OK button, with optional title and listener in four constructor
 * variants. Each constructor inflates the same layout, sets the message text and binds OK. OK
 * calls the listener when one was given, then cancels.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

public class SuccessDialog extends Dialog implements View.OnClickListener {
    private TextView okButton;
    private OkListener listener;

    public SuccessDialog(Context context, String message) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_common_success);
        ((TextView) findViewById(R.id.textview_error_message)).setText(message);
        okButton = findViewById(R.id.textview_popup_ok);
        okButton.setOnClickListener(this);
    }

    public SuccessDialog(Context context, String message, OkListener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_common_success);
        ((TextView) findViewById(R.id.textview_error_message)).setText(message);
        okButton = findViewById(R.id.textview_popup_ok);
        okButton.setOnClickListener(this);
        this.listener = listener;
    }

    public SuccessDialog(Context context, String message, String title) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_common_success);
        ((TextView) findViewById(R.id.textview_error_message)).setText(message);

        okButton = findViewById(R.id.textview_popup_ok);
        okButton.setOnClickListener(this);

        // The title is made visible and then hidden again when it is blank.
        TextView tv_title = findViewById(R.id.tv_title);

        tv_title.setVisibility(View.VISIBLE);

        // A null, empty or whitespace-only title, for example "   ", hides the title view;
        // otherwise the text is shown as given, untrimmed.
        if (title != null && !title.trim().equalsIgnoreCase("")) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }

    }

    public SuccessDialog(Context context, String message, String title, OkListener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_common_success);
        ((TextView) findViewById(R.id.textview_error_message)).setText(message);
        okButton = findViewById(R.id.textview_popup_ok);
        okButton.setOnClickListener(this);

        TextView tv_title = findViewById(R.id.tv_title);

        tv_title.setVisibility(View.VISIBLE);

        if (title != null && !title.trim().equalsIgnoreCase("")) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            if (listener != null) {
                // The callback runs before the dialog is cancelled.
                listener.onConfirmed();
            }
            cancel();
        }
    }

    public interface OkListener {
        public void onConfirmed();
    }
}
