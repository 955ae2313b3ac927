/*
 * Stores the "referrer" extra of a received broadcast in a static field and logs it at error
 * level. The field is reset first, so an intent without extras leaves "" and extras lacking that
 * key leave null.
 */
package com.zalmefen.connect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ReferrerCatcher extends BroadcastReceiver {
    private static String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            referrer = extras.getString("referrer");
        }
        Log.e("REFERRER", "Referer is: " + referrer);
    }
}
