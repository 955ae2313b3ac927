/*
 * Forwards user identity and named events to the AppsFlyer SDK, with each method acting only while
 * FeatureFlags.appsFlyerEnabled is on. initializeAppsFlyerSdk starts tracking. setCustomerId and
 * setUserEmail attach the user's id and email to the SDK. trackEvent sends events whose parameter
 * map carries that id and email plus any attributes the caller supplies. The user details are read
 * from UserPrefs on every call and are not cached here.
 */
package com.zalmefen.connect.analyticshandlers;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.StringHelper;
import com.zalmefen.connect.wlutils.FeatureFlags;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends user details and events to AppsFlyer.
 */
public class AppFlyerAnalyticHandler {

    /**
     * Event name strings for trackEvent; they are passed to AppsFlyer unchanged.
     */
    public static final String EVENT_ONBOARDING_STARTED = "onboarding started";

    public static final String EVENT_CLICK_BUY = "click_buy";
    public static final String EVENT_CLICK_GIFT = "click_gift";
    public static final String EVENT_BOOKING_FORM_SUBMIT = "booking_form_submit";
    public static final String EVENT_VIP_KEY_SUCCESS = "vipKey_success";

    public static final String EVENT_VIP_SIGN_UP_SUCCESS = "vip_signup_success";
    public static final String EVENT_SIGN_UP_SUCCESS = "signup_success";
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_REDEMPTION_SUCCESS = "redeemption_success";
    public static final String EVENT_FACEBOOK_VIP_KEY_SIGN_UP_SUCCESS = "facebook_vip_signup_success";
    public static final String EVENT_FACEBOOK_SIGN_UP_SUCCESS = "facebook_signup_success";
    public static final String EVENT_FACEBOOK_LOGIN_SUCCESS = "facebook_login_success";

    public static final String TAG = "AppsFlyer_";

    /**
     * Keys under which trackEvent stores the user id and email in the event parameter map.
     */
    public static final String userId = "userId";
    public static final String userEmail = "userEmail";

    /**
     * Starts AppsFlyer tracking and uninstall tracking with keys from CLibController; nothing
     * happens unless appsFlyerEnabled is on. A failure is only printed, so later tracking calls go to
     * an SDK that never started.
     */
    public static void initializeAppsFlyerSdk(Activity activity) {
        if (FeatureFlags.appsFlyerEnabled) {
            try {
                AppsFlyerLib.getInstance().startTracking(activity.getApplication(), StringHelper.toSafeString(CLibController.getInstance().getAF("")));
                Logger.info(TAG, "initializeAppsFlyerSdk");
                AppsFlyerLib.getInstance().enableUninstallTracking(StringHelper.toSafeString(CLibController.getInstance().getGFBI("")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the AppsFlyer customer user id from the stored user id; a null context or a missing id
     * leaves it unset.
     */
    public static void setCustomerId(Context context) {
        if (FeatureFlags.appsFlyerEnabled && context != null && UserPrefs.getUserId(context) != null) {
            AppsFlyerLib.getInstance().setCustomerUserId(UserPrefs.getUserId(context));
        }
    }

    /**
     * Passes the stored email to the SDK with the MD5 crypt type; a null or empty email is not
     * sent.
     */
    public static void setUserEmail(Context context) {
        if (FeatureFlags.appsFlyerEnabled && context != null && UserPrefs.getUserEmail(context) != null && !UserPrefs.getUserEmail(context).equals("")) {
             AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, UserPrefs.getUserEmail(context));
        }
    }
    /**
     * Does the same as the method above, but with an email supplied by the caller instead of the
     * stored one.
     */
    public static void setUserEmail(Context context, String userMail) {
        if (FeatureFlags.appsFlyerEnabled && context != null && userMail != null && !userMail.equals("")) {
            AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, userMail);
        }
    }

    /**
     * The user id and email are added only when present, so an event for a user with neither one
     * goes out with an empty map.
     */
    public static void trackEvent(Context context, String eventName) {
        if (FeatureFlags.appsFlyerEnabled) {
            Map<String, Object> eventParams = new HashMap<String, Object>();
            if (UserPrefs.getUserId(context) != null) {
                eventParams.put(userId, UserPrefs.getUserId(context));
            }
            if (UserPrefs.getUserEmail(context) != null && !UserPrefs.getUserEmail(context).equals("")) {
                eventParams.put(userEmail, UserPrefs.getUserEmail(context));
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventParams);
            Logger.info(TAG, "Logging Event : " + eventName + " with params : " + eventParams.toString());
        }
    }

    /**
     * Attribute names and values are paired by index, so attributeValues needs at least as many
     * entries as attributeNames; any extra values are ignored.
     */
    public static void trackEvent(Context context, String eventName, String[] attributeNames,
                                  String[] attributeValues) {
        if (FeatureFlags.appsFlyerEnabled) {
            Map<String, Object> eventParams = new HashMap<String, Object>();
            if (UserPrefs.getUserId(context) != null) {
                eventParams.put(userId, UserPrefs.getUserId(context));
            }
            if (UserPrefs.getUserEmail(context) != null && !UserPrefs.getUserEmail(context).equals("")) {
                eventParams.put(userEmail, UserPrefs.getUserEmail(context));
            }

            // Attributes are put after the user fields, so an attribute named "userId" or
            // "userEmail" replaces the stored value in the sent map.
            for (int i = 0; i < attributeNames.length; i++) {
                eventParams.put(attributeNames[i], attributeValues[i]);
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventParams);
            Logger.info(TAG, "Logging Event : " + eventName + " with params : " + eventParams.toString());
        }
    }
}
