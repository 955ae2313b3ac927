/*
 * Each time the call state becomes idle, waits 3000 ms and then starts a RedeemptionSyncThread
 * with the application context. The Handler binds to the thread delivering the callback, so that
 * thread needs a Looper.
 */
package com.zalmefen.connect.utils;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalmefen.uaeexchange.AppClass;

public class PhoneCallListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String callingNumber) {

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            new RedeemptionSyncThread(AppClass.getAppContext(), null).start();

                        }
                    },
                    3000);

        }
    }
}
