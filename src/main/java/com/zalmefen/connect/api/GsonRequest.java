/*
 * Volley request that reads the whole body as text in the response charset, UTF-8 by default, and
 * maps it with Gson to responseClass. The result goes to a plain Response.Listener. Errors follow
 * Volley's usual ErrorListener path, and no gzip decoding is done.
 */
package com.zalmefen.connect.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private Gson gson = new Gson();
    private Class<T> responseClass;
    private Map<String, String> params;
    private Response.Listener<T> listener;

    private static final String PROTOCOL_CHARSET = "utf-8";

    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s",
            PROTOCOL_CHARSET);

    public GsonRequest(int method, String url, Class<T> responseClass,
                       Map<String, String> params, Response.Listener<T> responseListener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.params = params;
        this.listener = responseListener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null params map is sent as the request headers and, through getParams, also as
        // form parameters; null falls back to Volley's default empty headers.
        return params == null ? super.getHeaders() : params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = null;
        try {
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (Exception e) {
            try {
                json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            } catch (Exception ex) {
            }
        }
        try {
            return Response.success(
                    gson.fromJson(json, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any Gson failure, including a shape that does not fit responseClass, is delivered to
            // the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
