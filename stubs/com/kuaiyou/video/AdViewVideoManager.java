// Stand-in for the AdView video SDK (com.kuaiyou.video.AdViewVideoManager), the ad service behind the
// Adview video adapter: a new manager requests one video for its position and reports it received
// and ready; playVideo plays it (started, finished, closed). Calls back on the main looper. A test's
// call can make the next request fail (failNextLoad).
package com.kuaiyou.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdViewVideoManager {
    private static final String TAG = "AdViewVideo";

    private static boolean sFailNextLoad;

    private final AdViewVideoInterface mListener;
    private boolean mReady;

    public AdViewVideoManager(Activity activity, final String appKey, final String posId, AdViewVideoInterface listener, boolean debug) {
        mListener = listener;
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    mListener.onFailedReceivedVideo("no video for " + appKey + "/" + posId);
                    return;
                }
                mListener.onReceivedVideo("<VAST><Ad id=\"" + posId + "\"/></VAST>");
                mReady = true;
                mListener.onVideoReady();
            }
        });
    }

    public void setVideoOrientation(int orientation) {
        Log.d(TAG, "orientation " + orientation);
    }

    public void playVideo(Activity activity) {
        final boolean ready = mReady;
        mReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    mListener.onPlayedError("no video ready");
                    return;
                }
                mListener.onVideoStartPlayed();
                mListener.onVideoFinished();
                mListener.onVideoClosed();
            }
        });
    }

    /** Test control: the next manager's request finds no video. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
