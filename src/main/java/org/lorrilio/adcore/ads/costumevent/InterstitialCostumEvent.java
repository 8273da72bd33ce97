/*
 * Contract for a network's interstitial: request it with its placement params and extras, then
 * show it; outcomes go to the AdapterListener.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * A network's interstitial ad, shown by showInterstitial() once loaded.
 */
public interface InterstitialCostumEvent {
    void onDestroy();

    void requestInterstitialAd(Context context, AdapterListener listener, JSONObject adParams, JSONObject extraParams);

    void showInterstitial();
}
