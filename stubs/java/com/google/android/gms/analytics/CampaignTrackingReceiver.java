// Stand-in for Google Analytics' CampaignTrackingReceiver: logs the install referrer, as there
// is no analytics service to send it to.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d("GoogleAnalytics", "campaign referrer: " + intent.getStringExtra("referrer"));
        }
    }
}
