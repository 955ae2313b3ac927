/*
 * Sends a campaign trigger to the server as a JSON POST through the SDK's shared Volley request
 * queue, and reports progress to an ApiCallback. request hands the template and coordinates to
 * sendRequest, which builds the body, wraps it with a success listener and an error listener,
 * calls onStarted and enqueues it. Both listeners read the callback from the shared field at the
 * moment they are created, so the field has to be set before they are built. Server replies whose
 * meta code is not "200", transport errors and thrown exceptions all reach the callback's
 * onFailure as text.
 */
package com.quavalio.push;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.quavalio.Engagement;
import com.quavalio.callbacks.ApiCallback;
import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;
import com.quavalio.utils.Logger;
import com.quavalio.utils.PreferenceStore;

import org.json.JSONObject;

public class CampaignRequest {

    private static CampaignRequest instance;

    private ApiCallback listener;

    /**
     * Lazily creates the one shared instance on the first call; later calls return that same
     * object.
     */
    public static CampaignRequest getInstance(){
        if (instance==null) {
            instance = new CampaignRequest();
        }
        return instance;
    }

    private Response.Listener<JSONObject> createSuccessListener(){
        final ApiCallback listener = this.listener;
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try{
                    // Success requires meta.code to equal "200", ignoring case. A reply with no
                    // meta or code throws, and the catch below reports it.
                    if(response.getJSONObject("meta").getString("code").toString().equalsIgnoreCase("200")){
                        if(listener!=null){
                            listener.onSuccess(response);
                        }
                    }else {
                        // For any other code, the server's message goes to onFailure and the first
                        // entry of the errors array is logged. A reply without message or errors
                        // throws into the catch.
                        if(listener!=null && response.getString("message") != null ) {
                            listener.onFailure(response.getString("message"));
                        }
                        if(response.getJSONArray("errors") != null && response.getJSONArray("errors").get(0) != null
                                && response.getJSONArray("errors").get(0).toString() != null){
                            Logger.log("EngagementSdk VolleyError", response.getJSONArray("errors").get(0).toString());
                        }
                    }
                }catch (Exception e){
                    // JSON errors are passed on as the exception's text, so the caller always gets
                    // a string rather than an exception.
                    if(listener!=null){
                        listener.onFailure(e.toString());
                    }
                    e.printStackTrace();
                }
            }
        };
    }

    private void sendRequest(String template, String latitude, String longitude, final ApiCallback listener) {
        try{
            // The listener is stored on the shared instance; the response handlers created below
            // keep the callback of this request.
            this.listener = listener;

            JSONObject jsonObject = new JSONObject();
            // Each optional field is added only when it is non-null and non-empty. A call with all
            // nulls therefore sends an object that holds at most user_id.
            if(template != null && !template.equalsIgnoreCase("")){
                jsonObject.put("template", template);
            }
            // user_id is read from stored preferences. It is added only when the SDK already has a
            // context and a stored value exists.
            if (Engagement.getInstance()!=null && Engagement.getInstance().getContext() != null && PreferenceStore.getString("user_id",null) != null) {
                jsonObject.put("user_id",PreferenceStore.getString("user_id",null));
            }
            if(latitude != null && !latitude.equalsIgnoreCase("")){
                jsonObject.put("latitude", latitude);
            }
            if(longitude != null && !longitude.equalsIgnoreCase("")){
                jsonObject.put("longitude", longitude);
            }

            JsonPostRequest jsonPostRequest = new JsonPostRequest(Request.Method.POST,
                    UrlConfig.getCampaignActionTriggerUrl(),
                    jsonObject, createSuccessListener(),createErrorListener()
            );

            // onStarted is called before the request is queued.
            if(listener!=null){
                listener.onStarted();
            }

            Engagement.getInstance().getRequestQueue().add(jsonPostRequest);
        }catch (Exception e){
            try{
                // An exception while building or queuing is reported to the listener as failure
                // text, for example when there is no SDK instance to supply the queue.
                if(e.toString()!=null && listener!=null){
                    listener.onFailure(e.toString());
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    private Response.ErrorListener createErrorListener(){
        final ApiCallback listener = this.listener;

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    // Network and HTTP errors are logged and then forwarded in their string form.
                    if(error != null && error.toString() != null) {
                        Logger.log("EngagementSdk VolleyError", error.toString());
                        if (listener != null) {
                            listener.onFailure(error.toString());
                        }
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Public entry point. latitude and longitude are sent as the given strings, without being
     * parsed.
     */
    public void request(String template, String latitude, String longitude, ApiCallback callback) {
        sendRequest(template, latitude, longitude, callback);
    }
}
