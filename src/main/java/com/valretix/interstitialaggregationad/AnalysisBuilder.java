/*
 * Turns a ReportInfoBean plus app and device fields into one analytics line and sends it as the
 * body of an HTTP request to the stat endpoint. The line is built on the caller's thread. Only the
 * network send is queued on the shared single-thread executor, so sends never overlap. A send that
 * fails is logged and dropped, and it is never retried.
 */
package com.valretix.interstitialaggregationad;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.valretix.interstitialaggregationad.bean.ReportInfoBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts one '|'-separated analytics line per interstitial event to POST_HOST + "stat", in order, on its
 * own thread.
 */
public class AnalysisBuilder {

    private static final String TAG = "InterstitialAd_AnalysisBuilder";
    private static AnalysisBuilder sAnalysisBuilder = null;
    /**
     * One worker thread shared by every caller of getInstance. It is never shut down, so queued
     * sends keep their order for the life of the process.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lazily creates the shared instance; the method lock keeps two threads from each making one.
     */
    public static synchronized AnalysisBuilder getInstance() {
        if (null == sAnalysisBuilder) {
            sAnalysisBuilder = new AnalysisBuilder();
        }
        return sAnalysisBuilder;
    }

    // appVersion|sdkVersion|appKey|channelId|eventType|thirdPartySdkVersion|brand|model|ourBlockId|androidId|platform|aggrType
    private String generatePostParams(Context context, ReportInfoBean bean) {
        String appVersion = "";
        // If the package lookup throws, the version stays empty, so the line still has all twelve
        // fields in the same positions.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String concatenation turns a null bean field into the text null instead of failing.
        return appVersion + "|" + InterstitalAggregationSDK.SDK_VERSION + "|" + bean.appKey + "|" + bean.channelId
                + "|" + bean.eventCode + "|" + bean.sdkVersion + "|" + Build.BRAND + "|" + Build.MODEL + "|"
                + bean.ourBlockId + "|" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + bean.platformName + "|" + bean.aggrType;
    }

    public void postEvent(Context context, ReportInfoBean bean) {
        // Built before queueing so the task captures only the finished string, not the Context or
        // the bean.
        final String params = generatePostParams(context, bean);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(InterstitalAggregationSDK.POST_HOST + "stat").openConnection();
                    // Enabling output makes HttpURLConnection send the request as a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(params.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode finishes the exchange and reads the status; the response
                    // body is never read.
                    Log.v(TAG, "stat " + connection.getResponseCode() + ": " + params);
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "stat post failed: " + e);
                }
            }
        });
    }
}
