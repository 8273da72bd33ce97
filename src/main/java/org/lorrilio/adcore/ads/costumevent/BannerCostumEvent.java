/*
 * Contract a network's banner implements: a request that reports through AdapterListener, the view
 * to place once loaded, and an onDestroy hook.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * A network's banner ad; the caller attaches getBannerView().
 */
public interface BannerCostumEvent {
    void onDestroy();

    /**
     * Takes the placement params both as JSON and as a string map, plus extras.
     */
    void requestBannerAd(Context context, AdapterListener listener, JSONObject adParams, Map<String, String> paramsMap,
                         JSONObject extraParams);

    View getBannerView();
}
