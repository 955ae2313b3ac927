/*
 * Reads the user id, track key and receive date from the store at send time and posts them to the
 * campaign receive endpoint; a null stored value leaves its key out of the body.
 */
package com.quavalio.push;

import com.quavalio.callbacks.ApiCallback;
import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;
import com.quavalio.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the messaging server that the last campaign reached the user, with the track key and
 * receive date that PushHandler stored for it.
 */
public class CampaignSender {

    private static CampaignSender instance;

    public static synchronized CampaignSender getInstance() {
        if (instance == null) {
            instance = new CampaignSender();
        }
        return instance;
    }

    public void sendReceiveEvent(ApiCallback callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", PreferenceStore.getString("user_id", null));
            body.put("track_key", PreferenceStore.getString("track_key", null));
            body.put("receive_date", PreferenceStore.getString("campaign_receive_date", null));
            JsonPostRequest.post(UrlConfig.getCampaignReceiveUrl(), body, callback);
        } catch (JSONException e) {
            // A body that cannot be built is reported through onFailure, without any request being
            // queued and without onStarted being called.
            if (callback != null) {
                callback.onFailure(e.toString());
            }
        }
    }
}
