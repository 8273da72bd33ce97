/*
 * A single shared instance owns the block list and one adapter per network name. init clears both,
 * fetches the config on a new thread, and then stores the blocks and preloads on the UI thread.
 * Until that reply arrives, isReady is false and show returns false. This same instance is the
 * listener given to every adapter, so every network callback passes through it before it reaches
 * the game.
 */
package com.valretix.interstitialaggregationad;

import android.app.Activity;
import android.util.Log;

import com.valretix.interstitialaggregationad.bean.ReportInfoBean;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.platform.Uniplay;
import com.valretix.interstitialaggregationad.platform.Yumi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The interstitial aggregation SDK the game calls: init fetches the app's block config from CONFIG_HOST
 * (for each of the game's block ids, the networks with their own keys), creates the adapter of each
 * configured network whose SDK is present and preloads it; isReady and show act on a block's ready
 * network. The adapters' callbacks go on to the game's listener; a closed ad is preloaded again.
 */
public class InterstitalAggregationSDK implements InterstitialNordeZoEventListener {

    private static final String TAG = "InterstitialAd_SDK";
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Static and not final, so it can be reassigned before init. Paths are appended directly, so
     * it needs its trailing slash.
     */
    public static String CONFIG_HOST = "http://api.interstitial.example/";
    public static String POST_HOST = "http://stat.interstitial.example/";

    private static InterstitalAggregationSDK sInstance = null;

    private String mAppKey;
    private String mChannelId;
    private Activity mActivity;
    private InterstitialNordeZoEventListener mListener;
    // [{"blockId": ourBlockId, "configs": [{"thirdPartyName", "appKey", "blockId", "appSecret"}]}]
    private JSONArray mBlocks = new JSONArray();
    /**
     * Filled lazily by getPlatform and cleared on every init, so adapters never outlive the config
     * they were made for.
     */
    private final HashMap<String, BasePlatform> mPlatforms = new HashMap<>();

    public static synchronized InterstitalAggregationSDK getInstance() {
        if (null == sInstance) {
            sInstance = new InterstitalAggregationSDK();
        }
        return sInstance;
    }

    public void init(final Activity activity, String appKey, String channelId, InterstitialNordeZoEventListener listener) {
        mActivity = activity;
        mAppKey = appKey;
        mChannelId = channelId;
        mListener = listener;
        // Cleared before the request, so a repeated init never mixes the old blocks or adapters
        // with the new config.
        mBlocks = new JSONArray();
        mPlatforms.clear();
        final String url = CONFIG_HOST + "InterstitialAds/getAdList?appKey=" + appKey + "&channelId=" + channelId
                + "&sdkVersion=" + SDK_VERSION + "&platform=1";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The \A delimiter makes Scanner return the whole body as one token. An empty
                    // body throws, and the outer catch logs it.
                    JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    connection.disconnect();
                    final JSONArray data = reply.optJSONArray("data");
                    // optString turns a JSON true into "true", so either a boolean or a string
                    // true passes. If the check fails, the state cleared above stays empty.
                    if (!"true".equals(reply.optString("success")) || data == null) {
                        Log.e(TAG, "config request error: " + reply);
                        return;
                    }
                    // The block list and the adapters are only changed on the UI thread, so the
                    // swap and the preload are posted there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBlocks = data;
                            preload();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "config request failed: " + e);
                }
            }
        }).start();
    }

    // One adapter per network name, created only when its SDK loads.
    private BasePlatform getPlatform(String name) {
        // Only created adapters are cached. A name whose SDK class is missing is probed again on
        // each preload.
        BasePlatform platform = mPlatforms.get(name);
        if (platform == null) {
            try {
                if ("Uniplay".equals(name)) {
                    // Class.forName confirms the network's SDK is on the classpath before its
                    // adapter class is touched.
                    Class.forName("com.uniplay.adsdk.InterstitialAd");
                    platform = new Uniplay();
                } else if ("Yumi".equals(name)) {
                    Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
                    platform = new Yumi();
                } else {
                    Log.w(TAG, name + " not integrated");
                    return null;
                }
                mPlatforms.put(name, platform);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, name + " SDK absent");
            }
        }
        return platform;
    }

    // Preloads every configured network that is not ready.
    private void preload() {
        for (int i = 0; i < mBlocks.length(); i++) {
            JSONObject block = mBlocks.optJSONObject(i);
            JSONArray configs = block.optJSONArray("configs");
            for (int j = 0; configs != null && j < configs.length(); j++) {
                JSONObject config = configs.optJSONObject(j);
                BasePlatform platform = getPlatform(config.optString("thirdPartyName"));
                // Status 2 is ready, so a ready network is not loaded again. Any other status,
                // including loading, starts a preload.
                if (platform != null && platform.getStatusCode(block.optString("blockId")) != 2) {
                    // Passes the network's own key, block id and secret, the game's block id, and
                    // this instance as listener.
                    platform.preload(mActivity, config.optString("appKey"), config.optString("blockId"),
                            config.optString("appSecret"), block.optString("blockId"), this);
                }
            }
        }
    }

    // The first network of the block that is ready, or null.
    private JSONObject readyConfig(String ourBlockId) {
        for (int i = 0; i < mBlocks.length(); i++) {
            JSONObject block = mBlocks.optJSONObject(i);
            JSONArray configs = block.optJSONArray("configs");
            // The block-id test sits in the loop condition, so other blocks' configs are skipped.
            // Example: for block b1 with configs [Yumi at status 1, Uniplay at status 2], Yumi is
            // passed over and Uniplay's config is returned.
            for (int j = 0; ourBlockId.equals(block.optString("blockId")) && configs != null && j < configs.length(); j++) {
                // Only the map is consulted, so a network with no created adapter counts as not
                // ready.
                BasePlatform platform = mPlatforms.get(configs.optJSONObject(j).optString("thirdPartyName"));
                if (platform != null && platform.getStatusCode(ourBlockId) == 2) {
                    return configs.optJSONObject(j);
                }
            }
        }
        return null;
    }

    public boolean isReady(String ourBlockId) {
        return readyConfig(ourBlockId) != null;
    }

    public boolean show(final Activity activity, final String ourBlockId) {
        // The config is picked on the calling thread and only the adapter's show is posted, so
        // true means the show was queued, not that the ad appeared.
        final JSONObject config = readyConfig(ourBlockId);
        if (config == null) {
            Log.w(TAG, "no ad ready for " + ourBlockId);
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlatforms.get(config.optString("thirdPartyName")).show(activity, config.optString("blockId"), ourBlockId);
            }
        });
        return true;
    }

    public ReportInfoBean generateReportInfoBean(String ourBlockId, String eventCode, String sdkVersion,
                                                 String platformName, String aggrType) {
        // Uses the key and channel from the last init; before any init both are null.
        return new ReportInfoBean(mAppKey, mChannelId, ourBlockId, eventCode, sdkVersion, platformName, aggrType);
    }

    @Override
    public void onCacheReady(Activity activity, String ourBlockId) {
        // Callbacks that arrive before init, or while no listener is set, are dropped.
        if (mListener != null) {
            mListener.onCacheReady(activity, ourBlockId);
        }
    }

    @Override
    public void onAdShow(Activity activity, String ourBlockId) {
        if (mListener != null) {
            mListener.onAdShow(activity, ourBlockId);
        }
    }

    @Override
    public void onAdClick(Activity activity, String ourBlockId) {
        if (mListener != null) {
            mListener.onAdClick(activity, ourBlockId);
        }
    }

    @Override
    public void onAdFailed(Activity activity, String ourBlockId) {
        if (mListener != null) {
            mListener.onAdFailed(activity, ourBlockId);
        }
    }

    @Override
    public void onAdClose(Activity activity, String ourBlockId) {
        if (mListener != null) {
            mListener.onAdClose(activity, ourBlockId);
        }
        // Runs even without a listener, and it preloads every configured network, not only the one
        // that closed.
        preload();
    }
}
