/*
 * Wraps Volley's JsonObjectRequest with a fixed retry policy, and post turns the server's
 * meta.code into a call on the ApiCallback. Every request goes on the queue of Engagement's
 * instance, so Engagement must be initialised first. Volley delivers replies and errors on the
 * main thread.
 */
package com.quavalio.config;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.quavalio.Engagement;
import com.quavalio.callbacks.ApiCallback;
import com.quavalio.utils.Logger;

import org.json.JSONObject;

/**
 * A Volley request that sends a JSON body (application/json) and parses the reply as a JSON
 * object; it waits 10 seconds and retries once.
 */
public class JsonPostRequest extends JsonObjectRequest {

    public JsonPostRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        // Timeout 10000 ms, one retry, multiplier 1.0: Volley grows the timeout by that factor, so
        // the retry waits 20000 ms and at most two attempts are made.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
    }

    /**
     * Posts body to url on the SDK's queue. A reply whose meta.code is "200" goes to onSuccess;
     * any other reply, or a network error, goes to onFailure with its message. The callback may
     * be null.
     */
    public static void post(String url, JSONObject body, final ApiCallback callback) {
        JsonPostRequest request = new JsonPostRequest(Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject meta = response.optJSONObject("meta");
                // optString turns any value into text, so a code given as the number 200 also
                // counts as success; a missing meta or code counts as failure.
                if (meta != null && "200".equalsIgnoreCase(meta.optString("code"))) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    Logger.log("EngagementSdk Error", response.toString());
                    if (callback != null) {
                        // The reply's top-level message is reported when present, otherwise the
                        // whole reply as text.
                        callback.onFailure(response.optString("message", response.toString()));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("EngagementSdk VolleyError", String.valueOf(error));
                if (callback != null) {
                    callback.onFailure(String.valueOf(error));
                }
            }
        });
        // onStarted runs before the request is queued, so it always comes before onSuccess or
        // onFailure.
        if (callback != null) {
            callback.onStarted();
        }
        Engagement.getInstance().getRequestQueue().add(request);
    }
}
