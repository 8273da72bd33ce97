package com.nordezo.platform;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.dianjoy.video.DianViewVideo;
import com.lestore.ad.sdk.VideoAdvert;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.pc.android.video.api.PingcooVideo;
import com.talvetro.ad.video.housead.HouseAdVideoSDK;
import com.veltatra.client.ads.ADSDK;
import com.youdao.sdk.video.YouDaoVideo;
import com.yumi.android.sdk.ads.publish.YumiMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.VideoAdConfigServer;
import standin.VideoAdStatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each adapter's cycle through the SDK facade, with a config naming that one platform: ready, shown,
 * the game hears started and finished (with the reward its SDK implies), the stat lines carry the
 * platform's name and version; then the adapter's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterCycle2Test {
    private static final String BLOCK = "reward-1";
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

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
        VideoAdConfigServer.start(new String(Files.readAllBytes(Paths.get("src/test/resources/nordezo/video-platforms.json")), "UTF-8"));
        VideoAdStatServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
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

    /** The game configured with the one platform (its name is the config's app key), its ad ready. */
    private void initAndWaitForAd(String platform) throws Exception {
        VideoAdControlSdk.init(activity, platform, "", game);
        waitFor(() -> VideoAdControlSdk.isReady(BLOCK));
    }

    private void showAndWaitFor(String heardLast) throws Exception {
        VideoAdControlSdk.show(activity, BLOCK);
        waitFor(() -> heard.contains(heardLast));
    }

    /**
     * Waits for the stat lines of the platform's app key: the SDK's init events 15 and 5, then the platform's events
     * ("event", or "event reward-1" when they carry the block), each with its version; in any order.
     */
    private void assertPosted(String platform, String version, String... events) throws Exception {
        List<String> expected = new ArrayList<>(Arrays.asList(events));
        expected.addAll(Arrays.asList("15", "5"));
        Collections.sort(expected);
        List<String> posted = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; !posted.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            posted.clear();
            for (String line : VideoAdStatServer.lines()) {
                String[] fields = line.split("\\|", -1);
                if (fields[2].equals(platform)) {
                    assertTrue(line, fields[17].equals(Config.SDK_NAME) || fields[17].equals(platform) && fields[7].equals(version));
                    posted.add(fields[4] + (fields[13].equals(BLOCK) ? " " + BLOCK : ""));
                }
            }
            Collections.sort(posted);
        }
        assertEquals(expected, posted);
    }

    @Test
    public void youDaoShowsWithClickThenReportsAFailedReload() throws Exception {
        initAndWaitForAd("YouDao");
        YouDaoVideo.clickNextAd();
        YouDaoVideo.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "click reward-1", "reward reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("YouDao", "3.9.11", "6", "6", "7", "16 reward-1", "1 reward-1", "4 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void yumiIsReadyWhenPolledAndShowsWithClickThenNoNextMedia() throws Exception {
        initAndWaitForAd("Yumi");
        YumiMedia.clickNextMedia();
        YumiMedia.failNextRequest();
        showAndWaitFor("finished reward-1 true");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("started reward-1", "click reward-1", "reward reward-1", "finished reward-1 true"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Yumi", "1.6", "6", "6", "7", "16 reward-1", "1 reward-1", "4 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void yeziShowsThenReportsAFailedNextVideo() throws Exception {
        initAndWaitForAd("Yezi");
        ADSDK.failNextRequest();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "reward reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Yezi", "3.2.5", "6", "6", "7", "16 reward-1", "1 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void lenovoShowsThenReportsAFailedReloadAsPlayFailed() throws Exception {
        initAndWaitForAd("LenovoAd");
        VideoAdvert.failNextLoad();
        showAndWaitFor("playFailed reward-1");
        assertEquals(Arrays.asList("started reward-1", "finished reward-1 true", "playFailed reward-1"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("LenovoAd", "3.3", "6", "7", "16 reward-1", "1 reward-1", "3 reward-1", "2 reward-1");
    }

    @Test
    public void pingcooShowsCachesTheNextThenReportsAFailedPlay() throws Exception {
        initAndWaitForAd("Pingcoo");
        showAndWaitFor("finished reward-1 true");
        waitFor(() -> VideoAdControlSdk.isReady(BLOCK));
        PingcooVideo.failNextPlay();
        showAndWaitFor("playFailed reward-1");
        assertEquals(Arrays.asList("started reward-1", "reward reward-1", "finished reward-1 true", "playFailed reward-1"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Pingcoo", "3.1.62.1111", "6", "7", "16 reward-1", "1 reward-1", "2 reward-1", "3 reward-1",
                "6", "7", "7 reward-1", "16 reward-1", "1 reward-1");
    }

    @Test
    public void dianviewShowsWithClickThenReportsAFailedReload() throws Exception {
        initAndWaitForAd("Dianview");
        DianViewVideo.clickNextAd();
        DianViewVideo.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "click reward-1", "reward reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Dianview", DianViewVideo.SDK_VERSION, "6", "6", "7", "16 reward-1", "1 reward-1", "4 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void houseAdShowsWithClickThenReportsAFailedReload() throws Exception {
        initAndWaitForAd("Valretix");
        HouseAdVideoSDK.clickNextAd();
        HouseAdVideoSDK.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "click reward-1", "reward reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Valretix", HouseAdVideoSDK.SDK_VERSION, "6", "6", "7", "16 reward-1", "1 reward-1", "4 reward-1", "2 reward-1", "3 reward-1");
    }
}
