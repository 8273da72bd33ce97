/*
 * Exercises the whole SDK against video-config.json with Unity as the platform. It covers config
 * fetch and storage, preload, show with callbacks and stat lines, the daily show limit, skipped
 * plays, the periodic config refresh and its stop on destroy, and failed or unknown config
 * replies. setUp starts the servers and forces Unity's static state to a failed load with no ad.
 * initAndWaitForReady then inits with KEY and waits for the game to hear "ready". events() checks
 * each stat line's layout before reducing it to "event [block] platform" for containment checks.
 */
package com.nordezo.videoAdControlDemo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.nordezo.VideoAdTestBase;
import com.nordezo.bean.GlobalConfig;
import com.nordezo.helper.ShowLimitHelper;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.platform.Unity;
import com.nordezo.utils.PreferenceUtil;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControlSdkTest extends VideoAdTestBase {
    private static final String KEY = "game-demo-key";

    @Before
    public void setUp() throws Exception {
        startVideoAds(configFile("video-config.json"));
        // Unity's status is static: start each test from a failed load, with no ad in the SDK.
        UnityAds.failNextLoad();
        new Unity().preload(activity, "reset", "", "", null);
        // Idling runs the failed load's callbacks before the test begins, and the null listener
        // keeps them from reaching the game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The event field of each stat line this test caused, after checking its 19-field layout. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (String[] fields : statLines(statBefore)) {
            // Every line this test causes must have exactly 19 fields, with the same fixed values
            // at field 1, the app key at 2, the channel at 3 and field 18.
            assertEquals(String.join("|", fields), 19, fields.length);
            assertEquals("0.19.0", fields[1]);
            assertEquals(KEY, fields[2]);
            assertEquals(Config.DEFUALT_CHANNEL_ID, fields[3]);
            assertEquals("0", fields[18]);
            // For example, fields 4 "1", 13 "reward-1" and 17 "Unity" give "1 reward-1 Unity".
            events.add(event(fields) + " " + fields[17]);
        }
        return events;
    }

    private void initAndWaitForReady() throws Exception {
        VideoAdControlSdk.init(activity, KEY, "", game);
        waitFor(() -> heard.contains("ready"));
    }

    @Test
    public void configFetchedStoredAdaptersPreloadedThenShowCallsBackAndPostsStats() throws Exception {
        initAndWaitForReady();
        BlockConfigManager manager = BlockConfigManager.getInstance();
        // The manager holds both blocks in order, its lifeCycle equals Config.CONFIG_LIFECYCLE,
        // and the reply is also saved under the preference key "data".
        assertEquals(Arrays.asList("reward-1", "reward-daily"), Arrays.asList(manager.getBlockConfigs().get(0).blockId, manager.getBlockConfigs().get(1).blockId));
        assertEquals("rewardedVideo", manager.getBlockConfigs().get(0).configs.get(0).thirdPartyBlockId);
        assertEquals(Config.CONFIG_LIFECYCLE, manager.getGlobalConfigBean().lifeCycle);
        assertTrue(PreferenceUtil.getString("data", "").contains("reward-daily"));
        // The database at Config's path must hold both blocks and a global config row for KEY. It
        // is opened read-only and closed after the checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Config.AD_VIDEO_DATABASE_ROOT_PATH + Config.VIDEO_AGGREGATION_DATABASE, null, SQLiteDatabase.OPEN_READONLY);
        Cursor blocks = db.rawQuery("SELECT blockId FROM " + Config.BLOCK_CONFIG_TABLE + " ORDER BY blockId", null);
        assertEquals(2, blocks.getCount());
        blocks.close();
        Cursor global = db.rawQuery("SELECT config FROM " + Config.GLOBAL_CONFIG_TABLE + " WHERE appKey = ?", new String[]{KEY});
        assertTrue(global.moveToFirst());
        global.close();
        db.close();
        assertTrue(AdPlatformFactory.getInstance().getPlatform("Unity") instanceof Unity);
        assertTrue(VideoAdControlSdk.isReady("reward-1"));
        assertFalse(VideoAdControlSdk.isReady("no-such-block"));

        VideoAdControlSdk.show(activity, "reward-1");
        waitFor(() -> heard.contains("finished reward-1 true"));
        // Only the first three events are fixed, because a fourth arrives with the reload.
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true"), heard.subList(0, 3));
        waitFor(() -> events().containsAll(Arrays.asList("15 VideoNordeZoSDK", "5 VideoNordeZoSDK", "6 Unity", "7 Unity",
                "16 reward-1 Unity", "1 reward-1 Unity", "3 reward-1 Unity", "2 reward-1 Unity")));
        // Exactly four heard events, with reward-1 ready again, means the reload after the show
        // has reported.
        waitFor(() -> heard.size() == 4 && VideoAdControlSdk.isReady("reward-1"));
    }

    @Test
    public void dailyShowLimitStopsReadinessUntilTheNextDay() throws Exception {
        initAndWaitForReady();
        assertTrue(VideoAdControlSdk.isReady("reward-daily"));
        VideoAdControlSdk.show(activity, "reward-daily");
        waitFor(() -> heard.contains("finished reward-daily true") && VideoAdControlSdk.isReady("reward-1"));
        // After one impression reward-daily is no longer ready.
        assertEquals(1, ShowLimitHelper.getShowLimit("reward-daily").getImpression());
        assertFalse(VideoAdControlSdk.isReady("reward-daily"));

        // Rewriting the stored record with zero_point one day (86400000 ms) earlier moves the
        // impression into the previous day, so isReady is true again without advancing the clock.
        String yesterday = "{\"blockId\":\"reward-daily\",\"impression\":1,\"zero_point\":"
                + (ShowLimitHelper.getShowLimit("reward-daily").getDayZeroPoint() - 86400000L) + "}";
        PreferenceUtil.putString("reward-daily", yesterday);
        assertTrue(VideoAdControlSdk.isReady("reward-daily"));
    }

    @Test
    public void skippedPlayIsNotRewardedAndAFailedLoadIsReported() throws Exception {
        initAndWaitForReady();
        // The skipped finish gives reward false. The armed load failure hits the reload after the
        // show and is heard as "failed".
        UnityAds.setNextFinishState(UnityAds.FinishState.SKIPPED);
        UnityAds.failNextLoad();
        VideoAdControlSdk.show(activity, "reward-1");
        waitFor(() -> heard.contains("failed"));
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 false", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady("reward-1"));
        // Event 2 is posted for the skipped play, but event 3 never is.
        waitFor(() -> events().contains("2 reward-1 Unity"));
        assertFalse(events().contains("3 reward-1 Unity"));
    }

    @Test
    public void savedGlobalConfigSchedulesTheRefresh() throws Exception {
        initAndWaitForReady();
        final GlobalConfig first = BlockConfigManager.getInstance().getGlobalConfigBean();
        // Advancing the main looper by one CONFIG_LIFECYCLE runs the scheduled refresh. The
        // refresh must install a new GlobalConfig object, and identity rather than equality is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.CONFIG_LIFECYCLE));
        waitFor(() -> BlockConfigManager.getInstance().getGlobalConfigBean() != first);
    }

    @Test
    public void destroyStopsTheRefresh() throws Exception {
        initAndWaitForReady();
        VideoAdControlSdk.onDestroy();
        // After onDestroy the same advance must not refetch, so the global config stays null. The
        // 1 s sleep gives any background fetch time to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.CONFIG_LIFECYCLE));
        Thread.sleep(1000);
        assertNull(BlockConfigManager.getInstance().getGlobalConfigBean());
    }

    @Test
    public void versionNameWithSpacesStillFetchesTheConfig() throws Exception {
        // A version name containing a space is set on the package before init, and the config must
        // still arrive.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.1 beta";
        initAndWaitForReady();
    }

    @Test
    public void unsuccessfulReplyIsIgnoredAndAFailingOneReported() throws Exception {
        // init is never called here, so PreferenceUtil is set up directly before synConfig and the
        // "data" check use it.
        PreferenceUtil.init(activity);
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        VideoNordeZoRequestStateListener listener = new VideoNordeZoRequestStateListener() {
            public void onConfigRequestFinished(String appKey) { results.add("finished"); }
            public void onRequestFailed() { results.add("failed"); }
        };
        String host = Config.CONFIG_HOST;
        // A missing path on CONFIG_HOST makes the request fail and fire onRequestFailed. The
        // static field is restored in finally because later tests share it.
        Config.CONFIG_HOST = host + "missing/";
        try {
            BlockConfigManager.getInstance().synConfig(activity, KEY, "", listener);
            waitFor(() -> results.contains("failed"));
        } finally {
            Config.CONFIG_HOST = host;
        }
        // An unknown key's reply fires neither callback within 500 ms and stores nothing: no block
        // configs and no "data" preference.
        BlockConfigManager.getInstance().synConfig(activity, "unknown-key", "", listener);
        Thread.sleep(500);
        assertEquals(Arrays.asList("failed"), results);
        assertNull(BlockConfigManager.getInstance().getBlockConfigs());
        assertNull(PreferenceUtil.getString("data", null));
    }
}
