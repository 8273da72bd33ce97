// Stand-in for the Vungle publisher SDK (com.vungle.publisher.VunglePub), the ad service behind the
// Vungle video adapter: init loads one ad and reports it playable; playAd plays it (start, view,
// end) and then loads the next one. Calls back on the main looper. A test's call can make the next
// load fail or the next ad be clicked (failNextLoad, clickNextAd).
package com.vungle.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final String TAG = "VunglePub";
    private static final int VIDEO_MILLIS = 15000;
    private static final VunglePub INSTANCE = new VunglePub();

    private static boolean sFailNextLoad;
    private static boolean sClickNextAd;

    private final List<EventListener> mListeners = new ArrayList<>();
    private String mAppId;
    private boolean mPlayable;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean init(Activity activity, String appId) {
        mAppId = appId;
        loadAd();
        return true;
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners.clear();
        mListeners.addAll(Arrays.asList(listeners));
    }

    public void removeEventListeners(EventListener... listeners) {
        mListeners.removeAll(Arrays.asList(listeners));
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAd() {
        if (!mPlayable) {
            return;
        }
        mPlayable = false;
        final boolean clicked = sClickNextAd;
        sClickNextAd = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(mListeners)) {
                    listener.onAdStart();
                    listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                    listener.onAdEnd(true, clicked);
                }
                loadAd();
            }
        });
    }

    /**
     * onResume and onPause only log in this stub, unlike Vungle's, which resume and pause the SDK
     * with the host activity.
     */
    public void onResume() {
        Log.d(TAG, "resume");
    }

    public void onPause() {
        Log.d(TAG, "pause");
    }

    private void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                boolean fail = sFailNextLoad;
                sFailNextLoad = false;
                mPlayable = !fail;
                for (EventListener listener : new ArrayList<>(mListeners)) {
                    if (fail) {
                        listener.onAdUnavailable("no ad for app " + mAppId);
                    } else {
                        listener.onAdPlayableChanged(true);
                    }
                }
            }
        });
    }

    /** Test control: the next load finds no ad. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    /** Test control: the viewer clicks the next ad's call to action. */
    public static void clickNextAd() {
        sClickNextAd = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
