/*
 * Callbacks from a rewarded custom event, each naming the event that reports, so the receiver can
 * tell sources apart.
 */
package org.lorrilio.adcore.ads.adapter.extras.rewarded;

import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;

/**
 * What a rewarded custom event reports to LorrilioRewardedVideoAd.
 */
public interface RewardedVideoAdAdapterListener {
    void onVideoStarted(RewardedVideoAdCostumEvent event);

    void onRewarded(RewardedVideoAdCostumEvent event, RewardItem rewardItem);

    void onInitializationSucceeded(RewardedVideoAdCostumEvent event);

    void onInitializationFailed(RewardedVideoAdCostumEvent event, int errorCode);

    void onAdOpened(RewardedVideoAdCostumEvent event);

    void onAdLoaded(RewardedVideoAdCostumEvent event);

    void onAdLeftApplication(RewardedVideoAdCostumEvent event);

    /**
     * CustomEventAdapter calls this with a null event and code 0 when no custom event class could
     * be made for the platform.
     */
    void onAdFailedToLoad(RewardedVideoAdCostumEvent event, int errorCode);

    void onAdClosed(RewardedVideoAdCostumEvent event);

    void onAdClicked(RewardedVideoAdCostumEvent event);

    void onVideoError(RewardedVideoAdCostumEvent event);
}
