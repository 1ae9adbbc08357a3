/*
 * Static wrapper over the private "VDCSApp" preferences file. init must run before any put, get or
 * clear, or the null prefs field throws.
 */
package com.renvenix.vdcs.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        context.getSharedPreferences("PREF_APP_USER_PIC", Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own edit and commits synchronously, and the commit's success result is
     * dropped.
     */
    public static void putBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putIntValue(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putStringValue(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    public static int getIntValue(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * A missing key reads as an empty string, never null; getStringOrDefault lets the caller pick
     * the fallback.
     */
    public static String getStringValue(String key) {
        return prefs.getString(key, "");
    }
    public static String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }


    /**
     * Removes every key in this file, including LanguageId read by DialogHelper and
     * PREF_SERVER_DATE read by DateFormatter.
     */
    public static void clear() {
        prefs.edit().clear().commit();
    }
}
