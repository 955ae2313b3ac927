/*
 * Sends named events with a Bundle of parameters to Firebase Analytics, only while
 * FeatureFlags.firebaseAnalyticsEnabled is on, creating the Firebase instance lazily on the first
 * event and reusing it afterwards.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.AppClass;

public class FirebaseAnalyticsEventHandler {

    /**
     * Cached across calls; stays null until the first logEvent made while the flag is on.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static final String EVENT_REGISTRATION_SUCCESS = "registration_success";
    public static final String EVENT_REDEMPTION_SUCCESS = "redemption_success";

    /**
     * Fills mFirebaseAnalytics from the application context instead of returning a value; with the
     * flag off the field is left untouched.
     */
    private static void getInstance() {
        if (FeatureFlags.firebaseAnalyticsEnabled) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppClass.getAppContext());
        }
    }

    public static void logEvent(Context context, String eventName, Bundle eventParams) {
        if (FeatureFlags.firebaseAnalyticsEnabled) {
            // If firebaseAnalyticsEnabled is off, no instance is created and events are silently skipped.
            if (mFirebaseAnalytics == null) {
                getInstance();
            }

            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(eventName, eventParams);
                Logger.debug("Firebase : " + eventName + " Param : " + eventParams.toString());
            }
        }
    }
}
