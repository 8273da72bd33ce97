/*
 * Callbacks of a rewarded video ad's life cycle; JsonCallback calls onAdFailedToLoad when its
 * request fails or answers no JSON object.
 */
package org.lorrilio.ads;

/**
 * 激励视频广告的状态监听器。
 */
public interface LorrilioRewardedVideoAdListener {
    void onVideoError();

    void onInitializationSucceeded();

    void onInitializationFailed();

    void onAdLoaded();

    void onAdOpened();

    void onVideoStarted();

    void onAdClosed();

    void onRewarded();

    void onAdClicked();

    void onAdFailedToLoad();

    void onAdLeftApplication();
}
