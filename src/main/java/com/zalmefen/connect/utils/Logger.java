/*
 * Wraps android.util.Log at debug, info, warn, error and verbose levels. Its overloads either take
 * a tag or use the fixed tag "Entertainer".
 */
package com.zalmefen.connect.utils;

import com.zalmefen.connect.common.AppConfig;

/**
 * All output is dropped unless AppConfig.debugEnabled is set.
 */
public class Logger {

    /**
     * The flag is read on every call, so logging follows its current value.
     */
    public static boolean isEnabled() {
        return AppConfig.debugEnabled;
    }

    public static void debug(String tag, String message) {
        if (isEnabled()) {
            android.util.Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (isEnabled()) {
            android.util.Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (isEnabled()) {
            android.util.Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (isEnabled()) {
            android.util.Log.e(tag, message);
        }

    }

    public static void verbose(String message) {
        if (isEnabled()) {
            android.util.Log.v("Entertainer", message);
        }
    }

    public static void debug(String message) {
        if (isEnabled()) {
            android.util.Log.d("Entertainer", message);
        }
    }

    public static void error(String message) {
        if (isEnabled()) {
            android.util.Log.e("Entertainer", message);
        }

    }

    /**
     * Passing the throwable lets Log print its stack trace together with the message.
     */
    public static void error(String TAG, String s, Throwable throwable) {
        if (isEnabled()) {
            android.util.Log.e(TAG, s, throwable);
        }

    }
}
