/*
 * Adapts the YouDao video SDK to the BasePlatform contract. preload confirms the SDK class can be
 * loaded, then either builds a YouDaoVideo on the UI thread or asks the existing one to load
 * again, and marks the status as loading. Two inner listeners turn SDK callbacks into status
 * changes, analytics events through AnalysisBuilder, and calls on the caller's VideoEventListener.
 * show plays only once the SDK says the ad is ready. The public methods and the callbacks share
 * mStatusCode, mIsReward and isBackground, and show does nothing until preload has created the
 * video object.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.talvetro.ad.video.housead.utils.LogUtil;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.video.VideoAd;
import com.youdao.sdk.video.VideoStrategy;
import com.youdao.sdk.video.YouDaoVideo;

public class YouDao extends BasePlatform {

    private static final String TAG = "VideoAd_YouDao";
    private static final String VERSION = "3.9.11";
    public static final String NAME = "YouDao";
    public static final String CLASS_NAME = "com.youdao.sdk.video.YouDaoVideo";

    /**
     * Application context taken on the first successful preload and used for every analytics event
     * after that.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Block id supplied by the caller of show. Callbacks report under it, so it stays null until
     * show receives a non-empty id.
     */
    private String mGameBlockId;
    /**
     * Set when playback ends and read, then cleared, on close, so onVideoFinished reports whether
     * this particular showing earned the reward.
     */
    private boolean mIsReward;

    /**
     * Set when playback stops and cleared after the next start, so a start that follows a stop is
     * not reported as a new start.
     */
    private boolean isBackground;
    private VideoEventListener mVideoEventListener;
    private YouDaoVideoListenerImpl mYouDaoVideoListener;
    private YouDaoEventListenerImpl mYouDaoEventListener;

    private YouDaoVideo mYouDaoVideo;
    /**
     * Moves from INIT to LOADING on preload, to READY or FAILED from the callbacks, and to
     * FINISHED when a play starts.
     */
    private int mStatusCode = Config.STATUS_CODE_INIT;

    /**
     * Also clears the field, so the next preload builds a fresh SDK object with a new load
     * listener.
     */
    public void onDestroy() {
        if (mYouDaoVideo != null) {
            mYouDaoVideo.destroy();
            mYouDaoVideo = null;
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, final String pAppSecret, VideoEventListener
            pVideoEventListener) {
        // Class.forName throws when the SDK is absent, so the catch ends preload with a log entry
        // instead of failing later on the SDK types.
        try {
            Class<?> youDao = Class.forName(CLASS_NAME);
            if (youDao == null) {
                LogUtil.e("rewardvideo YouDao is not found!");
                return;
            }
        } catch (Exception e) {
            LogUtil.e("rewardvideo YouDao is not found!");
            return;
        }

        if (pActivity == null) {
            LogUtil.e("rewardvideo YouDao Activity not be null");
            return;
        }

        if (TextUtils.isEmpty(pAppkey)) {
            LogUtil.e("rewardvideo YouDao Appkey not be null");
            return;
        }

        LogUtil.v(TAG, "YouDao preload: activity-->" + pActivity + "\nappkey-->" + pAppkey + "\nblockid-->" + pBlockId);

        // Only the first activity supplies the context; later preloads replace mActivity but keep
        // this context.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }
        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;
        AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_START, VERSION, NAME);
        // One event listener is created and reused for every SDK object built later.
        if (mYouDaoEventListener == null) {
            mYouDaoEventListener = new YouDaoEventListenerImpl();
        }
        if (mYouDaoVideo == null) {
            // Status is set before the Runnable is posted, so getStatusCode already reports
            // loading while the object is still being built.
            mStatusCode = Config.STATUS_CODE_LOADING;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mYouDaoVideoListener = new YouDaoVideoListenerImpl();
                    mYouDaoVideo = new YouDaoVideo(pAppkey, pBlockId, mActivity, mYouDaoVideoListener);
                    // Back play is switched on in the default strategy, which is then stored as
                    // the SDK-wide option before the first load.
                    VideoStrategy videoStrategy = YouDaoAd.getYouDaoOptions().getDefaultVideoStrategy();
                    videoStrategy.setBackPlay(true);
                    YouDaoAd.getYouDaoOptions().setVideoStrategy(videoStrategy);
                    mYouDaoVideo.setmYouDaoVideoEventListener(mYouDaoEventListener);
                    mYouDaoVideo.loadAd(null);
                }
            });
        } else {
            LogUtil.d(TAG, "statuCode-->" + mStatusCode);
            // No new load is posted while one is in flight. From INIT, READY, FAILED or FINISHED a
            // fresh loadAd is posted.
            if (mStatusCode != Config.STATUS_CODE_LOADING) {
                LogUtil.d(TAG, "load YouDao Ad");
                mStatusCode = Config.STATUS_CODE_LOADING;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mYouDaoVideo.loadAd(null);
                    }
                });
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pGameBlockId) {
        // An empty id keeps the previous one, so events stay tied to the last known block.
        if (!TextUtils.isEmpty(pGameBlockId)) {
            mGameBlockId = pGameBlockId;
        }
        // If the object is missing or not ready, the call does nothing and the caller gets no
        // callback.
        if (mYouDaoVideo != null && mYouDaoVideo.isReady()) {
            AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.SHOW_VIDEO, VERSION, NAME);
            mYouDaoVideo.play();
        }
    }

    private class YouDaoVideoListenerImpl implements YouDaoVideo.YouDaoVideoListener {

        @Override
        public void onSuccess(VideoAd ad) {
            LogUtil.d(TAG, "onSuccess");
        }

        @Override
        public void onFail(NativeErrorCode errorCode) {
            LogUtil.d(TAG, "onFail errorCode-->" + errorCode);
            // A load failure is reported under mGameBlockId, which is still null if show has not
            // yet run.
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mGameBlockId);
            }
        }
    }


    private class YouDaoEventListenerImpl implements YouDaoVideo.YouDaoVideoEventListener {

        @Override
        public void onReady(VideoAd ad) {
            LogUtil.d(TAG, "onReady");
            mStatusCode = Config.STATUS_CODE_READY;
            // Ready is posted with an empty block id because no show call has supplied one yet.
            AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_READY, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, "");
            }
        }

        @Override
        public void onError(VideoAd ad, NativeErrorCode errorCode) {
            LogUtil.d(TAG, "onError errorCode-->" + errorCode);
            mStatusCode = Config.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onPlayStart(VideoAd ad) {
            LogUtil.d(TAG, "onPlayStart");
            // Trace: stop sets isBackground, the next start is then skipped and the flag cleared.
            // Setting FINISHED marks the ad as used, so the next preload loads again.
            if (mVideoEventListener != null && !isBackground) {
                mStatusCode = Config.STATUS_CODE_FINISHED;
                mVideoEventListener.onVideoStarted(mActivity, mGameBlockId);
                AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.START_VIDEO, VERSION, NAME);
            }
            isBackground = false;
        }

        @Override
        public void onPlayStop(VideoAd ad) {
            LogUtil.d(TAG, "onPlayStop");
            isBackground = true;
        }

        @Override
        public void onPlayEnd(VideoAd ad, String userId) {
            LogUtil.d(TAG, "onPlayEnd userId-->" + userId);
            // The reward is delivered as soon as playback ends; the finished call with the reward
            // flag follows on close.
            mIsReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReward(mActivity, mGameBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.END_VIDEO, VERSION, NAME);
        }

        @Override
        public void onImpression(VideoAd ad) {
            LogUtil.d(TAG, "onImpression");
        }

        @Override
        public void onClick(VideoAd ad) {
            LogUtil.d(TAG, "onClick");
            AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.TYPE_CLICK, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onClosed(VideoAd ad) {
            LogUtil.d(TAG, "onClosed");
            // TYPE_REWARD is posted only if onPlayEnd ran. Resetting the flag afterwards keeps the
            // next showing from inheriting it.
            if (mIsReward) {
                AnalysisBuilder.getInstance().postEvent(mContext, mGameBlockId, Config.TYPE_REWARD, VERSION, NAME);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, mIsReward);
            }
            mIsReward = false;
        }
    }
}
