/*
 * A guide-styled dialog with an animated arrow and an OK button. Pressing OK calls the optional
 * OnNextListener and then cancels the dialog.
 */
package com.zalmefen.connect.tutorials;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.zalmefen.uaeexchange.R;

public class LocationTutorialDialog extends Dialog implements View.OnClickListener {
    private OnNextListener listener;
    private Button okButton;

    public LocationTutorialDialog(Context context, OnNextListener nextListener) {
        super(context, R.style.dialog_guide);
        setContentView(R.layout.dialog_home_location_tutorial);
        // A missing arrow view or animation is caught and printed, so the dialog is still built.
        try {
            ImageView imgArrow = findViewById(R.id.iv_arrow_location);
            imgArrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.animate_too_fro));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener = nextListener;
        okButton = findViewById(R.id.btn_next_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the OK button reacts. The listener runs before cancel, and with a null listener the
        // dialog just closes.
        if (view == okButton) {
            if (listener != null) {
                listener.onNext();
            }
            cancel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public interface OnNextListener {
        public void onNext();
    }
}
