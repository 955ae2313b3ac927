/*
 * Single hook that hands one string result back to the caller.
 */
package com.zalmefen.connect.listeners;

public interface StringCallback {
    void onStringResult(String result);
}
