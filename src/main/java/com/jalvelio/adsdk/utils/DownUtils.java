/*
 * Downloads an ad's APK through the system DownloadManager and opens the package installer when it
 * finishes. downLoad checks that the downloads provider is enabled and refuses a URL already in
 * flight. If a file with the ad's name is already in the public Downloads folder it installs that
 * file; otherwise it enqueues a request and registers a DownloadCompleteReceiver. The receiver
 * calls back handleDownloadStatus, which clears the URL, installs or removes the download, and
 * unregisters the receiver. The single shared instance keeps the context, listener, manager and
 * in-flight URL list between these calls.
 */
package com.jalvelio.adsdk.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jalvelio.adsdk.listener.OnAdListener;
import com.jalvelio.adsdk.model.ADModel;
import com.jalvelio.adsdk.view.banner.AdBannerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * APK download class
 */
public class DownUtils {

    /**
     * Lazily created shared instance that holds a Context, hence the lint suppression.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static DownUtils sInstance;

    /**
     * Context from the latest downLoad call, used later for toasts, settings, install and
     * unregistering; each call overwrites it.
     */
    private Context context;

    private DownloadCompleteReceiver receiver;

    /**
     * URLs enqueued and not yet finished. downLoad refuses these, and handleDownloadStatus removes
     * an entry by the COLUMN_URI string that DownloadManager reports.
     */
    private List<String> downloadingUrls = new ArrayList<>(); //Download list url

    /**
     * Only the most recent enqueue; each receiver keeps its own id for matching.
     */
    private long downloadId; //The ID of the download

    private DownloadManager downloadManager; //download manager

    private OnAdListener listener;

    /**
     * Double-checked lazy creation: the second null check inside the lock stops two threads from
     * both creating an instance.
     */
    public static DownUtils getInstance() {
        if (sInstance == null) {
            synchronized (AdBannerManager.class) {
                if (sInstance == null) {
                    sInstance = new DownUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * download model obj
     */
    public void downLoad(Context ctx, ADModel adInfo, OnAdListener listener) {
        // Both fields are set before any check, because isDownloadEnabled, the toasts and later
        // callbacks read them.
        context = ctx;
        this.listener = listener;
        // When the downloads provider is disabled, the user is told and sent to its settings, and
        // nothing is queued.
        if (!isDownloadEnabled()) {
            Toast.makeText(context, "下载服务已停用,请您启用", Toast.LENGTH_SHORT).show();
            openDownloadSettings();
            return;
        }

        if (adInfo == null) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // A second tap on an ad whose URL is still downloading is refused.
        if (downloadingUrls.contains(adInfo.getCu())) {
            Toast.makeText(context, "已存在此次下载任务", Toast.LENGTH_SHORT).show();
            return;
        }

        // Null means external storage is not mounted; getPathExists has already shown a toast.
        File file = getPathExists(adInfo.getAn());
        if (file == null) {
            return;
        }

        // Any existing file with this name is installed directly, with no new download.
        if (file.exists()) {
            installApk(file.getAbsolutePath());
        } else {
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse(adInfo.getCu());
            // The URL is recorded before enqueueing, so taps arriving during the download hit the
            // duplicate check above.
            downloadingUrls.add(adInfo.getCu());
            downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // MIME type comes from the URL's file extension, and is null when the extension is
            // unknown.
            String mimeString = mimeTypeMap
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(adInfo.getCu()));
            request.setMimeType(mimeString);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            // Same folder and name that getPathExists builds, so a finished file is found and
            // installed on the next tap.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, adInfo.getAn());
            request.setTitle(adInfo.getAn());
            downloadId = downloadManager.enqueue(request);

            // A new receiver bound to this download id is registered for every enqueue; it is
            // unregistered only once the download succeeds or fails.
            receiver = new DownloadCompleteReceiver(this, downloadId);
            ctx.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Reads the enabled setting of the downloads provider package. Any of the three disabled
     * states gives false, and the default or enabled state gives true. An exception, for example
     * when the package is missing, also gives false.
     */
    private boolean isDownloadEnabled() {
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the app-details screen of the downloads provider so the user can re-enable it, but
     * only if some activity can handle that intent.
     */
    private void openDownloadSettings() {
        String downloadPackage = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + downloadPackage));
        if (canHandleIntent(intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * True when at least one activity matches the intent in the default category.
     */
    private boolean canHandleIntent(Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    /**
     * get apk path
     *
     * @param downFileName apk name
     */
    public File getPathExists(String downFileName) {
        File file = null;
        if (isSDCard()) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downFileName);
        } else {
            Toast.makeText(context, "请先安装sd存储卡", Toast.LENGTH_SHORT).show();
        }
        return file;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as absent.
     */
    public boolean isSDCard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Called by the receiver with its own id and queries that single row. On success it drops the
     * URL, installs from the local filename, unregisters and notifies the listener. On failure it
     * drops the URL, removes the download entry and unregisters. Pending, running or paused states
     * leave the receiver registered for the next broadcast.
     */
    void handleDownloadStatus(long downloadId, DownloadCompleteReceiver receiver) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtils.i("下载完成");
                    downloadingUrls.remove(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
                    String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    installApk(filePath);
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                    context.unregisterReceiver(receiver);
                    if(listener!=null){
                        listener.downloadSuccess();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtils.i("STATUS_FAILED");
                    downloadingUrls.remove(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
                    downloadManager.remove(downloadId);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    context.unregisterReceiver(receiver);
                    break;
                default:
                    break;
            }
        }
        cursor.close();
    }

    private void installApk(String filePath) {
        File apkFile = new File(filePath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
