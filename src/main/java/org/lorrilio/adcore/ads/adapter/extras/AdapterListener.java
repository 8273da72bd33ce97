/*
 * Callbacks through which a custom event or the own-ad renderer tells the driving ad about
 * loading, display, landing pages and user actions; none takes arguments.
 */
package org.lorrilio.adcore.ads.adapter.extras;

/**
 * What a custom event (or the own-ad renderer) reports to the ad that drives it.
 */
public interface AdapterListener {
    void onNoAd();

    void onLoadAdFailed();

    void onLandingPageOpened();

    void onLandingPageClosed();

    void onAdParamsError();

    void onAdPlay();

    void onAdPreDraw();

    void onADLeftApplication();

    void onAdExposured();

    void onAdClosed();

    void onAdClicked();
}
