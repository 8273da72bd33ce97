// Stand-in for the Lenovo ad SDK (outside; com.lestore.ad.sdk.VideoAdvert): loadVideoAd requests one
// video and reports it; showVideoAd plays the loaded video (shown, dismissed). Calls back on the main
// looper. A test's call can make the next request fail (failNextLoad).
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

public class VideoAdvert {
    private static boolean sFailNextLoad;

    private final VideoAdvertListener mListener;
    private boolean mLoaded;

    public VideoAdvert(Activity activity, String positionId, VideoAdvertListener listener) {
        mListener = listener;
    }

    public void loadVideoAd() {
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    mListener.onVideoRequestFailed("no video");
                    return;
                }
                mLoaded = true;
                mListener.onVideoRequestSuccess();
            }
        });
    }

    public void showVideoAd() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoShowSuccess();
                mListener.onVideoDismiss();
            }
        });
    }

    public void destroy() {
        mLoaded = false;
    }

    /** Test control: the next request finds no video. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
