/*
 * Adapts the Lorrilio rewarded video ad to the BasePlatform contract after checking that the SDK
 * is on the classpath. preload validates the activity and block id, then on the UI thread either
 * reuses the single LorrilioRewardedVideoAd or creates it with an anonymous listener and starts a
 * load. That listener moves statusCode between loading, ready, started and failed, forwards events
 * to the VideoEventListener and posts analytics. show presents only when both the ad and
 * statusCode report ready. preload must have stored an activity before show is called, because
 * show posts its work through mActivity.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;

import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.ads.LorrilioRewardedVideoAd;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

/**
 * Wraps the Lorrilio rewarded video ad. statusCode is 1 while loading, 2 when loaded, 3 while
 * playing, and 4 on failure or bad input. show() presents only at 2. Events report a fixed version
 * string of "1.6".
 */
public class Innotech extends BasePlatform {

    private static final String TAG = "VideoAd_Innotech";

    /**
     * Shared between the calling thread, the UI-thread runnables and the ad listener;
     * getStatusCode returns it unchanged.
     */
    private int statusCode = Config.STATUS_CODE_INIT;
    private Context mContext;
    private Activity mActivity;
    /**
     * Stays empty until show receives a non-empty app block id. Every listener callback and event
     * after that reports this value.
     */
    private String mOurBlockId = "";
    private String mBlockId = "";
    private VideoEventListener mVideoEventListener;
    private String mAppkey;
    private boolean isReward = false;

