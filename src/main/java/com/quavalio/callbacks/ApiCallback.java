/*
 * JsonPostRequest.post gives each request one onStarted and then one result; the SDK's senders
 * also call onFailure directly when a body cannot be built.
 */
package com.quavalio.callbacks;

import org.json.JSONObject;

/**
 * Reports one request to the messaging server: onStarted before it is queued, then onSuccess
 * with the reply when its meta.code is "200", or onFailure with the error text.
 */
public interface ApiCallback {

    void onStarted();

    void onSuccess(JSONObject result);

    void onFailure(String error);
}
