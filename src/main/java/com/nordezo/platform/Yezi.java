/*
 * Wraps the ADSDK video SDK behind BasePlatform. preload checks that ADSDK can be loaded and
 * stores the listener, activity and block id. It then sets LOADING on the UI thread and
 * initializes the SDK once with an inner event listener. That listener moves the status and
 * forwards events to VideoEventListener and analytics. The reward is tracked in isReward from
 * video completion until the landing page or video closes. show plays only while the status is
 * READY, and the lifecycle methods forward the stored activity to ADSDK.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.veltatra.client.ads.ADSDK;
import com.veltatra.client.ads.AdEventListener;
import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;

public class Yezi extends BasePlatform {
    private static final String TAG = "VideoAd_Yezi";
    public static final String CLASS_NAME = "com.veltatra.client.ads.ADSDK";
    public static final String NAME = "Yezi";
    private static final String VERSION = "3.2.5";

    private int mStatusCode = Config.STATUS_CODE_INIT;
    private Activity mActivity;
    /**
     * mBlockId is the SDK placement id given to preload; mOurBlockId is our id from show, and
     * stays null until show receives a non-empty one.
     */
    private String mBlockId, mOurBlockId;
    private VideoEventListener mVideoEventListener;
    private YeziAdEventListener mListener;
    /**
     * Set by onVideoCompletion when a listener exists and read when the landing page closes;
     * cleared by onLandingPageClose and onVideoClose. While it is true, onVideoStart is ignored.
     */
    private boolean isReward = false;

    /**
     * These pass mActivity, which is null until preload has run.
     */
    public void onResume() {
        ADSDK.getInstance().onResume(mActivity);
    }

    public void onPause() {
        ADSDK.getInstance().onPause(mActivity);
    }

    public void onDestroy() {
        ADSDK.getInstance().release(mActivity);
    }

    private class YeziAdEventListener implements AdEventListener {

        @Override
        public void onNetRequestError(String error) {
            Log.d(TAG, "Yezi onNetRequestError-->" + error);
            // A network error marks FAILED and is reported as a load failure through
            // onVideoFailed.
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdExist(boolean isExist, long errcode) {
            Log.d(TAG, "Yezi onAdExist isAdExist-->" + isExist + " code-->" + errcode);
        }

        @Override
        public void onVideoCached(boolean cached) {
            // Status becomes READY only when a listener is present, and show needs READY, so
            // without a listener a cached video is not played.
            if (cached) {
                Log.d(TAG, "Yezi video cache sucess");
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.CACHE_READY, VERSION, NAME);
                    if (mVideoEventListener != null) {
                        mStatusCode = Config.STATUS_CODE_READY;
                        mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                    }
            } else {
                Log.d(TAG, "Yezi video cache failure");
            }
        }

        @Override
        public void onVideoStart() {
            // A start reported while isReward is still true sends neither START_VIDEO nor
            // onVideoStarted.
            if (!isReward) {
                Log.d(TAG, "Yezi onVideoStart-->");
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);

                if (mVideoEventListener != null) {
                    // Playback start sets FINISHED, so show refuses to play again until the SDK
                    // caches another video.
                    mStatusCode = Config.STATUS_CODE_FINISHED;
                    mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                }
            }
        }

        @Override
        public void onVideoCompletion(boolean isLookBack) {
            Log.d(TAG, "Yezi onVideoCompletion-->" + isLookBack);
            if (mVideoEventListener != null) {
                // The listener hears of the reward at once, while TYPE_REWARD and onVideoFinished
                // wait for the landing page to close.
                isReward = true;
                mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, VERSION, NAME);
        }

        @Override
        public void onDownloadStart() {
            Log.d(TAG, "Yezi onDownloadStart");
        }

        @Override
        public void onLandingPageClose(boolean status) {
            Log.d(TAG, "Yezi onLandingPageClose-->" + status);
            // The reward event and finished flag use isReward as completion left it; completion
            // then page close gives rewarded=true, while an onVideoClose in between resets it and
            // gives false.
            if (isReward) {
                Log.v(TAG, "Analysis TYPE_REWARD");
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Cleared so the next ad starts with no reward pending.
            isReward = false;
        }

        @Override
        public void onVideoError(String msg) {
            Log.d(TAG, "Yezi onVideoError-->" + msg);
            // Play errors mark FAILED and go to onPlayFailed rather than onVideoFailed.
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoClose(int nPlayTimes) {
            isReward = false;
            Log.d(TAG, "Yezi onVideoClose-->" + nPlayTimes);
        }
    }

    public String getPlatformName() {
        return NAME;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void preload(Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            Class<?> yeziClass = Class.forName(CLASS_NAME);
            if(yeziClass == null){
                throw new RuntimeException("Yezi is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Yezi preload: " + pActivity + " " + pAppkey + " " + pBlockId);

        // The listener is stored even when null, replacing any earlier one.
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mBlockId = pBlockId;
        Log.v(TAG, "Yezi appkey：" + pAppkey);
        Log.v(TAG, "Yezi blockId：" + mBlockId);

        Log.v(TAG, "Analysis CACHE_START");
        AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_START, VERSION, NAME);
        // The status change and init run on the UI thread after preload returns. Init happens only
        // on the first call, since mListener stays set afterwards, while later calls still reset
        // the status to LOADING.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = Config.STATUS_CODE_LOADING;
                if (mListener == null) {
                    mListener = new YeziAdEventListener();
                    ADSDK.getInstance().init(mActivity, pAppkey, pBlockId, mListener);
                }
            }
        });
    }

    public void show(Activity pActivity, String blockId, String pOurBlockId) {
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // show trusts the stored status rather than asking the SDK; outside READY the call is
        // dropped with no callback. The analytics post uses the activity stored by preload, while
        // the ad plays on pActivity.
        if (mStatusCode == Config.STATUS_CODE_READY) {
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.SHOW_VIDEO,VERSION, NAME);
            ADSDK.getInstance().showAdVideo(pActivity);
        }
    }
}
