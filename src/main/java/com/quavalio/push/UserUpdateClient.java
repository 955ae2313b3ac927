/*
 * Posts the app's JSON body unchanged to the user update endpoint; nothing is added, so any user
 * id the server needs must already be in userData.
 */
package com.quavalio.push;

import com.quavalio.callbacks.ApiCallback;
import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;

import org.json.JSONObject;

/**
 * Sends changed user details to the messaging server, in the body the app builds.
 */
public class UserUpdateClient {

    private static UserUpdateClient instance;

    public static synchronized UserUpdateClient getInstance() {
        if (instance == null) {
            instance = new UserUpdateClient();
        }
        return instance;
    }

    public void updateUser(JSONObject userData, ApiCallback callback) {
        JsonPostRequest.post(UrlConfig.getUpdateUserUrl(), userData, callback);
    }
}
