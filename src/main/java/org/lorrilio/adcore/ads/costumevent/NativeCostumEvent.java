/*
 * Contract for a network's native ads: a request that reports through AdapterListener, after which
 * getNativeAdContent gives the loaded ads as NativeAdData.
 */
package org.lorrilio.adcore.ads.costumevent;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.ads.NativeAdData;

/**
 * A network's native ads, handed to the app as NativeAdData.
 */
public interface NativeCostumEvent {
    void onDestroy();

    void requestNativeAd(Context context, AdapterListener listener, JSONObject adParams, Map<String, String> paramsMap);

    List<NativeAdData> getNativeAdContent();
}
