/*
 * Turns a source's platform name into a custom event object by reflection and forwards the ad
 * request to it, keeping the rewarded event so that later load, show and state calls reach the
 * same object. Splash requests for the SDK's own platform skip reflection and put an AdRenderView
 * into the app's container. Any failure to find, make or cast the class is reported to the
 * listener instead of thrown. The rewarded calls depend on requestRewardedVideoAd having set an
 * event; without one they do nothing or answer false.
 */
package org.lorrilio.adcore.ads.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;
import org.lorrilio.adcore.ads.costumevent.SplashCostumEvent;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.ads.render.AdRenderView;

/**
 * Drives one source's custom event: picks its class from the source's platform (prefix of the
 * platform + kind + "Costumer", e.g. com.baidu.mobads.adapter.BDMSplashCostumer), makes it and
 * hands it the request. A platform without a custom event of that kind reports a load failure.
 * Platform "lorrilio" is the SDK's own ads: the source's params are the ad, shown by an AdRenderView.
 */
public class CustomEventAdapter {
    private static final String TAG = "lorrilio-ads";
    private static final String OWN_PLATFORM = "lorrilio";
    /**
     * Maps lower-cased platform names to class-name prefixes; only "baidu" is listed, so every
     * other platform has no custom event.
     */
    private static final Map<String, String> CLASS_PREFIXES = new HashMap<String, String>();

    static {
        CLASS_PREFIXES.put("baidu", "com.baidu.mobads.adapter.BDM");
    }

    private RewardedVideoAdCostumEvent rewardedVideoAd;
    private SplashCostumEvent splashAd;

    private static Object newCustomEvent(String platform, String kind) throws Exception {
        // The lookup ignores case: "Baidu" with kind "Splash" gives
        // com.baidu.mobads.adapter.BDMSplashCostumer. A null or unlisted platform fails here,
        // before any class is loaded.
        String prefix = platform == null ? null : CLASS_PREFIXES.get(platform.toLowerCase());
        if (prefix == null) {
            throw new ClassNotFoundException("no custom event for platform " + platform);
        }
        // The class needs a public no-argument constructor; a missing class or a failing
        // constructor throws, and the callers catch it like a cast to the wrong interface.
        return Class.forName(prefix + kind + "Costumer").newInstance();
    }

    public void requestRewardedVideoAd(Activity activity, RewardedVideoAdAdapterListener listener, String platform,
                                       JSONObject extras, JSONObject placementId) {
        try {
            // If this throws, the assignment never happens and the field keeps the event of any
            // earlier request.
            rewardedVideoAd = (RewardedVideoAdCostumEvent) newCustomEvent(platform, "RewardedVideo");
        } catch (Exception e) {
            Log.w(TAG, "rewarded source " + platform + ": " + e);
            // The listener gets a null event and error code 0, since no custom event exists to
            // name.
            listener.onAdFailedToLoad(null, 0);
            return;
        }
        rewardedVideoAd.requestRewardedVideoAd(activity, listener, placementId, extras);
    }

    public void requestSplashAd(Activity activity, AdapterListener listener, String platform, ViewGroup container,
                                JSONObject placementId, JSONObject extras) {
        // The own platform also matches ignoring case; placementId is parsed as the ad itself,
        // extras become the renderer's settings, and view type 3, not being 2, gets the exposure
        // check once drawn.
        if (OWN_PLATFORM.equalsIgnoreCase(platform)) {
            try {
                container.addView(new AdRenderView(activity, new RenderAd(placementId), extras, listener, 3),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (JSONException e) {
                // RenderAd throws when "adType" is missing; that ends as onAdParamsError and
                // nothing is added to the container.
                listener.onAdParamsError();
            }
            return;
        }
        try {
            splashAd = (SplashCostumEvent) newCustomEvent(platform, "Splash");
        } catch (Exception e) {
            Log.w(TAG, "splash source " + platform + ": " + e);
            listener.onLoadAdFailed();
            return;
        }
        splashAd.requestSplashAd(activity, listener, placementId, extras, container);
    }

    public void loadAd(Map<String, String> paramsMap, JSONObject extraParams) {
        // Forwards only once requestRewardedVideoAd has set an event; otherwise the call is
        // dropped.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(paramsMap, extraParams);
        }
    }

    public void showVideo() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.showVideo();
        }
    }

    public boolean isInitialized() {
        return rewardedVideoAd != null && rewardedVideoAd.isInitialized();
    }

    public boolean isVideoLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isVideoLoaded();
    }
}
