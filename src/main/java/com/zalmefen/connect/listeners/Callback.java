/*
 * Single no-argument hook that signals an operation has finished.
 */
package com.zalmefen.connect.listeners;

public interface Callback {
    void onDone();
}
