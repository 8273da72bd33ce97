/*
 * Receives Yumi SDK interstitial callbacks for one Yumi object. Each callback logs, updates Yumi's
 * public statusCode when the ad's state changes, and posts an analytics event. It then forwards
 * the event to the game listener with the block id read from Yumi at that moment. The context,
 * activity and listener are fixed when the object is constructed.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Yumi平台 回调类
 */

public class YumiListener implements IYumiInterstititalListener {

    private static final String TAG = "InterstitialAd_YumiListener";

    /**
     * Source of the current block id, and the object whose statusCode these callbacks set.
     */
    private Yumi mYumi;

    private Context mContext;
    /**
     * Every forwarded event reports this activity, even when later preload or show calls pass
     * different ones.
     */
    private Activity mActivity;
    /**
     * May be null; each callback checks before forwarding.
     */
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    
    public YumiListener(Context context, Activity activity, InterstitialNordeZoEventListener listener, Yumi yumi) {
        mContext = context;
        mActivity = activity;
        mInterstitialNordeZoEventListener = listener;
        mYumi = yumi;
    }

    /**
     * A click posts code 10 and forwards, and leaves statusCode unchanged.
     */
    @Override
    public void onInterstitialClicked() {
        Log.v(TAG, "onInterstitialClicked");

        // post 信息
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumi.getOurBlockId(), "10",
                        "1.6.0", "Yumi", "1"));

        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdClick(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepared() {
        Log.v(TAG, "onInterstitialPrepared");
        // 2 is the prepared state; Yumi.show does not check it, but getStatusCode returns it to
        // callers.
        mYumi.statusCode = 2;

        // post 信息
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean( "", "13",
                        "1.6.0", "Yumi", "1"));

        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onCacheReady(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        // layerErrorCode is dereferenced while the log message is built, before the status update.
        Log.v(TAG, "onInterstitialPreparedFailed: " + layerErrorCode.getCode() + " " + layerErrorCode.getMsg());
        // A failure sets 4 and only notifies the listener; no analytics event is posted here.
        mYumi.statusCode = 4;

        // 发出失败事件
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdFailed(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialExposure() {
        Log.v(TAG, "onInterstitialExposure");
        // Exposure sets 3 and posts code 8 with the current block id before forwarding onAdShow.
        mYumi.statusCode = 3;

        // post 信息
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumi.getOurBlockId(), "8",
                        "1.6.0", "Yumi", "1"));

        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdShow(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClosed() {
        Log.v(TAG, "onInterstitialClosed");

        // Two posts follow a close: code 9 with the block id, then code 14 with an empty id, the
        // same code preload posts before its single load.
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumi.getOurBlockId(), "9",
                        "1.6.0", "Yumi", "1"));

        // post 信息
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "14", "1.6.0", "Yumi", "1"));

        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdClose(mActivity,mYumi.getOurBlockId());
        }
    }

}
