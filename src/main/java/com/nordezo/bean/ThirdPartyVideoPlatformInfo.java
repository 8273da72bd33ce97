/*
 * Holds one third-party platform entry of a block config and converts it to and from org.json
 * objects. decode fills the public fields from a JSON object, encode builds a fresh JSON object
 * from them, and toString prints that object's text.
 */
package com.nordezo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One third-party platform of a block: its factory name, its weight among the block's platforms
 * and the third party's own ids.
 */
public class ThirdPartyVideoPlatformInfo extends BaseModel {
    private static final String KEY_THIRD_PARTY_NAME = "thirdPartyName";
    private static final String KEY_RATE = "rate";
    private static final String KEY_THIRD_PARTY_APPKEY = "thirdPartyAppKey";
    private static final String KEY_THIRD_PARTY_BLOCKID = "thirdPartyBlockId";
    private static final String KEY_THIRD_PARTY_APPSECRET = "thirdPartyAppSecret";

    public String thirdPartyName;
    /**
     * Weight of this platform among the block's platforms; 0 when the key is missing or not a
     * number.
     */
    public float rate;
    public String thirdPartyAppKey;
    public String thirdPartyBlockId;
    public String thirdPartyAppSecret;

    @Override
    public void decode(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, so absent ids decode as "" rather
        // than null.
        thirdPartyName = jsonObject.optString(KEY_THIRD_PARTY_NAME);
        rate = (float) jsonObject.optDouble(KEY_RATE, 0);
        thirdPartyAppKey = jsonObject.optString(KEY_THIRD_PARTY_APPKEY);
        thirdPartyBlockId = jsonObject.optString(KEY_THIRD_PARTY_BLOCKID);
        thirdPartyAppSecret = jsonObject.optString(KEY_THIRD_PARTY_APPSECRET);
    }

    @Override
    public JSONObject encode(Object object) {
        // The argument is ignored; a field that is null is dropped from the output, since org.json
        // removes a key that is put with a null value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_THIRD_PARTY_NAME, thirdPartyName);
            jsonObject.put(KEY_RATE, rate);
            jsonObject.put(KEY_THIRD_PARTY_APPKEY, thirdPartyAppKey);
            jsonObject.put(KEY_THIRD_PARTY_BLOCKID, thirdPartyBlockId);
            jsonObject.put(KEY_THIRD_PARTY_APPSECRET, thirdPartyAppSecret);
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
