/*
 * Sends a badge lookup for the user set up in RequestManager and turns the JSON reply into
 * callback events. fetchBadges stores the caller's callback in the shared listener field, builds a
 * POST whose success and error listeners each copy that field when they are created, and hands the
 * request to RequestManager's Volley queue. On a reply, the success listener checks cmd and
 * success and then sends the caller either the raw JSON followed by a Gson-parsed
 * GetBadgesResponse, or a message through onError.
 */
package com.calvitor.api2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.calvitor.RequestManager;
import com.calvitor.callback.ApiCallback;
import com.calvitor.model.badge.GetBadgesResponse;
import com.calvitor.api.ApiRequest;
import com.calvitor.api.ApiUrls;
import com.calvitor.util.Logger;
import com.calvitor.util.ParamEncoder;

/**
 * Used as one shared instance. Each request delivers its replies to the callback passed with the
 * fetchBadges call that made it.
 */
public class BadgesApi {

    private static BadgesApi instance;
    /**
     * Written by requestBadges just before the two listeners are built. Each listener keeps its
     * own copy, so a later call does not redirect replies that are already on their way.
     */
    private ApiCallback listener;

    public static BadgesApi getInstance() {
        if (instance == null) {
            instance = new BadgesApi();
        }
        return instance;
    }

    /* create response model */
    private GetBadgesResponse parseBadges(JSONObject json) {
        // The whole reply object is mapped, so the fields of GetBadgesResponse are matched against
        // the reply's top-level keys.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json.toString(), GetBadgesResponse.class);
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener() {
            // Copied at creation time, which is why requestBadges must assign the field before it
            // calls this factory.
            private final ApiCallback listener = BadgesApi.this.listener;

            public void onJsonResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        // A reply whose cmd is not getbadgesinfo, compared ignoring case, falls
                        // through and reaches no callback method. A missing cmd key throws a
                        // JSONException, which the outer catch reports through onError.
                        String cmd = jsonObject.getString("cmd").toString();
                        if (cmd.equalsIgnoreCase("getbadgesinfo")) {
                            String success = jsonObject.getString("success").toString();

                            if (success.equalsIgnoreCase("true")) {

                                if (listener != null) {
                                    // The raw JSON goes out before parsing. If Gson then throws,
                                    // the caller sees onJsonResponse followed by onError instead
                                    // of onBadgesLoaded.
                                    listener.onJsonResponse(jsonObject);
                                }
                                GetBadgesResponse param = BadgesApi.this.parseBadges(jsonObject);

                                if (listener != null) {
                                    listener.onBadgesLoaded(param);
                                }
                            } else {
                                try {
                                    if (listener != null) {
                                        // A top-level message is tried first. If that key is
                                        // absent, the JSONException moves on to the nested
                                        // data.info.message lookup.
                                        listener.onError(jsonObject.getString("message").toString());
                                    }
                                } catch (JSONException e) {
                                    try {
                                        // If data, info or message is missing here, the exception
                                        // is only printed and the callback gets no final event for
                                        // this reply.
                                        if (jsonObject.getJSONObject("data") != null) {
                                            if (jsonObject.getJSONObject("data").getJSONObject("info") != null) {
                                                if (jsonObject.getJSONObject("data").getJSONObject("info").getString("message") != null) {
                                                    if (listener != null) {
                                                        listener.onError(jsonObject.getJSONObject("data").getJSONObject("info").getString("message").toString());
                                                    }
                                                }
                                            }
                                        }
                                    } catch (final Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    try {
                        if (e.toString() != null) {
                            if (listener != null) {
                                listener.onError(e.toString());
                            }
                        }
                    } catch (final Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Object jsonObject) {
                onJsonResponse((JSONObject) jsonObject);
            }
        };
    }

    private void requestBadges(String lang, ApiCallback apiCallback) {
        try {
            this.listener = apiCallback;
            HashMap<String, String> params = new HashMap<String, String>();
            // If RequestManager.initialize has not run, getInstance returns null. The
            // NullPointerException then lands in the catch below, so the caller gets onError
            // without onStart.
            params.put("token", RequestManager.getInstance().getToken());
            params.put("user_id", RequestManager.getInstance().getUserId());
            params.put("lang", lang);
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.getBadgesUrl(), ParamEncoder.encode(params), createSuccessListener(), createErrorListener());
            if (apiCallback != null) {
                // Runs after the request is built and before it is queued, so a failure while
                // building skips onStart.
                apiCallback.onStart();
            }
            RequestManager.getInstance().addToRequestQueue(apiRequest);
        } catch (final Exception e) {
            try {
                if (e.toString() != null) {
                    if (apiCallback != null) {
                        apiCallback.onError(e.toString());
                    }
                }
            } catch (final Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {
            private final ApiCallback listener = BadgesApi.this.listener;
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log("GamificationSdk VolleyError", error.toString());
                    if (error != null) {
                        if (listener != null) {
                            // Volley's network and HTTP failures reach the caller as the error's
                            // text, after the log line.
                            listener.onError(error.toString());
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void fetchBadges(String lang, ApiCallback apiCallback) {
        requestBadges(lang, apiCallback);
    }
}
