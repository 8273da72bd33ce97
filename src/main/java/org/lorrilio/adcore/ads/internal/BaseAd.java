/*
 * Base of the SDK's ad types: subclasses fill the config, listeners, adapter and current source,
 * while this class sends fill, impression, click and failure reports to the ad server and times a
 * shown ad. Reports are GETs on a worker thread whose URL is built from the slot and the current
 * source's platform, so currentSource must be set first for a report to name a source. The
 * countdown runs on the main looper and ends in onCountdown, which subclasses override.
 */
package org.lorrilio.adcore.ads.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.ReportCallback;
import org.lorrilio.adcore.utils.UrlUtils;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

/**
 * State shared by the ad types: the slot, the server's config, the source being tried, the reports
 * to the ad server and the countdown of a shown ad.
 */
public abstract class BaseAd {
    protected Activity activity;
    protected String slotId;
    protected LorrilioAdListener adListener;
    protected LorrilioRewardedVideoAdListener rewardedVideoAdListener;
    protected AdConfig adConfig;
    protected AdapterListener adapterListener;
    protected RewardedVideoAdAdapterListener rewardedAdapterListener;
    protected CustomEventAdapter adapter;
    protected int sourceIndex = 0;
    protected AdConfig.Source currentSource;
    protected boolean adShown;
    protected boolean noAd;
    protected boolean allFailed;
    /** Seconds a shown ad stays before onCountdown(). */
    protected int countdown = 5;

    public BaseAd(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    protected void reportFill() {
        reportEvent("fill");
    }

    protected void reportImpression() {
        reportEvent("impression");
    }

    protected void reportClick() {
        reportEvent("click");
    }

    protected void reportFailure() {
        reportEvent("failure");
    }

    protected void reportEvent(String event) {
        // With no current source the report carries an empty platform.
        String platform = currentSource != null ? currentSource.platform : "";
        // The report goes out on a new NetClient thread and this method returns at once; the
        // answer is left to ReportCallback.
        NetClient.getInstance().request(UrlUtils.buildReportUrl(event, slotId, platform), new ReportCallback(activity));
    }

    /**
     * Starts the countdown of a shown ad; onCountdown() runs on the main thread when it ends.
     */
    protected void doCount() {
        // Posting to the main looper lets doCount be called from any thread; with countdown 5,
        // onCountdown runs 5000 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onCountdown();
            }
        }, countdown * 1000L);
    }

    /**
     * 倒计时结束的回调
     */
    public void onCountdown() {
    }
}
