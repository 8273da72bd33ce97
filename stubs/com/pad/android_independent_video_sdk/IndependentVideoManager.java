// Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk.IndependentVideoManager),
// the ad service behind the Domob video adapter: init downloads one video (start, finish, then
// available as cached); checkVideoAvailable reports the video's state; presentIndependentVideo plays
// it (will present, complete, closed) and downloads the next one. Calls back on the main looper. A
// test's call can make the next download fail (failNextLoad).
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IndependentVideoManager {
    private static final String TAG = "IndependentVideo";
    private static final IndependentVideoManager INSTANCE = new IndependentVideoManager();

    private static boolean sFailNextLoad;

    private final List<IndependentVideoListener> mListeners = new ArrayList<>();
    private String mPublisherId;
    private IndependentVideoAvailableState mState = IndependentVideoAvailableState.VideoStateNoExist;

    public static IndependentVideoManager newInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String publisherId) {
        mPublisherId = publisherId;
        loadVideo();
    }

    public void disableShowAlert(Activity activity, boolean disable) {
        Log.d(TAG, "show alert disabled " + disable);
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.add(listener);
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        mListeners.remove(listener);
    }

    public void checkVideoAvailable(Activity activity) {
        final IndependentVideoAvailableState state = mState;
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : new ArrayList<>(mListeners)) {
                    listener.videoVailable(state);
                }
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        final boolean cached = mState == IndependentVideoAvailableState.VideoStateFinishedCache;
        mState = IndependentVideoAvailableState.VideoStateNoExist;
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : new ArrayList<>(mListeners)) {
                    if (!cached) {
                        listener.videoPlayError("no video cached");
                        continue;
                    }
                    listener.videoWillPresent();
                    listener.videoCompletePlay();
                    listener.videoDidClosed();
                }
                if (cached) {
                    loadVideo();
                }
            }
        });
    }

    private void loadVideo() {
        mState = IndependentVideoAvailableState.VideoStateDownloading;
        post(new Runnable() {
            @Override
            public void run() {
                boolean fail = sFailNextLoad;
                sFailNextLoad = false;
                mState = fail ? IndependentVideoAvailableState.VideoStateNoExist : IndependentVideoAvailableState.VideoStateFinishedCache;
                for (IndependentVideoListener listener : new ArrayList<>(mListeners)) {
                    listener.videoDidStartLoad();
                    if (fail) {
                        listener.videoDidLoadError("no video for publisher " + mPublisherId);
                    } else {
                        listener.videoDidFinishLoad(true);
                        listener.videoVailable(mState);
                    }
                }
            }
        });
    }

    /** Test control: the next download finds no video. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
