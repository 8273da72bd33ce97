// Stand-in for the Dianjoy video ad SDK (outside; com.dianjoy.video.DianViewVideo): one video ad unit of
// an app. loadAd loads a video and reports it loaded; showAd plays the loaded video (start, complete,
// close). Calls back on the main looper. A test's call can make the next load fail or the next ad be
// clicked (failNextLoad, clickNextAd).
package com.dianjoy.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class DianViewVideo {
    public static final String SDK_VERSION = "1.0";

    private static boolean sFailNextLoad;
    private static boolean sClickNextAd;

    private final String mAppId;
    private final String mBlockId;
    private final DianViewVideoListener mListener;
    private boolean mLoaded;

    public DianViewVideo(Activity activity, String appId, String blockId, DianViewVideoListener listener) {
        mAppId = appId;
        mBlockId = blockId;
        mListener = listener;
    }

    public void loadAd() {
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    mListener.onAdFailed("no video for " + mAppId + "/" + mBlockId);
                    return;
                }
                mLoaded = true;
                mListener.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return mLoaded;
    }

    public void showAd(Activity activity) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final boolean clicked = sClickNextAd;
        sClickNextAd = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoStart();
                if (clicked) {
                    mListener.onAdClick();
                }
                mListener.onVideoComplete();
                mListener.onAdClose();
            }
        });
    }

    /** Test control: the next load finds no video. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    /** Test control: the player clicks the next ad shown. */
    public static void clickNextAd() {
        sClickNextAd = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
