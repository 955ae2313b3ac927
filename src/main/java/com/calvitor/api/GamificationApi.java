/*
 * Keeps no state beyond its lazily made single instance, created under a synchronized getter so
 * concurrent first calls share it; each method forwards its arguments and callback in the same
 * order.
 */
package com.calvitor.api;

import com.calvitor.api2.BadgesApi;
import com.calvitor.api2.SmilesApi;
import com.calvitor.callback.ApiCallback;

/**
 * The SDK's entry for the badge and smile screens. Each call is handed on to the api2 class that
 * builds the request (with RequestManager's token and user id) and reports to the callback.
 */
public class GamificationApi {

    private static GamificationApi instance;

    public static synchronized GamificationApi getInstance() {
        if (instance == null) {
            instance = new GamificationApi();
        }
        return instance;
    }

    public void getBadges(String lang, ApiCallback callback) {
        BadgesApi.getInstance().fetchBadges(lang, callback);
    }

    /**
     * No argument is checked here; null or empty values reach SmilesApi as they are.
     */
    public void getSmiles(String profileList, String lang, String smileType, ApiCallback callback) {
        SmilesApi.getInstance().fetchSmiles(profileList, lang, smileType, callback);
    }
}
