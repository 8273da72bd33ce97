package com.hy.changxianandroidsdk.listener;

/**
 * Holds the host's listener and hands each event on to it; does nothing while none is set.
 */
public class ListenerManager {
    private static ListenerManager sInstance;

    private CXSdkListener mListener;

    public static synchronized ListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new ListenerManager();
        }
        return sInstance;
    }

    public void setEventListener(CXSdkListener listener) {
        mListener = listener;
    }

    public void onStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    public void onPause(long durationMs) {
        if (mListener != null) {
            mListener.onPause(durationMs);
        }
    }

    public void onStop() {
        if (mListener != null) {
            mListener.onStop();
        }
    }

    public void onDownloadClick() {
        if (mListener != null) {
            mListener.onDownloadClick();
        }
    }
}
