/*
 * Persists app configuration strings in the "entertainer_config_preferences" SharedPreferences
 * file. saveConfigs maps a downloaded list of config items onto fixed storage keys through one
 * editor. getConfigValue, putConfigValue and getAnalyticsOff read and write single entries. The
 * file handle is opened lazily from the first Context given and then reused.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.uaeexchange.AppClass;

import java.util.List;

public class ConfigPreferences {
    private static SharedPreferences prefs;

    public static String getAnalyticsOff(Context context){
        if (prefs == null) {
            initPrefs(context);
        }
        // Reads the value that saveConfigs copies from the Android "log_analytics" item, and
        // reports "true" until one has been saved.
        return prefs.getString("is_anaylictis_off", "true");
    }

    /**
     * Get config value
     * @param key    config key
     */
    public static String getConfigValue(Context context, String key) {
        if (prefs == null) {
            initPrefs(context);
        }
        return prefs.getString(key, null);
    }

    public static void putConfigValue(Context context, String key, String val) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putString(key, val).apply();
    }

    public static synchronized void saveConfigs(Context context, List<ModelConfigApiResult.ModelConfigItem> configs) {
        SharedPreferences.Editor editor = null;
        try {
            if (prefs == null) {
                initPrefs(context);
            }
            editor = prefs.edit();
            // Keys matching none of the five names are skipped, and a key that appears twice keeps
            // the later item's value.
            for (int i = 0; i < configs.size(); i++) {
                // A log_analytics item only counts when its os is "android"; one for another os
                // falls through the remaining checks, matches none and is ignored.
                if (configs.get(i).getKey().equals("log_analytics") && configs.get(i).getOs() != null && configs.get(i).getOs().equals("android")) {
                    editor.putString("is_anaylictis_off", configs.get(i).getValue());
                }else
                if (configs.get(i).getKey().equals("countries")) {

                    editor.putString("config_countries_v", configs.get(i).getValue());
                }else
                if (configs.get(i).getKey().equals("currencies")) {

                    editor.putString("confiq_currencies_v", configs.get(i).getValue());
                }else
                if (configs.get(i).getKey().equals("locations")) {

                    // The locations value is stored with the current language as a prefix:
                    // language "ar" and value "12" give "ar_12", so a language change produces a
                    // different stored string.
                    editor.putString("config_locations_v", AppPreferences.getLanguage(AppClass.getAppContext())+"_"+configs.get(i).getValue());
                }else if (configs.get(i).getKey().equals("filters")) {
                    editor.putString("config_filters_v", configs.get(i).getValue());
                }
            }
            editor.apply();
        } catch (Exception e) {
            // If an item throws partway through, for example through a null key, the entries
            // already put are still applied, so the save is partial rather than discarded.
            if (editor != null) {
                editor.apply();
            }
            e.printStackTrace();
        }
    }

    private static void initPrefs(Context context) {
        prefs = context.getSharedPreferences("entertainer_config_preferences", Context.MODE_PRIVATE);
    }
}
