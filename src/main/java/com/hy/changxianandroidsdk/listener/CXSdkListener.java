package com.hy.changxianandroidsdk.listener;

/**
 * The host's events of a trial; all come on the main thread.
 */
public interface CXSdkListener {
    void onStart();

    /**
     * @param durationMs how long the trial ran
     */
    void onPause(long durationMs);

    void onStop();

    void onDownloadClick();
}
