// Stand-in for the Alibaba NGA ad SDK's video controller (cn.sirius.nga.properties.NGAVideoController):
// preloadAd caches one ad; showAd plays it (shown, completed, closed).
// Calls back on the main looper.
package cn.sirius.nga.properties;

import android.os.Handler;
import android.os.Looper;

public class NGAVideoController implements NGAdController {
    private final NGAVideoProperties mProperties;
    private boolean mCached;

    public NGAVideoController(NGAVideoProperties properties) {
        mProperties = properties;
    }

    public void preloadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                mCached = true;
                mProperties.getListener().onPreloadAd();
            }
        });
    }

    public boolean hasCacheAd() {
        return mCached;
    }

    public void showAd() {
        if (!mCached) {
            return;
        }
        mCached = false;
        post(new Runnable() {
            @Override
            public void run() {
                NGAVideoListener listener = mProperties.getListener();
                listener.onShowAd();
                listener.onCompletedAd();
                listener.onCloseAd();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