    private LorrilioRewardedVideoAd mLorrilioRewardedVideoAd;

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, final String pAppSecret, final VideoEventListener pVideoEventListener) {
        Log.v(TAG, "Innotech preload: " + pAppkey + pBlockId);

        // Skip when the Lorrilio SDK is not on the classpath
        Class innotechClass;
        try {
            // Class.forName throws when the SDK is absent. The catch returns before any Lorrilio
            // class is loaded.
            innotechClass = Class.forName("org.lorrilio.ads.LorrilioRewardedVideoAd");
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        if(innotechClass==null){
            return;
        }

        // A null listener leaves any earlier one in place, so callbacks keep going to the last
        // non-null listener passed in.
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }

        // Bad input fails synchronously without touching the ad, and the listener is not told.
        // Callers see the failure only through getStatusCode.
        if (pActivity == null) {
            Log.v(TAG, "activity error");
            statusCode = Config.STATUS_CODE_FAILED;

        } else {
            mActivity = pActivity;
            mContext = mActivity.getApplicationContext();

            if (TextUtils.isEmpty(pBlockId)) {
                Log.e(TAG, "pBlockId error");
                statusCode = Config.STATUS_CODE_FAILED;

            } else {
                mBlockId = pBlockId;
                // LOADING is set before the runnable runs, so a poll right after preload already
                // sees it. The runnable may then overwrite it with READY.
                statusCode = Config.STATUS_CODE_LOADING;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the reuse path the ad keeps the block id it was built with, so a
                        // different pBlockId on a later call updates mBlockId but not the ad. A
                        // loaded video only changes the status to READY; otherwise a fresh load
                        // starts and its result arrives through the listener below.
                        if (mLorrilioRewardedVideoAd != null) {
                            if (!mLorrilioRewardedVideoAd.isVideoLoaded()) {
                                AnalysisBuilder.getInstance().postEvent(
                                        mContext,
                                        "",
                                        Config.CACHE_START,
                                        Config.INNOTECHVERSION,
                                        Config.INNOTECH
                                );

                                mLorrilioRewardedVideoAd.loadAd();
                            } else {
                                statusCode = Config.STATUS_CODE_READY;
                            }
                        } else {
                            // On the first path the controller is initialised here, before the
                            // only ad instance is built. The listener is attached before loadAd,
                            // so the load it starts reports to that listener.
                            LorrilioController.init(mActivity, false);
                            mLorrilioRewardedVideoAd = new LorrilioRewardedVideoAd(mActivity, mBlockId);
                            mLorrilioRewardedVideoAd.setAdListener(new LorrilioRewardedVideoAdListener() {
                                @Override
                                public void onVideoError() {
                                    Log.v(TAG, "onVideoError");
                                    // A playback error sets FAILED and reports onPlayFailed, while
                                    // load and init failures report onVideoFailed.
                                    statusCode = Config.STATUS_CODE_FAILED;

                                    if (mVideoEventListener != null)
                                        mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
                                }

                                @Override
                                public void onInitializationSucceeded() {
                                    Log.v(TAG, "onInitializationSucceeded");
                                }

                                @Override
                                public void onInitializationFailed() {
                                    Log.v(TAG, "onInitializationFailed");
                                    statusCode = Config.STATUS_CODE_FAILED;

                                    if (mVideoEventListener != null)
                                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                                }

                                @Override
                                public void onAdLoaded() {
                                    Log.v(TAG, "onAdLoaded");
                                    // After a fresh load, this is the only place statusCode
                                    // becomes READY, which is the value show checks.
                                    statusCode = Config.STATUS_CODE_READY;

                                    AnalysisBuilder.getInstance().postEvent(
                                            mContext,
                                            "",
                                            Config.CACHE_READY,
                                            Config.INNOTECHVERSION,
                                            Config.INNOTECH
                                    );

                                    if (mVideoEventListener != null)
                                        mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                                }

                                @Override
                                public void onAdOpened() {
                                    Log.v(TAG, "onAdOpened");
                                }

                                @Override
                                public void onVideoStarted() {
                                    Log.v(TAG, "onVideoStarted");

                                    // Once playback starts, statusCode leaves READY, so show
                                    // refuses a second presentation until a later preload brings
                                    // the status back to READY.
                                    statusCode = Config.STATUS_CODE_FINISHED;

                                    AnalysisBuilder.getInstance().postEvent(
                                            mContext,
                                            mOurBlockId,
                                            Config.START_VIDEO,
                                            Config.INNOTECHVERSION,
                                            Config.INNOTECH
                                    );

                                    if (mVideoEventListener != null)
                                        mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                                }

                                @Override
                                public void onAdClosed() {
                                    Log.v(TAG, "onAdClosed");

                                    // Reports whether onRewarded fired during this video, then
                                    // clears the flag for the next one.
                                    if (mVideoEventListener != null)
                                        mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);

                                    isReward = false;
                                }

                                @Override
                                public void onRewarded() {
                                    Log.v(TAG, "onRewarded");

                                    // The reward posts END_VIDEO and TYPE_REWARD together. The
                                    // VideoEventListener learns of it only through onVideoFinished
                                    // when the ad closes.
                                    isReward = true;

                                    AnalysisBuilder.getInstance().postEvent(
                                            mContext,
                                            mOurBlockId,
                                            Config.END_VIDEO,
                                            Config.INNOTECHVERSION,
                                            Config.INNOTECH
                                    );

                                    AnalysisBuilder.getInstance().postEvent(
                                            mContext,
                                            mOurBlockId,
                                            Config.TYPE_REWARD,
                                            Config.INNOTECHVERSION,
                                            Config.INNOTECH
                                    );
                                }

                                @Override
                                public void onAdClicked() {
                                    Log.v(TAG, "onAdClicked");
                                }

                                // A load failure reports onVideoFailed and keeps the ad instance,
                                // so the next preload takes the reuse path instead of building a
                                // new ad.
                                @Override
                                public void onAdFailedToLoad() {
                                    Log.v(TAG, "onAdFailedToLoad");
                                    statusCode = Config.STATUS_CODE_FAILED;

                                    if (mVideoEventListener != null)
                                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    Log.v(TAG, "onAdLeftApplication");
                                }
                            });

                            AnalysisBuilder.getInstance().postEvent(
                                    mContext,
                                    "",
                                    Config.CACHE_START,
                                    Config.INNOTECHVERSION,
                                    Config.INNOTECH
                            );

                            mLorrilioRewardedVideoAd.loadAd();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pAppBlockId) {
        Log.v(TAG, "Innotech show: " + pBlockId);

        // An empty pAppBlockId keeps the id from the previous show.
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mOurBlockId = pAppBlockId;
        }

        // Uses the activity saved by preload, not pActivity, so preload must first have run with a
        // non-null activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK's initialised and loaded flags are checked alongside statusCode, so a
                // READY status alone is not enough. On any miss the platform is marked FAILED
                // without a listener callback, and a later preload must load again.
                if (mLorrilioRewardedVideoAd != null && mLorrilioRewardedVideoAd.isInitialized() && mLorrilioRewardedVideoAd.isVideoLoaded() && statusCode == Config.STATUS_CODE_READY) {
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            mOurBlockId,
                            Config.SHOW_VIDEO,
                            Config.INNOTECHVERSION,
                            Config.INNOTECH
                    );

                    mLorrilioRewardedVideoAd.showVideo();

                } else {
                    statusCode = Config.STATUS_CODE_FAILED;
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        Log.v(TAG, "Innotech getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return "Innotech";
    }

}
