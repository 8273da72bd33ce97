/*
 * Each callback passes the task, so one listener can serve several downloads. onDownloadChange
 * runs off the main thread, so it must not touch views directly.
 */
package com.zenbetia.listener;

import com.zenbetia.DownloadTask;

/**
 * A DownloadTask's events. onDownloadChange is called on the download thread, the others on the
 * main thread.
 */
public interface DownloadTaskListener {
    void onDownloadStart(DownloadTask downloadTask);

    void onDownloadPause(DownloadTask downloadTask);

    void onDownloadComplete(DownloadTask downloadTask);

    void onDownloadException(DownloadTask downloadTask);

    void onDownloadCancel(DownloadTask downloadTask);

    void onDownloadChange(DownloadTask downloadTask, int progress);
}
