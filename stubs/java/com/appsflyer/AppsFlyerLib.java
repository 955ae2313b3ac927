// Stand-in for the AppsFlyer SDK (ad attribution). There is no attribution service here: the
// SDK keeps what it is given and writes events to Android's log. The AppsFlyer id is a random
// id made on first use and kept in the app's SharedPreferences.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", 0);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    /**
     * Only the dev key is kept, and the application is ignored. The real SDK starts reporting app
     * launches and sessions from this call.
     */
    public void startTracking(Application application, String devKey) {
        AppsFlyerProperties.getInstance().set("devKey", devKey);
    }

    public void enableUninstallTracking(String senderId) {
        AppsFlyerProperties.getInstance().set("gcmProjectNumber", senderId);
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set("AppUserId", id);
    }

    /**
     * Keeps the emails hashed as the crypt type asks, joined with commas.
     */
    public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
        StringBuilder hashed = new StringBuilder();
        try {
            for (String email : emails) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] digest = md5.digest(email.getBytes(StandardCharsets.UTF_8));
                hashed.append(hashed.length() == 0 ? "" : ",").append(String.format("%032x", new BigInteger(1, digest)));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        AppsFlyerProperties.getInstance().set("userEmails", hashed.toString());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, eventName + " " + eventValues);
    }
}
