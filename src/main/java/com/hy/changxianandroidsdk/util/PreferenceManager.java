package com.hy.changxianandroidsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings: the chosen quality and the path of the APK being downloaded.
 */
public class PreferenceManager {
    private static final String NAME = "changxian_sdk";
    private static final String KEY_DOWNLOAD_PATH = "KEY_DOWNLOAD_PATH";

    private static PreferenceManager sInstance;

    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceManager(context);
        }
    }

    public static synchronized void fini() {
        sInstance = null;
    }

    public static PreferenceManager instance() {
        return sInstance;
    }

    public void save(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int retriveIntPreference(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void saveDownloadPath(String path) {
        mPreferences.edit().putString(KEY_DOWNLOAD_PATH, path).apply();
    }

    public String retriveDownloadPath() {
        return mPreferences.getString(KEY_DOWNLOAD_PATH, null);
    }

    public void removeDownloadPath() {
        mPreferences.edit().remove(KEY_DOWNLOAD_PATH).apply();
    }
}
