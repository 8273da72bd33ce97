/*
 * Drives the Yumi interstitial SDK entirely through reflection: preload looks up YumiInterstitial,
 * builds one instance from the activity, appKey and true, registers a YumiListener and requests an
 * ad. YumiListener writes the public statusCode and reads the block id through getOurBlockId, and
 * that is how the callbacks and this class share state. Only the first preload that builds the
 * instance loads an ad, and later preload calls just refresh the block id. show calls
 * showInterstitial(false) on the stored instance.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Yumi平台
 */

public class Yumi extends BasePlatform {

    /**
     * Public so that YumiListener can write it: 1 once the request is made, 2 when prepared, 3 on
     * exposure and 4 on any failure.
     */
    public int statusCode = 0;
    /**
     * Public and read by YumiListener on each callback, so the id stored by the latest preload or
     * show is the one reported.
     */
    public String mOurBlockId = "";

    private static final String TAG = "InterstitialAd_Yumi";

    private Context mContext = null;
    private Class<?> yumiInterstitial = null;
    /**
     * Non-null once the reflective constructor has succeeded; from then on, preload skips loading.
     */
    private Object yumiInterstitialInstance = null;
    private Class<?> iYumiInterstititalListener = null;
    /**
     * Created once and reused, so its activity and listener come from the first preload that
     * reached it.
     */
    private YumiListener mYumiListener = null;

    @Override
    public void preload( final Activity activity, final String appKey, String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {

        try {
            // Presence check only; if the SDK class is missing, the exception is printed and
            // nothing is stored.
            Class<?> yumi = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
            if (yumi == null)
                return;
        } catch ( Exception e) {
            e.printStackTrace();
            return;
        }
        
        Log.v(TAG, "Yumi prelaod: " + appKey + " " + ourBlockId);

        // 我们平台的广告位id在预加载的时候传入进来并保存起来 加载完成后传出去
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // The application context is taken from the first activity seen and used for every
        // analytics post.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // All reflective setup and the ad request run on the UI thread, after preload has already
        // returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查是否已经load过 如果load过 跳过load
                    if (null != yumiInterstitialInstance) {
                        Log.v(TAG, "auto mode just load once");
                    } else {

                        // post load 信息
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", "14",
                                        "1.6.0", "Yumi", "1"));

                        yumiInterstitial = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
                        // The constructor must match (Activity, String, boolean) exactly; if it
                        // does not, the exception is caught below and status becomes 4.
                        Constructor<?> constructor = yumiInterstitial.getConstructor(Activity.class, String.class, boolean.class);

                        // 初始化实例 传入参数
                        yumiInterstitialInstance = constructor.newInstance(activity, appKey, true);
                        iYumiInterstititalListener = Class
                                .forName("com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener");

                        if (null == mYumiListener) {
                            // YumiListener 是实现回调函数的类 回调方法写在此类中
                            mYumiListener = new YumiListener(mContext, activity, interstitialNordeZoEventListener, Yumi.this);
                        }

                        // 添加监听器
                        Method setInterstitialEventListener = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener",
                                iYumiInterstititalListener);
                        // The listener is registered before the request, so the prepared or failed
                        // callback for this request reaches YumiListener.
                        setInterstitialEventListener.invoke(yumiInterstitialInstance, mYumiListener);

                        // Set just before the request; a callback from YumiListener later changes
                        // it to 2 or 4.
                        statusCode = 1;
                        // 请求 ad
                        Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                        requestYumiInterstitial.invoke(yumiInterstitialInstance);
                    }

                } catch (Exception e) {
                    // 标记失败状态
                    statusCode = 4;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.v(TAG, "Yumi show: " + ourBlockId + " " + yumiInterstitialInstance);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        try {
            // 判断activity是否已经结束
            if (activity.isFinishing()) {
                Log.e(TAG, "ERROR\uff1aactivity has been destory!!!");
                return;
            }

            // There is no statusCode check here: showInterstitial is called whenever an instance
            // exists, and the SDK itself decides what is shown.
            if (null != yumiInterstitialInstance) {
                // post 点击show 信息
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(getOurBlockId(), "16",
                                "1.6.0", "Yumi", "1"));

                Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", boolean.class);
                showInterstitial.invoke(yumiInterstitialInstance, false);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The block id argument is ignored; the single shared status is returned.
     */
    @Override
    public int getStatusCode(String ourBlockId) {

        Log.v(TAG, "Yumi getStatusCode: " + statusCode);

        return statusCode;
    }

    /**
     * Used by YumiListener, so each callback reports the block id current at the moment it fires.
     */
    public String getOurBlockId() {

        return mOurBlockId;
    }
}
