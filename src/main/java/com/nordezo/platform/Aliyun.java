/*
 * Adapts the NGA rewarded-video SDK to the BasePlatform contract. preload validates its inputs,
 * then on the UI thread either asks an existing controller to preload again or builds
 * NGAVideoProperties with a listener and attaches them to the SDK. The listener receives the
 * controller, starts its preload, and moves statusCode through LOADING, READY and FAILED while
 * posting analytics events and forwarding to the VideoEventListener. show plays only when a
 * controller holds a cached ad and the network is wifi, and otherwise reports failure.
 * mOurBlockId, set by show, is read by every later callback and event.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;

public class Aliyun extends BasePlatform {

    private NGAVideoProperties mNgaVideoProperties;
    private int statusCode = Config.STATUS_CODE_INIT;
    private NGAVideoListener mNgaVideoListener;

    private String mAppkey, mOurBlockId = "", mBlockId = "";
    private Context mContext;
    private NGAVideoController mController;

    private VideoEventListener mVideoEventListener;

    private static final String TAG = "VideoAd_Aliyun";

    /**
     * Set by onCompletedAd and read then cleared in onCloseAd, so a reward earned in one play is
     * not carried into the next one.
     */
    boolean isReward = false;

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId,
                        String pAppSecret, VideoEventListener pVideoEventListener) {

        Log.v(TAG, "Aliyun preload: " + pAppkey + "   " + pBlockId);
        // Class.forName throws when the SDK is not on the classpath, so preload returns without
        // touching any state or status.
        Class<?> aliyun = null;
        try {
            aliyun = Class.forName("cn.sirius.nga.properties.NGAVideoProperties");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (aliyun == null) {
            return;
        }

        // A null listener keeps the one from an earlier call instead of clearing it.
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }

        // A missing activity only marks the status FAILED; no listener callback is made.
        if (pActivity == null) {
            Log.v(TAG, "activity error");
            statusCode = Config.STATUS_CODE_FAILED;
            return;
        } else {
            mContext = pActivity.getApplicationContext();
        }

        if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "pBlockId error");
            statusCode = Config.STATUS_CODE_FAILED;
            return;
        } else {
            mBlockId = pBlockId;
        }


        // mOurBlockId stays "" until show supplies one, so a preload before the first show posts
        // this event with that value.
        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.CACHE_START, Config.ALIYUNVERSION, Config.ALIYUN);

        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Later preloads reuse the controller. If the SDK has not yet delivered one
                // through onGetAdController, this branch does nothing and the status is unchanged.
                if (mNgaVideoProperties != null) {
                    if (mController != null) {
                        mController.preloadAd();
                    }

                } else {
                    statusCode = Config.STATUS_CODE_LOADING;
                    // The listener must exist before setListener, because the SDK reports results
                    // only through it.
                    initListener(pActivity);
                    Log.v(TAG, "开始初始化");
                    // 初始化广告并拉取
                    mNgaVideoProperties = new NGAVideoProperties(pActivity, pAppkey, mBlockId);
                    mNgaVideoProperties.setListener(mNgaVideoListener);
                    NGASDK ngasdk = NGASDKFactory.getNGASDK();
                    ngasdk.attach(mNgaVideoProperties);
                }
            }
        });
    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.v(TAG, "Aliyun show");
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The && chain short-circuits, so the network type is checked only after a
                // controller with a cached ad is found; any non-wifi network leads to the failure
                // branch.
                if (mController != null && mController.hasCacheAd() && ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.SHOW_VIDEO, Config.ALIYUNVERSION, Config.ALIYUN);
                    mController.showAd();

                } else {
                    statusCode = Config.STATUS_CODE_FAILED;
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(pActivity, mOurBlockId);
                    }
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        Log.v(TAG, "Aliyun getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return "Aliyun";
    }

    /**
     * The listener is created only once, so every callback uses the activity captured on the first
     * preload, even if later preloads pass a different one.
     */
    private void initListener(final Activity activity) {
        if (mNgaVideoListener == null) {
            mNgaVideoListener = new NGAVideoListener() {

                @Override
                public void onPreloadAd() { //预加载 - 视频广告已加载(可以缓存视频),已经准备好展示了。

                    Log.v(TAG, "onPreloadAd");
                    statusCode = Config.STATUS_CODE_READY;
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.CACHE_READY, Config.ALIYUNVERSION, Config.ALIYUN);
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoReady(activity, mOurBlockId);
                    }
                }


                @Override
                public void onCompletedAd() { //视频广告已经播放完成并且可以给用户奖励了。

                    Log.v(TAG, "onCompletedAd");
                    isReward = true;
                }

                @Override
                public void onGetAdController(NGAdController ngAdController) { //得到广告结果回调

                    Log.v(TAG, "onGetAdController");
                    // The controller is kept for show and for later preloads, and it starts
                    // loading as soon as it arrives; onPreloadAd then marks the ad READY.
                    mController = (NGAVideoController) ngAdController;

                    if (mController != null) {
                        mController.preloadAd();
                    }
                }

                @Override
                public void onShowAd() { //广告显示回调

                    Log.v(TAG, "onShowAd");
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.START_VIDEO, Config.ALIYUNVERSION, Config.ALIYUN);
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoStarted(activity, mOurBlockId); //播放回调
                    }
                }

                @Override
                public void onClickAd() { //点击广告回调

                    Log.v(TAG, "onClickAd");
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.TYPE_CLICK, Config.ALIYUNVERSION, Config.ALIYUN);
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoClick(activity, mOurBlockId);
                    }
                }

                @Override
                public boolean onCloseAd() { //广告关闭回调

                    Log.v(TAG, "onCloseAd");
                    AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.END_VIDEO, Config.ALIYUNVERSION, Config.ALIYUN);
                    // Both branches call onVideoFinished with the current flag, but the reward
                    // event is posted and the flag cleared only when the ad completed.
                    if (isReward) {
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.TYPE_REWARD, Config.ALIYUNVERSION, Config.ALIYUN);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(activity, mOurBlockId, isReward);
                        }
                        isReward = false;

                    } else {
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(activity, mOurBlockId, isReward);
                        }
                    }
                    return false;
                }

                @Override
                public void onErrorAd(int code, String msg) { //错误回调

                    Log.v(TAG, "onErrorAd:" + code + "   " + msg);
                    statusCode = Config.STATUS_CODE_FAILED;
                    // Error code 13002 additionally reports onPlayFailed before onVideoFailed; any
                    // other code reports only onVideoFailed. Every error marks the status FAILED.
                    if (code == 13002) {
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onPlayFailed(activity, mOurBlockId);
                        }
                    }
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoFailed(activity, mOurBlockId);
                    }
                }
            };
        }
    }
}
