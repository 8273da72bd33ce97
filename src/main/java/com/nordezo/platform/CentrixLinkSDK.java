/*
 * Wraps the shared Centrixlink singleton as a BasePlatform. The first preload starts the SDK with
 * the app id and secret and registers an inner listener. Later calls only refresh mStatusCode from
 * isAdPlayable. Listener callbacks set the status, post analytics and forward to the
 * VideoEventListener, using the activity stored by the latest preload. show plays only when the
 * status is READY and the SDK still reports a playable ad. onResume, onPause and onDestroy forward
 * lifecycle events to the singleton, and onDestroy unregisters the listener.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;

import java.util.Map;

public class CentrixLinkSDK extends BasePlatform {

    private Centrixlink mCentrixlink;

    private CentrixLinkListener mCentrixLinkListener;

    private Activity mActivity;

    /**
     * Set in show and read in centrixLinkVideoADDidShow to log the delay until the ad appears. For
     * example, show at 1000 ms and display at 1350 ms logs 350.
     */
    private long startTime;

    private Context mContext;

    private VideoEventListener mVideoEventListener;

    private int mStatusCode = Config.STATUS_CODE_INIT;

    private String mBlockId;

    private String mOurBlockId;

    private static final String TAG = "VideoAd_CentrixLink";

    private static final String VERSION = "2.3.0";

    /**
     * Works on sharedInstance, not on mCentrixlink, so it runs even if preload never started the
     * SDK. The listener is removed only if one was registered.
     */
    public void onDestroy() {

        Centrixlink centrixlink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null) {
            centrixlink.removeEventListeners(
                    mCentrixLinkListener);
        }
        centrixlink.setDebugCallBack(null);
    }

    @Override
    public String getPlatformName() {

        return CentrixLinkSDK.NAME;
    }

    public CentrixLinkSDK() {

    }

    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        @Override
        public void centrixLinkHasPreloadAD(boolean isAdPlayable) {

            Log.d(TAG, "centrixLinkHasPreloadAD-->" + isAdPlayable);
            // Only the playable case notifies onVideoReady. A non-playable preload marks FINISHED,
            // not FAILED, and sends no callback. The CACHE_READY event is posted with an empty
            // block id.
            if (isAdPlayable) {
                mStatusCode = Config.STATUS_CODE_READY;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
                AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_READY, VERSION, NAME);
            } else {
                mStatusCode = Config.STATUS_CODE_FINISHED;
            }
        }

        @Override
        public void centrixLinkVideoADWillShow(Map map) {

            Log.d(TAG, "centrixLinkVideoADWillShow-->");
        }

        @Override
        public void centrixLinkVideoADDidShow(Map map) {

            Log.d(TAG, "centrixLinkVideoADDidShow-->");
            long delta = System.currentTimeMillis() - startTime;
            Log.d(TAG, "time------>" + delta);
            // Status stays FINISHED during playback until centrixLinkVideoADClose checks again for
            // a playable ad.
            mStatusCode = Config.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
            }
        }

        @Override
        public void centrixLinkVideoADClose(Map map) {

            Log.d(TAG, "centrixLinkVideoADClose-->");
            // On close the SDK is asked again, so the status becomes READY at once if another ad
            // is already cached.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = Config.STATUS_CODE_READY;
            } else {
                mStatusCode = Config.STATUS_CODE_FINISHED;
            }
            // The map value is unboxed, so a close map without a "playFinished" entry throws
            // NullPointerException here.
            boolean isReward = (Boolean) map.get("playFinished");
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);
            }
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
        }

        @Override
        public void centrixLinkVideoADShowFail(Map map) {

            Log.d(TAG, "centrixLinkVideoADShowFail-->");
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void centrixLinkVideoADAction(Map map) {

            Log.d(TAG, "centrixLinkVideoADAction-->");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_CLICK, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }
    }

    @Override
    public int getStatusCode() {

        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {

        Class<?> centrixLink = null;
        try {
            // A missing SDK class makes forName throw. The RuntimeException below is also caught
            // by the same catch, so preload returns quietly either way.
            centrixLink = Class.forName(CLASS_NAME);
            if (centrixLink == null) {
                Log.v(TAG, "CentrixLinkSDK is not exist!");
                throw new RuntimeException("CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "CentrixLinkSDK preload: "
                + "activity-->" + pActivity+" appkey-->" + pAppkey+ " blockid-->" + pBlockId);
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mBlockId = pBlockId;
        // The application context is taken only from the first activity; mActivity is replaced on
        // every call.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }

        AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_START, VERSION, NAME);
        // Only the first call starts the SDK and adds the listener, and the status stays INIT
        // until centrixLinkHasPreloadAD answers. Later calls never restart the SDK.
        if (mCentrixlink == null) {
            mCentrixlink = Centrixlink.sharedInstance();
            mCentrixLinkListener = new CentrixLinkListener();
            mCentrixlink.startWithAppID(mActivity, pAppkey, pAppSecret);
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else {
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = Config.STATUS_CODE_READY;
            } else {
                mStatusCode = Config.STATUS_CODE_LOADING;
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {

        // startTime is recorded even when nothing is played.
        startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // When the status is not READY, show does nothing and no failure callback is made.
        if (mStatusCode == Config.STATUS_CODE_READY) {
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.SHOW_VIDEO, VERSION, NAME);
            if (mCentrixlink != null && mCentrixlink.isAdPlayable()) {
                mCentrixlink.playAD(mActivity);
            }
        }
    }

    public static final String NAME = "CentrixLink";
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

    /**
     * Forwards the host activity's lifecycle to the singleton; it does not check whether preload
     * has run.
     */
    public void onResume() {

        Centrixlink.sharedInstance().onResume();
    }

    public void onPause() {

        Centrixlink.sharedInstance().onPause();
    }
}
