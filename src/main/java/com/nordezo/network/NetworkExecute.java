/*
 * Singleton HTTP helper that runs two kinds of request on a shared general executor: a GET
 * fetching ad configuration for a game app key and channel, and a POST sending analytics payloads
 * as a UTF-8 body. Both use one pooled, thread-safe client built in the constructor, and both hand
 * the response and the caller's listener to ResponseProcessor. On a successful config response the
 * data array is cached in preferences under "data" and passed, with the optional global config, to
 * BlockConfigManager. genUrl builds the GET query string, genEntity turns a map into JSON body
 * text, and onDestory shuts the pool and drops the singleton.
 */
package com.nordezo.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.lib.utils.ThreadPoolExecutorManger;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.utils.PreferenceUtil;
import com.nordezo.videoAdControlDemo.BlockConfigManager;
import com.nordezo.videoAdControlDemo.Config;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkExecute {
    private static final String TAG = "VideoAd_RequestExecutor";
    /**
     * Created lazily in getInstance and cleared by onDestory.
     */
    private static NetworkExecute sInstance;
    private HttpClient mHttpClient;
    private ResponseProcessor mResponseProcessor;
    // 接口文档中返回的column名字
    public static final String KEY_DATA = "data";

    private NetworkExecute() {
        initHttpClient();
        mResponseProcessor = new ResponseProcessor();
    }

    /**
     * synchronized so that concurrent first calls build a single instance and a single connection
     * pool.
     */
    public static synchronized NetworkExecute getInstance(){
        if (sInstance == null) {
            sInstance = new NetworkExecute();
        }
        return sInstance;
    }

    /**
     * Pool limits are 20 concurrent connections per host and 100 in total. Only the http scheme on
     * port 80 is registered with this connection manager.
     */
    private void initHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(20); // 对每个指定连接的服务器（指定的ip）可以创建并发的连接数
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRouteBean);
        ConnManagerParams.setMaxTotalConnections(httpParams, 100); // 所有请求连接池中的最大连接数

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The thread-safe manager lets the executor's worker threads share this one client.
        mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
                schemeRegistry),
                httpParams);
    }

    /**
     * 请求sdk参数配置
     * @param pContext
     * @param pGameAppkey 游戏appkey
     * @param pListener 回调接口定义
     */
    public void executorConfigRequest (final Context pContext, final String pGameAppkey, final String channelId, final VideoNordeZoRequestStateListener pListener) {
        // A null context or empty key returns at once, with no listener callback.
        if (pContext != null && !TextUtils.isEmpty(pGameAppkey)) {
            ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            JSONArray resultContent = null;
                            JSONObject globalConfig  = null;
                            try {

                                // Values are turned into strings and URL-encoded by genUrl.
                                HashMap<String, Object> keyValue = new HashMap<String, Object>();
                                keyValue.put("appKey", pGameAppkey);
                                keyValue.put("adIntegrationType", "0");
                                keyValue.put("sdkVersion", Config.SDK_VERSION);
                                keyValue.put("platform","1");
                                keyValue.put("adsList", VideoAdControlSdk.getPlatformList()); // 所有sdk字符串
                                keyValue.put("channelId", channelId);
                                keyValue.put("gameVersion", ContextUtil.getVersionName(pContext));
                                keyValue.put("userId", ContextUtil.getIMEI(pContext));

                                String urlString = Config.CONFIG_HOST + Config.GET_API;
                                String requestUrl = genUrl(urlString, keyValue);
                                Log.i(TAG, "get ad config =>" + requestUrl);
                                HttpUriRequest httpUriRequest = new HttpGet(requestUrl);
                                Log.v(TAG, "request url："+ requestUrl);
                                HttpResponse response = mHttpClient.execute(httpUriRequest); // 执行请求
                                // The processed response text is parsed as JSON; if it is not
                                // valid JSON the parse throws, and the catch below reports
                                // onRequestFailed.
                                JSONObject jsonObject = new JSONObject(mResponseProcessor.analysisResponse(response, pListener));
                                String success = jsonObject.optString("success");
                                // optString turns a JSON boolean true into "true", so both a
                                // boolean and a string "true" pass this check.
                                if ("true".equals(success)) {
                                    resultContent = jsonObject.optJSONArray(KEY_DATA);
                                    globalConfig = jsonObject.optJSONObject("globalConfig");
                                }


                                // A missing or empty data array is only logged; the listener is
                                // not called in this case.
                                if (resultContent != null && resultContent.length() > 0) {
                                    Log.v(TAG, "request config resultContent："+ resultContent.toString());

                                    if(globalConfig != null){
                                        Log.v(TAG, "request globalConfig："+ globalConfig.toString());
                                    }
                                    // The raw array is cached before saveConfig runs, so it is
                                    // stored even if saveConfig throws.
                                    PreferenceUtil.putString(KEY_DATA, resultContent.toString());
                                    BlockConfigManager.getInstance().saveConfig(pContext, globalConfig, resultContent, pGameAppkey, channelId, pListener);
                                }else {
                                    Log.v(TAG, "config request error");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // resultContent is non-empty here only if the exception came after
                                // the success check, for example from the preference write or from
                                // saveConfig; the config is then saved again without the global
                                // config, and the listener still receives onRequestFailed.
                                if(resultContent != null && resultContent.length() > 0) {
                                    BlockConfigManager.getInstance().saveConfig(pContext, null, resultContent, pGameAppkey, channelId, pListener);
                                }
                                if(pListener != null ) {
                                    pListener.onRequestFailed();
                                }
                            }
                        }
                    }
            );
        }
    }

    public void executorAnalysisPost (final Context context, final String params, final VideoNordeZoRequestStateListener requestStateListener) {
        // Empty params or a null context return silently.
        if (TextUtils.isEmpty(params) || context == null) {
            return;
        }

        ThreadPoolExecutorManger.getInstance().getGeneralExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.v(TAG, "analysis url： " + Config.POST_HOST+Config.POST_API+" "+params);
                            HttpPost httpPost = new HttpPost(Config.POST_HOST+Config.POST_API);
                            StringEntity stringEntity = new StringEntity(params, "UTF-8");
                            httpPost.setEntity(stringEntity);
                            HttpResponse response = mHttpClient.execute(httpPost);
                            // The result is only logged; errors are printed and never rethrown to
                            // the caller.
                            String resultContent = mResponseProcessor.analysisResponse(response, requestStateListener);
                            Log.v(TAG, "analysis response： " + resultContent+" postUrl:"+ Config.POST_HOST+Config.POST_API+" "+params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    /**
     * 拼接请求url
     * @param urlString
     * @param keyValues
     * @return
     */
    private String genUrl(String urlString, HashMap<String, Object> keyValues) {
        // An empty URL yields null; a null or empty map leaves the URL unchanged, with no "?".
        if (TextUtils.isEmpty(urlString)) {
            urlString = null;
        } else {
            if(keyValues != null && !keyValues.isEmpty()){
                StringBuilder sb = new StringBuilder(urlString);
                sb.append("?");

                Set<String> keysSet = keyValues.keySet();
                for(String key : keysSet){
                    // Values are URL-encoded; keys are appended as given. Their order follows
                    // HashMap iteration.
                    sb.append(key).append("=").append(Uri.encode(String.valueOf(keyValues.get(key)))).append("&");
                }

                // Removes the trailing '&'. Example: {a=1, b="x y"} gives "url?a=1&b=x%20y", or
                // with the two pairs swapped, since HashMap order is not fixed.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        }

        return urlString;
    }

    /**
     * 拼接请求httpPost的参数
     * @param keyValues
     * @return
     */
    public static String genEntity(Map<String, Object> keyValues) {
        // Keys are turned into strings by concatenation. A null map throws NullPointerException,
        // which is not caught. If put throws JSONException, the entries added before it are still
        // returned.
        JSONObject json = new JSONObject();
        try{
            Set<Map.Entry<String,Object>> keySets = keyValues.entrySet();
            for (Map.Entry<String,Object> entry : keySets) {
                json.put(""+entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.e(TAG, "json data error for post");
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Clears the singleton and shuts down this client's connections. The next getInstance builds a
     * new client and processor.
     */
    public void onDestory(){
        if (sInstance != null) {
            sInstance = null;
        }
        mHttpClient.getConnectionManager().shutdown();
    }
}
