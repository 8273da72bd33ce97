package com.nordezo.analysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.nordezo.lib.utils.ContextUtil;
import com.nordezo.lib.utils.UDIDUtil;
import com.nordezo.network.NetworkExecute;
import com.nordezo.videoAdControlDemo.Config;

import java.util.HashMap;

/**
 * Builds one '|'-separated analytics line per event from device and app fields cached at init, and
 * posts it through NetworkExecute.
 */
public class AnalysisBuilder {

    private static final String TAG = "VideoAd_" + AnalysisBuilder.class.getSimpleName();
    private static AnalysisBuilder sAnalysisBuilder = null;
    private HashMap<String,String> mHashMap = null;

    private static final String KEY_APPVERSION = "appVersion";
    private static final String KEY_SDKVERSION = "sdkVersion";
    private static final String KEY_APPKEY = "appKey";
    private static final String KEY_CHANNELID = "channelId";
    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_SERVER_TIME = "serverTime";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_THIRD_PARTY_SDK_VERSION = "thirdPartySdkVersion";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_CLIENT_ID = "clientId";
    private static final String KEY_DEVICE_BRAND = "deviceBrand";
    private static final String KEY_DEVICE_MODEL = "deviceModel";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_BLOCKID = "blockId";
    private static final String KEY_UDID = "udid";
    private static final String KEY_OS = "os";
    private static final String KEY_ANDROID_ID = "androidId";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_AGGRTYPE = "aggrType";

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized AnalysisBuilder getInstance(){
        if ( null==sAnalysisBuilder) {
            sAnalysisBuilder = new AnalysisBuilder();
        }
        return sAnalysisBuilder;
    }

    /**
     * Must run before postEvent, or every post carries an empty string. Calling it again
     * overwrites the same 19 keys, so the size stays 19.
     */
    @SuppressLint("HardwareIds")
    public void initAnalysisBuilder(Context context, String key, String channelId){
        if (null == mHashMap) {
            mHashMap = new HashMap<>();
        }
        // If any lookup throws, the remaining keys are never put. On a first call this leaves
        // fewer than 19 entries, and every later post sends empty params.
        try {
            mHashMap.put(KEY_APPVERSION, ContextUtil.getVersionName(context)+"|");
            mHashMap.put(KEY_SDKVERSION, Config.SDK_VERSION+"|");
            mHashMap.put(KEY_APPKEY, key+"|");
            mHashMap.put(KEY_CHANNELID, channelId+"|");
            // These fields are never read by generatePostParams but must stay in the map, since
            // they count toward the 19 entries it requires.
            mHashMap.put(KEY_EVENT_TYPE, "|");
            mHashMap.put(KEY_SERVER_TIME, "|");
            mHashMap.put(KEY_UUID, ContextUtil.getUUID(context) + "|");
            mHashMap.put(KEY_THIRD_PARTY_SDK_VERSION, "|");
            mHashMap.put(KEY_IMEI, ContextUtil.getIMEI(context)+"|");
            mHashMap.put(KEY_CLIENT_ID, "|");
            mHashMap.put(KEY_DEVICE_BRAND, Build.BRAND+"|" );
            mHashMap.put(KEY_DEVICE_MODEL, Build.MODEL+"|");
            mHashMap.put(KEY_OPERATOR, "|");
            mHashMap.put(KEY_BLOCKID, "|");
            mHashMap.put(KEY_UDID, UDIDUtil.getUdid(context)+"|");
            mHashMap.put(KEY_OS, "0"+"|");
            mHashMap.put(KEY_ANDROID_ID, Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID)+"|");
            mHashMap.put(KEY_PLATFORM, "|");
            // The only value with no trailing '|', because it is appended last; the line therefore
            // ends without a separator.
            mHashMap.put(KEY_AGGRTYPE, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Joins the 19 fields into one '|'-separated line; empty if not initialized.
    private String generatePostParams(Context context, String ourBlockId, String eventType,
                                      String thirdPartySdk, String platform) {

        String params = "";
        StringBuilder sb = new StringBuilder();
        // Adding or removing a key without updating 19 makes every event send an empty string.
        if ((null != mHashMap) && (19 == mHashMap.size())) {
            sb.append(mHashMap.get(KEY_APPVERSION));
            sb.append(mHashMap.get(KEY_SDKVERSION));
            sb.append(mHashMap.get(KEY_APPKEY));
            sb.append(mHashMap.get(KEY_CHANNELID));
            sb.append(eventType).append("|");
            sb.append(mHashMap.get(KEY_SERVER_TIME));
            sb.append(mHashMap.get(KEY_UUID));
            sb.append(thirdPartySdk).append("|");
            sb.append(mHashMap.get(KEY_IMEI));
            sb.append(mHashMap.get(KEY_CLIENT_ID));
            sb.append(mHashMap.get(KEY_DEVICE_BRAND));
            sb.append(mHashMap.get(KEY_DEVICE_MODEL));
            // This fills the operator position. On wifi it is "5", otherwise the SIM card type,
            // and it is read on every call rather than cached.
            String network = ContextUtil.getSimpleNetwork(context);
            if ("wifi".equals(network)) {
                sb.append("5").append("|");
            }else {
                sb.append(ContextUtil.getSimCardType(context)).append("|");
            }
            sb.append(ourBlockId).append("|");
            sb.append(mHashMap.get(KEY_UDID));
            sb.append(mHashMap.get(KEY_OS));
            sb.append(mHashMap.get(KEY_ANDROID_ID));
            sb.append(platform).append("|");
            sb.append(mHashMap.get(KEY_AGGRTYPE));
            params = sb.toString();
        }
        return params;
    }

    public void postEvent(Context context, String ourBlockId, String eventType,
                                 String thirdPartySdk, String platform){

        String params = generatePostParams(context, ourBlockId, eventType, thirdPartySdk, platform);
        // Sends even when params is empty, for example before init or after onDestory.
        NetworkExecute.getInstance().executorAnalysisPost(context, params, null);
    }

    /**
     * Drops only the shared reference. The next getInstance returns a fresh instance with no map,
     * which needs initAnalysisBuilder again.
     */
    public void onDestory() {
        if ( null != sAnalysisBuilder) {
            sAnalysisBuilder = null;
        }
    }
}
