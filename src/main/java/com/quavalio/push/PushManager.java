/*
 * Posts the token with the stored user id and "android" as platform, without a callback, so a
 * failure only shows in the log; with no stored id, user_id is left out of the body.
 */
package com.quavalio.push;

import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;
import com.quavalio.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's push token with the messaging server for the registered user.
 */
public class PushManager {

    public static void registerToken(String token) {
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", PreferenceStore.getString("user_id", null));
            body.put("token", token);
            body.put("platform", "android");
            JsonPostRequest.post(UrlConfig.getRegisterTokenUrl(), body, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
