/*
 * Turns the ad server's JSON text into an ADResponseModel using Gson.
 */
package com.jalvelio.adsdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalvelio.adsdk.model.ADResponseModel;

/**
 * parses the ad server's answer
 */
public class JSONUtils {

    /**
     * @return the answer, null when it cannot be parsed
     */
    public static ADResponseModel getModelByJson(String json) {
        try {
            // Malformed JSON is caught, logged and turned into null. Gson also returns null for
            // null or empty input, so callers must check for null in both cases.
            return new Gson().fromJson(json, ADResponseModel.class);
        } catch (JsonParseException e) {
            LogUtils.i(e);
            return null;
        }
    }
}
