/*
 * Receives DownloadManager's completion broadcast, which fires for every download, and forwards
 * only the one whose EXTRA_DOWNLOAD_ID matches its own id to DownUtils.handleDownloadStatus. It
 * passes itself along so it can be unregistered there.
 */
package com.jalvelio.adsdk.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Queries the state of the download and prompts the installation
 */
class DownloadCompleteReceiver extends BroadcastReceiver {

    final DownUtils downUtils;

    final long downloadId;

    DownloadCompleteReceiver(DownUtils downUtils, long downloadId) {
        this.downUtils = downUtils;
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
        // A missing extra reads as 0, which never matches a real enqueue id.
        long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (downloadCompletedId == downloadId) {
            downUtils.handleDownloadStatus(downloadCompletedId, this);
        }
    }
}
