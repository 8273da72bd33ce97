/*
 * Parses the ad server's JSON answer into public fields: the status code, the ad type, the ordered
 * sources and the extras object.
 */
package org.lorrilio.adcore.ads.internal.nuts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer for a slot: code 0 = an ad, adType (2/4 rewarded, 3 splash), the sources to
 * try in order and the extras (e.g. "countdown") handed to the custom events.
 */
public class AdConfig {
    public int code;
    public int adType;
    public List<Source> sources = new ArrayList<Source>();
    public JSONObject extras;

    public AdConfig(JSONObject json) throws JSONException {
        // Only "code" is required; adType defaults to 0, missing sources give an empty list and
        // missing extras leave null.
        code = json.getInt("code");
        adType = json.optInt("adType");
        JSONArray array = json.optJSONArray("sources");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // One source without "platform" or "placementId" throws and fails the whole
                // config.
                sources.add(new Source(array.getJSONObject(i)));
            }
        }
        extras = json.optJSONObject("extras");
    }

    /**
     * One ad network to try: its platform name and its placement parameters ("APPID", "ADPLACEID").
     */
    public static class Source {
        public String platform;
        public JSONObject placementId;

        Source(JSONObject json) throws JSONException {
            platform = json.getString("platform");
            placementId = json.getJSONObject("placementId");
        }
    }
}
