/*
 * Drives the whole SDK through static state. init stores the activity and game listener, opens
 * preferences, the config database and analytics, then starts the config request. When the request
 * finishes, the request listener preloads every platform that is not ready, and the event listener
 * forwards each video event to the game and preloads again after a video finishes. isReady and
 * show consult BlockConfigManager for a block, and the lifecycle methods walk the platforms the
 * factory returns for the names in the platform table.
 */
package com.nordezo.videoAdControlDemo;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.bean.ThirdPartyVideoPlatformInfo;
import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.helper.ShowLimitHelper;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.network.NetworkExecute;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.Changxian;
import com.nordezo.platform.Yumi;
import com.nordezo.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's entry to the video ad SDK: init fetches the config, creates the configured platforms
 * and preloads them; isReady and show serve one of the game's blocks; the activity lifecycle is
 * handed on to the platforms.
 */
public class VideoAdControlSdk {
    private static final String TAG = "VideoAd_VideoAdControlSdk";

    /**
     * The factory names of AdPlatformFactory, each with the class its SDK is probed by.
     */
    private static final String[][] PLATFORMS = {
            {"Pingcoo", "com.pc.android.video.api.PingcooVideo"},
            {"Dianview", "com.dianjoy.video.DianViewVideo"},
            {"Valretix", "com.talvetro.ad.video.housead.HouseAdVideoSDK"},
            {"Yumi", "com.yumi.android.sdk.ads.publish.YumiMedia"},
            {"Yezi", "com.veltatra.client.ads.ADSDK"},
            {"Vungle", "com.vungle.publisher.VunglePub"},
            {"Domob", "com.pad.android_independent_video_sdk.IndependentVideoManager"},
            {"CentrixLink", "com.centrixlink.SDK.Centrixlink"},
            {"Changxian", "com.hy.changxianandroidsdk.ChangXianSdk"},
            {Config.UNIPLAY, "com.uniplay.adsdk.VideoAd"},
            {Config.UNITY, "com.unity3d.ads.UnityAds"},
            {"Oneway", "mobi.oneway.sdk.OnewaySdk"},
            {"Adview", "com.kuaiyou.video.AdViewVideoManager"},
            {"YouDao", "com.youdao.sdk.video.YouDaoVideo"},
            {"LenovoAd", "com.lestore.ad.sdk.VideoAdvert"},
            {Config.INNOTECH, "org.lorrilio.ads.LorrilioRewardedVideoAd"},
            {Config.ALIYUN, "cn.sirius.nga.properties.NGAVideoProperties"},
    };

    /**
     * The activity given to init; preload, analytics and the callbacks use it, so init must run
     * before anything else.
     */
    private static Activity sActivity;
    /**
     * May be null; every forwarding call checks it.
     */
    private static VideoEventListener sGameListener;

    /**
     * Handed to the platforms at preload: passes each event on to the game, and preloads again
     * once a video has finished.
     */
    private static final VideoEventListener sEventListener = new VideoEventListener() {
        @Override
        public void onVideoReady(Activity activity, String ourBlockId) {
            if (sGameListener != null) {
                sGameListener.onVideoReady(activity, ourBlockId);
            }
        }

        @Override
        public void onVideoFailed(Activity activity, String ourBlockId) {
            if (sGameListener != null) {
                sGameListener.onVideoFailed(activity, ourBlockId);
            }
        }

        @Override
        public void onVideoStarted(Activity activity, String ourBlockId) {
            if (sGameListener != null) {
                sGameListener.onVideoStarted(activity, ourBlockId);
            }
        }

        @Override
        public void onVideoFinished(Activity activity, String ourBlockId, boolean isReward) {
            if (sGameListener != null) {
                sGameListener.onVideoFinished(activity, ourBlockId, isReward);
            }
            // Preloading after every close refills the platform that just played and any other
            // platform that is not ready.
            preload();
        }

        @Override
        public void onPlayFailed(Activity activity, String ourBlockId) {
            if (sGameListener != null) {
                sGameListener.onPlayFailed(activity, ourBlockId);
            }
        }

        @Override
        public void onVideoClick(Activity activity, String ourBlockId) {
            if (sGameListener != null) {
                sGameListener.onVideoClick(activity, ourBlockId);
            }
        }

        @Override
        public void onVideoReward(Activity activity, String ourBlockId) {
            if (sGameListener != null) {
                sGameListener.onVideoReward(activity, ourBlockId);
            }
        }
    };

    /**
     * Runs on the request's thread; success posts the config-ready event and starts the first
     * preload, while failure is only logged.
     */
    private static final VideoNordeZoRequestStateListener sRequestListener = new VideoNordeZoRequestStateListener() {
        @Override
        public void onConfigRequestFinished(String appKey) {
            AnalysisBuilder.getInstance().postEvent(sActivity, "", Config.CONFIG_READY, Config.SDK_VERSION, Config.SDK_NAME);
            BlockConfigManager.getInstance().getThirdPartyList();
            preload();
        }

        @Override
        public void onRequestFailed() {
            Log.e(TAG, "config request failed");
        }
    };

