// Stand-in for the house-ad video SDK (the in-house ad service; com.talvetro.ad.video.housead): init
// with the app's key; loadAd loads a house video for a block and reports whether it loaded; showAd
// plays it (shown, closed once played to its end). Calls back on the main looper. A test's call can
// make the next load fail or the next ad be clicked (failNextLoad, clickNextAd).
package com.talvetro.ad.video.housead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HouseAdVideoSDK {
    public static final String SDK_VERSION = "1.0";
    private static final String TAG = "HouseAdVideoSDK";
    private static final HouseAdVideoSDK INSTANCE = new HouseAdVideoSDK();

    private static boolean sFailNextLoad;
    private static boolean sClickNextAd;

    private String mAppKey;
    private HouseAdVideoListener mListener;
    private boolean mReady;

    public static HouseAdVideoSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        mAppKey = appKey;
    }

    public void loadAd(final String blockId, HouseAdVideoListener listener) {
        mListener = listener;
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "house video for " + mAppKey + "/" + blockId + (fail ? " not found" : " loaded"));
                mReady = !fail;
                mListener.onAdLoaded(mReady);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void showAd(Activity activity) {
        if (!mReady) {
            return;
        }
        mReady = false;
        final boolean clicked = sClickNextAd;
        sClickNextAd = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdShow();
                if (clicked) {
                    mListener.onAdClick();
                }
                mListener.onAdClose(true);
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
