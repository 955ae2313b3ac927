/*
 * Sends a level lookup for the user set up in RequestManager and turns the JSON reply into
 * callback events. fetchLevels puts the caller's callback in the shared listener field, then
 * builds a POST whose success and error listeners each take their own copy of that field, and
 * queues it through RequestManager. On a reply, the success listener checks cmd and success, then
 * passes the raw JSON and a Gson-parsed GetLevelsResponse, or a message through onError.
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
import com.calvitor.model.level.GetLevelsResponse;
import com.calvitor.api.ApiRequest;
import com.calvitor.api.ApiUrls;
import com.calvitor.util.Logger;
import com.calvitor.util.ParamEncoder;

/**
 * One shared instance. Each request delivers its replies to the callback passed with the
 * fetchLevels call that made it.
 */
public class LevelsApi {

    private static LevelsApi instance;
    /**
     * Assigned by requestLevels before the listeners are built. Each listener holds its own copy,
     * so later calls cannot change where an earlier reply goes.
     */
    private ApiCallback listener;

    public static LevelsApi getInstance() {
        if (instance == null) {
            instance = new LevelsApi();
        }
        return instance;
    }

    /* create response model */
    private GetLevelsResponse parseLevels(JSONObject json) {
        Gson gson = new GsonBuilder().create();
        // The full reply object is mapped, so the fields of GetLevelsResponse must line up with
        // the reply's top-level keys.
        return gson.fromJson(json.toString(), GetLevelsResponse.class);
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener() {
            // Taken when the listener is created, so requestLevels sets the field before calling
            // this factory.
            private final ApiCallback listener = LevelsApi.this.listener;

            public void onJsonResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        String cmd = jsonObject.getString("cmd").toString();
                        // Replies with any cmd other than getlevelsinfo, ignoring case, are
                        // dropped without any callback. If the cmd key is absent, a JSONException
                        // goes to the outer catch and becomes onError.
                        if (cmd.equalsIgnoreCase("getlevelsinfo")) {
                            String success = jsonObject.getString("success").toString();

                            // Only the text true, in any case, counts as success.
                            if (success.equalsIgnoreCase("true")) {

                                if (listener != null) {
                                    // The raw JSON is delivered first, so a Gson failure
                                    // afterwards shows up as onJsonResponse followed by onError
                                    // instead of onLevelsLoaded.
                                    listener.onJsonResponse(jsonObject);
                                }
                                GetLevelsResponse param = parseLevels(jsonObject);

                                if (listener != null) {
                                    listener.onLevelsLoaded(param);
                                }
                            } else {
                                try {
                                    if (listener != null) {
                                        // If there is no top-level message, the JSONException
                                        // falls back to reading data.info.message.
                                        listener.onError(jsonObject.getString("message").toString());
                                    }
                                } catch (JSONException e) {
                                    try {
                                        // If any step of this nested path is missing, the
                                        // exception is just printed and the callback hears nothing
                                        // more about this reply.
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

    private void requestLevels(String lang, ApiCallback apiCallback) {
        try {
            this.listener = apiCallback;
            HashMap<String, String> params = new HashMap<String, String>();
            // Without a prior RequestManager.initialize, getInstance returns null here. The catch
            // below then reports onError and never calls onStart.
            params.put("token", RequestManager.getInstance().getToken());
            params.put("user_id", RequestManager.getInstance().getUserId());
            params.put("lang", lang);
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.getLevelsUrl(), ParamEncoder.encode(params), createSuccessListener(), createErrorListener());
            if (apiCallback != null) {
                // Called once the request exists and before it is queued, so a failure while
                // building it never reaches onStart.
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
            private final ApiCallback listener = LevelsApi.this.listener;
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log("GamificationSdk VolleyError", error.toString());
                    if (error != null) {
                        if (listener != null) {
                            // Timeouts, connection failures and HTTP error statuses from Volley
                            // reach the caller as the error's text.
                            listener.onError(error.toString());
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void fetchLevels(String lang, ApiCallback apiCallback) {
        requestLevels(lang, apiCallback);
    }
}
