/*
 * Wraps the VunglePub SDK behind BasePlatform. preload checks that VunglePub and the two libraries
 * it needs can be loaded, and stores the activity, context and listener. On the first call with a
 * non-empty appkey, preload fetches the SDK singleton and, on the UI thread, initializes it and
 * registers an inner event listener. Later calls only refresh the status from isAdPlayable. The
 * inner listener turns SDK events into status codes, VideoEventListener calls and analytics posts.
 * show plays on the UI thread when an ad is playable, otherwise it reports a play failure; the
 * lifecycle methods forward to the SDK once it exists.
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
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle extends BasePlatform {
    private static final String TAG = "VideoAd_Vungle";

    public static final String CLASS_NAME = "com.vungle.publisher.VunglePub";
    public static final String NAME = "Vungle";
    private static final String VERSION = "4.0.3";

    /**
     * Class names the SDK needs at runtime; preload checks that each one is loadable before
     * touching the SDK.
     */
    private static final String LIB_JAVAX_INJECT = "javax.inject.Inject";
    private static final String LIB_DAGGER = "dagger.Binds";

    /**
     * Per-instance status: INIT until preload runs, then set by preload, show and the event
     * listener.
     */
    private int mStatusCode = Config.STATUS_CODE_INIT;
    private Activity mActivity;
    private VungleEventListener mVungleEventListener;
    private VideoEventListener mVideoEventListener;
    /**
     * Holds the last wasSuccessFulView value from onAdEnd and is read only within that callback.
     */
    private boolean isReward = false;
    private String mOurBlockId = "";
    private VideoRetryManager mVideoRetryManager;
    private Context mContext;

    /**
     * Obtained from VunglePub.getInstance on the first preload with a non-empty appkey; until then
     * it is null, which show and the lifecycle methods check for.
     */
    private VunglePub mVunglePub;

    public Vungle() {
        mVideoRetryManager = VideoRetryManager.getInstance();
    }


    /**
     * Lifecycle forwarding does nothing until preload has created mVunglePub.
     */
    public void onResume() {
        if (mVunglePub != null) {
            mVunglePub.onResume();
        }
    }

    public void onPause() {
        if (mVunglePub != null) {
            mVunglePub.onPause();
        }
    }

    /**
     * The listener is created inside a UI-thread runnable, so it can still be null just after the
     * first preload; removal runs only once both objects exist.
     */
    public void onDestroy() {
        if (mVunglePub != null && mVungleEventListener != null) {
            mVunglePub.removeEventListeners(mVungleEventListener);
        }
    }

    private class VungleEventListener implements EventListener {
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoMillis) {
            Log.v(TAG, "Vungle onVideoView isCompletedView-->" + isCompletedView);
        }

        @Override
        public void onAdStart() {
            Log.v(TAG, "Vungle start show");
            // Ad start sets LOADING, so getStatusCode does not report READY while the ad plays.
            mStatusCode = Config.STATUS_CODE_LOADING;
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, VERSION, NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
            }

        }

        @Override
        public void onAdEnd(boolean wasSuccessFulView, boolean wasCallToActionClicked) {
            Log.v(TAG, "Vungle onAdEnd wasSuccessFulView-->" + wasSuccessFulView+ "  wasCallToActionClicked-->"+wasCallToActionClicked);
            Log.v(TAG, "Vungle onAdEnd wasCallToActionClicked-->" + wasCallToActionClicked);
            // The reward follows only the SDK's successful-view flag; a click on the call to
            // action alone grants none.
            isReward = wasSuccessFulView;
            // If another ad is already playable the status returns to READY, otherwise FINISHED;
            // for example a completed view with nothing cached leaves FINISHED and reports
            // rewarded=true.
            if (mVunglePub.isAdPlayable()) {
                mStatusCode = Config.STATUS_CODE_READY;
            } else {
                mStatusCode = Config.STATUS_CODE_FINISHED;
            }
            // Click, reward and end are posted independently; a successful view with a click posts
            // TYPE_CLICK, TYPE_REWARD and END_VIDEO in that order, then calls onVideoFinished.
            if (wasCallToActionClicked) {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
                }
                AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.TYPE_CLICK, VERSION, NAME);
            }
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.TYPE_REWARD, VERSION, NAME);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, mOurBlockId, Config.END_VIDEO, VERSION, NAME);

            if (mVideoEventListener != null) {

                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            Log.v(TAG, "Vungle onAdPlayableChanged: " + isAdPlayable + "   " + mStatusCode);
            // Each change to playable notifies the listener and posts CACHE_READY; losing
            // playability only sets FINISHED, with no callback.
            if (isAdPlayable) {
                mStatusCode = Config.STATUS_CODE_READY;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
                AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_READY, VERSION, NAME);

            } else {
                mStatusCode = Config.STATUS_CODE_FINISHED;
            }
        }

        @Override
        public void onAdUnavailable(String s) {
            Log.v(TAG, "Vungle onAdUnavailable: " + s);
            // FAILED is set only when a listener is present; without one the status keeps its old
            // value.
            if (mVideoEventListener != null) {
                mStatusCode = Config.STATUS_CODE_FAILED;
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }
    }

    public String getPlatformName() {
        return null;
    }

    public int getStatusCode() {
        Log.v(TAG, "Vungle getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, final VideoEventListener pVideoEventListener) {
        // Each forName throws if its class is missing; the catch then returns before any state is
        // stored.
        try {
            Class<?> vungleClass = Class.forName(CLASS_NAME);
            Class<?> injectClass = Class.forName(LIB_JAVAX_INJECT);
            Class<?> daggerClass = Class.forName(LIB_DAGGER);
            if (vungleClass == null) {
                throw new RuntimeException("Vungle is not exist!");
            } else if (injectClass == null) {
                throw new RuntimeException("Vungle javax.inject is not exist!");
            } else if (daggerClass == null) {
                throw new RuntimeException("Vungle dagger is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "Vungle preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        // The activity is replaced on every call, while the application context is taken only from
        // the first.
        mActivity = pActivity;
        if(mContext == null)
        {
            mContext = mActivity.getApplicationContext();
        }
        AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_START, VERSION, NAME);
        // An empty appkey leaves the SDK uninitialized and the listener unset, so a later show
        // finds nothing playable.
        if (!TextUtils.isEmpty(pAppkey)) {
            if(pVideoEventListener != null){
                mVideoEventListener = pVideoEventListener;
            }

            // On the first call, init and listener registration are posted to the UI thread and
            // run after preload returns, and the status waits for listener events. On later calls
            // the status is resynced directly from isAdPlayable.
            if (mVunglePub == null) {
                mVunglePub = VunglePub.getInstance();

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVungleEventListener = new VungleEventListener();
                        mVunglePub.init(mActivity, pAppkey);
                        mVunglePub.setEventListeners(mVungleEventListener);
                    }
                });
            } else {
                if (!mVunglePub.isAdPlayable()) {
                    mStatusCode = Config.STATUS_CODE_LOADING;
                }else{
                    mStatusCode = Config.STATUS_CODE_READY;
                }
            }
        }
    }

    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Vungle show: " + activity + " " + ourBlockId);
        mActivity = activity;
        // The block id is stored as given, null or empty included, and later callbacks report it.
        mOurBlockId = ourBlockId;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Playability is checked on the UI thread when the runnable runs; if no ad is
                // playable, the failure callback and FAILED status apply only when a listener is
                // set.
                if (mVunglePub != null && mVunglePub.isAdPlayable()) {
                    // SHOW_VIDEO is posted with an empty block id, while the later start and end
                    // events carry mOurBlockId.
                    AnalysisBuilder.getInstance().postEvent(mActivity, "", Config.SHOW_VIDEO, VERSION, NAME);
                    mVunglePub.playAd();
                } else {
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(activity, ourBlockId);
                        mStatusCode = Config.STATUS_CODE_FAILED;
                    }
                }
            }
        });


    }
}
