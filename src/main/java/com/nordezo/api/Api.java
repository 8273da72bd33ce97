/*
 * Fetches the ad config for an app key and channel, and posts analytics key/value pairs. Both
 * calls answer with an ApiResponse.
 */
package com.nordezo.api;

import android.content.Context;

import java.util.Map;

/**
 * The config and analytics calls of the SDK's server.
 */
public interface Api {

    ApiResponse<Void> getAdConfig(Context context, String appKey, String channelId);

    ApiResponse<Void> postAnalysis(Map<String, Object> keyValues);
}
