/*
 * Wraps the Oneway video ad SDK behind BasePlatform. preload checks that the SDK class is loadable
 * and that the activity and app key are valid, then stores the activity and listener and posts a
 * cache-start event. It then either initialises the SDK with an inner listener or reads whether an
 * ad is already playable. The inner listener moves mStatusCode, posts analytics events and
 * forwards each outcome to the VideoEventListener. show plays only while mStatusCode is READY, so
 * preload must run first and an ad must report ready.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;

import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.OnewaySdkListener;
import mobi.oneway.sdk.OnewayVideoFinishType;

public class Oneway extends BasePlatform {

    public static final String NAME = "Oneway";
    private static final String TAG = "VideoAd_Oneway";
    private static final String VERSION = "1.3.0";

    public static final String CLASS_NAME = "mobi.oneway.sdk.OnewaySdk";

    /**
     * Set only by show, and only from a non-empty argument, so callbacks that arrive before the
     * first show pass null here.
     */
    private String mGameBlockId;
    /**
     * Goes to LOADING in preload, to READY on onAdReady or when an already-initialised SDK reports
     * a playable ad, and to FINISHED on onAdStart; show acts only on READY.
     */
    private int mStatusCode = Config.STATUS_CODE_INIT; //0:尚未加载成功 1：尚未缓存  2：已经缓存成功  3：正在播放  4：播放失败
    /**
     * Captured on the first successful preload and kept afterwards; onAdFinish posts its reward
     * and end events with it.
     */
    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;//视频播放监听类声明

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, String pAppkey, String pBlockId,String pAppSecret, VideoEventListener pVideoEventListener) {
        Class onewayClass = null;
        try {
            // A missing SDK class raises ClassNotFoundException, which is caught below, so preload
            // returns before any field or status changes.
            onewayClass = Class.forName("mobi.oneway.sdk.OnewaySdk");
            if (onewayClass == null)
            {
                Log.v(TAG, NAME + " is not exist!");
                throw new RuntimeException(NAME+" is not exist!");

            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        /*非空判断*/
        if (pActivity == null)
        {
            Log.e(TAG,"Activity not be null");
            return;
        }else if (TextUtils.isEmpty(pAppkey))
        {
            Log.e(TAG,"appkey not be null");
            return;
        }

        Log.v(TAG, "OneWay preload: activity-->" + pActivity + "\nappkey-->" + pAppkey+"\nblockid-->"+pBlockId);
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }
        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;

        AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_START, VERSION,NAME);

        // Init and its listener registration happen once per process. Later preloads still reach a
        // newly passed listener, because the inner listener reads mVideoEventListener only when a
        // callback fires.
        if (!OnewaySdk.isInited()) {
            OnewaySdkListenerImpl onewaySdkListener = new OnewaySdkListenerImpl();
            OnewaySdk.init(mActivity, pAppkey, onewaySdkListener, true);
            mStatusCode = Config.STATUS_CODE_LOADING;
        } else {
            // When the SDK is already initialised, no new load is started here; the status comes
            // only from the SDK's playable flag.
            if (OnewaySdk.isPlacementAdPlayable()) {
                mStatusCode = Config.STATUS_CODE_READY;
            } else {
                mStatusCode = Config.STATUS_CODE_LOADING;
            }
        }
    }

    private class OnewaySdkListenerImpl implements OnewaySdkListener {
        public OnewaySdkListenerImpl() {
        }

        @Override
        public void onSdkError(OnewaySdkError onewaySdkError, String s) {
            Log.d(TAG, "onSdkError error-->" + onewaySdkError.name());
            Log.d(TAG, "onSdkError Message-->" + s);
            // An SDK error is reported as a failed load, but mStatusCode is left as it was.
            if(mVideoEventListener!=null)
                mVideoEventListener.onVideoFailed(mActivity,mGameBlockId);
        }

        @Override
        public void onAdReady(String s) {
            Log.d(TAG, "onAdStart onAdReady-->" + s);
            mStatusCode = Config.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_READY, VERSION,NAME);
            if(mVideoEventListener!=null)
                mVideoEventListener.onVideoReady(mActivity,mGameBlockId);
        }

        @Override
        public void onAdStart(String s) {
            Log.d(TAG, "onAdStart placementId-->" + s);
            // Leaving READY as soon as playback starts makes a second show during playback do
            // nothing.
            mStatusCode = Config.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mActivity, mGameBlockId, Config.START_VIDEO, VERSION,NAME);
            if(mVideoEventListener!=null)
                mVideoEventListener.onVideoStarted(mActivity,mGameBlockId);
        }

        @Override
        public void onAdFinish(String s, OnewayVideoFinishType onewayVideoFinishType) {
            Log.d(TAG, "onAdFinish result-->" + onewayVideoFinishType.name());
            // SKIPPED gives an unrewarded finish with no analytics. COMPLETED posts the reward and
            // end events and then a rewarded finish. ERROR gives a play failure followed by an
            // unrewarded finish. Any other type triggers no callback.
            if (onewayVideoFinishType == OnewayVideoFinishType.SKIPPED) {
                if(mVideoEventListener!=null) {
                    mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, false);
                }
            } else if (onewayVideoFinishType == OnewayVideoFinishType.COMPLETED) {
                AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.TYPE_REWARD, VERSION,NAME);
                AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.END_VIDEO, VERSION,NAME);
                if(mVideoEventListener!=null) {
                    mVideoEventListener.onVideoFinished(mActivity,mGameBlockId, true);
                }
            } else if (onewayVideoFinishType == OnewayVideoFinishType.ERROR) {
                if(mVideoEventListener!=null) {
                    mVideoEventListener.onPlayFailed(mActivity,mGameBlockId);
                    mVideoEventListener.onVideoFinished(mActivity,mGameBlockId, false);
                }
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pGameBlockId) {

        // An empty id keeps the id from an earlier show.
        if (!TextUtils.isEmpty(pGameBlockId))
        {
            mGameBlockId = pGameBlockId;
        }

        // If the status is anything other than READY, the call does nothing and gives no feedback.
        if (mStatusCode == Config.STATUS_CODE_READY) {
            AnalysisBuilder.getInstance().postEvent(mActivity, mGameBlockId, Config.SHOW_VIDEO, VERSION,NAME);
            // Plays on the activity stored by preload, not on pActivity.
            OnewaySdk.showAdVideo(mActivity);
        }
    }

}
