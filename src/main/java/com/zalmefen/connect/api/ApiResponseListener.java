/*
 * Listener base with two no-op hooks; subclasses override whichever hook their request calls.
 */
package com.zalmefen.connect.api;

import com.android.volley.Response;

public abstract class ApiResponseListener<T> implements Response.Listener<T> {
	void notifyCompleted(Object response, RequestCallback callBack) { }

	void notifyCompletedWithTag(Object response, RequestCallback callBack, Object tag) { }
}
