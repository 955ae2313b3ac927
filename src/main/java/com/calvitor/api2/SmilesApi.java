/*
 * Sends a smile lookup for the user set up in RequestManager and turns the JSON reply into
 * callback events. fetchSmiles stores the caller's callback in the shared listener field, builds a
 * POST carrying the token, user id, language, profile-list flag and smile type, and queues it
 * through RequestManager. The success and error listeners each copy the callback when they are
 * built. On a reply they check cmd and success, then pass the raw JSON and a Gson-parsed
 * GetSmilesResponse, or an error message.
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
import com.calvitor.model.smile.GetSmilesResponse;
import com.calvitor.api.ApiRequest;
import com.calvitor.api.ApiUrls;
import com.calvitor.util.Logger;
import com.calvitor.util.ParamEncoder;

/**
 * Kept as a single shared instance. Each request delivers its replies to the callback passed
 * with the fetchSmiles call that made it.
 */
public class SmilesApi {

    private static SmilesApi instance;
    /**
     * Set by requestSmiles right before the listeners are created. The listeners copy it, so
     * replies to earlier calls still go to their own callbacks.
     */
    private ApiCallback listener;

    public static SmilesApi getInstance() {
        if (instance == null) {
            instance = new SmilesApi();
        }
        return instance;
    }

    /* create response model */
    private GetSmilesResponse parseSmiles(JSONObject json) {
        Gson gson = new GsonBuilder().create();
        // Maps the entire reply object, so the fields of GetSmilesResponse correspond to the
        // top-level keys of the reply.
        return gson.fromJson(json.toString(), GetSmilesResponse.class);
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener() {
            // Taken at creation, which is why requestSmiles assigns the field before building the
            // listeners.
            private final ApiCallback listener = SmilesApi.this.listener;

            public void onJsonResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        String cmd = jsonObject.getString("cmd").toString();
                        // Any cmd other than get_smiles, ignoring case, leaves the reply
                        // unreported. A missing cmd key throws a JSONException, which the outer
                        // catch turns into onError.
                        if (cmd.equalsIgnoreCase("get_smiles")) {
                            String success = jsonObject.getString("success").toString();

                            if (success.equalsIgnoreCase("true")) {

                                if (listener != null) {
                                    // Sent before parsing, so if Gson throws, the caller receives
                                    // onJsonResponse and then onError, never onSmilesLoaded.
                                    listener.onJsonResponse(jsonObject);
                                }
                                GetSmilesResponse param = parseSmiles(jsonObject);

                                if (listener != null) {
                                    listener.onSmilesLoaded(param);
                                }
                            } else {
                                try {
                                    if (listener != null) {
                                        // Uses the top-level message when present. Otherwise the
                                        // JSONException leads to the data.info.message lookup
                                        // below.
                                        listener.onError(jsonObject.getString("message").toString());
                                    }
                                } catch (JSONException e) {
                                    try {
                                        // When data, info or message is missing, the exception is
                                        // printed and the callback receives no final event.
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

    private void requestSmiles(String profileList, String lang, String smileType, ApiCallback apiCallback) {
        try {
            this.listener = apiCallback;
            HashMap<String, String> params = new HashMap<String, String>();
            // If RequestManager.initialize was never called, getInstance returns null. The catch
            // then sends onError with no onStart before it.
            params.put("token", RequestManager.getInstance().getToken());
            params.put("user_id", RequestManager.getInstance().getUserId());
            params.put("lang", lang);
            // profileList and smileType are passed through as given, with no check of their
            // values.
            params.put("is_profile_list", profileList);
            params.put("smile_type", smileType);
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiUrls.getSmilesUrl(), ParamEncoder.encode(params), createSuccessListener(), createErrorListener());
            if (apiCallback != null) {
                // Happens only after the request is built and just before it is queued.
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
            private final ApiCallback listener = SmilesApi.this.listener;
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger.log("GamificationSdk VolleyError", error.toString());
                    if (error != null) {
                        if (listener != null) {
                            // Volley failures such as timeouts or error statuses arrive at the
                            // caller as the error's text.
                            listener.onError(error.toString());
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void fetchSmiles(String profileList, String lang, String smileType, ApiCallback apiCallback) {
        requestSmiles(profileList, lang, smileType, apiCallback);
    }
}
