/*
 * Downloads a game APK, checks its MD5 and opens the installer. onStartCommand looks for
 * "<md5>.apk" in the public Downloads folder. If the file exists, a background thread verifies it
 * and either installs it or deletes it and downloads it again. Otherwise the file is queued with
 * DownloadManager, and the download id is mapped to its DownloadInfo in a SparseArray. A receiver
 * registered for the service's lifetime handles each completion: it finds the file, compares MD5s,
 * reports event 801 with "1" or "0", removes the id and stops the service once no tracked
 * downloads remain.
 */
package com.hy.changxianandroidsdk.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hy.changxianandroidsdk.data.ClickStatisticalData;
import com.hy.changxianandroidsdk.data.DownloadInfo;
import com.hy.changxianandroidsdk.util.MD5Util;
import com.hy.changxianandroidsdk.util.PreferenceManager;
import com.hy.changxianandroidsdk.util.Util;

import java.io.File;
import java.util.Locale;

public class ApkDownloadService extends Service {

    private static final String TAG = ApkDownloadService.class.getSimpleName();

    private static final boolean DEBUG = false;

    private DownloadManager mDownloadManager;
    private SparseArray<DownloadInfo> mDownloadInfoArray;

    /**
     * Finds the file in three steps: the local URI of a successful row in the download manager,
     * then the manager's URI for the downloaded file, then the path saved before the download
     * began.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                File apkFile = queryApkFileById(downloadApkId);
                Uri apkUri = null;
                if (null != apkFile) {
                    apkUri = Uri.fromFile(apkFile);
                }
                if (null == apkUri) {
                    apkUri = mDownloadManager.getUriForDownloadedFile(downloadApkId);
                }
                if (null == apkUri) {
                    apkUri = Uri.fromFile(new File(PreferenceManager.instance().retriveDownloadPath()));
                }

                String md5 = MD5Util.md5File(apkUri.getPath());

                // Uses the same int cast as startDownload; an id missing from the array leaves
                // info null, which is reported as a mismatch ("0").
                DownloadInfo info = mDownloadInfoArray.get((int) downloadApkId);
                ClickStatisticalData data = new ClickStatisticalData(context, null);
                if (null != info) {
                    data.session = info.session;
                    data.channel = info.channel;
                }
                if (null != info && md5 != null && md5.equalsIgnoreCase(info.apkMd5)) {
                    // 下载的游戏包与服务器的md5值一致
                    data.report("1", 801);

                    // 推出安装游戏包对话框
                    Util.startInstall(ApkDownloadService.this.getApplicationContext(), apkUri);
                } else {
                    // 下载的游戏包与服务器的md5值不一致
                    data.report("0", 801);
                }

                // Runs whatever the MD5 result, so each completion clears the saved path and its
                // id.
                PreferenceManager.instance().removeDownloadPath();
                stopService((int)downloadApkId);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadInfoArray = new SparseArray<DownloadInfo>();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadReceiver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("download_info");
            if (null != info) {
                // The name matches the destination set in startDownload, so a file left by an
                // earlier finished download is found here.
                File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        String.format(Locale.US, "%s.apk", info.apkMd5));
                if (apkFile.exists()) {
                    // apk文件已下载，安装apk
                    startInstallThread(apkFile, info);
                } else {
                    // 开始下载apk文件
                    PreferenceManager.instance().saveDownloadPath(apkFile.getPath());
                    // The path saved just before this is the receiver's last fallback for locating
                    // the file.
                    startDownload(info);
                }
            }
        }
        // The system will not restart this service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }

    /**
     * Hashing the whole file runs on its own thread, so onStartCommand returns at once.
     */
    private void startInstallThread(final File apkFile, final DownloadInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 比较网络请求的md5值和文件的md5
                String md5 = MD5Util.md5File(apkFile.getPath());
                if (md5.equalsIgnoreCase(info.apkMd5)) {
                    // 游戏包已下在,直接安装游戏
                    ClickStatisticalData data = new ClickStatisticalData(ApkDownloadService.this.getApplicationContext(), info.channel);
                    data.session = info.session;
                    data.report("1", 801);

                    Uri uri = Uri.fromFile(apkFile);
                    // 推出安装游戏包对话框
                    Util.startInstall(ApkDownloadService.this.getApplicationContext(), uri);
                    // A download still in progress keeps the service and its receiver running.
                    if (mDownloadInfoArray.size() == 0) {
                        stopSelf();
                    }
                } else {
                    // apk文件与服务器对应的md5值不一致，删除apk，并重新下载
                    apkFile.delete();
                    startDownload(info);
                }
            }
        }).start();

    }

    /**
     * Each call fetches the DownloadManager into the field that the receiver and queryApkFileById
     * also use; the download may use mobile or Wi-Fi and shows a notification while it runs.
     */
    private void startDownload(DownloadInfo info) {
        if (null == info) {
            return;
        }
        mDownloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.downloadUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(info.apkName);
        request.setDescription(String.format("%s正在下载...", info.apkName));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                String.format(Locale.US, "%s.apk", info.apkMd5));
        try {
            long downloadId = mDownloadManager.enqueue(request);
            // The long id is narrowed to an int key; lookup and removal apply the same cast, so
            // the keys match.
            mDownloadInfoArray.put((int) downloadId, info);
        } catch (IllegalArgumentException e) {
            // 下载管理器无法处理时，交给系统打开下载地址
            Uri url = Uri.parse(info.downloadUrl);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // Required because the activity is started from a service context, which has no task
            // of its own.
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(url);
            startActivity(viewIntent);
        }
    }

    /**
     * Removing an id that is not present does nothing; stopSelf runs only once the array is empty.
     */
    private void stopService(int downloadId) {
        mDownloadInfoArray.remove(downloadId);
        if (mDownloadInfoArray.size() == 0) {
            stopSelf();
        }
    }

    /**
     * Returns null when the id is -1 (the default when the extra is missing), when no successful
     * row has this id, or when the local URI column is empty; the cursor is closed after it is
     * read.
     */
    private File queryApkFileById(long downloadApkId) {
        File file = null;
        if (downloadApkId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadApkId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = mDownloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        file = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return file;
    }
}
