package com.nordezo.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.api.net.HttpEngine;
import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.videoAdControlDemo.Config;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiImpl implements Api {

  private static final String TAG = "ApiImpl";

  private static final String CONFIG = "VideoAds/getPicAdList";

  private static final String API_ANALYSIS = "stat";

  //配置接口相关
  private static final String KEY_APPKEY = "appKey";
  private static final String KEY_AD_TYPE = "adIntegrationType";
  private static final String KEY_SDK_VERSION = "sdkVersion";
  private static final String KEY_PLATFORM = "platform";
  private static final String JSON_SUCESS = "true";
  private static final String KEY_SUCCESS = "success";
  private static final String KEY_DATA = "data";
  private static final String KEY_GLOBAL_CONFIG = "globalConfig";
  private static final String APP_KEY = "ANDROID_KCOUPON";
  private static final String KEY_ADS_LIST = "adsList";
  private static final String KEY_CHANNEL_ID = "channelId";
  private static final String KEY_GAME_VERSION = "gameVersion";
  private static final String KEY_USER_ID = "userId";
  private static final String TIME_OUT_EVENT = "CONNECT_TIME_OUT";
  private static final String TIME_OUT_EVENT_MSG = "连接服务器失败";

  private HttpEngine httpEngine = HttpEngine.getInstance();

  @Override
  public ApiResponse<Void> getAdConfig(Context pContext, String pGameAppkey, String pChannelId) {
    HashMap<String, Object> keyValues = new HashMap<>();
    keyValues.put(KEY_APPKEY, pGameAppkey);
    keyValues.put(KEY_AD_TYPE, "0");
    keyValues.put(KEY_SDK_VERSION, Config.SDK_VERSION);
    keyValues.put(KEY_PLATFORM, "1");
    keyValues.put(KEY_ADS_LIST, VideoAdControlSdk.getPlatformList());
    keyValues.put(KEY_CHANNEL_ID, pChannelId);
    keyValues.put(KEY_GAME_VERSION, ContextUtil.getVersionName(pContext));
    keyValues.put(KEY_USER_ID, ContextUtil.getIMEI(pContext));

    String url = Config.CONFIG_HOST + CONFIG;
    String remakeUrl = genUrl(url, keyValues);
    Log.d(TAG, "get ad config -->" + remakeUrl);

    ApiResponse<Void> response = null;
    try {
      // The response body is not read. On success this method returns null.
      httpEngine.get(remakeUrl);
    } catch (IOException e) {
      // Any IOException, not only a timeout, maps to the CONNECT_TIME_OUT response.
      response = new ApiResponse<>(TIME_OUT_EVENT, TIME_OUT_EVENT_MSG);
    }
    return response;
  }

  @Override
  public ApiResponse<Void> postAnalysis(Map<String, Object> pKeyValues) {
    String url = Config.POST_HOST + API_ANALYSIS;
    String entity = genEntity(pKeyValues);


    Log.d(TAG, "post analysis url -->" + url);
    Log.d(TAG, "post analysis entity -->" + entity);

    ApiResponse<Void> res = null;
    try {
      httpEngine.post(url, entity);
    } catch (IOException e) {
      res = new ApiResponse<>(TIME_OUT_EVENT, TIME_OUT_EVENT_MSG);
    }
    return res;
  }

  /**
   * Returns null for an empty base URL, and the base URL unchanged when there are no parameters.
   * Query order follows HashMap iteration, so it is not fixed.
   */
  private String genUrl(String pBaseUrl, HashMap<String, Object> pKeyValues) {
    if (TextUtils.isEmpty(pBaseUrl)) {
      return null;
    }
    if (pKeyValues == null || pKeyValues.isEmpty()) {
      return pBaseUrl;
    }

    StringBuilder genUrl = new StringBuilder(pBaseUrl);
    genUrl.append("?");
    for (Map.Entry<String, Object> entry : pKeyValues.entrySet()) {
      // Values are URL-encoded; a null value is appended as "null".
      genUrl.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
    }
    // Removes the '&' left after the last pair. The map is non-empty here, so one is always
    // present. Example: base "h/x" with {a=1} gives "h/x?a=1".
    genUrl.deleteCharAt(genUrl.length() - 1);
    return genUrl.toString();
  }

  private static String genEntity(Map<String, Object> pKeyValues) {
    JSONObject json = new JSONObject();

    // The catch sits outside the loop, so a failing put drops that entry and every entry after it.
    // The partial object is still returned.
    try {
      for (Map.Entry entry : pKeyValues.entrySet()) {
        // Concatenation turns a null key into "null", so put never receives a null name.
        json.put("" + entry.getKey(), entry.getValue());
      }
    } catch (JSONException e) {
      Log.e(TAG, "json data error for post");
      e.printStackTrace();
    }
    return json.toString();
  }

  /**
   * Only logs the parsed result and always returns null.
   */
  private ApiResponse<Void> handleResponse(String pResult) {
    if (!TextUtils.isEmpty(pResult)) {
      try {
        JSONObject jsonObject = new JSONObject(pResult);
        boolean success = false;
        JSONArray dataJSONArray = null;
        JSONObject globalConfig = null;
        if (jsonObject != null) {
          // Success requires the "success" value's string form to equal "true". A missing field
          // gives "" and counts as failure.
          success = JSON_SUCESS.equals(jsonObject.optString(KEY_SUCCESS));
          if (success) {
            dataJSONArray = jsonObject.optJSONArray(KEY_DATA);
            globalConfig = jsonObject.optJSONObject(KEY_GLOBAL_CONFIG);
          }
        }
        if (dataJSONArray != null && dataJSONArray.length() > 0) {
          Log.v(TAG, "request config resultContent：" + dataJSONArray.toString());
          if (globalConfig != null) {
            Log.v(TAG, "request globalConfig：" + globalConfig.toString());
          }
        } else {
          Log.v(TAG, "config request error");
        }
      } catch (JSONException pE) {
        pE.printStackTrace();
      }
    }
    return null;
  }

}
