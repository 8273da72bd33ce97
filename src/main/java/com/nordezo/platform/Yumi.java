/*
 * Adapts the Yumi media SDK to the BasePlatform contract. preload checks that both the Yumi class
 * and the protobuf class load, then on the UI thread creates a single YumiMedia with a listener
 * and requests media. No callback here signals readiness. Instead getStatusCode polls
 * isMediaPrepared and promotes the status to READY, and show plays only in that state, so the
 * status must be polled before show. The listener callbacks coordinate through isReady, isPlayed
 * and isReward to report start, reward and close to the VideoEventListener.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class Yumi extends BasePlatform {

    private static final String TAG = "VideoAd_Yumi";
    public static final String NAME = "Yumi";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiMedia";
    private static final String VERSION = "1.6";

    private Activity mActivity;
    private VideoEventListener mVideoEventListener;

    /**
     * mOurBlockId comes from show and labels events and callbacks. mBlockId is stored by preload
     * but is only logged.
     */
    private String mOurBlockId;
    private String mBlockId;
    /**
     * Once a prepared state has been seen, later polls return the cached status without asking the
     * SDK. Exposure clears it so polling resumes.
     */
    private boolean isReady;
    /**
     * Stops repeated exposure callbacks within one showing from reporting more starts; cleared on
     * close.
     */
    private boolean isPlayed;
    private int mStatusCode = Config.STATUS_CODE_INIT;
    private boolean isReward = false;

    private YumiMedia mMedia;
    private IYumiMediaListenerImpl mYumiMediaListenerImpl;
    private static final String LIB_PROTOBUF = "com.google.protobuf.Message";


    @Override
    public String getPlatformName() {
        return NAME;
    }


    /**
     * With no media yet, INIT is returned unchanged. If media is prepared, the status becomes
     * READY and CACHE_READY is posted once. If not prepared, the status becomes LOADING, which
     * also replaces FINISHED after a showing.
     */
    @Override
    public int getStatusCode() {
        if (!isReady) {
            if (mMedia != null && mMedia.isMediaPrepared()) {
                Log.d(TAG, "getStatusCode----------->");
                isReady = true;
                mStatusCode = Config.STATUS_CODE_READY;
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.CACHE_READY, VERSION, NAME);
            } else if (mMedia != null && !mMedia.isMediaPrepared()) {
                Log.d(TAG, "getStatusCode2----------->");
                mStatusCode = Config.STATUS_CODE_LOADING;
            }
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {

        // A missing class makes forName throw, so the catch prints the trace and ends preload.
        try {
            Class<?> yumi = Class.forName(CLASS_NAME);
            Class<?> protobuf = Class.forName(LIB_PROTOBUF);
            if (yumi == null) {
                Log.v(TAG, "Yumi is not exist!");
                throw new RuntimeException("Yumi is not exist!");
            } else if (protobuf == null) {
                throw new RuntimeException("Yumi protobuf is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "Yumi preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mBlockId = pBlockId;
        Log.v(TAG, "Yumi appkey：" + pAppkey);
        Log.v(TAG, "Yumi blockId：" + mBlockId);

        Log.v(TAG, "Analysis CACHE_START");
        AnalysisBuilder.getInstance().postEvent(pActivity, "", Config.CACHE_START, VERSION, NAME);

        // Only the first preload creates and requests media. Later calls just update the listener
        // and activity and post CACHE_START again. LOADING is set inside the Runnable, so the old
        // status lasts until it runs.
        if (mMedia == null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = Config.STATUS_CODE_LOADING;
                    mMedia = new YumiMedia(mActivity, pAppkey);
                    mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                    mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                    mMedia.requestYumiMedia();
                    Log.v(TAG, "Yumi requestYumiMedia");
                }
            });
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        if (pOurBlockId != null && !"".equals(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // READY is set only by getStatusCode, so without a prior poll this call does nothing.
        if (mStatusCode == Config.STATUS_CODE_READY) {
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.SHOW_VIDEO, VERSION, NAME);
            if (mMedia != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMedia.showMedia();
                    }
                });
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Releases the SDK media but keeps the reference, so a later preload does not create a new
     * YumiMedia.
     */
    public void onDestory() {
        if (mMedia != null) {
            mMedia.onDestory();
        }
    }

    private class IYumiMediaListenerImpl implements IYumiMediaListener {

        @Override
        public void onMediaClicked() {
            Log.d(TAG, "Yumi onMediaClicked");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_CLICK, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onMediaClosed() {
            Log.d(TAG, "Yumi onMediaClosed ourblockid-->" + mOurBlockId);
            isPlayed = false;
            if (mVideoEventListener != null) {
                Log.v(TAG, "Listener onVideoFinished");
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void onMediaExposure() {
            // Clearing isReady makes the next getStatusCode query the SDK again. The start is
            // reported only on the first exposure, and FINISHED is set only when a listener
            // exists.
            isReady = false;
            if (!isPlayed) {
                Log.d(TAG, "Yumi onMediaExposure");
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);
                if (mVideoEventListener != null) {
                    mStatusCode = Config.STATUS_CODE_FINISHED;
                    mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
                }
                isPlayed = true;
            }
        }

        @Override
        public void onMediaIncentived() {
            Log.d(TAG, "Yumi onMediaIncentived");
            // The flag is passed to onVideoFinished on close and reset there. END_VIDEO and
            // TYPE_REWARD are both posted at this point.
            isReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, VERSION, NAME);
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);
        }
    }
}
