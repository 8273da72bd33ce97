/*
 * Contract CustomEventAdapter instantiates by reflection for rewarded sources, so an
 * implementation must sit at the class name that adapter builds and have a no-argument
 * constructor.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;

/**
 * A network's rewarded video: requestRewardedVideoAd initialises it (onInitializationSucceeded or
 * onInitializationFailed), loadAd loads a video (onAdLoaded or onAdFailedToLoad), showVideo plays it.
 */
public interface RewardedVideoAdCostumEvent {
    void requestRewardedVideoAd(Activity activity, RewardedVideoAdAdapterListener listener, JSONObject adParams,
                                JSONObject extraParams);

    void loadAd(Map<String, String> paramsMap, JSONObject extraParams);

    void showVideo();

    /**
     * These let the caller check state before loadAd or showVideo; CustomEventAdapter answers
     * false when it holds no event.
     */
    boolean isInitialized();

    boolean isVideoLoaded();
}
