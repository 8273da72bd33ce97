/*
 * Callbacks the non-rewarded ads make; JsonCallback calls onLoadAdFailed when an ad request fails
 * or answers no JSON object.
 */
package org.lorrilio.ads;

/**
 * 广告的状态监听器 (splash and the other non-rewarded ads).
 */
public interface LorrilioAdListener {
    void onNoAd();

    void onLoadAdFailed();

    void onLandingPageOpened();

    void onAdPlay();

    void onAdPreDraw();

    void onAdExposured();

    void onAdClosed();

    void onAdClicked();
}
