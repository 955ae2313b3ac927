/*
 * Writes a debug-level log entry under the given tag, and a null message is logged as the text
 * "null".
 */
package com.quavalio.utils;

import android.util.Log;

/**
 * Debug log of the engagement SDK.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
