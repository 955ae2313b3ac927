package com.quavalio.push;

import com.quavalio.callbacks.c;
import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;
import com.quavalio.utils.ActionsEnums;
import com.quavalio.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an event of the app (such as a screen the user opened) to the messaging server, for the
 * registered user; the server may answer it with a campaign.
 */
public class f {

    private static f instance;

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /**
     * The callback may be null.
     */
    public void a(ActionsEnums type, JSONObject data, c callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", PreferenceStore.getString("user_id", null));
            body.put("type", type.name());
            body.put("data", data);
            JsonPostRequest.post(UrlConfig.getActionUrl(), body, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e.toString());
            }
        }
    }
}
