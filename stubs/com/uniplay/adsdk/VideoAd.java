// Stand-in for the Uniplay ad SDK (outside): its rewarded video. Each load fetches one ad and reports
// it ready; a play reports start, progress, completion and close. Callbacks run on the main looper.
// A test's call can make the next load fail (failNextLoad).
package com.uniplay.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VideoAd {
    private static final int DURATION = 15;
    private static final VideoAd INSTANCE = new VideoAd();

    private static boolean sFailNextLoad;

    private String mAppId;
    private VideoAdListener mListener;
    private boolean mReady;

    public static VideoAd getInstance() {
        return INSTANCE;
    }

    public VideoAd init(Activity activity, String appId, VideoAdListener listener) {
        mAppId = appId;
        mListener = listener;
        return this;
    }

    public void loadVideoAd() {
        post(new Runnable() {
            @Override
            public void run() {
                boolean fail = sFailNextLoad;
                sFailNextLoad = false;
                mReady = !fail;
                if (fail) {
                    mListener.onVideoAdFailed("no ad for app " + mAppId);
                } else {
                    mListener.onVideoAdReady();
                }
            }
        });
    }

    public void playVideoAd() {
        if (!mReady) {
            return;
        }
        mReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoAdStart();
                mListener.onVideoAdProgress(DURATION, DURATION);
                mListener.onVideoAdComplete();
                mListener.onVideoAdClose();
            }
        });
    }

    /** Test control: the next load finds no ad. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
