/*
 * Contract for a network's splash ad; the app's container is passed in so the implementation adds
 * its own view to it.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * A network's splash ad, shown into the app's container.
 */
public interface SplashCostumEvent {
    void onDestroy();

    void requestSplashAd(Context context, AdapterListener listener, JSONObject adParams, JSONObject extraParams,
                         ViewGroup container);
}
