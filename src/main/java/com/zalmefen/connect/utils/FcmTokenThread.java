/*
 * Runs on its own thread to read the current Firebase Instance ID token, log it through Logger and
 * register it with PushManager. Any exception is caught and printed, so the thread simply ends.
 */
package com.zalmefen.connect.utils;

import android.content.Context;

import com.quavalio.push.PushManager;
import com.google.firebase.iid.FirebaseInstanceId;

public class FcmTokenThread extends Thread {
    private Context context;

    public FcmTokenThread(Context context) {
        this.context = context;
    }


    @Override
    public void run() {
        try {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            Logger.debug("Token:" + fcmToken);
            PushManager.registerToken(fcmToken);
            PushManager.registerToken(fcmToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
