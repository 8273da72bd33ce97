// Stand-in for the Yezi ad SDK (outside; com.veltatra.client.ads.ADSDK): init requests a video for the
// app's block and reports it (exists, cached); showAdVideo plays the cached video (start, completion,
// landing page closed, video closed) and caches the next one by itself. Calls back on the main
// looper. A test's call can make the next request fail (failNextRequest).
package com.veltatra.client.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ADSDK {
    private static final ADSDK INSTANCE = new ADSDK();

    private static boolean sFailNextRequest;

    private AdEventListener mListener;
    private String mBlockId;
    private boolean mCached;
    private int mPlayTimes;

    public static ADSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appKey, String blockId, AdEventListener listener) {
        mListener = listener;
        mBlockId = blockId;
        request();
    }

    private void request() {
        final boolean fail = sFailNextRequest;
        sFailNextRequest = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    mListener.onNetRequestError("no video for block " + mBlockId);
                    return;
                }
                mListener.onAdExist(true, 0);
                mCached = true;
                mListener.onVideoCached(true);
            }
        });
    }

    public void showAdVideo(Activity activity) {
        if (!mCached) {
            return;
        }
        mCached = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoStart();
                mListener.onVideoCompletion(false);
                mListener.onLandingPageClose(true);
                mListener.onVideoClose(++mPlayTimes);
                request();
            }
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void release(Activity activity) {
        mCached = false;
    }

    /** Test control: the next video request fails. */
    public static void failNextRequest() {
        sFailNextRequest = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
