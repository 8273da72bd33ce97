// Stand-in for the CentrixLink ad SDK (com.centrixlink.SDK.Centrixlink), the ad service behind the
// CentrixLink video adapter: startWithAppID loads one ad and reports it playable; playAD plays it
// (will show, did show, close with "playFinished") and loads the next one, or fails to show it.
// Calls back on the main looper. A test's call can make the next play fail or the next ad be
// clicked (failNextPlay, clickNextAd).
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Centrixlink {
    private static final String TAG = "Centrixlink";
    private static final Centrixlink INSTANCE = new Centrixlink();

    private static boolean sFailNextPlay;
    private static boolean sClickNextAd;

    private final List<CentrixlinkVideoADListener> mListeners = new ArrayList<>();
    private String mAppId;
    private boolean mPlayable;

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void startWithAppID(Activity activity, String appId, String key) {
        mAppId = appId;
        loadAd();
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.add(listener);
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.remove(listener);
    }

    public void setDebugCallBack(Object callBack) {
        Log.d(TAG, "debug callback " + callBack);
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAD(Activity activity) {
        if (!mPlayable) {
            return;
        }
        mPlayable = false;
        final boolean fail = sFailNextPlay;
        final boolean clicked = sClickNextAd;
        sFailNextPlay = false;
        sClickNextAd = false;
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> ad = new HashMap<>();
                ad.put("appId", mAppId);
                for (CentrixlinkVideoADListener listener : new ArrayList<>(mListeners)) {
                    if (fail) {
                        listener.centrixLinkVideoADShowFail(ad);
                        continue;
                    }
                    listener.centrixLinkVideoADWillShow(ad);
                    listener.centrixLinkVideoADDidShow(ad);
                    if (clicked) {
                        listener.centrixLinkVideoADAction(ad);
                    }
                    Map<String, Object> close = new HashMap<>(ad);
                    close.put("playFinished", Boolean.TRUE);
                    listener.centrixLinkVideoADClose(close);
                }
                if (!fail) {
                    loadAd();
                }
            }
        });
    }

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
                mPlayable = true;
                for (CentrixlinkVideoADListener listener : new ArrayList<>(mListeners)) {
                    listener.centrixLinkHasPreloadAD(mPlayable);
                }
            }
        });
    }

    /** Test control: the next play fails to show. */
    public static void failNextPlay() {
        sFailNextPlay = true;
    }

    /** Test control: the viewer clicks the next ad. */
    public static void clickNextAd() {
        sClickNextAd = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
