package com.zalmefen.connect.api;

/**
 * Callback receiving a string value together with an int
 *
 */
public interface ValueCallback {
    /**
     * The int is the HTTP status code of the answer.
     */
    void onResult(String value, int statusCode);
}
