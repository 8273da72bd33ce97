/*
 * Wraps the in-house video SDK singleton behind BasePlatform. preload starts the SDK once and
 * requests a video on the UI thread, and show plays it when both the adapter and the SDK report
 * ready. The inner listener maps load, show, click and close callbacks to status changes,
 * analytics events and the game listener. The activity, game listener and block id are stored by
 * whichever call ran last and are read by the listener's callbacks.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.talvetro.ad.video.housead.HouseAdVideoListener;
import com.talvetro.ad.video.housead.HouseAdVideoSDK;

/**
 * Adapter for the in-house video SDK ("Valretix"). The status is 1 while a video loads, 2 once
 * ready, 3 from the start of playback and 4 after a failed load.
 */
public class HouseAdVideo extends BasePlatform {

    private static final String TAG = "VideoAd_HouseAdVideo";
    public static final String NAME = "Valretix";
    public static final String CLASS_NAME = "com.talvetro.ad.video.housead.HouseAdVideoSDK";
    private static final String VERSION = HouseAdVideoSDK.SDK_VERSION;

    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    /**
     * Set only by show, so callbacks that precede the first show report null.
     */
    private String mOurBlockId;
    /**
     * Created together with the SDK's init, so a non-null value also means the SDK was started.
     */
    private HouseAdListener mListener;
    private int mStatusCode = Config.STATUS_CODE_INIT;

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
            // When the SDK class is missing, the adapter does nothing and keeps its status.
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Log.v(TAG, "HouseAdVideo is not exist!");
            return;
        }
        Log.v(TAG, "HouseAdVideo preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        // A null activity or an empty app key marks the adapter failed without loading.
        if (pActivity == null || TextUtils.isEmpty(pAppkey)) {
            mStatusCode = Config.STATUS_CODE_FAILED;
            return;
        }
        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;
        AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_START, VERSION, NAME);

        // The SDK is started by the first preload; every preload loads a video.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    mListener = new HouseAdListener();
                    // init runs once, with the application context and the first app key; later
                    // keys are ignored.
                    HouseAdVideoSDK.getInstance().init(mActivity.getApplicationContext(), pAppkey);
                }
                mStatusCode = Config.STATUS_CODE_LOADING;
                // Each preload requests a video for the block id it was given, reusing the one
                // listener.
                HouseAdVideoSDK.getInstance().loadAd(pBlockId, mListener);
            }
        });
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        // An empty block id keeps the previous show's id.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // When either check fails, the call returns silently.
        if (mStatusCode == Config.STATUS_CODE_READY && HouseAdVideoSDK.getInstance().isReady()) {
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.SHOW_VIDEO, VERSION, NAME);
            HouseAdVideoSDK.getInstance().showAd(pActivity);
        }
    }

    private class HouseAdListener implements HouseAdVideoListener {

        @Override
        public void onAdLoaded(boolean success) {
            Log.d(TAG, "HouseAdVideo onAdLoaded-->" + success);
            // A failed load only marks the status and tells the game; no analytics event is sent.
            if (!success) {
                mStatusCode = Config.STATUS_CODE_FAILED;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                }
                return;
            }
            mStatusCode = Config.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_READY, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "HouseAdVideo onAdShow");
            // Once playback starts the status is no longer ready, so a second show is refused
            // until a new load succeeds.
            mStatusCode = Config.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "HouseAdVideo onAdClick");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_CLICK, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        /**
         * Only a video played to its end is rewarded.
         */
        @Override
        public void onAdClose(boolean completed) {
            Log.d(TAG, "HouseAdVideo onAdClose-->" + completed);
            // completed comes from the SDK with each close, so no reward flag has to be kept
            // between callbacks.
            if (completed) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, VERSION, NAME);
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);
            }
            if (mVideoEventListener != null) {
                if (completed) {
                    // The reward callback always comes before the finished callback, which carries
                    // the same flag.
                    mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
                }
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, completed);
            }
        }
    }
}
