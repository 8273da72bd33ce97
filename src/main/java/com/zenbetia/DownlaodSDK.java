/*
 * Runs APK downloads and installer prompts for a host app through one process-wide instance. init
 * needs write permission and mounted external storage, then builds the per-app directories, opens
 * the download database, registers a package-install receiver, sweeps stale temp files and
 * restarts unfinished downloads, in that order. startDownload validates its input, then either
 * hands an existing file straight to the installer or queues a DownloadTask on a shared thread
 * pool. Each task reports through callbacks that forward to the caller's listener, drop the task
 * from the in-progress map and launch the installer on completion. Package-added broadcasts are
 * matched against the names this object has downloaded to report install completion.
 */
package com.zenbetia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.zenbetia.bean.DownloadBean;
import com.zenbetia.database.DatabaseManager;
import com.zenbetia.database.DownloadInfoDB;
import com.zenbetia.listener.DownloadTaskListener;
import com.zenbetia.listener.ZenbeTiaDownloadListener;
import com.zenbetia.tools.ThreadPoolExecutorManger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownlaodSDK {

    private static final String TAG = "ZenbeTia_DownlaodManager";

    /**
     * Mobile network type.
     */
    private static final String MOBILE = "mobile";
    /**
     * Wi-Fi network type.
     */
    private static final String WIFI = "wifi";
    /**
     * Unknown network type.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static DownlaodSDK sInstance;
    /**
     * Set by init; used for network checks, the installer and receiver registration.
     */
    private Context mAppContext;
    private BroadcastReceiver mApkIntsallReceiver;

    /**
     * In-progress tasks keyed by package name: added when a task is queued, removed on completion,
     * exception or cancel. While an entry exists, startDownload for that package does nothing.
     */
    private HashMap<String, DownloadTask> mDownloadTasks = new HashMap<>();
    //记录本SDK下载过的包名，用于安装完成回调
    private List<String> mApkNameList = new ArrayList<>();
    /**
     * Replaced only by a non-null argument, so a later init with null keeps the earlier listener.
     */
    private ZenbeTiaDownloadListener mZenbeTiaDownloadListener;

    private DownlaodSDK() {
    }

    public static synchronized DownlaodSDK getInstance() {
        if (sInstance == null) {
            sInstance = new DownlaodSDK();
        }
        return sInstance;
    }

    /**
     * cleanFile and resumeDownload read APK_ROOT_PATH, so they must follow initPath. Any early
     * return leaves the receiver unregistered and nothing resumed, though mAppContext stays set.
     */
    public void init(Context appContext, ZenbeTiaDownloadListener zenbeTiaDownloadListener) {
        if (appContext == null) {
            Log.e(TAG, "appContext is error");
            return;
        }
        mAppContext = appContext;
        if (zenbeTiaDownloadListener != null) {
            this.mZenbeTiaDownloadListener = zenbeTiaDownloadListener;
        }
        // Returning here skips initPath, so every path stays at the brand root.
        if (checkPermissionAndExternalStoreReady(mAppContext) == false) {
            Log.w(TAG, "SDcard is unmouted or is not writeable!");
            return;
        }
        // 初始化目录路径
        initPath();
        if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            return;
        }
        registerApkIntsallReceiver();
        //清理上次未下载完的文件
        cleanFile();
        //继续未下载完的任务
        resumeDownload();
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted and the storage state is exactly
     * MEDIA_MOUNTED.
     */
    private boolean checkPermissionAndExternalStoreReady(Context context) {
        if (checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        }
        return false;
    }

    private void initPath() {
        if (mAppContext != null) {
            // For a host package "com.example.app" this gives
            // .../.lightning/zenbetia/com.example.app/, with apk/ and database/ inside it.
            Configuration.REAL_ROOT_PATH = Configuration.BRAND_ROOT_PATH + mAppContext.getPackageName() + "/";
            Configuration.APK_ROOT_PATH = Configuration.REAL_ROOT_PATH + "apk/";
            Configuration.DATABASE_ROOT_PATH = Configuration.REAL_ROOT_PATH + "database/";
        }
        // Only the root folder is made here; cleanFile creates apk/ when it is missing.
        File dir = new File(Configuration.REAL_ROOT_PATH);

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkDownloadDatabase is consulted only after initDatabase succeeds.
     */
    private boolean checkDatabase() {
        boolean result = DatabaseManager.getInstance().initDatabase();

        if (result == false) {
            return false;
        }

        return DatabaseManager.getInstance().checkDownloadDatabase();
    }

    /**
     * Each file in apk/ is keyed by its name with ".tmp" removed. The file and its record are
     * deleted when there is no record, the timestamp is empty, or the record is older than
     * DEFUALT_LIFECYCLE. A record stamped 10 days ago (864,000,000 ms) is removed; one 3 days old
     * (259,200,000 ms) is kept.
     */
    private void cleanFile() {
        File apkDir = new File(Configuration.APK_ROOT_PATH);
        try {
            if (apkDir.exists()) {
                File[] files = apkDir.listFiles();

                List<DownloadBean> downloadBeans = DownloadInfoDB.queryAllDownloadBeans();
                //没有下载记录时，直接删除之前所有的.tmp文件
                if (downloadBeans == null || downloadBeans.size() < 0 || downloadBeans.isEmpty()) {
                    for (int j = 0; j < files.length; j++) {
                        if (files[j].exists() && files[j].getName().endsWith("tmp")) {
                            files[j].delete();
                        }
                    }
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    if (!files[i].exists()) {
                        continue;
                    }
                    // A finished APK named by the bare package name maps to the same key, so it
                    // too is deleted once its record is gone.
                    String packageName = files[i].getName().replace(".tmp", "");
                    if (DownloadInfoDB.queryDownloadBeanIsExist(packageName)) {
                        DownloadBean downloadBean = DownloadInfoDB.queryDownloadBean(packageName);
                        if (downloadBean == null) {
                            files[i].delete();
                            DownloadInfoDB.deleteDownloadBean(packageName);
                        } else {
                            if (TextUtils.isEmpty(downloadBean.timeStamp)) {
                                files[i].delete();
                                DownloadInfoDB.deleteDownloadBean(packageName);
                            } else if ((System.currentTimeMillis() - Long.valueOf(downloadBean.timeStamp)) > Configuration.DEFUALT_LIFECYCLE) {
                                files[i].delete();
                                DownloadInfoDB.deleteDownloadBean(packageName);
                            }
                        }
                    } else {
                        files[i].delete();
                        DownloadInfoDB.deleteDownloadBean(packageName);
                    }
                }
            } else {
                apkDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sees only the records that survived cleanFile. Records whose path ends in "tmp" and whose
     * file exists restart through startDownloadTask, skipping startDownload's checks. Other paths
     * lose their record, and "tmp" records with no file are left as they are.
     */
    private void resumeDownload() {
        List<DownloadBean> downloadBeans = DownloadInfoDB.queryAllDownloadBeans();
        if (downloadBeans == null || downloadBeans.isEmpty()) {
            return;
        }
        for (int i = 0; i < downloadBeans.size(); i++) {
            DownloadBean downloadBean = downloadBeans.get(i);
            if (downloadBean.filePath.endsWith("tmp")) {
                File file = new File(downloadBean.filePath);
                if (file.exists()) {
                    startDownloadTask(downloadBean.packageName, downloadBean.downloadUrl);
                }
            } else {
                DownloadInfoDB.deleteDownloadBean(downloadBean.packageName);
            }
        }
    }

    public void startDownload(String packageName, String downloadUrl) {
        if (TextUtils.isEmpty(packageName)) {
            if (mZenbeTiaDownloadListener != null) {
                mZenbeTiaDownloadListener.onDowloadFailed(packageName, 1);
            }
            return;
        }
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("http") || !downloadUrl.endsWith("apk")) {
            if (mZenbeTiaDownloadListener != null) {
                mZenbeTiaDownloadListener.onDowloadFailed(packageName, 2);
            }
            return;
        }

        // Code 3 is reported only when no connection is seen yet the active network type still
        // reads as wifi, and execution continues either way. Without ACCESS_NETWORK_STATE,
        // isNetworkConnected returns true, so nothing is reported.
        if (!isNetworkConnected(mAppContext)) {
            if (WIFI.equals(getSimpleNetwork(mAppContext))) {
                if (mZenbeTiaDownloadListener != null) {
                    mZenbeTiaDownloadListener.onDowloadFailed(packageName, 3);
                }
            }
        }

        if (mDownloadTasks.containsKey(packageName)) {
            return;
        }

        // Any earlier record for this package is dropped before a new attempt.
        if (DownloadInfoDB.queryDownloadBeanIsExist(packageName)) {
            DownloadInfoDB.deleteDownloadBean(packageName);
        }

        try {
            // A file named by the bare package name counts as a finished download and goes
            // straight to the installer, without start or finish callbacks.
            File file = new File(Configuration.APK_ROOT_PATH + packageName);
            if (file.exists()) {
                installPackage(mAppContext, file);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startDownloadTask(packageName, downloadUrl);
    }

    /**
     * Builds a fresh bean pointing at "<package>.tmp" and stamped with the current time, registers
     * the task in mDownloadTasks, then hands it to the general executor.
     */
    private void startDownloadTask(String packageName, final String downloadUrl) {
        Log.v(TAG, "startDownloadTask: " + packageName + " " + downloadUrl);
        if (!isNetworkConnected(mAppContext)) {
            if (WIFI.equals(getSimpleNetwork(mAppContext))) {
                if (mZenbeTiaDownloadListener != null) {
                    mZenbeTiaDownloadListener.onDowloadFailed(packageName, 3);
                }
            }
        }
        // Removing before adding keeps one entry per package, at the end of the list.
        if (mApkNameList.contains(packageName)) {
            mApkNameList.remove(packageName);
        }
        mApkNameList.add(packageName);

        DownloadBean downloadBean = new DownloadBean();
        downloadBean.packageName = packageName;
        downloadBean.downloadUrl = downloadUrl;
        downloadBean.fileName = packageName + ".tmp";
        downloadBean.filePath = Configuration.APK_ROOT_PATH + packageName + ".tmp";
        // Milliseconds as a string; cleanFile parses it with Long.valueOf to judge age.
        downloadBean.timeStamp = String.valueOf(System.currentTimeMillis());

        DownloadTask downloadTask = new DownloadTask(downloadBean, new DownloadTaskListener() {
            @Override
            public void onDownloadStart(DownloadTask downloadTask) {
                if (mZenbeTiaDownloadListener != null) {
                    mZenbeTiaDownloadListener.onDowloadStart(downloadTask.mDownloadBean.packageName);
                }
            }

            @Override
            public void onDownloadPause(DownloadTask downloadTask) {
            }

            @Override
            public void onDownloadComplete(DownloadTask downloadTask) {
                if (mZenbeTiaDownloadListener != null) {
                    mZenbeTiaDownloadListener.onDowloadFinished(downloadTask.mDownloadBean.packageName);
                }
                // The entry is dropped before installing, so a new startDownload for this package
                // can proceed.
                if (mDownloadTasks.containsKey(downloadTask.mDownloadBean.packageName)) {
                    mDownloadTasks.remove(downloadTask.mDownloadBean.packageName);
                }
                // The installer is given the bare package name, without ".tmp".
                File file = new File(Configuration.APK_ROOT_PATH + downloadTask.mDownloadBean.packageName);
                installPackage(mAppContext, file);
            }

            @Override
            public void onDownloadException(DownloadTask downloadTask) {
                if (mZenbeTiaDownloadListener != null) {
                    // Download exceptions and cancellations both reach the listener as code 4.
                    mZenbeTiaDownloadListener.onDowloadFailed(downloadTask.mDownloadBean.packageName, 4);
                }
                if (mDownloadTasks.containsKey(downloadTask.mDownloadBean.packageName)) {
                    mDownloadTasks.remove(downloadTask.mDownloadBean.packageName);
                }
            }

            @Override
            public void onDownloadCancel(DownloadTask downloadTask) {
                if (mZenbeTiaDownloadListener != null) {
                    mZenbeTiaDownloadListener.onDowloadFailed(downloadTask.mDownloadBean.packageName, 4);
                }
                if (mDownloadTasks.containsKey(downloadTask.mDownloadBean.packageName)) {
                    mDownloadTasks.remove(downloadTask.mDownloadBean.packageName);
                }
            }

            @Override
            public void onDownloadChange(DownloadTask downloadTask, int progress) {
                if (mZenbeTiaDownloadListener != null) {
                    mZenbeTiaDownloadListener.onDownloadProgress(downloadTask.mDownloadBean.packageName, progress);
                }
            }
        });
        // The task is registered before execution, so the duplicate check in startDownload already
        // sees it.
        mDownloadTasks.put(packageName, downloadTask);
        ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(downloadTask);
    }


    /**
     * On API 24 and above the file is shared through a FileProvider with authority "<host
     * package>.provider" and a read grant. Older versions use a file Uri with
     * FLAG_ACTIVITY_NEW_TASK. onInstallStart receives the file name, which equals the package name
     * for downloaded files.
     */
    private void installPackage(Context context, File file) {
        try {
            // 安装
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            if (mZenbeTiaDownloadListener != null) {
                mZenbeTiaDownloadListener.onInstallStart(file.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the file means the next startDownload for this package downloads it again
            // instead of reusing it.
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Verify that the given permission has been granted.
     *
     * @param context    A context.
     * @param permission A permission string.
     * @return true if the given permission is granted.
     */
    private boolean checkPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();

        int permissionState = packageManager.checkPermission(permission, packageName);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when ACCESS_NETWORK_STATE is not granted, so the check never reports a missing
     * network in that case.
     */
    private boolean isNetworkConnected(Context context) {
        //no permission return true
        if (!checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return true;
        }
        ConnectivityManager conMan =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Every active type other than TYPE_MOBILE counts as WIFI. UNKNOWN means the permission is
     * missing or there is no active network.
     */
    private String getSimpleNetwork(Context context) {
        if (!checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return UNKNOWN;
        }
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null) {
            return UNKNOWN;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            return MOBILE;
        }
        return WIFI;
    }

    /**
     * The null check registers the receiver only once; onDestory clears the field, so a later init
     * can register it again.
     */
    private void registerApkIntsallReceiver() {
        if (mApkIntsallReceiver == null) {
            mApkIntsallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null != intent) {
                        String action = intent.getAction();
                        String data = intent.getDataString();
                        if (action == null || "".equals(action)) {
                            Log.w(TAG, "intent failed");
                        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                            onMessageReceived(context, action, data);
                        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                            onMessageReceived(context, action, data);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            // Package broadcasts carry "package:" data URIs, and the filter matches them only once
            // this scheme is added.
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            mAppContext.registerReceiver(mApkIntsallReceiver, filter);
        }
    }

    /**
     * Data "package:com.example.app" yields "com.example.app", the text after the first colon.
     * onInstallFinished fires only for ACTION_PACKAGE_ADDED and only for names in mApkNameList;
     * ACTION_PACKAGE_REPLACED is only logged.
     */
    private void onMessageReceived(Context context, String action, String data) {
        String packageName = "";
        if (data.contains(":")) {
            packageName = data.substring(data.indexOf(":") + 1);
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "onMessageReceived packageName empty!!!");
            return;
        }
        if (action == null || context == null) {
            Log.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        Log.e(TAG, "Boardcast Receiver!");
        // 安装
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.v(TAG, "ACTION_PACKAGE_ADDED");
            if (mApkNameList.contains(packageName) && mZenbeTiaDownloadListener != null) {
                mZenbeTiaDownloadListener.onInstallFinished(packageName);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.v(TAG, "ACTION_PACKAGE_REPLACED");
        }
    }

    /**
     * Unregisters the install receiver and clears the field so that it can be registered again.
     */
    public void onDestory() {
        if (mApkIntsallReceiver != null) {
            mAppContext.unregisterReceiver(mApkIntsallReceiver);
            mApkIntsallReceiver = null;
        }
    }
}
