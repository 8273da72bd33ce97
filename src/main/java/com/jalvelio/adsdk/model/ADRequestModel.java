/*
 * Gathers, at construction, the ids passed in, the app's package name and version, the device
 * model, the OS release and the SDK version. These are the values a request sends. The fields are
 * read later when request params are built.
 */
package com.jalvelio.adsdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalvelio.adsdk.constant.Constant;

/**
 * the device and app data a request sends
 */
public class ADRequestModel {

    public final String bannerId;

    public final String pid;

    public final int adType;

    public final String packageName;

    /**
     * Starts as empty text and keeps that value if the package lookup below throws.
     */
    public String versionName = "";

    public final String model = Build.MODEL;

    public final String osVersion = Build.VERSION.RELEASE;

    public final String sdkVersion = Constant.SDK_VERSION;

    public ADRequestModel(Context context, String bannerId, String pid, int adType) {
        this.bannerId = bannerId;
        this.pid = pid;
        this.adType = adType;
        packageName = context.getPackageName();
        // Looking up the app's own package normally succeeds. If it fails, the stack trace is
        // printed and construction carries on with the empty version.
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
