/*
 * Wraps the Uniplay interstitial SDK behind BasePlatform. preload checks that the SDK class is
 * present and stores the listener, block id and app key. Then, on the UI thread, it builds one
 * InterstitialAd and requests a load, and any later reload is limited to one per 7 seconds. SDK
 * callbacks set the shared statusCode and send events, tagged with mOurBlockId, to both the stored
 * listener and AnalysisBuilder. show displays an ad only after the ready callback has set
 * statusCode to 2, so preload must come first.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

/**
 * Uniplay平台
 */
public class Uniplay extends BasePlatform {

    private static final String TAG = "InterstitialAd_Uniplay";

    /**
     * Built once, on the UI thread, by the first preload that gets past its checks, and reused
     * after that; it stays null when preload returned early, and then show does nothing.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * 0 before any load, 1 while a load is requested, 2 after ready, 3 after shown and 4 after a
     * failure or bad arguments; one value is shared by every block id.
     */
    private int statusCode = 0;
    private String mAppkey;
    private Context mContext;
    /**
     * Time in milliseconds of the last load request, checked against a 7000 ms interval before any
     * reload.
     */
    private long timeStamp; // 记录上次刷新的时间

    /**
     * Only replaced when a non-null listener is passed, so a later null keeps the earlier one.
     */
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    
    /**
     * Read by every callback when it fires, so events carry the id from the most recent preload or
     * show.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        try {
            // Class.forName throws when the SDK is not on the classpath, and the catch then
            // returns before any field is touched.
            Class<?> uniplay = Class.forName("com.uniplay.adsdk.InterstitialAd");
            if (uniplay == null)
                return;
            Log.v(TAG, "Uniplay preload: " + appKey + " " + ourBlockId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        /**
         * 判断是否初始化成功 初始化失败 返回
         */

        if (interstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }

        // Kept from preload, so the ready and failure callbacks report the game's block id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // A missing activity sets status 4, but the listener and block id stored above are kept.
        if (activity == null) {
            Log.v(TAG, "activity error");
            statusCode = 4;
            return;
        }

        // The application context is used for every AnalysisBuilder post, including the posts made
        // from callbacks.
        mContext = activity.getApplicationContext();
        // An empty or null appKey sets status 4 and returns before any SDK object is created.
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "appKey error");
            statusCode = 4;
            return;
        }

        mAppkey = appKey;

        // post 信息
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "14", "4.0.4", "Uniplay", "1"));

        // Creating the ad, registering the listener and loading all run on the UI thread, so right
        // after preload returns, statusCode may still hold its earlier value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 首次创建广告对象并加载 否则按请求间隔重新加载
                if (mInterstitialAd == null) {

                    // Built with the activity and key of the first preload that gets this far;
                    // later preloads reload through this same object, even if they pass a
                    // different appKey.
                    mInterstitialAd = new InterstitialAd(activity, mAppkey);

                    // 插屏广告状态监听器
                    mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
                        // Setting 2 here is what makes show willing to display; the post uses code
                        // 13 with an empty block id, and then onCacheReady reports the stored id.
                        @Override
                        public void onInterstitialAdReady() {
                            Log.v(TAG, "onInterstitialAdReady");
                            statusCode = 2;

                            // post 信息
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "13",
                                            "4.0.4", "Uniplay", "1"));

                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId);
                            }
                        }

                        // Moving to 3 makes show refuse until a later load reaches ready again.
                        @Override
                        public void onInterstitialAdShow() {
                            Log.v(TAG, "onInterstitialAdShow");
                            statusCode = 3;

                            // post 信息
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "8", "4.0.4", "Uniplay", "1"));

                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdShow(activity, mOurBlockId);
                            }
                        }

                        // A click posts code 10 and forwards, and leaves statusCode unchanged.
                        @Override
                        public void onInterstitialAdClick() {
                            Log.v(TAG, "onInterstitialAdClick");

                            // post 信息
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                            "10", "4.0.4", "Uniplay", "1"));

                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        // A failure sets 4 and only notifies the listener; no analytics event is
                        // posted on this path.
                        @Override
                        public void onInterstitialAdFailed(String msg) {
                            Log.v(TAG, "onInterstitialAdFailed: " + msg);
                            statusCode = 4;

                            // 发出失败事件
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        // Closing leaves statusCode at 3, so a new preload must reach ready before
                        // show works again.
                        @Override
                        public void onInterstitialAdClose() {
                            Log.v(TAG, "onInterstitialAdClose");

                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                            "9", "4.0.4", "Uniplay", "1"));
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }
                    });
                    // Set to 1 after the listener is registered and before the load starts, so the
                    // ready or failed callback for this load overwrites it.
                    statusCode = 1;
                    timeStamp = System.currentTimeMillis(); // 刷新时间
                    mInterstitialAd.loadInterstitialAd();
                } else {
                    // 如果第一次请求中 7s间隔 请求过快 不处理
                    if (System.currentTimeMillis() - timeStamp > 7000) {
                        statusCode = 1;
                        timeStamp = System.currentTimeMillis(); // 刷新时间
                        mInterstitialAd.loadInterstitialAd();
                    } else {
                        // Reached when 7000 ms or less have passed: with the last request at 10000
                        // and now at 17000, the gap is exactly 7000, not above it, so no load runs
                        // and statusCode keeps its value.
                        Log.w(TAG, "Uniplay must request interval 7 seconds!!!");
                    }
                }
            }
        });
    }

    /**
     * Stores the block id, then on the UI thread posts code 16 and displays the ad only when it
     * exists, the SDK reports it ready and statusCode is 2.
     */
    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        Log.v(TAG, "Uniplay show: " + ourBlockId);
        
        if (!TextUtils.isEmpty(ourBlockId)) {
            // Taken here as in preload, so callbacks report the id of the latest preload or show.
            mOurBlockId = ourBlockId;
        }

        // With no activity, only the block id update above takes effect.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a display the show callback moves statusCode to 3, so a second show call
                // before a new load does nothing.
                if (mInterstitialAd != null && mInterstitialAd.isInterstitialAdReady() && statusCode == 2) {
                    // post 点击show 信息
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, "16", "4.0.4", "Uniplay", "1"));

                    mInterstitialAd.showInterstitialAd(activity);
                }
            }
        });
    }

    /**
     * The block id argument is ignored; the one shared status is returned.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }

}