    /**
     * channelId may be empty (Config.DEFUALT_CHANNEL_ID is used); listener gets the video events.
     */
    public static void init(Activity activity, String appKey, String channelId, VideoEventListener listener) {
        sActivity = activity;
        sGameListener = listener;
        if (TextUtils.isEmpty(channelId)) {
            channelId = Config.DEFUALT_CHANNEL_ID;
        }
        // Preferences are opened before any step that could read them, because every
        // PreferenceUtil call fails before init.
        PreferenceUtil.init(activity);
        try {
            // A database that fails to open is only logged, and the SDK carries on without it.
            new VideoAggregationInfoDB(Config.AD_VIDEO_DATABASE_ROOT_PATH + Config.VIDEO_AGGREGATION_DATABASE);
        } catch (Exception e) {
            Log.e(TAG, "config database not available", e);
        }
        AnalysisBuilder.getInstance().initAnalysisBuilder(activity, appKey, channelId);
        AnalysisBuilder.getInstance().postEvent(activity, "", Config.INIT_SDK, Config.SDK_VERSION, Config.SDK_NAME);
        // The request listener receives the config result, which drives the first preload.
        BlockConfigManager.getInstance().synConfig(activity, appKey, channelId, sRequestListener);
    }

    /**
     * Preloads, on the UI thread, every created platform that is not ready.
     */
    private static void preload() {
        // Preloading always runs on the UI thread because the request listener calls this method
        // from a background thread.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ThirdPartyVideoPlatformInfo> infos = BlockConfigManager.getInstance().getNotReadyPlatforms();
                // No platform list yet means there is nothing to preload.
                if (infos == null) {
                    return;
                }
                for (ThirdPartyVideoPlatformInfo info : infos) {
                    // The factory may return null for a name, and that entry is skipped.
                    BasePlatform platform = AdPlatformFactory.getInstance().getPlatform(info.thirdPartyName);
                    if (platform != null) {
                        platform.preload(sActivity, info.thirdPartyAppKey, info.thirdPartyBlockId, info.thirdPartyAppSecret, sEventListener);
                    }
                }
            }
        });
    }

    /**
     * True when one of the block's platforms is ready and the block's daily limit is not reached.
     */
    public static boolean isReady(String ourBlockId) {
        return BlockConfigManager.getInstance().getCacheReady(ourBlockId);
    }

    /**
     * Shows the block through one of its ready platforms, picked by weight, and counts the show.
     */
    public static void show(final Activity activity, final String ourBlockId) {
        // Null when the block has no ready platform; nothing is shown or counted then.
        final ThirdPartyVideoPlatformInfo info = BlockConfigManager.getInstance().choseLuckyPlatform(ourBlockId);
        if (info == null) {
            Log.e(TAG, "no platform ready for block " + ourBlockId);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The platform's own show may still decline to play when its SDK is not ready.
                AdPlatformFactory.getInstance().getPlatform(info.thirdPartyName).show(activity, info.thirdPartyBlockId, ourBlockId);
            }
        });
        // The show is counted as soon as it is posted, before the platform runs it and whether or
        // not a video plays.
        ShowLimitHelper.updateShowLimit(ourBlockId);
    }

    /**
     * The game's activity calls onResume and onPause, which reach every platform the factory
     * returns for the table's names.
     */
    public static void onResume() {
        for (BasePlatform platform : getPlatforms()) {
            platform.onResume();
        }
    }

    public static void onPause() {
        for (BasePlatform platform : getPlatforms()) {
            platform.onPause();
        }
    }

    /**
     * Releases the platforms and drops the SDK's singletons; init starts afresh.
     */
    public static void onDestroy() {
        for (BasePlatform platform : getPlatforms()) {
            // Every platform gets the base hook; two adapters also need their own extra cleanup
            // calls.
            platform.onDestroy();
            if (platform instanceof Yumi) {
                ((Yumi) platform).onDestory();
            } else if (platform instanceof Changxian) {
                Changxian.onDestory();
            }
        }
        // The factory and the managers are released only after every platform has run its destroy
        // hooks.
        AdPlatformFactory.getInstance().onDestory();
        BlockConfigManager.getInstance().onDestory();
        AnalysisBuilder.getInstance().onDestory();
        NetworkExecute.getInstance().onDestory();
    }

    private static List<BasePlatform> getPlatforms() {
        List<BasePlatform> platforms = new ArrayList<>();
        for (String[] platform : PLATFORMS) {
            // Names the factory returns null for are left out, so each hook reaches only existing
            // platforms.
            BasePlatform created = AdPlatformFactory.getInstance().getPlatform(platform[0]);
            if (created != null) {
                platforms.add(created);
            }
        }
        return platforms;
    }

    /**
     * The names of the integrated platforms (those whose SDK is present), separated by ",".
     */
    public static String getPlatformList() {
        StringBuilder list = new StringBuilder();
        for (String[] platform : PLATFORMS) {
            try {
                // Passing initialize as false checks that the class exists without running its
                // static initialisers.
                Class.forName(platform[1], false, VideoAdControlSdk.class.getClassLoader());
                // Commas go only between names: with Dianview and Valretix present, the result is
                // "Dianview,Valretix".
                list.append(list.length() == 0 ? "" : ",").append(platform[0]);
            } catch (ClassNotFoundException e) {
                // that SDK is not integrated
            }
        }
        return list.toString();
    }
}
