/*
 * Asks about location permission in a dialog that can't be cancelled. "Yes" calls the accept
 * listener, "not show" stores 1 under "location_permission_dlg" in SettingsPreferences, and the
 * cancel control does neither. All three close the dialog through cancel().
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.uaeexchange.R;

public class LocationPermissionDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; in that case "yes" just closes the dialog.
     */
    private OnAcceptListener listener;

    private TextView cancelView;
    private TextView yesView;
    private TextView notShowView;


    public interface OnAcceptListener {
        void onAccept();
    }

    public LocationPermissionDialog(Context context, OnAcceptListener listener) {
        super(context, R.style.dialog_style_simple);

        setContentView(R.layout.dialog_location_permission);

        this.listener = listener;

        cancelView = findViewById(R.id.textview_popup_cancel);

        cancelView.setOnClickListener(this);

        yesView = findViewById(R.id.tv_yes_please);

        yesView.setOnClickListener(this);

        notShowView = findViewById(R.id.tv_popup_not_show);

        notShowView.setOnClickListener(this);

        setCancelable(false);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        // A click on any view other than these three returns early and leaves the dialog open.
        if (v != cancelView) {

            if (v == yesView) {

                if (listener != null) {

                    listener.onAccept();
                }

            } else if (v == notShowView) {

                SettingsPreferences.storeInt("location_permission_dlg", 1);
            }

            else{
                return;
            }
        }

        cancel();
    }
}
