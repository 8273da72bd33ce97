/*
 * Adapts the Uniplay VideoAd SDK to BasePlatform. preload checks that the SDK class exists, marks
 * the status FAILED for a null activity or empty app key, and posts a cache-start event. On the UI
 * thread it creates the VideoAd once, with a listener, and starts a load; later preloads only load
 * again. The listener callbacks update statusCode, post analytics under the Config Uniplay
 * constants and forward events to the VideoEventListener. Reward is tracked across two callbacks
 * through isReward. show checks for READY and plays on the UI thread.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

public class Uniplay extends BasePlatform {

    private static final String TAG = "VideoAd_Uniplay";

    private Context mContext;
    private Activity mActivity;
    private int statusCode = Config.STATUS_CODE_INIT; //0:尚未加载成功 1：尚未缓存  2：已经缓存成功  3：正在播放  4：播放失败
    private VideoEventListener mVideoEventListener;
    /**
     * Starts as an empty string, so callbacks before the first show pass "" rather than null.
     */
    private String mOurBlockId = ""; // 变现平台的blockId
    private String mAppkey;
    private VideoAd mVideoAd;
    /**
     * True from onVideoAdComplete until the next onVideoAdClose reads and resets it.
     */
    private boolean isReward = false;

    @Override
    public void preload(final Activity pActivity, String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        Log.v(TAG, "Uniplay preload: " + pAppkey);
        Class uniplayClass = null;
        try {
            uniplayClass = Class.forName("com.uniplay.adsdk.VideoAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (uniplayClass != null) {
            // A null listener keeps the one stored earlier; a non-null one is stored even if the
            // checks below then fail.
            if (pVideoEventListener != null) {
                mVideoEventListener = pVideoEventListener;
            }
            // On either failed check, FAILED is set and nothing is loaded, but the listener has
            // already been replaced.
            if (pActivity == null) {
                Log.v(TAG, "activity error");
                statusCode = Config.STATUS_CODE_FAILED;
                return;
            } else {
                mActivity = pActivity;
                mContext = mActivity.getApplicationContext();
            }

            if (TextUtils.isEmpty(pAppkey)) {
                Log.e(TAG, "pAppkey error");
                statusCode = Config.STATUS_CODE_FAILED;
                return;
            } else {
                mAppkey = pAppkey;
            }

            AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_START, Config.UNIPLAYVERSION, Config.UNIPLAY);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The VideoAd and its listener are bound only on the first run. Later changes
                    // to the listener or block id still take effect, because the callbacks read
                    // the fields when they fire.
                    if(mVideoAd == null)
                    {
                        mVideoAd = VideoAd.getInstance().init(mActivity, mAppkey, new VideoAdListener() {
                            @Override
                            public void onVideoAdReady() {
                                Log.v(TAG, "onVideoAdReady");
                                statusCode = Config.STATUS_CODE_READY;
                                AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_READY, Config.UNIPLAYVERSION, Config.UNIPLAY);
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onVideoAdFailed(String s) {
                                Log.v(TAG, "onVideoAdFailed: "+s);
                                statusCode = Config.STATUS_CODE_FAILED;
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onVideoAdStart() {
                                Log.v(TAG, "onVideoAdStart");
                                // Playback start moves the status off READY, so show cannot start
                                // a second play over it.
                                statusCode = Config.STATUS_CODE_FINISHED;
                                AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.START_VIDEO, Config.UNIPLAYVERSION, Config.UNIPLAY);
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onVideoAdProgress(int i, int i1) {

                            }

                            @Override
                            public void onVideoAdClose() {
                                Log.v(TAG, "onVideoAdClose");

                                // A close after a completed video posts the reward event and
                                // reports a rewarded finish. A close without completion reports an
                                // unrewarded finish.
                                if(isReward){
                                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.TYPE_REWARD, Config.UNIPLAYVERSION, Config.UNIPLAY);
                                }

                                if (mVideoEventListener!=null){
                                    mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                                }
                                // Resetting here makes the next ad start out unrewarded.
                                isReward = false;

                            }

                            @Override
                            public void onVideoAdComplete() {
                                Log.v(TAG, "onVideoAdComplete");
                                isReward = true;
                                AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.END_VIDEO, Config.UNIPLAYVERSION, Config.UNIPLAY);

                            }
                        });
                        // LOADING is set on the UI thread just before loading, so until this
                        // runnable runs the status keeps its earlier value.
                        statusCode = Config.STATUS_CODE_LOADING;
                        mVideoAd.loadVideoAd();
                    }else{
                        statusCode = Config.STATUS_CODE_LOADING;
                        mVideoAd.loadVideoAd();
                    }
                }
            });

        }
    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.v(TAG, "Uniplay show: " + pOurBlockId);

        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The check runs on the UI thread when the runnable executes, not when show is
                // called.
                if(mVideoAd!=null && statusCode == Config.STATUS_CODE_READY){
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.SHOW_VIDEO, Config.UNIPLAYVERSION, Config.UNIPLAY);
                    mVideoAd.playVideoAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        Log.v(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return "Uniplay";
    }
}
