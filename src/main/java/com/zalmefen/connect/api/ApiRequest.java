/*
 * Volley request that sends form params with a Basic Authorization header built from
 * ApiRequests.getAuthKey and asks for gzip. It decodes the body itself, gunzipping it or reading
 * it as plain text, and maps it with Gson to responseClass. Results go to ApiResponseListener's
 * notify hooks. Failures go to ApiErrorListener.onError together with the request's own details,
 * after a 401 has cleared cached auth.
 */
package com.zalmefen.connect.api;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zalmefen.connect.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ApiRequest<T> extends Request<T> {
    private Gson gson = new Gson();
    private Class<T> responseClass;
    private Map<String, String> params;
    private final ApiErrorListener errorListener;
    private ApiResponseListener<T> listener;
    private final RequestCallback callback;

    private static final String PROTOCOL_CHARSET = "utf-8";

    public ApiRequest(int method, String url, Class<T> responseClass,
                      Map<String, String> params, RequestCallback callback, ApiResponseListener<T> responseListener,
                      ApiErrorListener errorListener) {
        // Volley keeps errorListener too, but deliverError is overridden below, so this class
        // never calls its onErrorResponse.
        super(method, url, errorListener);

        this.errorListener = errorListener;
        Logger.error("API url", url);
        this.responseClass = responseClass;
        this.params = params;
        this.listener = responseListener;
        this.callback = callback;
    }

    @Override
    public void deliverError(VolleyError error) {
        // A 401 clears cached auth before the listener runs, so any request built during onError
        // reads getAuthKey after the clear. A null error, or one without a response, skips this
        // and still reaches onError.
        if (error != null && error.networkResponse != null) {
            switch (error.networkResponse.statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    ApiRequests.clearCachedAuth();
                    break;
                default:
                    break;
            }
        }
        if (errorListener != null) {
            errorListener.onError(error, getMethod(), getTag(), getUrl(), responseClass, params, listener,
                    callback, errorListener);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // notifyCompleted runs for every response, and notifyCompletedWithTag also runs for tagged
        // requests, so a listener overriding both is called twice.
        listener.notifyCompleted(response, callback);
        if (getTag() != null) {
            listener.notifyCompletedWithTag(response, callback, getTag());
        }
    }

    @Override
    public String getBodyContentType() {
        // getParamsEncoding is UTF-8 by default in Volley, which url-encodes getParams() into the
        // body with it and sends no body when params is null or empty.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on each call so the current auth key is used; NO_WRAP keeps the Base64 on
        // one line, so for example key "a:b" gives "Basic YTpi".
        Map<String, String> map = new HashMap<>();
        String creds = ApiRequests.getAuthKey();
        String auth = "Basic "
                + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        map.put("Authorization", auth);
        // On an HttpURLConnection stack, setting Accept-Encoding explicitly turns off its
        // transparent gunzip, which is why parseNetworkResponse unzips the body itself.
        map.put("Accept-Encoding", "gzip");
        map.put("Content-Type", "application/x-www-form-urlencoded");
        return map;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's network thread. A body that is not gzip throws and is re-read as text
        // in the response charset, UTF-8 if none is given. After an OutOfMemoryError only the
        // lines read so far go on to Gson.
        StringBuilder responseBuilder = new StringBuilder();
        try {
            GZIPInputStream gis = new GZIPInputStream(
                    new ByteArrayInputStream(response.data));
            InputStreamReader reader = new InputStreamReader(gis);
            BufferedReader in = new BufferedReader(reader);
            String read;
            while ((read = in.readLine()) != null) {
                responseBuilder.append(read);
            }
            reader.close();
            in.close();
            gis.close();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.getStackTrace();
        } catch (Exception e) {
            try {
                responseBuilder = new StringBuilder(
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)));
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }

        Logger.error("API RESPONCE", responseBuilder.toString());

        try {
            // A Gson failure becomes a ParseError, which Volley hands to deliverError and so to
            // the error listener like any other failure.
            return Response.success(
                    gson.fromJson(responseBuilder.toString(), responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Logger.error("API RESPONCE", e.getStackTrace().toString());
            return Response.error(new ParseError(e));
        }
    }
}
