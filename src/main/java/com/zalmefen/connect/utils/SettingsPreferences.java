/*
 * Static helpers over the "settings_preferences" SharedPreferences file, which is opened lazily
 * from the application context, so no method takes a Context. The file holds a GPS prompt flag as
 * a string and int values by key; setInt and storeInt perform the same write.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmefen.uaeexchange.AppClass;

public class SettingsPreferences {
    private static SharedPreferences prefs;

    public static String getDontShowGps() {
        if (prefs == null) {
            initPrefs();
        }
        // Returns "0" until a value has been stored.
        return prefs.getString("dont_show_gps_setting", "0");
    }

    public static synchronized void setDontShowGps(String value) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putString("dont_show_gps_setting", value).apply();
    }

    public static synchronized void setInt(String s, int i) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putInt(s, i).apply();
    }

    public static int getInt(String s, int defaultValue) {
        if (prefs == null) {
            initPrefs();
        }
        return prefs.getInt(s, defaultValue);
    }

    private static void initPrefs() {
        prefs = AppClass.getAppContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized void storeInt(String key, int value) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putInt(key, value).apply();
    }
}
