package com.hy.changxianandroidsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.hy.changxianandroidsdk.data.DownloadInfo;
import com.hy.changxianandroidsdk.service.ApkDownloadService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static void startDownloadService(Context context, DownloadInfo downloadInfo) {
        Intent intent = new Intent(context, ApkDownloadService.class);
        intent.putExtra("download_info", downloadInfo);
        context.startService(intent);
    }

    /**
     * Opens the system installer for the APK; from API 24 a file:// Uri goes through the app's FileProvider.
     */
    public static void startInstall(Context context, Uri apk) {
        Uri uri = apk;
        if (SDK_INT >= 24 && "file".equals(apk.getScheme())) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(apk.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String getUid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
