/*
 * Wraps the video SDK behind BasePlatform. preload checks that the SDK is present, creates the SDK
 * object on the UI thread and loads a video; the inner listener turns the SDK's callbacks into
 * status changes, analytics events and calls to the game listener. show plays only when both this
 * adapter's status and the SDK report ready. The activity, listener and block id are shared
 * between the preload path, show and the listener, and each call replaces the value the previous
 * one left.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dianjoy.video.DianViewVideo;
import com.dianjoy.video.DianViewVideoListener;
import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;

/**
 * Adapter for the Dianjoy video SDK. The status is 1 while a video loads, 2 once loaded, 3 from the
 * start of playback and 4 after a failed load.
 */
public class DianView extends BasePlatform {

    private static final String TAG = "VideoAd_DianView";
    public static final String NAME = "Dianview";
    public static final String CLASS_NAME = "com.dianjoy.video.DianViewVideo";
    /**
     * Sent with every analytics event as this adapter's version.
     */
    private static final String VERSION = DianViewVideo.SDK_VERSION;

    /**
     * Taken from the last preload and used for analytics and callbacks, even when show is given a
     * different activity.
     */
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    /**
     * Set only by show, so callbacks that arrive before the first show report null.
     */
    private String mOurBlockId;
    private DianViewVideo mVideo;
    private int mStatusCode = Config.STATUS_CODE_INIT;
    /**
     * Set when a video completes and cleared when it closes; it decides the reward on close.
     */
    private boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            // Probing the class first lets the adapter do nothing, leaving its status unchanged,
            // when the SDK is not bundled.
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Log.v(TAG, "Dianview is not exist!");
            return;
        }
        Log.v(TAG, "Dianview preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        // Without an activity or an app key the status becomes failed and nothing is loaded.
        if (pActivity == null || TextUtils.isEmpty(pAppkey)) {
            mStatusCode = Config.STATUS_CODE_FAILED;
            return;
        }
        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;
        AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_START, VERSION, NAME);

        // The SDK object is made by the first preload; every preload loads a video.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideo == null) {
                    // Later preloads reuse this object, so a different app key or block id passed
                    // afterwards has no effect.
                    mVideo = new DianViewVideo(mActivity, pAppkey, pBlockId, new DianViewListener());
                }
                // The status is set inside the runnable, so until it runs getStatusCode still
                // returns the previous value.
                mStatusCode = Config.STATUS_CODE_LOADING;
                mVideo.loadAd();
            }
        });
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        // An empty block id keeps the one from the previous show.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // When any check fails, nothing is shown and no callback is made.
        if (mVideo != null && mStatusCode == Config.STATUS_CODE_READY && mVideo.isReady()) {
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.SHOW_VIDEO, VERSION, NAME);
            mVideo.showAd(pActivity);
        }
    }

    private class DianViewListener implements DianViewVideoListener {

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "Dianview onAdLoaded");
            mStatusCode = Config.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_READY, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdFailed(String msg) {
            Log.d(TAG, "Dianview onAdFailed-->" + msg);
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoStart() {
            Log.d(TAG, "Dianview onVideoStart");
            // Leaving STATUS_CODE_READY makes the adapter count as not ready, so the next show is
            // refused until a new load succeeds.
            mStatusCode = Config.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Dianview onVideoComplete");
            isReward = true;
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "Dianview onAdClick");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_CLICK, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "Dianview onAdClose");
            // Only a video played to its end is rewarded.
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Cleared after the callbacks so the next video starts unrewarded.
            isReward = false;
        }
    }
}
