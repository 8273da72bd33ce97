/*
 * Wraps one SharedPreferences file held in a static field. init fills the field, and every getter
 * and setter reads it, throwing a NullPointerException if init has not run.
 */
package com.nordezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordezo.videoAdControlDemo.Config;

/**
 * The SDK's preferences (file Config.SP_FILE). init must run before the first read or write.
 */
public class PreferenceUtil {

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // The application context is used so that the preferences do not keep the passed activity
        // alive.
        sPreferences = context.getApplicationContext().getSharedPreferences(Config.SP_FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        sPreferences.edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }
}
