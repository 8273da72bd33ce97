/*
 * Saves a downloaded APK under the public Download folder and on success starts a view intent
 * typed as an Android package; either outcome clears the renderer's downloading flag.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.lorrilio.adcore.net.callback.FileDownloadCallback;
import org.lorrilio.adcore.utils.AdUtils;

/**
 * The APK a click downloads: saved in the external Download folder, then offered for install.
 */
final class AppDownloadCallback extends FileDownloadCallback {
    private final AdRenderer renderer;

    AppDownloadCallback(AdRenderer renderer, Activity activity) {
        super(activity, AdUtils.getFileName(renderer.renderAd.clickUrl));
        this.renderer = renderer;
        // The superclass aimed the file at the app's cache; this keeps the name but retargets it
        // to the public Download folder before any bytes arrive.
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getName());
    }

    @Override
    public void onDownloadSuccess(Object apk) {
        // Cleared on both paths, so the flag never stays set after a finished download.
        renderer.downloading = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile((File) apk), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        renderer.downloading = false;
        Log.e("lorrilio-ads", "download of " + renderer.renderAd.clickUrl + " failed: " + e);
    }
}
