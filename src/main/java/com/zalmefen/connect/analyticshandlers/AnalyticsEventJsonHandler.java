/*
 * Turns a screen name, an action and optional parameters into one analytics JSON object and hands
 * it to AnalyticsEventHandler.logEvent. Each full logEvent variant first checks that
 * ConfigPreferences.getAnalyticsOff returns "true" and does nothing otherwise. It then stamps the
 * object with the shared counters held in EventSequanceInfoModel, adds category and location
 * fields when they are present, and sends it. When a caller passes needToAddScreenSequence, the
 * screen counter is advanced after the send, so the next event carries a number one higher. Any
 * exception while building or sending is printed and dropped.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.EventSequanceInfoModel;
import com.zalmefen.connect.utils.ConfigPreferences;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.AppClass;

import org.json.JSONObject;

/**
 * Builds analytics event JSON with sequence, screen and location data and passes it to AnalyticsEventHandler.
 */
public class AnalyticsEventJsonHandler {

    /**
     * Screen names that callers can pass as screenName; the value is written unchanged into
     * current_screen.
     */
    public static final String SCREEN_NAME_LOGIN = "Login";
    public static final String SCREEN_NAME_REGISTER = "Register";
    public static final String SCREEN_NAME_HOME = "Home";
    public static final String SCREEN_NAME_MY_PROFILE = "My Profile";
    public static final String SCREEN_NAME_FAVOURITES = "Favourites";
    public static final String SCREEN_NAME_OFFER_PING_HISTORY = "Offer Ping History";
    public static final String SCREEN_NAME_REDEMPTION_HISTORY = "Redemption History";
    public static final String SCREEN_NAME_PREFERENCES = "Preferences";
    public static final String SCREEN_NAME_CONNECT_TO_FRIENDS = "Connect to friends";
    public static final String SCREEN_NAME_REFER_A_FRIEND = "Refer a friend";
    public static final String SCREEN_NAME_NOTIFICATIONS = "Notifications";
    public static final String SCREEN_NAME_MY_INFORMATION = "My Information";
    public static final String SCREEN_NAME_PIN_RESET = "PIN Reset";
    public static final String SCREEN_NAME_DEMOGRAPHICS = "Demographics";
    public static final String SCREEN_NAME_QUICK_SEARCH = "Quick Search";
    public static final String SCREEN_NAME_REDEMPTION_CARD = "Redemption Card";
    public static final String SCREEN_NAME_FILTERS = "Filters";
    public static final String SCREEN_NAME_TRAVEL = "Travel";
    public static final String SCREEN_NAME_OFFERS = "Offers";
    public static final String SCREEN_NAME_PRODUCT = "Product";
    public static final String SCREEN_NAME_MERCHANT_DETAIL = "Merchant Detail";

    public static final String SCREEN_NAME_FACEBOOK_REGISTER = "Facebook Registration";
    public static final String SCREEN_NAME_SAVINGS_BREAKDOWN = "Savings Breakdown";
    public static final String SCREEN_NAME_PRODUCT_DETAIL = "Product Detail";
    public static final String SCREEN_NAME_ADVANCE_SEARCH = "Advance Search";
    public static final String SCREEN_NAME_OFFERS_MAP = "Offers Map";
    public static final String SCREEN_NAME_OFFERS_LIST = "Offers List";
    public static final String SCREEN_NAME_PING_CARD = "Ping Card";
    public static final String SCREEN_RATE_APP = "Rate Card";
    public static final String SCREEN_NAME_PINGED= "Pinged";
    public static final String SCREEN_NAME_REDEMPTION_SUCCESS_CARD = "Redemption Success Card";
    public static final String SCREEN_NAME_PING_ACCEPT_CARD = "Ping Accept Card";
    public static final String SCREEN_NAME_GETAWAYS = "getaways";
    public static final String SCREEN_NAME_VIP_KEY = "VIPKey";


