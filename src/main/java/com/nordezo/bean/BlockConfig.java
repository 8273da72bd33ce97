/*
 * An ad block bean decoded from and encoded to JSON under the keys blockId, rate, showLimit and
 * configs. configs is a list of ThirdPartyVideoPlatformInfo, each decoded and encoded by its own
 * methods. toString prints the encoded JSON.
 */
package com.nordezo.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the game's ad blocks: its id, the chance it may show, its daily show limit (0 = none)
 * and the platforms that can serve it.
 */
public class BlockConfig extends BaseModel {
    private static final String KEY_BLOCKID = "blockId";
    private static final String KEY_RATE = "rate";
    private static final String KEY_SHOW_LIMIT = "showLimit";
    private static final String KEY_CONFIGS = "configs";

    public String blockId;
    public double rate;
    public int showLimit;
    public List<ThirdPartyVideoPlatformInfo> configs;

    @Override
    public void decode(JSONObject jsonObject) {
        blockId = jsonObject.optString(KEY_BLOCKID);
        // A missing or non-numeric rate defaults to 1. A missing showLimit gives 0, and a missing
        // blockId gives an empty string.
        rate = jsonObject.optDouble(KEY_RATE, 1);
        showLimit = jsonObject.optInt(KEY_SHOW_LIMIT);
        // configs is replaced by a new list on every decode, so a missing array leaves it empty
        // rather than null.
        configs = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(KEY_CONFIGS);
        for (int i = 0; array != null && i < array.length(); i++) {
            ThirdPartyVideoPlatformInfo info = new ThirdPartyVideoPlatformInfo();
            // optJSONObject gives null for an element that is not an object, and that null is what
            // gets passed to decode.
            info.decode(array.optJSONObject(i));
            configs.add(info);
        }
    }

    @Override
    public JSONObject encode(Object object) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_BLOCKID, blockId);
            jsonObject.put(KEY_RATE, rate);
            jsonObject.put(KEY_SHOW_LIMIT, showLimit);
            JSONArray array = new JSONArray();
            // configs must be non-null here, as decode leaves it. The object argument of encode is
            // never read.
            for (ThirdPartyVideoPlatformInfo info : configs) {
                array.put(info.encode(null));
            }
            jsonObject.put(KEY_CONFIGS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
