/*
 * Error listener whose onError also receives the failed request's method, tag, URL, class, params,
 * listeners and callback, so handlers can reissue it.
 */
package com.zalmefen.connect.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public interface ApiErrorListener<T> extends Response.ErrorListener {
	void onError(VolleyError error, int apiMethod, Object tag, String url, Class<T> responseClass, Map<String, String> params, ApiResponseListener listener, RequestCallback callBack, ApiErrorListener errorListener);
}
