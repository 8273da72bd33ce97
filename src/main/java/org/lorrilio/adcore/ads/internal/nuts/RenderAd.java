/*
 * Copies one own-ad JSON object into public fields; only "adType" must be present.
 */
package org.lorrilio.adcore.ads.internal.nuts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the SDK's own ads, as the ad server sends it: its kind (adType "html", "image", "text" or
 * "video"), its creative, where a click leads (actionType 1 = landing page, else an APK download;
 * a deep link first) and the URLs to report to.
 */
public class RenderAd {
    public String adType;
    public String html;
    public String imageUrl;
    public String mediaUrl;
    public String title;
    public String clickUrl;
    public String deepLink;
    public int actionType;
    public JSONArray trackingUrls;
    public JSONArray impressionUrls;
    public JSONArray clickUrls;
    public JSONArray deepLinkClickUrls;

    public RenderAd(JSONObject json) throws JSONException {
        // A missing adType throws JSONException, which CustomEventAdapter turns into
        // onAdParamsError.
        adType = json.getString("adType");
        // optString gives "" for a missing key, so these strings are never null; a missing
        // actionType reads as 0.
        html = json.optString("html");
        imageUrl = json.optString("imageUrl");
        mediaUrl = json.optString("mediaUrl");
        title = json.optString("title");
        clickUrl = json.optString("clickUrl");
        deepLink = json.optString("deepLink");
        actionType = json.optInt("actionType");
        trackingUrls = urls(json, "trackingUrls");
        impressionUrls = urls(json, "impressionUrls");
        clickUrls = urls(json, "clickUrls");
        deepLinkClickUrls = urls(json, "deepLinkClickUrls");
    }

    /**
     * Missing URL lists become empty arrays, so callers can iterate them without null checks.
     */
    private static JSONArray urls(JSONObject json, String key) {
        JSONArray urls = json.optJSONArray(key);
        return urls != null ? urls : new JSONArray();
    }
}
