/*
 * Adapts one rewarded-video SDK to BasePlatform. preload checks that the SDK class can be loaded,
 * validates its input and builds the SDK's video manager on the UI thread. An inner listener turns
 * SDK callbacks into status changes, analytics events and calls to the game's VideoEventListener.
 * mStatusCode is the shared state: preload sets it to loading, the listener sets it to ready,
 * failed or finished, and show plays only when it is ready.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.kuaiyou.video.AdViewVideoInterface;
import com.kuaiyou.video.AdViewVideoManager;

public class AdView extends BasePlatform{
    private static final String TAG = "VideoAd_AdView";
    public static final String NAME = "Adview";
    public static final String CLASS_NAME = "com.kuaiyou.video.AdViewVideoManager";

    private static final String VERSION = "3.4.2";

    /**
     * Application context taken from the first preload and kept; later preloads do not replace it.
     * Some analytics posts use it.
     */
    private Context mContext;

    private AdViewVideoManager mAdViewVideoManager;
    private int mStatusCode = Config.STATUS_CODE_INIT;
    private Activity mActivity;

    //AdViewVideoManager 回调接口
    private AdViewListenerImpl mAdViewListener;

    //预加载时游戏回调
    private VideoEventListener mVideoEventListener;

    /**
     * Set only by show with a non-empty value, so callbacks before the first show, such as
     * onVideoReady after preload, pass null.
     */
    private String mGameBlockId;


    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret,VideoEventListener pVideoEventListener){
        try {
            // Class.forName throws instead of returning null when the class is absent, so the
            // catch handles a missing SDK and returns silently.
            Class<?> adViewClass = Class.forName(CLASS_NAME);
            if(adViewClass == null){
                Log.v(TAG, "AdView is not exist!");
                throw new RuntimeException("AdView is not exist!");
            }
        } catch (Exception e){
            e.printStackTrace();
            return;
        }



        if (pActivity == null) {
            Log.e(TAG, "Activity not be null");
            return;
        }
        if (TextUtils.isEmpty(pAppkey)) {
            Log.e(TAG, "appkey not be null");
            return;
        }
        Log.v(TAG, "AdView preload: activity-->" + pActivity + "\n"
                + "appkey-->" + pAppkey + "\n"
                + "blockid-->" + pBlockId);

        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }
        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;

        // Posted before the loading check, so a preload that is skipped because one is already
        // loading still sends this event.
        AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_START, VERSION, AdView.NAME);

        if (mStatusCode == Config.STATUS_CODE_LOADING) {
            return;
        }

        // One listener instance is reused across preloads.
        if (mAdViewListener == null) {
            mAdViewListener = new AdViewListenerImpl();
        }

        // Set before the runnable is posted, so a second preload before it runs is skipped. The
        // state stays 1 until onVideoReady or onFailedReceivedVideo changes it.
        mStatusCode = Config.STATUS_CODE_LOADING;
        // 设置视频横竖屏
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the UI thread.
                mAdViewVideoManager = new AdViewVideoManager(mActivity, pAppkey, pBlockId, mAdViewListener, false);
                mAdViewVideoManager.setVideoOrientation(7);
            }
        });


    }

    /**
     * When the status is not ready nothing is played and no callback is made; the status is
     * changed only by the listener's callbacks.
     */
    @Override
    public void show(Activity pActivity, String pBlockId, String pGameBlockId){
        if (!TextUtils.isEmpty(pGameBlockId)) {
            mGameBlockId = pGameBlockId;
        }
        if (mStatusCode == Config.STATUS_CODE_READY) {
            if (mAdViewVideoManager != null) {
                // The analytics event uses the activity stored by preload, while playback uses the
                // activity passed in here.
                AnalysisBuilder.getInstance().postEvent(mActivity, mGameBlockId, Config.SHOW_VIDEO, VERSION, AdView.NAME);
                mAdViewVideoManager.playVideo(pActivity);
            }
        }
    }


    private class  AdViewListenerImpl implements AdViewVideoInterface{
        @Override
        public void onReceivedVideo(String vast) {
            Log.d(TAG, "onReceivedVideo vast-->" + vast);
        }

        /**
         * Setting failed, not loading, lets the next preload start a new load.
         */
        @Override
        public void onFailedReceivedVideo(String error) {
            Log.d(TAG, "onFailedReceivedVideo error-->" + error);
            mStatusCode = Config.STATUS_CODE_FAILED;
            if(mVideoEventListener != null){
                mVideoEventListener.onVideoFailed(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onVideoReady() {
            Log.d(TAG, "onVideoReady");
            mStatusCode = Config.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_READY, VERSION, AdView.NAME);
            if(mVideoEventListener != null){
                mVideoEventListener.onVideoReady(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onVideoStartPlayed() {
            Log.d(TAG, "onVideoStartPlayed");
            mStatusCode = Config.STATUS_CODE_FINISHED;
        }

        /**
         * Completion calls the game's onVideoStarted callback and posts both the start and the
         * reward analytics events.
         */
        @Override
        public void onVideoFinished() {
            Log.d(TAG, "onVideoFinished");
            mStatusCode = Config.STATUS_CODE_FINISHED;
            if(mVideoEventListener != null){
                mVideoEventListener.onVideoStarted(mActivity, mGameBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mActivity, mGameBlockId, Config.START_VIDEO, VERSION, AdView.NAME);
            AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.TYPE_REWARD, VERSION, AdView.NAME);
        }

        /**
         * The game is told the video finished with a true flag. The status stays at finished until
         * the next preload sets loading.
         */
        @Override
        public void onVideoClosed() {
            Log.d(TAG, "onVideoClosed");
            AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.END_VIDEO, VERSION, AdView.NAME);
            if(mVideoEventListener != null){
                mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, true);
            }
        }

        /**
         * A failed status stops show from replaying and lets the next preload reload.
         */
        @Override
        public void onPlayedError(String error) {
            Log.d(TAG, "onPlayedError error-->" + error);
            mStatusCode = Config.STATUS_CODE_FAILED;
            if(mVideoEventListener != null){
                mVideoEventListener.onPlayFailed(mActivity, mGameBlockId);
            }
        }


    }
}
