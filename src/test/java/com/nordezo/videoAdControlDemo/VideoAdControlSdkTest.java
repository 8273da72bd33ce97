package com.nordezo.videoAdControlDemo;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.bean.GlobalConfig;
import com.nordezo.helper.ShowLimitHelper;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.platform.Unity;
import com.nordezo.utils.PreferenceUtil;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.VideoAdConfigServer;
import standin.VideoAdStatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControlSdkTest {
    private static final String KEY = "game-demo-key";
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private int statBefore;

    private final VideoEventListener game = new VideoEventListener() {
        public void onVideoReady(Activity a, String id) { heard.add("ready"); }
        public void onVideoFailed(Activity a, String id) { heard.add("failed"); }
        public void onVideoStarted(Activity a, String id) { heard.add("started " + id); }
        public void onVideoFinished(Activity a, String id, boolean reward) { heard.add("finished " + id + " " + reward); }
        public void onPlayFailed(Activity a, String id) { heard.add("playFailed " + id); }
        public void onVideoClick(Activity a, String id) { heard.add("click " + id); }
        public void onVideoReward(Activity a, String id) { heard.add("reward " + id); }
    };

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoAdConfigServer.start(new String(Files.readAllBytes(Paths.get("src/test/resources/nordezo/video-config.json")), "UTF-8"));
        VideoAdStatServer.start();
        statBefore = VideoAdStatServer.lines().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unity's status is static: start each test from a failed load, with no ad in the SDK.
        UnityAds.failNextLoad();
        new Unity().preload(activity, "reset", "", "", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        VideoAdControlSdk.onDestroy();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The event field of each stat line this test caused, after checking its 19-field layout. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (String line : VideoAdStatServer.lines().subList(statBefore, VideoAdStatServer.lines().size())) {
            String[] fields = line.split("\\|", -1);
            assertEquals(line, 19, fields.length);
            assertEquals("0.19.0", fields[1]);
            assertEquals(KEY, fields[2]);
            assertEquals(Config.DEFUALT_CHANNEL_ID, fields[3]);
            assertEquals("0", fields[18]);
            events.add(fields[4] + (fields[13].isEmpty() ? "" : " " + fields[13]) + " " + fields[17]);
        }
        return events;
    }

    private void initAndWaitForAd() throws Exception {
        VideoAdControlSdk.init(activity, KEY, "", game);
        waitFor(() -> heard.contains("ready"));
    }

    @Test
    public void configFetchedStoredAdaptersPreloadedThenShowCallsBackAndPostsStats() throws Exception {
        initAndWaitForAd();
        BlockConfigManager manager = BlockConfigManager.getInstance();
        assertEquals(Arrays.asList("reward-1", "reward-daily"), Arrays.asList(manager.getBlockConfigs().get(0).blockId, manager.getBlockConfigs().get(1).blockId));
        assertEquals("rewardedVideo", manager.getBlockConfigs().get(0).configs.get(0).thirdPartyBlockId);
        assertEquals(Config.CONFIG_LIFECYCLE, manager.getGlobalConfigBean().lifeCycle);
        assertTrue(PreferenceUtil.getString("data", "").contains("reward-daily"));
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
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true"), heard.subList(0, 3));
        waitFor(() -> events().containsAll(Arrays.asList("15 VideoNordeZoSDK", "5 VideoNordeZoSDK", "6 Unity", "7 Unity",
                "16 reward-1 Unity", "1 reward-1 Unity", "3 reward-1 Unity", "2 reward-1 Unity")));
        waitFor(() -> heard.size() == 4 && VideoAdControlSdk.isReady("reward-1"));
    }

    @Test
    public void dailyShowLimitStopsReadinessUntilTheNextDay() throws Exception {
        initAndWaitForAd();
        assertTrue(VideoAdControlSdk.isReady("reward-daily"));
        VideoAdControlSdk.show(activity, "reward-daily");
        waitFor(() -> heard.contains("finished reward-daily true") && VideoAdControlSdk.isReady("reward-1"));
        assertEquals(1, ShowLimitHelper.getShowLimit("reward-daily").getImpression());
        assertFalse(VideoAdControlSdk.isReady("reward-daily"));

        String yesterday = "{\"blockId\":\"reward-daily\",\"impression\":1,\"zero_point\":"
                + (ShowLimitHelper.getShowLimit("reward-daily").getDayZeroPoint() - 86400000L) + "}";
        PreferenceUtil.putString("reward-daily", yesterday);
        assertTrue(VideoAdControlSdk.isReady("reward-daily"));
    }

    @Test
    public void skippedPlayIsNotRewardedAndAFailedLoadIsReported() throws Exception {
        initAndWaitForAd();
        UnityAds.setNextFinishState(UnityAds.FinishState.SKIPPED);
        UnityAds.failNextLoad();
        VideoAdControlSdk.show(activity, "reward-1");
        waitFor(() -> heard.contains("failed"));
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 false", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady("reward-1"));
        waitFor(() -> events().contains("2 reward-1 Unity"));
        assertFalse(events().contains("3 reward-1 Unity"));
    }

    @Test
    public void savedGlobalConfigSchedulesTheRefresh() throws Exception {
        initAndWaitForAd();
        final GlobalConfig first = BlockConfigManager.getInstance().getGlobalConfigBean();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.CONFIG_LIFECYCLE));
        waitFor(() -> BlockConfigManager.getInstance().getGlobalConfigBean() != first);
    }

    @Test
    public void unsuccessfulReplyIsIgnoredAndAFailingOneReported() throws Exception {
        PreferenceUtil.init(activity);
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        VideoNordeZoRequestStateListener listener = new VideoNordeZoRequestStateListener() {
            public void onConfigRequestFinished(String appKey) { results.add("finished"); }
            public void onRequestFailed() { results.add("failed"); }
        };
        String host = Config.CONFIG_HOST;
        Config.CONFIG_HOST = host + "missing/";
        try {
            BlockConfigManager.getInstance().synConfig(activity, KEY, "", listener);
            waitFor(() -> results.contains("failed"));
        } finally {
            Config.CONFIG_HOST = host;
        }
        BlockConfigManager.getInstance().synConfig(activity, "unknown-key", "", listener);
        Thread.sleep(500);
        assertEquals(Arrays.asList("failed"), results);
        assertNull(BlockConfigManager.getInstance().getBlockConfigs());
        assertNull(PreferenceUtil.getString("data", null));
    }
}
