/*
 * Lets a request report its start, its result in one of several forms, and its end with either a
 * Volley error or a parsed error body. Which hooks fire depends on the request that calls them. A
 * subclass that overrides none of them ignores the request's progress.
 */
package com.zalmefen.connect.api;

import com.android.volley.VolleyError;
import com.zalmefen.connect.models.ModelErrorResponce;

/**
 * Progress and result hooks of one request made through ApiClient. Every hook defaults to a
 * no-op, so a caller overrides only those that match how its request delivers.
 */
public abstract class RequestCallback {
    public void requestStarted() { }

    public void requestCompleted(Object response) { }

    public void requestCompleted(String response) { }

    public void requestCompleted(String response, Object tag) { }

    public void requestEndedWithError(VolleyError error) { }

    public void requestEndedWithErrorResponce(ModelErrorResponce errorResponse) { }
}
