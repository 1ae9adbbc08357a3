/*
 * Static wrapper over a separate private "FCM" preferences file, kept apart from "VDCSApp". init
 * must run first, or the null prefs field throws. Getters take caller defaults, and every put
 * commits synchronously.
 */
package com.renvenix.vdcs.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmPreferences {

    private static SharedPreferences prefs;


    public static void init(Context context) {
        prefs = context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        context.getSharedPreferences("PREF_APP_USER_PIC", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
