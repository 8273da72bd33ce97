// Stand-in for the Yumi ad SDK (outside): its rewarded video ("media"). A request prepares media for
// the slot, and after each show it prepares the next by itself; showMedia plays the prepared media
// (exposure, incentive, closed). Calls back on the main looper. A test's call can make the next
// request find no media, the next media be clicked or be closed before its incentive
// (failNextRequest, clickNextMedia, closeNextMediaEarly).
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {
    private static boolean sFailNextRequest;
    private static boolean sClickNextMedia;
    private static boolean sCloseNextEarly;

    private IYumiMediaListener mListener;
    private boolean mPrepared;
    private boolean mDestroyed;

    public YumiMedia(Activity activity, String slotId) {
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        mListener = listener;
    }

    public void requestYumiMedia() {
        final boolean fail = sFailNextRequest;
        sFailNextRequest = false;
        post(new Runnable() {
            @Override
            public void run() {
                mPrepared = !fail && !mDestroyed;
            }
        });
    }

    public boolean isMediaPrepared() {
        return mPrepared;
    }

    public void showMedia() {
        if (!mPrepared) {
            return;
        }
        mPrepared = false;
        final boolean clicked = sClickNextMedia;
        sClickNextMedia = false;
        final boolean early = sCloseNextEarly;
        sCloseNextEarly = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onMediaExposure();
                if (clicked) {
                    mListener.onMediaClicked();
                }
                if (!early) {
                    mListener.onMediaIncentived();
                }
                mListener.onMediaClosed();
                requestYumiMedia();
            }
        });
    }

    public void onDestory() {
        mDestroyed = true;
        mPrepared = false;
    }

    /** Test control: the next request finds no media. */
    public static void failNextRequest() {
        sFailNextRequest = true;
    }

    /** Test control: the player clicks the next media shown. */
    public static void clickNextMedia() {
        sClickNextMedia = true;
    }

    /** Test control: the player closes the next media before its incentive. */
    public static void closeNextMediaEarly() {
        sCloseNextEarly = true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
