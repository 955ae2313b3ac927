/*
 * Lazily creates one shared instance behind a synchronized getter, so concurrent first calls still
 * get the same object; getLevels hands lang and callback unchanged to LevelsApi's shared instance.
 */
package com.calvitor.api;

import com.calvitor.api2.LevelsApi;
import com.calvitor.callback.ApiCallback;

/**
 * The SDK's entry for the levels screen; the request is built and sent by LevelsApi.
 */
public class ApiManager {

    private static ApiManager instance;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public void getLevels(String lang, ApiCallback callback) {
        LevelsApi.getInstance().fetchLevels(lang, callback);
    }
}
