/*
 * Builds ad-request and report URLs by appending to AD_SERVER. Every text parameter is encoded
 * with Uri.encode, so spaces or ampersands in a slot id cannot break the query.
 */
package org.lorrilio.adcore.utils;

import android.app.Activity;
import android.net.Uri;

/**
 * URLs of the Lorrilio ad server: the ad request of a slot and the event reports.
 */
public final class UrlUtils {
    public static final String AD_SERVER = "http://api.lorrilio.example/";

    private UrlUtils() {
    }

    public static String buildAdUrl(String slotId, Activity activity) {
        return AD_SERVER + "ad?slotId=" + Uri.encode(slotId) + "&pkg=" + Uri.encode(activity.getPackageName());
    }

    public static String buildAdUrl(String slotId, int width, int height, Activity activity) {
        // Size parameters are plain integers appended after slotId and pkg, so they need no
        // encoding.
        return buildAdUrl(slotId, activity) + "&width=" + width + "&height=" + height;
    }

    public static String buildReportUrl(String event, String slotId, String platform) {
        return AD_SERVER + "report?event=" + Uri.encode(event) + "&slotId=" + Uri.encode(slotId)
                + "&platform=" + Uri.encode(platform);
    }
}
