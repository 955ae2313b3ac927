/*
 * Shows a rating prompt with three choices. Each choice stores a value in AppPreferences, logs an
 * analytics event under "Rate Card" and closes the dialog. The static showDialog keeps the dialog
 * it last created so that canShow can tell whether one is on screen. The rate choice opens the
 * store details page for the app's own package.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import java.util.Calendar;

public class RateEntertainerDialog extends Dialog implements View.OnClickListener {

    private TextView rateView;
    private TextView noThanksView;
    private TextView remindLaterView;

    /**
     * The last dialog created by showDialog; each call replaces it, even while an earlier one is
     * still showing.
     */
    private static RateEntertainerDialog instance;

    public RateEntertainerDialog(Context context) {
        super(context, R.style.dialog_style_simple);

        setContentView(R.layout.layout_dialog_rate_entertainer);

        noThanksView = findViewById(R.id.textview_no_thnaks);
        noThanksView.setOnClickListener(this);

        rateView = findViewById(R.id.textview_rate_entertainer);
        rateView.setOnClickListener(this);

        remindLaterView = findViewById(R.id.textview_rate_remind_latter);
        remindLaterView.setOnClickListener(this);

    }

    public static void showDialog(Context context) {

        try {

            instance = new RateEntertainerDialog(context);
            instance.show();

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    public static boolean canShow() {

        // True if showDialog was never called or the last dialog is no longer showing.
        return (instance == null || !instance.isShowing());

    }

    @Override
    public void onClick(View v) {

        if (v == noThanksView) {

            // "No thanks" and "rate" both store the string "true" under "is_user_rated".
            AppPreferences.putString(getContext(), "is_user_rated", "true");

            //Log - click_no_thanks
            AnalyticsEventJsonHandler.logEvent(getContext(), "Rate Card", "click_no_thanks", true);

        } else if (v == rateView) {

            AppPreferences.putString(getContext(), "is_user_rated", "true");

            try {

                // If no app handles the market: link, the trace is printed, and the event is still
                // logged and the dialog closed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getApplicationContext().getPackageName()));
                getContext().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            //Log - click_rate_entertainer
            AnalyticsEventJsonHandler.logEvent(getContext(), "Rate Card", "click_rate_entertainer", true);

        } else if (v == remindLaterView) {

            // Stores the current epoch time in milliseconds as a decimal string.
            AppPreferences.putString(getContext(), "last_date_time", "" + Calendar.getInstance().getTimeInMillis());

            //Log - click_remind_me_later
            AnalyticsEventJsonHandler.logEvent(getContext(), "Rate Card", "click_remind_me_later", true);

        } else {

            // A click on any other view does not close the dialog.
            return;
        }
        cancel();
    }

}
