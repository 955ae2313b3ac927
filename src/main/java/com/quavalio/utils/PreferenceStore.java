/*
 * Reads and writes the SDK's strings in one private SharedPreferences file, opened through
 * preferences() on every call so that all keys share it. getString and putString look up
 * Engagement's context on each call, so they depend on Engagement.getInstance() returning an
 * instance that holds one.
 */
package com.quavalio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavalio.Engagement;

/**
 * The SDK's own stored values (the registered user's id, the last campaign's track key and
 * receive date). The forms without a context use the one Engagement was initialised with.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "engagement_sdk_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getStringWithContext(key, defaultValue, Engagement.getInstance().getContext());
    }

    public static String getStringWithContext(String key, String defaultValue, Context context) {
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString sees the new value, but no write failure is reported.
        preferences(Engagement.getInstance().getContext()).edit().putString(key, value).apply();
    }
}
