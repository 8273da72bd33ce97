/*
 * Gates a ChangXian SDK ad behind three conditions: an SDK init delayed by 60 seconds, a measured
 * speed above 400 × 1024, and at most one rewarded show per local calendar day. The first preload
 * schedules the delayed init, and later preloads re-initialize or re-test speed on the UI thread.
 * getStatusCode is polled, and when all conditions hold it sets READY and calls onVideoReady. show
 * launches the SDK only when READY and the speed still passes. The listener grants a reward for
 * long plays and stores the show time, which blocks isCanShow until the next day.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.nordezo.utils.PreferenceUtil;
import com.hy.changxianandroidsdk.ChangXianSdk;
import com.hy.changxianandroidsdk.listener.CXSdkListener;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Changxian extends BasePlatform {
    private static final String TAG = "VideoAd_ChangXian";
    private static final int KB_UNIT = 1024;
    private int mStatusCode = Config.STATUS_CODE_INIT;
    public static final String NAME = "Changxian";
    public static final String CLASS_NAME = "com.hy.changxianandroidsdk.ChangXianSdk";

    private Activity mActivity;

    private Context mContext;

    private VideoEventListener mVideoEventListener;

    private boolean isReward;

    private ChangxianListener mListener;

    private String mBlockId;

    private String mAppkey;

    private String mOurBlockId;

    /**
     * Set to true when the delayed init is scheduled, not when it runs, so it is already true
     * during the 60 s wait. getStatusCode also needs isInitSDk, which is set only after the delay.
     */
    private boolean isCountDownFinish;

    private boolean isInitSDk;

    private static final String VERSION = "1.0.2";

    private static final int SECOND = 1000;

    public static final String EXTRA_LAST_SHOW_TIME = "extra_last_show_time";

    private PreferenceUtil mPreferenceUtil;

    public Changxian() {

    }

    /**
     * Static, so it finalizes the SDK for every instance.
     */
    public static void onDestory() {

        ChangXianSdk.finiSdk();
    }

    @Override
    public String getPlatformName() {

        return Changxian.NAME;
    }

    /**
     * Compares local midnight of today with local midnight of the stored last reward time. A
     * stored 23:30 yesterday gives different midnights, so the result is true; 09:00 today gives
     * the same midnight, so it is false. The default 0 lies on a past day, so the check passes
     * before any reward is stored.
     */
    public static boolean isCanShow() {

        Calendar calendar = Calendar.getInstance();
        long currentDayStartTime = resetDayTime(calendar);
        long lastShowTime = PreferenceUtil.getLong(EXTRA_LAST_SHOW_TIME, 0);
        calendar.setTimeInMillis(lastShowTime);
        long lastShowDayStartTime = resetDayTime(calendar);
        Log.d(TAG, "currentDayStartTime-->" + currentDayStartTime);
        Log.d(TAG, "lastShowDayStartTime-->" + lastShowDayStartTime);
        return currentDayStartTime != lastShowDayStartTime;
    }

    /**
     * Mutates the given Calendar in place and returns its truncated time in milliseconds.
     */
    public static long resetDayTime(Calendar pCalendar) {

        pCalendar.set(Calendar.HOUR_OF_DAY, 0);
        pCalendar.set(Calendar.MINUTE, 0);
        pCalendar.set(Calendar.SECOND, 0);
        pCalendar.set(Calendar.MILLISECOND, 0);
        return pCalendar.getTimeInMillis();
    }

    @Override
    public int getStatusCode() {

        Log.d(TAG, "getStatusCode isCountDownFinish-->" + isCountDownFinish + "   isInitSDk-->" + isInitSDk);
        // This getter has side effects: every poll that meets the conditions sets READY again and
        // calls onVideoReady again. A status of FINISHED after a play without reward becomes READY
        // on the next passing poll.
        if (isCountDownFinish && isInitSDk && isCanShow()) {
            long speed = ChangXianSdk.getSpeed();
            Log.d(TAG, "getStatusCode getSpeed-->" + speed);
            // The threshold is 400 × 1024 = 409600. A speed of 500000 gives READY. A speed of
            // 300000 starts a new test and leaves the status unchanged, so a later poll can pass.
            if (speed > 400 * KB_UNIT) {
                mStatusCode = Config.STATUS_CODE_READY;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
            } else {
                ChangXianSdk.testSpeed();
            }
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, final VideoEventListener pVideoEventListener) {

        Class<?> changxian = null;
        try {
            changxian = Class.forName(CLASS_NAME);
            if (changxian == null) {
                Log.v(TAG, "Changxian is not exist!");
                throw new RuntimeException("Changxian is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Unlike a missing SDK class, which returns quietly, an empty appkey or blockId throws to
        // the caller.
        if (TextUtils.isEmpty(pAppkey)) {
            Log.e(TAG, "appkey not be null");
            throw new RuntimeException("appkey blockId not be null");
        }

        if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "third party blockId not be null");
            throw new RuntimeException("third party blockId not be null");
        }

        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        mVideoEventListener = pVideoEventListener;
        mAppkey = pAppkey;
        mBlockId = pBlockId;
        Log.d(TAG, "appkey-->" + mAppkey + "  blockId-->" + mBlockId);
        if (!isCountDownFinish) {
            mStatusCode = Config.STATUS_CODE_INIT;
            isCountDownFinish = true;
            // SDK 延迟 60 秒后才初始化
            ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
            pool.schedule(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "60s onFinish");
                    // The timer fires on the executor thread, so initSdk and testSpeed are moved
                    // to the UI thread of the activity held from the first preload.
                    pActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStatusCode = Config.STATUS_CODE_LOADING;
                            isInitSDk = ChangXianSdk.initSdk(mContext);
                            if (isInitSDk) {
                                ChangXianSdk.testSpeed();
                            }
                            Log.d(TAG, "isInitSDk-->" + isInitSDk);
                        }
                    });
                }
            }, 60, TimeUnit.SECONDS);
            pool.shutdown();

        } else {

            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If init failed earlier it is retried here, and testSpeed runs even if the
                    // retry fails again.
                    if (isInitSDk) {
                        ChangXianSdk.testSpeed();
                    } else {
                        isInitSDk = ChangXianSdk.initSdk(mContext);
                        ChangXianSdk.testSpeed();
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {

        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // SHOW_VIDEO is posted before the checks, so it is logged even when nothing launches.
        AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.SHOW_VIDEO, Changxian.VERSION, Changxian.NAME);
        // Speed is checked again because it may have dropped since getStatusCode set READY.
        if (mStatusCode == Config.STATUS_CODE_READY && ChangXianSdk.getSpeed() > 400 * KB_UNIT) {
            Log.d(TAG, "大于400");
            if (mListener == null) {
                mListener = new ChangxianListener();
            }
            ChangXianSdk.launch(pActivity, mListener, mAppkey, mBlockId);
        }
    }

    private class ChangxianListener implements CXSdkListener {

        @Override
        public void onStart() {

            Log.d(TAG, "Changxian onStart");
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.START_VIDEO, Changxian.VERSION, Changxian.NAME);
            // Marked FINISHED on start. Only a rewarded stop blocks getStatusCode from restoring
            // READY for the rest of the day.
            mStatusCode = Config.STATUS_CODE_FINISHED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onPause(long duration) {

            Log.d(TAG, "Changxian onPause duration-->" + duration);
            // With SECOND = 1000 the threshold is 20000. A pause reporting 25000 grants the
            // reward, and 15000 does not.
            if (duration > 20 * SECOND) {
                isReward = true;
            }
        }

        @Override
        public void onStop() {

            Log.d(TAG, "Changxian onStop");
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_REWARD, Changxian.VERSION, Changxian.NAME);
                // Storing the time makes isCanShow false until the next local midnight, so no
                // further show happens that day.
                PreferenceUtil.putLong(EXTRA_LAST_SHOW_TIME, System.currentTimeMillis());
            }
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.END_VIDEO, Changxian.VERSION, Changxian.NAME);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Cleared after reporting, so the next play starts without a reward.
            isReward = false;
        }

        @Override
        public void onDownloadClick() {

            Log.d(TAG, "Changxian onDownloadClick");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mActivity, mOurBlockId, Config.TYPE_CLICK, Changxian.VERSION, Changxian.NAME);
        }
    }
}
