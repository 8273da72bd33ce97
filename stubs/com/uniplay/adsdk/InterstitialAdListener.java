// Stand-in for the Uniplay ad SDK (outside): its interstitial ad callbacks.
package com.uniplay.adsdk;

public interface InterstitialAdListener {

    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String msg);

    void onInterstitialAdClose();
}
