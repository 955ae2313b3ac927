/*
 * Sends one ACTION event through the push library's EventSender singleton with a JSON body holding
 * code and value; any exception is printed, not thrown.
 */
package com.zalmefen.connect.engagement;

import com.quavalio.push.EventSender;
import com.quavalio.callbacks.ActionCallback;
import com.quavalio.utils.ActionsEnums;

import org.json.JSONObject;

public class ActionSender {
    public static void sendAction(String code, String value, ActionCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            // A null value becomes an empty string, so the body still carries a value key instead
            // of dropping it.
            jsonObject.put("value", value == null ? "" : value);
            EventSender.getInstance().sendEvent(ActionsEnums.ACTION, jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
