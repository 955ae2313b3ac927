package com.zalmefen.connect.api;

/**
 * Callback receiving a string value together with an int
 *
 */
public interface ValueCallback {
    /**
     * The int is named timestamp, but nothing shown sets its units.
     */
    void onResult(String value, int timestamp);
}
