// Stand-in for the house-ad video SDK's log helper (com.talvetro.ad.video.housead.utils.LogUtil),
// which the video SDK core also calls: writes to android.util.Log.
package com.talvetro.ad.video.housead.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "VideoAd_HouseAd";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
