/*
 * Sends one HTTP request through Volley and hands the parsed JSON body to the listener given to
 * the constructor, logging the URL, params, headers and response along the way. The constructor
 * stores the listener and params and sets the retry policy. Volley then calls getHeaders and
 * getParams to build the request, parseNetworkResponse to turn the raw bytes into a JSONObject,
 * and deliverResponse with that object. A parsing failure becomes a ParseError and goes to the
 * error listener.
 */
package com.calvitor.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvitor.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends Request {

    private Response.Listener<JSONObject> responseListener;
    private Map<String, String> params;

    public ApiRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> responseListener, Response.ErrorListener listener) {
        super(method, url, listener);
        this.responseListener = responseListener;
        // The first timeout is 10000 ms with one retry; Volley grows the timeout by itself times
        // the multiplier, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        this.params = params;
        if (url != null) {
            Logger.log(url);
        }
        if (params != null) {
            Logger.log(params.toString());
        }
    }

    /**
     * The listener gets the response first, even a null one, and only a non-null response is
     * logged afterwards.
     */
    protected void handleResponse(JSONObject response) {
        responseListener.onResponse(response);
        if (response != null) {
            Logger.log("GamificationSdk Api Response", response.toString());
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The class extends the raw Request type, so Volley passes an Object here; that object is
        // the JSONObject built in parseNetworkResponse.
        handleResponse((JSONObject) response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's base request returns an empty map, so the default Accept headers are added only
        // when nothing has set headers; a non-empty map gets no defaults.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Accept-Language", "en;q=1, fr;q=0.9, de;q=0.8, zh-Hans;q=0.7, zh-Hant;q=0.6, ja;q=0.5");
        }
        if (headers != null) {
            Logger.log(headers.toString());
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body of POST and PUT requests.
        return params;
    }

    @Override
    public Priority getPriority() {
        return super.getPriority();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, UTF-8 when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The parsed cache headers let Volley's cache follow the server's caching headers for
            // this response.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures are both wrapped as ParseError, so they reach the error
            // listener rather than being thrown.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
