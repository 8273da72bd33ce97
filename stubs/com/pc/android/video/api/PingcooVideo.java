// Stand-in for the Pingcoo ad SDK (outside; com.pc.android.video.api.PingcooVideo): isAvailable caches
// a video and answers that one is cached; showPop plays the cached video (shown). Calls back on the
// main looper. A test's call can make the next video's request fail (failNextPlay).
package com.pc.android.video.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PingcooVideo {
    private static final PingcooVideo INSTANCE = new PingcooVideo();

    private static boolean sFailNextPlay;

    private boolean mCached;

    public static PingcooVideo getInstance() {
        return INSTANCE;
    }

    public void isAvailable(Activity activity, final VideoIsAvailableCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                mCached = true;
                callback.onAvailable(true);
            }
        });
    }

    public void showPop(Activity activity, final VideoPlayListener listener) {
        final boolean fail = sFailNextPlay || !mCached;
        sFailNextPlay = false;
        mCached = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onVideoRequestFail();
                } else {
                    listener.onVideoShowSuccess();
                }
            }
        });
    }

    /** Test control: the next video played cannot be fetched. */
    public static void failNextPlay() {
        sFailNextPlay = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
