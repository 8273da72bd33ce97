// Stand-in for the YouDao ad SDK (outside): its rewarded video. loadAd loads one video for the
// placement and reports it (success, then ready); play plays it (start, impression, end with the
// user id, closed). Calls back on the main looper. A test's call can make the next load fail or the
// next ad be clicked (failNextLoad, clickNextAd).
package com.youdao.sdk.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youdao.sdk.nativeads.NativeErrorCode;

public class YouDaoVideo {
    private static boolean sFailNextLoad;
    private static boolean sClickNextAd;

    private final String mAppKey;
    private final YouDaoVideoListener mListener;
    private YouDaoVideoEventListener mEventListener;
    private VideoAd mAd;

    public interface YouDaoVideoListener {
        void onSuccess(VideoAd ad);

        void onFail(NativeErrorCode errorCode);
    }

    public interface YouDaoVideoEventListener {
        void onReady(VideoAd ad);

        void onError(VideoAd ad, NativeErrorCode errorCode);

        void onPlayStart(VideoAd ad);

        void onPlayStop(VideoAd ad);

        void onPlayEnd(VideoAd ad, String userId);

        void onImpression(VideoAd ad);

        void onClick(VideoAd ad);

        void onClosed(VideoAd ad);
    }

    public YouDaoVideo(String appKey, String placementId, Activity activity, YouDaoVideoListener listener) {
        mAppKey = appKey;
        mListener = listener;
    }

    public void setmYouDaoVideoEventListener(YouDaoVideoEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void loadAd(Object requestParameters) {
        final boolean fail = sFailNextLoad;
        sFailNextLoad = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    mListener.onFail(NativeErrorCode.NETWORK_NO_FILL);
                    return;
                }
                mAd = new VideoAd();
                mListener.onSuccess(mAd);
                mEventListener.onReady(mAd);
            }
        });
    }

    public boolean isReady() {
        return mAd != null;
    }

    public void play() {
        final VideoAd ad = mAd;
        final boolean clicked = sClickNextAd;
        mAd = null;
        sClickNextAd = false;
        post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onPlayStart(ad);
                mEventListener.onImpression(ad);
                if (clicked) {
                    mEventListener.onClick(ad);
                }
                mEventListener.onPlayEnd(ad, mAppKey);
                mEventListener.onClosed(ad);
            }
        });
    }

    public void destroy() {
        mAd = null;
    }

    /** Test control: the next load finds no ad. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    /** Test control: the player clicks the next ad played. */
    public static void clickNextAd() {
        sClickNextAd = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
