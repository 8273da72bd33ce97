/*
 * Holds the ad configuration from the server and decides whether a block may show an ad and which
 * platform serves it. saveConfig decodes the global and per-block configs, stores them in memory
 * and in VideoAggregationInfoDB, schedules the next synConfig on the main thread and then notifies
 * the listener. getThirdPartyList registers the first block's platforms and asks AdPlatformFactory
 * to create them. The query methods combine the block list, the factory's ready states and
 * ShowLimitHelper's impression counts. Platform and block choices use random draws weighted by
 * configured rates.
 */
package com.nordezo.videoAdControlDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.bean.BlockConfig;
import com.nordezo.bean.GlobalConfig;
import com.nordezo.bean.ShowLimit;
import com.nordezo.bean.ThirdPartyVideoPlatformInfo;
import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.helper.ShowLimitHelper;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.network.NetworkExecute;
import com.nordezo.platform.BasePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockConfigManager {

    private static final String TAG = "VideoAd_BlockConfigManager";
    /**
     * Null until setBlockConfigs or saveConfig stores a list. Every query treats null and empty
     * alike and returns null or false.
     */
    private List<BlockConfig> mBlockConfigs;
    private static BlockConfigManager sInstance = null;
    /**
     * Filled once by getThirdPartyList and keyed by thirdPartyName; the first info seen for a name
     * is kept.
     */
    private HashMap<String, ThirdPartyVideoPlatformInfo> mThirdPartyPlatforms;
    private GlobalConfig mGlobalConfigBean;
    /**
     * Created on the first saveConfig and bound to the main looper, so the scheduled refresh runs
     * on the main thread.
     */
    private Handler mHandler;


    private BlockConfigManager() {
        mThirdPartyPlatforms = new HashMap<>();
    }

    /**
     * Synchronized, so concurrent first calls still produce a single instance.
     */
    public synchronized static BlockConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new BlockConfigManager();
        }

        return sInstance;
    }


    List<BlockConfig> getBlockConfigs() {
        return mBlockConfigs;
    }

    void setBlockConfigs(List<BlockConfig> pBlockConfigs) {
        mBlockConfigs = pBlockConfigs;
    }

    public GlobalConfig getGlobalConfigBean() {
        return mGlobalConfigBean;
    }

    public void setGlobalConfigBean(GlobalConfig pGlobalConfigBean) {
        mGlobalConfigBean = pGlobalConfigBean;
    }

    /**
     * Returns silently when the context, app key or listener is null. channelId is passed on
     * unchecked.
     */
    public void synConfig(Context pContext, String pOurAppKey, String channelId, VideoNordeZoRequestStateListener pListener) {
        if (pContext == null || pOurAppKey == null || pListener == null) {
            return;
        }
        NetworkExecute.getInstance().executorConfigRequest(pContext, pOurAppKey, channelId, pListener);
    }

    /**
     * Returns at once when the listener is null, since the scheduled refresh and the final
     * callback both need it. A null global config keeps the previous one and schedules no refresh.
     * A null or empty block array keeps the previous block list. The listener is called only after
     * both parts are stored.
     */
    @SuppressLint("LongLogTag")
    public void saveConfig(final Context context, JSONObject pGlobalConfig, JSONArray pDatas, final String appkey,
                           final String channelId, final VideoNordeZoRequestStateListener pListener) {
        Log.v(TAG, "saveConfig");
        if (pListener == null) {
            return;
        }

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (pGlobalConfig != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(pGlobalConfig);
            globalConfig.setAppkey(appkey);
            globalConfig.setTimeStamp(System.currentTimeMillis());
            mGlobalConfigBean = globalConfig;

            // Any lifeCycle set by decode is replaced with CONFIG_LIFECYCLE, 30 * 60 * 1000 =
            // 1,800,000 ms, so the refresh below is posted 30 minutes out.
            globalConfig.lifeCycle = Config.CONFIG_LIFECYCLE;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synConfig(context, appkey, channelId, pListener);

                }
            }, globalConfig.lifeCycle);

            // Persists the global config under the app key, next to the in-memory copy set above.
            VideoAggregationInfoDB.insertOrUpdateGlobalConfig(appkey, globalConfig);
            Log.d(TAG, "globalConfig-->"+globalConfig.toString());

        }

        if (pDatas != null && pDatas.length() > 0) {

            List<BlockConfig> blockConfigs = new ArrayList<>();

            int length = pDatas.length();
            for (int i = 0; i < length; ++i) {
                BlockConfig blockConfig = new BlockConfig();
                blockConfig.decode(pDatas.optJSONObject(i));

                blockConfigs.add(blockConfig);
            }
            // The new list replaces the old one as a whole, and the stored copy is updated to
            // match.
            mBlockConfigs = blockConfigs;
            Log.d(TAG, "blockConfigs-->"+blockConfigs);

            //save
            VideoAggregationInfoDB.insertOrUpdateBlockConfig(blockConfigs);
        }

        // An exception from the listener is caught and printed, so saveConfig still returns
        // normally.
        try {
            pListener.onConfigRequestFinished(appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Does its work at most once per instance, returning early once any platform is registered.
     * Only the first block's configs are read, so platforms listed only under later blocks are
     * neither registered nor created here. A platform whose SDK is missing stays registered even
     * though the factory keeps no adapter for it.
     */
    public void getThirdPartyList() {
        if (mBlockConfigs == null || mBlockConfigs.isEmpty() || !mThirdPartyPlatforms.isEmpty()) {
            return;
        }

        BlockConfig firstBlockConfig = mBlockConfigs.get(0);

        if (firstBlockConfig.configs == null || firstBlockConfig.configs.size() == 0) {
            return;

        }

        List<ThirdPartyVideoPlatformInfo> infos = firstBlockConfig.configs;
        for (ThirdPartyVideoPlatformInfo platform : infos) {
            if (!TextUtils.isEmpty(platform.thirdPartyName) && !mThirdPartyPlatforms.containsKey(platform.thirdPartyName)) {
                mThirdPartyPlatforms.put(platform.thirdPartyName, platform);
                if (AdPlatformFactory.getInstance().getPlatform(platform.thirdPartyName) == null) {
                    AdPlatformFactory.getInstance().createAdPlatform(platform.thirdPartyName);
                }
            }
        }

    }

    @SuppressLint("LongLogTag")
    public List<ThirdPartyVideoPlatformInfo> getNotReadyPlatforms() {
        // Returns null without block configs and an empty list when nothing is registered.
        // Otherwise it lists the registered infos whose adapter exists and is not READY. Names
        // without an adapter are left out, so a platform whose SDK failed to load is never listed.
        Log.v(TAG, "getNotReadyPlatforms");

        List<ThirdPartyVideoPlatformInfo> list = null;
        if (mBlockConfigs == null || mBlockConfigs.isEmpty()) {
            return null;
        }
        list = new ArrayList<>();


        try {
            if (mThirdPartyPlatforms.isEmpty() || mThirdPartyPlatforms.size() == 0) {
                return list;
            }

            Iterator<String> it = mThirdPartyPlatforms.keySet().iterator();
            while (it.hasNext()) {

                String key = it.next();

                ThirdPartyVideoPlatformInfo configBean = mThirdPartyPlatforms.get(key);
                BasePlatform basePlatform = AdPlatformFactory.getInstance().getPlatform(configBean.thirdPartyName);
                if (basePlatform != null && AdPlatformFactory.getInstance().getPlatform(configBean.thirdPartyName).getStatusCode() != Config.STATUS_CODE_READY) {
                    list.add(configBean);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }


    /**
     * 随机选取某平台 ， 并返回其 block 配置信息
     */
    public static ThirdPartyVideoPlatformInfo choseThirdPartyInfoBean(List<ThirdPartyVideoPlatformInfo> pList) {

        ThirdPartyVideoPlatformInfo options = null;

        // A single entry is returned without looking at its rate. An empty list goes to the else
        // branch, fails the size check there, and returns null.
        if (pList.size() == 1) {
            options = pList.get(0);
        } else {
            try {
                // Builds cumulative whole percentages from the rates and draws an integer in [0,
                // max). Rates 0.25, 0.5 and 0.25 give 25, 75 and 100; a draw of 30 is not below 25
                // but is below 75, so the second entry wins. Rates need not sum to 1, since the
                // draw is bounded by the last total.
                float maxPercent = 0;
                if (pList != null && pList.size() > 1) {
                    int[] percent = new int[pList.size()];
                    for (int i = 0; i < pList.size(); i++) {
                        maxPercent += pList.get(i).rate;
                        percent[i] = (int) (maxPercent * 100);
                    }
                    int max = percent[percent.length - 1];
                    Random rand = new Random();
                    // When every rate is zero, max is 0 and nextInt throws; the catch prints the
                    // exception and null is returned.
                    int num = rand.nextInt(max);
                    for (int i = 0; i < percent.length; i++) {
                        if (num < percent[i]) {
                            options = pList.get(i);
                            break;
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return options;
    }

    /**
     * Returns true while the block may still be shown. A showLimit of 0 means no cap; otherwise
     * the stored impression count must be below the limit, so limit 5 with 4 impressions gives
     * true and with 5 gives false. With no ShowLimit record or no block configs, it returns false.
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String pOurBlockId) {

        ShowLimit showLimit = ShowLimitHelper.getShowLimit(pOurBlockId);
        if (showLimit == null || mBlockConfigs == null || mBlockConfigs.isEmpty()) {
            return false;
        }


        for (int i = 0; i < mBlockConfigs.size(); ++i) {
            BlockConfig configBean = mBlockConfigs.get(i);
            if (null != configBean && !TextUtils.isEmpty(configBean.blockId)) {

                if (configBean.blockId.equals(pOurBlockId)) {

                    try {
                        Log.v(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + configBean.showLimit);
                        if (configBean.showLimit == 0) {
                            return true;
                        }
                        if (showLimit.getImpression() < configBean.showLimit) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }

        }

        return false;
    }


    /**
     * Draws once with the rate of the first block whose id matches. An unknown or empty id gives
     * false.
     */
    public boolean judgeBlockIsAllow(String pBlockId) {
        boolean allowed = false;
        if (TextUtils.isEmpty(pBlockId) || mBlockConfigs == null || mBlockConfigs.isEmpty()) {
            return false;
        }

        int length = mBlockConfigs.size();
        for (int i = 0; i < length; ++i) {

            BlockConfig configBean = mBlockConfigs.get(i);

            if (null != configBean && !TextUtils.isEmpty(configBean.blockId)) {

                if (configBean.blockId.equals(pBlockId)) {
                    allowed = random(configBean.rate);

                    break;
                }
            }

        }
        return allowed;
    }

    /**
     * Returns true with roughly the given probability in whole percent: 0.3 gives p = 30 and true
     * for draws 0 to 29 out of 0 to 99. Exactly 1 is always true, and zero or a negative value is
     * always false. A value below 0.01 truncates to p = 0 and gives false; a value above 1 gives p
     * of at least 100 and gives true.
     */
    public static boolean random(double probability) {
        boolean flag = true;

        if (probability == 1) {
            flag = true;
        } else if (probability > 0) {
            int p = (int) (probability * 100);
            int num = new Random().nextInt(100);
            if (num < p) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * 选择一个block 数组中，随机选择配置某平台信息
     *
     * @param pOurBlockId blockid
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyVideoPlatformInfo choseLuckyPlatform(String pOurBlockId) {
        if (TextUtils.isEmpty(pOurBlockId) || mBlockConfigs == null || mBlockConfigs.isEmpty()) {
            return null;
        }

        // Collects candidates from every block with this id, keeping only platforms whose adapter
        // is READY in AdPlatformFactory. The draw uses their rates as given: ready rates 0.25 and
        // 0.25 give bounds 25 and 50, so each wins half the draws. With no ready candidate, the
        // result is null.
        List<ThirdPartyVideoPlatformInfo> thirdPartyInfoBeanList = new ArrayList<>();
        Log.d(TAG, "choseLuckyPlatform mBlockConfigs size-->" + mBlockConfigs.size());
        for (int i = 0; i < mBlockConfigs.size(); ++i) {

            BlockConfig blockConfig = mBlockConfigs.get(i);
            if (null != blockConfig && !TextUtils.isEmpty(blockConfig.blockId) && null != blockConfig.configs && !blockConfig.configs.isEmpty()) {
                if (blockConfig.blockId.equals(pOurBlockId)) {
                    List<ThirdPartyVideoPlatformInfo> allThirdPartyInfoBeanList = blockConfig.configs;

                    if (null == allThirdPartyInfoBeanList) {
                        continue;
                    }

                    Log.d(TAG, "blockConfigBean.configs.size()-->" + blockConfig.configs.size());

                    for (int j = 0; j < blockConfig.configs.size(); ++j) {
                        ThirdPartyVideoPlatformInfo thirdPartyVideoPlatformInfo = blockConfig.configs.get(j);

                        if (!TextUtils.isEmpty(thirdPartyVideoPlatformInfo.thirdPartyName) && AdPlatformFactory.getInstance().getCacheReady(thirdPartyVideoPlatformInfo.thirdPartyName)) {
                            thirdPartyInfoBeanList.add(thirdPartyVideoPlatformInfo);
                        }
                    }
                }

            }
        }

        Log.d(TAG, "thirdPartyInfoBeanList size-->" + thirdPartyInfoBeanList.size());

        ThirdPartyVideoPlatformInfo thirdPartyVideoPlatformInfo = choseThirdPartyInfoBean(thirdPartyInfoBeanList);

        if (null != thirdPartyVideoPlatformInfo && !TextUtils.isEmpty(thirdPartyVideoPlatformInfo.thirdPartyName)) {
            Log.v(TAG, "choseThirdPartyPlatform：" + thirdPartyVideoPlatformInfo.thirdPartyName);
        }


        return thirdPartyVideoPlatformInfo;
    }

    /**
     * Returns true as soon as any platform listed under a matching block is READY and
     * impressionLimit still allows the block. The limit depends only on the block id, not on which
     * platform is ready.
     */
    public boolean getCacheReady(String pOurBlockId) {
        boolean isReady = false;
        if (mBlockConfigs == null || mBlockConfigs.isEmpty() || TextUtils.isEmpty(pOurBlockId)) {
            return false;
        }

        for (int i = 0; i < mBlockConfigs.size(); i++) {
            BlockConfig configBean = mBlockConfigs.get(i);
            if (null != configBean && !TextUtils.isEmpty(configBean.blockId) && null != configBean.configs && !configBean.configs.isEmpty()) {
                if (configBean.blockId.equals(pOurBlockId)) {
                    if (configBean.configs == null || configBean.configs.size() == 0) {
                        continue;
                    }

                    for (int j = 0; j < configBean.configs.size(); j++) {
                        ThirdPartyVideoPlatformInfo platform = configBean.configs.get(j);

                        if (!TextUtils.isEmpty(platform.thirdPartyName) && AdPlatformFactory.getInstance().getCacheReady(platform.thirdPartyName)) {
                            if (impressionLimit(pOurBlockId)) {
                                return true;
                            }
                        }

                    }
                }
            }

        }
        return isReady;
    }

    /**
     * Clears the static reference and removes the pending config refresh. The next getInstance
     * starts with no configs and no registered platforms.
     */
    public void onDestory() {
        if (sInstance != null) {
            sInstance = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
