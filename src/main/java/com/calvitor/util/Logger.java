/*
 * Writes debug-level lines to Android's log, under "GamificationSdk" or a caller's tag;
 * String.valueOf turns a null message into the text "null".
 */
package com.calvitor.util;

import android.util.Log;

/**
 * Debug log of the gamification SDK: the request URLs, parameters, headers and replies.
 */
public class Logger {

    private static final String TAG = "GamificationSdk";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
