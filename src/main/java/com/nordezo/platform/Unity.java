/*
 * Wraps the Unity Ads SDK behind the BasePlatform contract. preload checks that the SDK class can
 * be loaded and that the API level is at least 16. It then stores the activity, context and
 * listener and calls UnityAds.initialize with a callback object. That object turns each SDK event
 * into a status code, a VideoEventListener call and an analytics post. show records the caller's
 * block id and plays on the UI thread only when UnityAds reports ready. Status normally moves
 * INIT, LOADING, READY, then FINISHED or FAILED.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class Unity extends BasePlatform
{
    private static final String TAG = "VideoAd_Unity";

    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    /**
     * Static, so every Unity instance shares one status that the SDK callbacks and getStatusCode
     * read and write. It stays at INIT if preload returns early or gets an empty appkey.
     */
    private static int statusCode = Config.STATUS_CODE_INIT;
    /**
     * Our own block id, set by show and reported in the listener callbacks and block-level
     * analytics events; it stays empty until show receives a non-empty id.
     */
    private String mOurBlockId = "";
    /**
     * Application context taken once, from the first activity passed to preload, and used for most
     * analytics posts made from the SDK callbacks.
     */
    private Context mContext;

    @Override
    public String getPlatformName()
    {
        return "Unity";
    }

    public int getStatusCode()
    {
        Log.v(TAG, "Unity getStatusCode: " + statusCode);
        return statusCode;
    }

    public void preload(final Activity activity, final String appkey, String blockId, String appSecret, final VideoEventListener videoEventListener)
    {
        try{
            // If UnityAds is not on the classpath, forName throws, the catch returns, and nothing
            // below runs.
            Class<?> unityClass = Class.forName("com.unity3d.ads.UnityAds");
            if (unityClass == null) {
                Log.v(TAG, "Unity is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if(Build.VERSION.SDK_INT < 16) // 低于android4.1不初始化
        {
            Log.v(TAG, "Unity can not run in API lower than 16!!!");
            return;
        }

        Log.v(TAG, "Unity preload: " + activity + " " + appkey);
        // Only the first activity is kept here; a later preload keeps the earlier one, though show
        // replaces it.
        if(mActivity == null)
        {
            mActivity = activity;
        }
        if(mContext == null)
        {
            mContext = activity.getApplicationContext();
        }
        AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.CACHE_START, Config.UNITYVERSION, Config.UNITY);

        UnityAds.setDebugMode(true);

        // A null listener keeps any listener stored by an earlier call.
        if(videoEventListener != null){
            mVideoEventListener = videoEventListener;
        }
        // With an empty appkey the SDK is never initialized and the status never moves to LOADING.
        if(!TextUtils.isEmpty(appkey)){
            statusCode = Config.STATUS_CODE_LOADING;
            UnityAds.initialize(mActivity, appkey, new IUnityAdsListener() {
                @Override
                public void onUnityAdsStart(String s) {
                    Log.v(TAG, "onUnityAdsStart: " + s);
                    // Playback start sets FINISHED, so getStatusCode no longer reports READY while
                    // the ad is on screen.
                    statusCode = Config.STATUS_CODE_FINISHED;
                    if(mVideoEventListener != null) {
                        mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                    }
                    AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, Config.UNITYVERSION, Config.UNITY);
                }

                @Override
                public void onUnityAdsReady(String s) {
                    Log.v(TAG, "onUnityAdsReady: " + s);
                    statusCode = Config.STATUS_CODE_READY;
                    if(mVideoEventListener != null) {
                        mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_READY, Config.UNITYVERSION, Config.UNITY);

                }

                @Override
                public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                    Log.v(TAG, "onUnityAdsFinish: " + s + "   " + finishState.toString());
                    // Another ad may already be ready when one ends, so isReady decides whether
                    // the status returns to READY or stays FINISHED.
                    if(UnityAds.isReady()) {
                        statusCode = Config.STATUS_CODE_READY;
                    } else {
                        statusCode = Config.STATUS_CODE_FINISHED;
                    }
                    // COMPLETED posts reward and end events and reports rewarded=true; SKIPPED
                    // posts only the end event with rewarded=false; any other state goes to
                    // onPlayFailed.
                    if(finishState == UnityAds.FinishState.COMPLETED)
                    {
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.TYPE_REWARD, Config.UNITYVERSION, Config.UNITY);
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.END_VIDEO, Config.UNITYVERSION, Config.UNITY);
                        if(mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, true);
                        }
                    }else if(finishState == UnityAds.FinishState.SKIPPED)
                    {
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.END_VIDEO, Config.UNITYVERSION, Config.UNITY);
                        if(mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, false);
                        }
                    }else{
                        if(mVideoEventListener != null) {
                            mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
                        }
                    }

                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                    Log.v(TAG, "onUnityAdsError: " + unityAdsError.toString() + "   " + s);
                    // Any SDK error marks the shared status FAILED and notifies the listener, with
                    // no analytics event.
                    statusCode = Config.STATUS_CODE_FAILED;
                    if(mVideoEventListener != null) {
                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                    }
                }
            });
        }
    }

    public void show(Activity activity, String blockId, String ourBlockId)
    {
        Log.v(TAG, "Unity show: " + activity + " " + ourBlockId);
        // The activity given to show replaces the stored one, so callbacks from here on report it.
        this.mActivity = activity;
        if(!TextUtils.isEmpty(ourBlockId)){
            this.mOurBlockId = ourBlockId;
        }
        if(mActivity != null)
        {
            // Both the readiness check and UnityAds.show run on the UI thread; if no ad is ready
            // nothing is posted and the listener is not told.
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(UnityAds.isReady()){
                        AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.SHOW_VIDEO, Config.UNITYVERSION, Config.UNITY);
                        UnityAds.show(mActivity);
                    }
                }
            });

        }

    }

}