    /**
     * A second set of screen names in one-word form, used the same way as the constants above.
     */
    public static final String ScreenBookingForm = "BookingForm";
    public static final String ScreenAccountInformation = "AccountInformation";
    public static final String ScreenAppLaunch = "AppLaunch";
    public static final String ScreenPurchaseHistory = "PurchaseHistory";
    public static final String ScreenPingReceived = "PingReceived";
    public static final String ScreenPingSentHistory = "SentHistory";
    public static final String ScreenHelp = "Help";
    public static final String ScreenEndUserLicenseAgreement = "EndUserLicenseAgreement";
    public static final String ScreenRulesOfUse = "RulesOfUse";
    public static final String ScreenHotelRulesOfUse = "HotelRulesOfUse";
    public static final String ScreenRedemptionHistoryDetail = "RedemptionHistoryItem";


    /**
     * Action names that callers can pass as eventName; the value is written into the action key.
     */
    public static final String EVENT_NAME_OPEN = "Open";
    public static final String EVENT_NAME_CLOSE = "Close";



    /**
     * Shorthand for the full String variant with no category id and no categories.
     */
    public static void logEvent(Context context, String screenName, String eventName, String eventParams,
                                boolean needToAddScreenSequence) {

        logEvent(context, screenName, eventName, eventParams, needToAddScreenSequence, null, null);
    }

    /**
     * Shorthand for the full String variant with a category id; categories stays null.
     */
    public static void logEvent(Context context, String screenName, String eventName, String eventParams,
                                boolean needToAddScreenSequence, String categoryId) {

        logEvent(context, screenName, eventName, eventParams, needToAddScreenSequence, categoryId, null);
    }

