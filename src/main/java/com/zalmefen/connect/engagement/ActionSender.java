package com.zalmefen.connect.engagement;

import com.quavalio.push.f;
import com.quavalio.callbacks.c;
import com.quavalio.utils.ActionsEnums;

import org.json.JSONObject;

public class ActionSender {
    /**
     * Sends a code and value pair as an ACTION event through the engagement library.
     */
    public static void sendAction(String code, String value, c callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            // A null value is sent as an empty string, so the key is always present.
            jsonObject.put("value", value == null ? "" : value);
            f.a().a(ActionsEnums.ACTION, jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
