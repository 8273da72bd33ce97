// Stand-in for the house-ad video SDK (the in-house ad service; com.talvetro.ad.video.housead): init
// with the app's key; loadAd loads a house video for a block and reports it ready; showAd plays it
// (start, reward, close). Calls back on the main looper. A test's call can make the next load fail or
// the next ad be clicked (failNextLoad, clickNextAd).
package com.talvetro.ad.video.housead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HouseAdVideoSDK {
    public static final String SDK_VERSION = "1.0";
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
                if (fail) {
                    mListener.onAdFailed("no house video for " + mAppKey + "/" + blockId);
                    return;
                }
                mReady = true;
                mListener.onAdReady();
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
                mListener.onAdStart();
                if (clicked) {
                    mListener.onAdClick();
                }
                mListener.onAdReward();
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