    /**
     * Parses eventParams as JSON object text and adds the common fields. Text that is not a JSON
     * object makes the constructor throw, so nothing is sent and the screen counter is not
     * advanced.
     */
    public static void logEvent( Context context, String screenName, String eventName, String eventParams,
                                boolean needToAddScreenSequence, String categoryId,String categories) {

        // Sending goes ahead only when the stored setting equals "true" exactly; any other value
        // skips the event and the Logger line as well.
        if (ConfigPreferences.getAnalyticsOff(context).equals("true")) {
            Logger.info("Mongo", screenName + " : " + eventName + " : "+ eventParams);
            try {
                JSONObject inputJSONObject = new JSONObject(eventParams);
                // sequence_no is read but never changed in this class. screen_sequence_number is
                // read before the increment below, so with the counter at 4 this event carries 4
                // and the next one carries 5.
                inputJSONObject.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                inputJSONObject.put("current_screen", screenName);
                inputJSONObject.put("screen_sequence_number",
                        EventSequanceInfoModel.getScreen_sequence_number());
                inputJSONObject.put("action", eventName);
                // The same categories value is written under two keys.
                if (categories != null) {
                    inputJSONObject.put("categories",categories);
                    inputJSONObject.put("categories_analytics",categories);
                }
                if (categoryId != null) {
                    // category_id is stored after passing through CommonUtils.convertString, not
                    // as given.
                    inputJSONObject.put("category_id",CommonUtils.convertString(categoryId));
                }
                // location_id is added only when a location id is stored; otherwise the key is
                // absent, or keeps whatever value the parsed text already held.
                if (UserPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    inputJSONObject.put("location_id",UserPrefs.getLocationId(AppClass.getAppContext()));
                }
                AnalyticsEventHandler.logEvent(context, inputJSONObject);
                // The counter advances only after AnalyticsEventHandler.logEvent returns normally;
                // if the send throws, the catch skips the increment.
                if (needToAddScreenSequence) {
                    EventSequanceInfoModel.setScreen_sequence_number(
                            EventSequanceInfoModel.getScreen_sequence_number() + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shorthand for the JSONObject variant with no category id and no categories.
     */
    public static void logEvent(Context context, String screenName, String eventName, JSONObject eventParams,
                                boolean needToAddScreenSequence) {

        logEvent(context, screenName, eventName, eventParams, needToAddScreenSequence, null, null);
    }

    /**
     * Writes the common fields straight into the caller's eventParams, so that object is changed
     * after the call, and any sequence_no, current_screen, screen_sequence_number or action keys
     * it already held are replaced.
     */
    public static void logEvent(Context context, String screenName, String eventName, JSONObject eventParams,
                                boolean needToAddScreenSequence, String categoryId, String categories) {
        if (ConfigPreferences.getAnalyticsOff(context).equals("true")) {
            try {
                if (eventParams != null) {
                    Logger.info("Mongo", screenName + " : " + eventName + " : " +
                            eventParams.toString());
                }
                // With a null eventParams the Logger line above is skipped and this put throws;
                // the catch swallows it, so nothing is sent and the counter stays the same.
                eventParams.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventParams.put("current_screen", screenName);
                eventParams.put("screen_sequence_number",
                        EventSequanceInfoModel.getScreen_sequence_number());
                eventParams.put("action", eventName);
                if (categoryId != null) {
                    eventParams.put("category_id", CommonUtils.convertString(categoryId));
                }
                if (categories != null) {
                    eventParams.put("categories",categories);
                    eventParams.put("categories_analytics", categories);
                }
                if (UserPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventParams.put("location_id",UserPrefs.getLocationId(AppClass.getAppContext()));
                }
                AnalyticsEventHandler.logEvent(context, eventParams);
                if (needToAddScreenSequence) {
                    EventSequanceInfoModel.setScreen_sequence_number(
                            EventSequanceInfoModel.getScreen_sequence_number() + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Variant without parameters; delegates with no category id and no categories.
     */
    public static void logEvent(Context context, String screenName, String eventName,
                                boolean needToAddScreenSequence) {
        logEvent(context, screenName, eventName, needToAddScreenSequence, null, null);
    }

    /**
     * Variant without parameters but with a category id; categories stays null.
     */
    public static void logEvent(Context context, String screenName, String eventName,
                                boolean needToAddScreenSequence, String categoryId) {
        logEvent(context, screenName, eventName, needToAddScreenSequence, categoryId, null);
    }

    public static void logEvent(Context context, String screenName, String eventName,
                                boolean needToAddScreenSequence, String categoryId, String categories) {
        if (ConfigPreferences.getAnalyticsOff(context).equals("true")) {
            Logger.info("Mongo", screenName + " : " + eventName);
            // Starts from an empty object, so the sent event holds only the common fields plus any
            // category and location values.
            JSONObject eventParams = new JSONObject();
            try {
                eventParams.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventParams.put("current_screen", screenName);
                eventParams.put("screen_sequence_number",
                        EventSequanceInfoModel.getScreen_sequence_number());
                eventParams.put("action", eventName);

                if (categoryId != null) {
                    eventParams.put("category_id",CommonUtils.convertString(categoryId));
                }
                if (categories != null) {
                    eventParams.put("categories",categories);
                    eventParams.put("categories_analytics", categories);
                }
                if (UserPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventParams.put("location_id",UserPrefs.getLocationId(AppClass.getAppContext()));
                }

                AnalyticsEventHandler.logEvent(context, eventParams);
                if (needToAddScreenSequence) {
                    EventSequanceInfoModel.setScreen_sequence_number(
                            EventSequanceInfoModel.getScreen_sequence_number() + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a complete event given as JSON text. Only the two sequence numbers and location_id are
     * added here, so current_screen and action must already be inside eventJson if they are
     * wanted.
     */
    public static void  logEvent(Context context, String eventJson, boolean needToAddScreenSequence) {

        // Uses the same "true" check as the other variants, but this variant writes nothing to
        // Logger.
        if (ConfigPreferences.getAnalyticsOff(context).equals("true") ) {
            try {
                // single quotes are stripped before parsing
                JSONObject eventParams = new JSONObject(eventJson.replace("'", ""));
                eventParams.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventParams.put("screen_sequence_number",
                        EventSequanceInfoModel.getScreen_sequence_number());
                if (UserPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventParams.put("location_id",UserPrefs.getLocationId(AppClass.getAppContext()));
                }
                AnalyticsEventHandler.logEvent(context, eventParams);
                if (needToAddScreenSequence) {
                    EventSequanceInfoModel.setScreen_sequence_number(
                            EventSequanceInfoModel.getScreen_sequence_number() + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
