/*
 * Start, progress, finish, failure and install-finished are keyed by package name, and only
 * onInstallStart gets a file name.
 */
package com.zenbetia.listener;

/**
 * Implemented by the SDK's user and handed to DownlaodSDK.init.
 */
public interface ZenbeTiaDownloadListener {
    void onDowloadStart(String packageName);

    /**
     * percent: 0 to 100, on the download thread.
     */
    void onDownloadProgress(String packageName, int percent);

    void onDowloadFinished(String packageName);

    /**
     * code: 1 empty package name, 2 bad URL, 3 no network, 4 download failed or cancelled.
     */
    void onDowloadFailed(String packageName, int code);

    void onInstallStart(String fileName);

    void onInstallFinished(String packageName);
}
