/*
 * Builds Volley requests for the app's API and adds them to the shared queue from AppClass, wiring
 * each one to a RequestCallback. requestStarted fires at once. Results come back through
 * ApiResponseListener hooks, which ApiRequest calls from deliverResponse instead of onResponse.
 * Failures reach each ApiErrorListener's onError. Most variants ask shouldRetry whether to resend.
 * If so, they swap the online bundle URL for the offline one, relying on a cooldown flag in
 * AppState, and reissue the same call. Other failures go to reportError, which passes the raw
 * VolleyError and then the body parsed as ModelErrorResponce.
 */
package com.zalmefen.connect.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.AppState;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.AppClass;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Make network requests through this class
 *
 */
public class ApiClient {

    /**
     * HTTP statuses treated as server-side failures worth rerouting; shouldRetry tests membership
     * with the boxed status code, so 503 matches while 404 or 400 fall through to the transport
     * checks.
     */
    private static List<Integer> retryStatusCodes = new ArrayList<>(
        Arrays.asList(500, 502, 503, 504));

    /**
     * Decodes the body of a failed response into the given class. It tries gzip first, because
     * requests here ask for gzip and unzip it themselves. If that throws, as it does for a plain
     * body, it reads the bytes as text in the header charset, UTF-8 by default. Returns null
     * whenever Gson throws, so callers must handle null.
     */
    public static Object parseResponseBody(VolleyError error, Class object) {
        StringBuilder responseBuilder = new StringBuilder();
        try {
            GZIPInputStream gis = new GZIPInputStream(
                new ByteArrayInputStream(error.networkResponse.data));
            InputStreamReader reader = new InputStreamReader(gis);
            BufferedReader in = new BufferedReader(reader);
            String read;
            // readLine strips line breaks, so lines are joined directly; JSON does not need the
            // whitespace between tokens.
            while ((read = in.readLine()) != null) {
                responseBuilder.append(read);
            }
            reader.close();
            in.close();
            gis.close();
        } catch (Exception e) {
            try {
                // Replaces any partial text the gzip pass appended, so the fallback always starts
                // from the raw bytes.
                responseBuilder = new StringBuilder(
                    new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "UTF-8")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
        try {
            // Whatever text was gathered goes to Gson; a syntax error or a shape that does not fit
            // the class is turned into null below.
            return new Gson().fromJson(responseBuilder.toString(), object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends a form POST parsed into the given class, with a caller-chosen first timeout instead of
     * the 60000 ms the other methods use. Failures are never rerouted: onError goes straight to
     * reportError.
     */
    public static void executeRequest(Context context, int connectionTimeout, Class object,
        String URL, Map<String, String> params, final RequestCallback callback) {
        callback.requestStarted();
        // ApiRequest.deliverResponse calls notifyCompleted rather than onResponse, so the result
        // is forwarded here and onResponse stays empty.
        ApiResponseListener<Object> listener = new ApiResponseListener<Object>() {
            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        };
        // ApiRequest.deliverError calls onError instead of Volley's onErrorResponse, so only
        // onError carries logic.
        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // params are returned by ApiRequest.getParams and become the url-encoded form body.
        ApiRequest request = new ApiRequest(Request.Method.POST, URL, object, params, callback,
            listener, errorListener);

        // With Volley's defaults, a timed-out attempt is retried once with the timeout grown by
        // itself. For example, 30000 ms becomes 60000 ms. This happens inside Volley before
        // onError sees the failure.
        request.setRetryPolicy(
            new DefaultRetryPolicy(connectionTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // AppClass owns the one queue shared by every method here, which cancelRequests also
        // filters.
        AppClass.getRequestQueue().add(request);
    }

    /**
     * Sends a string request with the caller's HTTP method and form params, without rerouting. The
     * result reaches the callback as its toString text. A null response passed to notifyCompleted
     * produces no callback call at all, so the caller is left after requestStarted.
     */
    public static void executeStringRequest(Context context, int apiMethod, String URL,
        Map<String, String> params, final RequestCallback callback) {
        callback.requestStarted();

        ApiResponseListener responseListener = new ApiResponseListener() {

            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                if (response != null) {
                    callback.requestCompleted(response.toString());
                }
            }

            public void onStringResponse(String response) {
            }

            @Override
            public void onResponse(Object response) {
                onStringResponse((String) response);
            }
        };

        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiStringRequest request =
            new ApiStringRequest(apiMethod, URL, params, callback, responseListener, errorListener);
        // 60000 ms first timeout; with Volley's defaults a timed-out attempt is retried once at
        // 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppClass.getRequestQueue().add(request);
    }

    /**
     * Typed GET with no body params. On a reroutable failure the same call is reissued against the
     * rewritten offline URL, with the same class and callback.
     */
    public static void executeGet(Context context, Class object, String URL,
        final RequestCallback callback) {
        callback.requestStarted();
        ApiResponseListener<Object> listener = new ApiResponseListener<Object>() {
            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        };
        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                // url is onError's parameter, the failed request's getUrl(), so a reissued request
                // is judged by its already rewritten URL. While the cooldown is active, an offline
                // bundle URL is not rerouted again.
                if (shouldRetry(error, url)) {
                    String retryUrl = rewriteUrl(url);
                    // shouldRetry may already have started the cooldown here; if the rewritten URL
                    // lacks the offline base URL, the failure is still reported below.
                    if (isRetryUrl(retryUrl)) {
                        // Reissuing calls requestStarted a second time on the same callback and
                        // builds a fresh request, with its own timeout and Volley retry.
                        executeGet(AppClass.getAppContext(), object, retryUrl, callback);
                        return;
                    }
                }

                // Reached when rerouting is switched off, the failure does not qualify, or the
                // rewrite yields no offline URL.
                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Passing null params leaves the GET without a body.
        ApiRequest request =
            new ApiRequest(Request.Method.GET, URL, object, null, callback, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppClass.getRequestQueue().add(request);
    }

    /**
     * Runs a GET through GsonRequest with plain Volley listeners. There is no requestStarted, no
     * rerouting and no ModelErrorResponce parsing, and errors reach errorListener through Volley's
     * onErrorResponse. GsonRequest sends params as the request headers.
     */
    public static void executeWithListeners(Context context, Class object, String URL,
        Map<String, String> params, Response.Listener<Object> listener,
        Response.ErrorListener errorListener) {
        GsonRequest request =
            new GsonRequest(Request.Method.GET, URL, object, params, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppClass.getRequestQueue().add(request);
    }

    /**
     * Form POST parsed into the given class; a rerouted failure resends the same params to the
     * offline URL.
     */
    public static void executePost(Context context, Class object, String URL,
        Map<String, String> params, final RequestCallback callback) {
        callback.requestStarted();
        ApiResponseListener<Object> listener = new ApiResponseListener<Object>() {
            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        };
        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                if (shouldRetry(error, url)) {
                    String retryUrl = rewriteUrl(url);
                    if (isRetryUrl(retryUrl)) {
                        // params and callback here are onError's own parameters.
                        // ApiRequest.deliverError fills them from the request's fields, so they
                        // are the map and callback given to this call.
                        executePost(AppClass.getAppContext(), object, retryUrl, params, callback);
                        return;
                    }
                }

                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequest request =
            new ApiRequest(Request.Method.POST, URL, object, params, callback, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppClass.getRequestQueue().add(request);
    }

    /**
     * String request with the caller's HTTP method that may carry a tag for cancelRequests. Its
     * listener overrides only notifyCompletedWithTag, leaving notifyCompleted a no-op.
     */
    public static void executeTagged(Context context, final Object tag, int apiMethod, String URL,
        Map<String, String> params, final RequestCallback callback) {
        callback.requestStarted();
        // onError declares its own tag parameter, which hides tag inside that method, so the error
        // listener reads this copy.
        final Object requestTag = tag;

        ApiResponseListener responseListener = new ApiResponseListener() {

            @Override
            public void notifyCompletedWithTag(Object response, RequestCallback callback, Object tag) {
                // With a tag the two-argument requestCompleted is used, without one the plain
                // form; a null response reaches neither.
                if (response != null && tag != null) {
                    callback.requestCompleted(response.toString(), tag);
                } else if (response != null) {
                    callback.requestCompleted(response.toString());
                }
            }

            public void onStringResponse(String response) {
            }

            @Override
            public void onResponse(Object response) {
                onStringResponse((String) response);
            }
        };

        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                if (shouldRetry(error, url)) {
                    String retryUrl = rewriteUrl(url);
                    if (isRetryUrl(retryUrl)) {
                        // The resent request goes through executeTagged, so the tag is carried
                        // over and the reroute can still be cancelled by that tag.
                        executeTagged(AppClass.getAppContext(), requestTag, apiMethod, retryUrl, params,
                            callback);
                        return;
                    }
                }

                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiStringRequest request =
            new ApiStringRequest(apiMethod, URL, params, callback, responseListener, errorListener);

        if (tag != null) {
            request.setTag(tag);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppClass.getRequestQueue().add(request);
    }

    /**
     * GET returning raw text with no params; a rerouted failure reissues the GET on the rewritten
     * URL.
     */
    public static void executeStringGet(Context context, String URL, final RequestCallback callback) {
        callback.requestStarted();

        ApiResponseListener responseListener = new ApiResponseListener() {
            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                if (response != null) {
                    callback.requestCompleted(response.toString());
                }
            }

            public void onStringResponse(String response) {
            }

            @Override
            public void onResponse(Object response) {
                onStringResponse((String) response);
            }
        };

        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                if (shouldRetry(error, url)) {
                    String retryUrl = rewriteUrl(url);
                    if (isRetryUrl(retryUrl)) {
                        executeStringGet(AppClass.getAppContext(), retryUrl, callback);
                        return;
                    }
                }

                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiStringRequest request =
            new ApiStringRequest(Request.Method.GET, URL, null, callback, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppClass.getRequestQueue().add(request);
    }

    /**
     * Typed GET that may carry a tag, used only for cancellation. The listener overrides
     * notifyCompleted, so the extra notifyCompletedWithTag call that ApiRequest makes for tagged
     * requests does nothing.
     */
    public static void executeTaggedGet(Context context, final String tag, Class object, String URL,
        final RequestCallback callback) {
        callback.requestStarted();
        ApiResponseListener<Object> listener = new ApiResponseListener<Object>() {
            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        };
        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                if (shouldRetry(error, url)) {
                    String retryUrl = rewriteUrl(url);
                    if (isRetryUrl(retryUrl)) {
                        // tag here is onError's parameter, filled from getTag(). It equals the
                        // caller's tag because that tag is set on the request below before
                        // queuing, so the reissued request stays cancellable by the same tag.
                        executeTaggedGet(tag != null ? AppClass.getAppContext() : AppClass.getAppContext(),
                            tag != null ? tag.toString() : null,
                            object, retryUrl, callback);
                        return;
                    }
                }

                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequest request =
            new ApiRequest(Request.Method.GET, URL, object, null, callback, listener, errorListener);

        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Must happen before add() for cancelRequests to match this request while it waits or
        // runs.
        if (tag != null) {
            request.setTag(tag);
        }
        AppClass.getRequestQueue().add(request);
    }

    /**
     * Cancels every queued or in-flight request whose tag equals this value; untagged requests are
     * untouched. Volley's cancelAll(Object) matches the same instance only, and the callers build
     * their tags anew.
     */
    public static void cancelRequests(final String tag) {
        AppClass.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    /**
     * Same flow as executeStringRequest but with rerouting; the resend uses the apiMethod and
     * params that onError is given for the failed request.
     */
    public static void executeStringPost(Context context, int apiMethod, String URL,
        Map<String, String> params, final RequestCallback callback) {

        callback.requestStarted();

        ApiResponseListener responseListener = new ApiResponseListener() {

            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                if (response != null) {
                    callback.requestCompleted(response.toString());
                }
            }

            public void onStringResponse(String response) {
            }

            @Override
            public void onResponse(Object response) {
                onStringResponse((String) response);
            }
        };

        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                if (shouldRetry(error, url)) {
                    String retryUrl = rewriteUrl(url);
                    if (isRetryUrl(retryUrl)) {
                        executeStringPost(AppClass.getAppContext(), apiMethod, retryUrl, params,
                            callback);
                        return;
                    }
                }
                reportError(error, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiStringRequest request =
            new ApiStringRequest(apiMethod, URL, params, callback, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppClass.getRequestQueue().add(request);
    }

    /**
     * Typed GET that never reroutes. On failure the callback gets only requestEndedWithError,
     * never requestEndedWithErrorResponce.
     */
    public static void executeGetReportingError(Context context, Class object, String URL,
        final RequestCallback callback) {
        callback.requestStarted();
        ApiResponseListener<Object> listener = new ApiResponseListener<Object>() {
            @Override
            public void notifyCompleted(Object response, RequestCallback callBack) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        };
        ApiErrorListener errorListener = new ApiErrorListener() {
            @Override
            public void onError(VolleyError error, int apiMethod, Object tag, String url,
                Class responseClass, Map params, ApiResponseListener listener,
                RequestCallback callback, ApiErrorListener errorListener) {
                callback.requestEndedWithError(error);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequest request =
            new ApiRequest(Request.Method.GET, URL, object, null, callback, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppClass.getRequestQueue().add(request);
    }

    /**
     * Reports a failure in two steps: first the raw VolleyError, then the body parsed as
     * ModelErrorResponce, or null if Gson throws. The body is decoded the same way as in
     * parseResponseBody.
     */
    private static void reportErrorResponse(VolleyError error, RequestCallback callback) {
        callback.requestEndedWithError(error);
        String json = "";

        try {
            GZIPInputStream gis = new GZIPInputStream(
                new ByteArrayInputStream(error.networkResponse.data));
            InputStreamReader reader = new InputStreamReader(gis);
            BufferedReader in = new BufferedReader(reader);
            String read;
            while ((read = in.readLine()) != null) {
                json += read;
            }

            reader.close();
            in.close();
            gis.close();
        } catch (Exception e) {
            try {
                // A null data array keeps json as it was. A null networkResponse throws here and
                // is caught, so timeouts and connection failures still reach the Gson step.
                if (error.networkResponse.data != null) {
                    json =
                        new String(error.networkResponse.data,
                            HttpHeaderParser.parseCharset(error.networkResponse.headers, "UTF-8"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            e.printStackTrace();
        }
        try {
            Gson gson = new Gson();
            ModelErrorResponce errorResponse =
                gson.fromJson(json, ModelErrorResponce.class);
            // Called inside the try, so if this callback itself throws, the catch calls it once
            // more with null.
            callback.requestEndedWithErrorResponce(errorResponse);
        } catch (Exception e) {
            callback.requestEndedWithErrorResponce(null);
        }
    }

    /**
     * Decides whether a failed call should be resent to the offline bundle URL. Nothing is ever
     * rerouted while offlineFallbackEnabled is off.
     */
    private static boolean shouldRetry(VolleyError error, String url) {
        // For example, with the flag on and no cooldown, a 503 hits the status-code branch, starts
        // the cooldown and returns true. A 404 with no cause fails every branch and returns false.
        if (!FeatureFlags.offlineFallbackEnabled) {
            return false;
        }

        // While the cooldown is active every failure is rerouted except one already on the offline
        // bundle URL, which returns false so the offline call is reported rather than resent to
        // itself. A null error outside the cooldown is not rerouted.
        if (AppState.cooldownActive || error == null) {
            if (AppState.cooldownActive && !url.contains(ApiUrls.offlineBundleUrl())) {
                return true;
            }
        } else if (error.networkResponse != null
            && retryStatusCodes.contains(error.networkResponse.statusCode)) {
            return retryAfterCooldown(error, url);
        } else if (NetworkUtils.isNetworkAvailable(AppClass.getAppContext())
            && (error.getCause() != null && (error.getCause()
                .toString()
                .contains("SocketException") || error.getCause()
                .toString()
                .contains("ConnectException")) || error instanceof TimeoutError)) {
            // Reached when a connection is reported and either the cause's text names
            // SocketException or ConnectException, or the error is a TimeoutError. The timeout
            // test needs no cause because && binds tighter than ||. Without a connection such
            // failures are not rerouted.
            return retryAfterCooldown(error, url);
        }

        return false;
    }

    /**
     * The callback receives requestEndedWithError once per failure, inside reportErrorResponse.
     */
    private static void reportError(VolleyError error, RequestCallback callback) {
        reportErrorResponse(error, callback);
    }

    /**
     * Records a reroute in Crashlytics, with the status code when a response exists or the cause
     * text otherwise. It then sends an Answers event with the code and URL. Exceptions are printed
     * and swallowed so logging problems do not stop the reroute.
     */
    private static void logRedirectError(VolleyError error, String url) {
        try {
            if (error != null && error.networkResponse != null
                && error.networkResponse.statusCode != 0) {
                String message;
                message = "Redirect error="
                    + error.networkResponse.statusCode
                    + "\n"
                    + ", Url="
                    + url;

                Crashlytics.log(message);
            } else if (error != null && error.getCause() != null) {
                Crashlytics.log(
                    "Redirect error="
                        + error.getCause()
                        .toString()
                        + "\n"
                        + ", Url="
                        + url);
            }

            Answers.getInstance()
                .logCustom(
                    new CustomEvent("Redirect").putCustomAttribute("error_code",
                        error.networkResponse.statusCode)
                        .putCustomAttribute("url", url));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a 45 second window (45000 ms) during which shouldRetry reroutes every failing call.
     * The window closes when CooldownTimer finishes and clears AppState.cooldownActive.
     */
    private static boolean retryAfterCooldown(VolleyError error, String url) {
        logRedirectError(error, url);
        // While this flag is set, shouldRetry answers from its first branch and does not come back
        // here, so one timer covers the window.
        AppState.cooldownActive = true;
        // Both arguments are milliseconds; besides clearing the flag, CooldownTimer.onFinish
        // starts RedeemptionSyncThread.
        new CooldownTimer(45000L, 45000L).start();

        return true;
    }

    /**
     * Final gate before resending. A rewrite that changed nothing still passes when the URL was
     * already under the offline base, while a URL on neither host fails and is reported.
     */
    private static boolean isRetryUrl(String url) {
        if (url.contains(ApiUrls.offlineBaseUrl())) {
            return true;
        }

        return false;
    }

    /**
     * String.replace swaps every literal occurrence of the online bundle URL; a URL without it
     * comes back unchanged.
     */
    private static String rewriteUrl(String url) {
        return url.replace(ApiUrls.onlineBundleUrl(), ApiUrls.offlineBundleUrl());
    }
}
