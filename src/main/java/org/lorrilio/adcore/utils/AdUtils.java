/*
 * Small stateless helpers the ad views call for screen size in pixels, full-screen state, deep
 * links, permission requests, dp conversion and cache file names.
 */
package org.lorrilio.adcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * Screen, window, permission and file-name helpers of the ad views.
 */
public final class AdUtils {
    private AdUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Opens the deep link in the app that takes it; false when none does. */
    public static boolean openDeepLink(String deepLink, Context context) {
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // The new-task flag is needed when the context is not an Activity. Resolving first keeps
        // startActivity from throwing when no app handles the link.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Request code 0, so the answer reaches the activity's onRequestPermissionsResult with
        // that code.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The last path segment of the URL, without its query. */
    public static String getFileName(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        // A URL with no path segment falls back to its hashCode as text, so the same URL still
        // always gives the same name.
        return TextUtils.isEmpty(path) ? String.valueOf(url.hashCode()) : path;
    }
}
