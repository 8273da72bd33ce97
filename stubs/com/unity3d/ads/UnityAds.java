// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds), the ad service behind the Unity video
// adapter: initialize loads one ad and reports it ready, show plays it (start, then finish as
// COMPLETED); calls back on the main looper. A test's call can make the next load fail or the next
// play end otherwise (failNextLoad, setNextFinishState).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds {
    private static final String TAG = "UnityAds";
    /**
     * Every ready, start and finish is reported for this one fixed placement, while the real SDK
     * reports each placement set up for the game.
     */
    private static final String PLACEMENT = "rewardedVideo";

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    /**
     * Only two error values exist here; the real Unity Ads enum has more, such as NOT_INITIALIZED
     * and INTERNAL_ERROR.
     */
    public enum UnityAdsError { INITIALIZE_FAILED, SHOW_ERROR }

    private static IUnityAdsListener sListener;
    private static boolean sReady;
    private static boolean sFailNextLoad;
    private static FinishState sNextFinishState = FinishState.COMPLETED;

    private UnityAds() {
    }

    public static void setDebugMode(boolean debugMode) {
        Log.d(TAG, "debug mode " + debugMode);
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener listener) {
        sListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (sFailNextLoad) {
                    sFailNextLoad = false;
                    sReady = false;
                    sListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no ad for game " + gameId);
                } else {
                    sReady = true;
                    sListener.onUnityAdsReady(PLACEMENT);
                }
            }
        });
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        if (!sReady) {
            sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad ready");
            return;
        }
        sReady = false;
        final FinishState finishState = sNextFinishState;
        sNextFinishState = FinishState.COMPLETED;
        post(new Runnable() {
            @Override
            public void run() {
                sListener.onUnityAdsStart(PLACEMENT);
                sListener.onUnityAdsFinish(PLACEMENT, finishState);
            }
        });
    }

    /** Test control: the next initialize reports an error instead of an ad. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    /** Test control: how the next shown ad ends. */
    public static void setNextFinishState(FinishState finishState) {
        sNextFinishState = finishState;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
