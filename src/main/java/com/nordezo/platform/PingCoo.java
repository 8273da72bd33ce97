/*
 * Adapts the Pingcoo video SDK to BasePlatform. preload posts a cache-start event and then, on the
 * UI thread, initialises the core SDK once per instance and asks PingcooVideo whether a video is
 * cached. That callback sets isCacheReady and mStatusCode. show plays only when isCacheReady is
 * set: it clears the flag, posts show and start events, and opens the popup with a fresh play
 * listener. After a successful show the listener reports start, reward and finish together and
 * queries availability again, so the next show can go ahead without another preload.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.nordezo.retry.VideoRetryManager;
import com.pc.android.core.api.Pingcoo;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.api.VideoIsAvailableCallback;
import com.pc.android.video.api.VideoPlayListener;

public class PingCoo extends BasePlatform {

    public static final String NAME = "Pingcoo"; //平台名称
    private static final String TAG = "VideoAd_Pingcoo";
    private VideoRetryManager videoRetryManager;

    public static final String VERSION = "3.1.62.1111";

    public static final String CLASS_NAME = "com.pc.android.video.api.PingcooVideo"; //视频类

    private Context mContext;
    private Activity mActivity;
    /**
     * The real gate for show. It becomes true only through an onAvailable(true) callback and is
     * cleared by show before playing.
     */
    private boolean isCacheReady = false;   // 是否预下载完成
    /**
     * Taken from show; the analytics events and listener callbacks are tagged with it.
     */
    private String mOurBlockId;
    private int mStatusCode = Config.STATUS_CODE_INIT; //0:尚未加载成功 1：尚未缓存  2：已经缓存成功  3：正在播放  4：播放失败
    /**
     * Per instance, not per process: it stops repeated preloads on the same object from calling
     * pc.init again.
     */
    private boolean isInitFirst = true;

    private VideoEventListener mVideoEventListener;//视频播放监听类声明
    private PingcooVideoPlayListener mPlayListener;

    public PingCoo(){
        videoRetryManager = VideoRetryManager.getInstance();
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Log.v(TAG, NAME + " getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, final String pAppSecret, final VideoEventListener pVideoEventListener) {
        Class pingcooClass = null;
        try {
            // A missing SDK class is caught below, and preload returns before any state changes.
            pingcooClass = Class.forName(CLASS_NAME);
            if (pingcooClass == null)
            {
                Log.v(TAG, NAME+ " is not exist!");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, NAME+ " preload: "+pActivity+" "+pAppkey+" "+pBlockId);

        // A null listener keeps the one stored by an earlier preload.
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }
        mContext = pActivity.getApplicationContext();
        mActivity = pActivity;

        AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_START, VERSION,NAME);

        // The SDK calls run later on the UI thread, so getStatusCode called right after preload
        // may still return the previous status.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(isInitFirst) {
                    Pingcoo pc = Pingcoo.getInstance();
                    pc.init(pActivity, pAppkey, pAppSecret, null, null);
                    isInitFirst = false;
                }

                // LOADING is set before the query. A cached video leads to READY, no cached video
                // to FINISHED, and a disabled video to FAILED.
                mStatusCode = Config.STATUS_CODE_LOADING;
                //视频广告是否可用
                PingcooVideo.getInstance().isAvailable(pActivity, new VideoIsAvailableCallback() {
                    @Override
                    public void onAvailable(boolean isCached) {
                        Log.v(TAG, "onAvailable: " + isCached);
                        if (isCached) {
                            AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_READY, VERSION,NAME);
                            mStatusCode = Config.STATUS_CODE_READY;
                            isCacheReady = true;
                        }else{
                            mStatusCode = Config.STATUS_CODE_FINISHED;
                            isCacheReady = false;
                        }
                    }

                    @Override
                    public void onDisabled() {
                        Log.v(TAG, "onDisabled");
                        // isCacheReady is not touched here, so a flag left true from an earlier
                        // check still lets show proceed.
                        mStatusCode = Config.STATUS_CODE_FAILED;
                    }
                });
            }
        });
    }

    @Override
    public void show(final Activity pActivity, String pBlockId,final String pOurBlockId) {
        Log.v(TAG, NAME+" show: "+pActivity+" "+pBlockId+" "+pOurBlockId);
        if(!TextUtils.isEmpty(pOurBlockId)){
            mOurBlockId = pOurBlockId;
        }

        // Gated on isCacheReady, not on mStatusCode.
        if(isCacheReady){
            // Clearing the flag and setting FINISHED before the popup opens makes a second show do
            // nothing until availability is confirmed again.
            isCacheReady = false;
            mStatusCode = Config.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(pActivity, mOurBlockId, Config.SHOW_VIDEO,VERSION,NAME);
            AnalysisBuilder.getInstance().postEvent(pActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);

            // A new listener object is created for each show and kept in mPlayListener.
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayListener = new PingcooVideoPlayListener();
                    //播放视频
                    PingcooVideo.getInstance().showPop(pActivity,mPlayListener);
                }
            });
        }
    }

    private class PingcooVideoPlayListener extends VideoPlayListener {

        @Override
        public void onVideoRequestFail() {
            Log.v(TAG, NAME+" onVideoRequestFail");
            // A request failure sets FAILED and reports a play failure, but no finish callback
            // follows.
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener!=null)
            {
                mVideoEventListener.onPlayFailed(mActivity,mOurBlockId);
            }
        }

        @Override
        public void onVideoShowSuccess() {
            Log.v(TAG, "onVideoShowSuccess");
            // A successful show counts as full completion. The end and reward events are posted
            // first, then the listener gets start, reward and a rewarded finish in that order.
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, VERSION,NAME);
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);

            if(mVideoEventListener!=null)
            {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                mVideoEventListener.onVideoReward(mActivity,mOurBlockId);
                mVideoEventListener.onVideoFinished(mActivity,mOurBlockId,true);
            }
            // The re-query after playback follows the same outcome mapping as preload and updates
            // the same flag and status.
            mStatusCode = Config.STATUS_CODE_LOADING;
            PingcooVideo.getInstance().isAvailable(mActivity, new VideoIsAvailableCallback() {
                @Override
                public void onAvailable(boolean isCached) {
                    Log.v(TAG, NAME+" onAvailable: " + isCached);
                    if(isCached){
                        AnalysisBuilder.getInstance().postEvent(mActivity,mOurBlockId, Config.CACHE_READY,VERSION, NAME);
                        isCacheReady = true;
                        mStatusCode = Config.STATUS_CODE_READY;
                    }else {
                        isCacheReady = false;
                        mStatusCode = Config.STATUS_CODE_FINISHED;
                    }
                }

                @Override
                public void onDisabled() {
                    Log.v(TAG, NAME+" onDisabled");
                    mStatusCode = Config.STATUS_CODE_FAILED;
                }
            });
        }

        @Override
        public void onVideoShowFail() {
            Log.v(TAG, NAME+" onVideoShowFail");
            if(mVideoEventListener!= null){
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                mVideoEventListener.onVideoFinished(mActivity,mOurBlockId,false);
            }
            // After a failed show, isCacheReady stays false, so nothing plays again until a new
            // preload or a later successful check sets it.
            mStatusCode = Config.STATUS_CODE_FINISHED;
        }

    }
}
