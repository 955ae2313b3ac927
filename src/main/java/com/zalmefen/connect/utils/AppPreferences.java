/*
 * Static helpers over one SharedPreferences file, "entertainer_app_preferences". It holds the UI
 * language, a latitude and longitude stored as strings, and arbitrary int or string values by key.
 * The file handle is opened lazily from whichever Context arrives first and cached for the
 * process, so later Context arguments are ignored. Writes use apply, which commits asynchronously.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Null until the first call, after which every method reuses it; initPrefs fills it on demand.
     */
    private static SharedPreferences prefs;

    public static String getLanguage(Context context) {
        if (prefs == null) {
            initPrefs(context);
        }
        // Defaults to "en" when no language has been saved.
        return prefs.getString("sys_language", "en");
    }

    public static synchronized void setLanguage(Context context, String lang) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putString("sys_language", lang).apply();
    }

    public static synchronized void putInt(Context context, String key, int value) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putInt(key, value).apply();
    }

    public static synchronized void putString(Context context, String key, String value) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putString(key, value).apply();
    }

    public static synchronized String getLatitude(Context context) {
        if (prefs == null) {
            initPrefs(context);
        }
        // Coordinates are kept as strings and default to "0" when never set.
        return prefs.getString("latitude", "0");
    }

    public static synchronized void setLongitude(Context context, String value) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putString("longitude", value).apply();
    }

    public static synchronized String getLongitude(Context context) {
        if (prefs == null) {
            initPrefs(context);
        }
        return prefs.getString("longitude", "0");
    }

    public static synchronized void setLatitude(Context context, String value) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putString("latitude", value).apply();
    }
    public static String getPreference(Context context, String key) {
        if (prefs == null) {
            initPrefs(context);
        }
        // Returns null for a missing key, unlike the language and coordinate getters, which have
        // defaults.
        return prefs.getString(key, null);
    }
    private static void initPrefs(Context context) {
        prefs = context.getSharedPreferences("entertainer_app_preferences", Context.MODE_PRIVATE);
    }

}
