/*
 * Requests a rewarded video configuration for a slot, then tries the configured ad sources in list
 * order, creating one CustomEventAdapter per source until one loads. A single
 * RewardedVideoAdAdapterListener is built per response and reused for every source, so each
 * fallback attempt reports through the same callbacks. Adapter events are forwarded to the
 * listener set with setAdListener and paired with impression, fill, click and failure reports.
 * Callers set the listener, call loadAd, and call showVideo only after onAdLoaded; the state
 * queries return false while no adapter exists.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.internal.BaseAd;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.HttpClient;
import org.lorrilio.adcore.net.callback.JsonCallback;
import org.lorrilio.adcore.utils.UrlUtils;

/**
 * 激励视频广告
 */
public class LorrilioRewardedVideoAd extends BaseAd {

    /**
     * The slot id goes to the base class, where loadAd later reads it as slotId; no request is
     * made here.
     */
    public LorrilioRewardedVideoAd(Activity activity, String slotid) {
        super(activity, slotid);
    }

    /**
     * 设置广告监听器。
     * @param adListener 广告的状态监听器。
     */
    public void setAdListener(LorrilioRewardedVideoAdListener adListener) {
        // Adapter callbacks read this field each time they fire, so a listener replaced after
        // loadAd still gets later events. The JsonCallback is given whatever value the field holds
        // when loadAd runs.
        this.rewardedVideoAdListener = adListener;
    }

    /**
     * 请求广告。
     */
    public void loadAd() {

        // TextUtils.isEmpty covers both null and "", and either one stops the load with only a log
        // warning and no listener callback.
        if (TextUtils.isEmpty(slotId)) {
            Log.w("lorrilio-ads", "广告位不能为空");
            return;
        }

        // The URL carries only the slot and activity; unlike the splash view, no container size is
        // sent.
        String url = UrlUtils.buildAdUrl(slotId, activity);
        HttpClient.getInstance().request(url, new JsonCallback(rewardedVideoAdListener, activity) {
            @Override
            public void onResponse(Object response) {
                try {
                    // A parse failure throws JSONException, which the catch at the bottom turns
                    // into onAdFailedToLoad.
                    adConfig = new AdConfig((JSONObject) response);
                    // Only code 0 with adType 2 or 4 leads to source requests; any other result
                    // goes to the else branch below.
                    if (adConfig.code == 0 && (adConfig.adType == 2 || adConfig.adType == 4)) {
                        // Stored in a field so that onAdFailedToLoad can hand this same instance
                        // to the next source's adapter.
                        rewardedAdapterListener = new RewardedVideoAdAdapterListener() {

                            @Override
                            public void onVideoStarted(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onVideoStarted();
                                }
                                // The impression is reported when playback starts, not when the ad
                                // opens.
                                reportImpression();
                            }

                            @Override
                            public void onRewarded(RewardedVideoAdCostumEvent event, RewardItem rewardItem) {
                                if (rewardedVideoAdListener != null) {
                                    // The RewardItem is dropped here because the listener's
                                    // onRewarded takes no arguments.
                                    rewardedVideoAdListener.onRewarded();
                                }
                            }

                            @Override
                            public void onInitializationSucceeded(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onInitializationSucceeded();
                                }
                                // Loading starts only once the adapter reports that initialization
                                // succeeded, and both arguments are passed as null.
                                adapter.loadAd(null, null);
                            }

                            @Override
                            public void onInitializationFailed(RewardedVideoAdCostumEvent event, int errorCode) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onInitializationFailed();
                                }
                            }

                            @Override
                            public void onAdOpened(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onAdOpened();
                                }
                            }

                            @Override
                            public void onAdLoaded(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onAdLoaded();
                                }
                                // Fill is reported for each onAdLoaded callback.
                                reportFill();
                            }

                            @Override
                            public void onAdLeftApplication(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onAdLeftApplication();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(RewardedVideoAdCostumEvent event, int errorCode) {
                                reportEvent("adFailed");

                                // 尝试下一个广告源
                                sourceIndex ++;
                                // If no source remains, adapter stays null, so showVideo does
                                // nothing and both state queries return false.
                                adapter = null;
                                // Example: with three sources, failures at index 0 and 1 request
                                // sources 1 and 2; a failure at index 2 makes sourceIndex 3, equal
                                // to the size, so the failure branch runs.
                                if (sourceIndex < adConfig.sources.size()) {
                                    currentSource = adConfig.sources.get(sourceIndex);
                                    adapter = new CustomEventAdapter();
                                    adapter.requestRewardedVideoAd(activity, rewardedAdapterListener, currentSource.platform,
                                            adConfig.extras, currentSource.placementId);
                                } else {
                                    // The final onAdFailedToLoad and failure report depend on
                                    // adShown being false.
                                    if (!adShown) {
                                        if (rewardedVideoAdListener != null) {
                                            rewardedVideoAdListener.onAdFailedToLoad();
                                        }
                                        reportFailure();
                                    }
                                }

                            }

                            @Override
                            public void onAdClosed(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onAdClosed();
                                }
                            }

                            @Override
                            public void onAdClicked(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onAdClicked();
                                }
                                // The click is reported whether or not a listener is set.
                                reportClick();
                            }

                            @Override
                            public void onVideoError(RewardedVideoAdCostumEvent event) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onVideoError();
                                }
                            }
                        };

                        // Each load starts at the first source. An empty source list goes
                        // straight to the failure branch.
                        sourceIndex = 0;
                        if (sourceIndex < adConfig.sources.size()) {
                            currentSource = adConfig.sources.get(sourceIndex);
                            adapter = new CustomEventAdapter();
                            // Every source receives the same adConfig.extras; only platform and
                            // placementId differ between sources.
                            adapter.requestRewardedVideoAd(activity, rewardedAdapterListener, currentSource.platform,
                                    adConfig.extras, currentSource.placementId);
                        } else {
                            if (!adShown) {
                                if (rewardedVideoAdListener != null) {
                                    rewardedVideoAdListener.onAdFailedToLoad();
                                }
                                reportFailure();
                            }
                        }
                    } else {
                        // A rejected configuration notifies the listener but, unlike an exhausted
                        // source list, sends no failure report.
                        if (rewardedVideoAdListener != null) {
                            rewardedVideoAdListener.onAdFailedToLoad();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed configuration is reported to the listener as a load failure.
                    if (rewardedVideoAdListener != null) {
                        rewardedVideoAdListener.onAdFailedToLoad();
                    }
                }
            }
        });
    }

    /**
     * 显示激励视频广告，
     * 需要在{@link LorrilioRewardedVideoAdListener#onAdLoaded()}回调被触发后才可见广告，否则什么都不会显示。
     **/
    public void showVideo() {
        // Before a response arrives, or after every source has failed, adapter is null and the
        // call does nothing.
        if (adapter != null) {
            adapter.showVideo();
        }
    }

    /**
     * 激励视频广告组件是否初始化完成
     * @return true，广告激励视频广告组件已经初始化化完。
     */
    public boolean isInitialized() {
        // After a fallback this asks the latest source's adapter, not the first one's.
        return adapter != null ? adapter.isInitialized() : false;
    }

    /**
     * 激励视频广告是否就绪?
     * 如果请求到广告，广告组件加载完广告素材，并且该广告没有被显示，此方法会返回true。
     * @return 如果广告就绪返回true;否则，false.
     */
    public boolean isVideoLoaded() {
        // False while no adapter exists; otherwise the answer comes from the current source's
        // adapter.
        return adapter != null ? adapter.isVideoLoaded() : false;
    }
}
