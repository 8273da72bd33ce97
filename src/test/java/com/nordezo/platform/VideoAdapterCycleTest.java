package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.centrixlink.SDK.Centrixlink;
import com.kuaiyou.video.AdViewVideoManager;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.pad.android_independent_video_sdk.IndependentVideoManager;
import com.uniplay.adsdk.VideoAd;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.oneway.sdk.OnewaySdk;
import standin.VideoAdConfigServer;
import standin.VideoAdStatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each adapter's cycle through the SDK facade, with the config naming that one platform: ready,
 * shown, the game hears started and finished, the stat lines carry the platform's name and
 * version; then the adapter's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterCycleTest {
    private static final String BLOCK = "reward-1";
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
        VideoAdConfigServer.start(new String(Files.readAllBytes(Paths.get("src/test/resources/nordezo/video-platforms.json")), "UTF-8"));
        VideoAdStatServer.start();
        statBefore = VideoAdStatServer.lines().size();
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

    /** Waits for the platform's stat lines ("event" or "event blockId"), each with its version. */
    private void assertPosted(String platform, String version, String... events) throws Exception {
        waitFor(() -> {
            List<String> posted = new ArrayList<>();
            List<String> lines = VideoAdStatServer.lines();
            for (String line : lines.subList(statBefore, lines.size())) {
                String[] fields = line.split("\\|", -1);
                if (fields[17].equals(platform)) {
                    assertEquals(line, version, fields[7]);
                    posted.add(fields[4] + (fields[13].isEmpty() ? "" : " " + fields[13]));
                }
            }
            return posted.containsAll(Arrays.asList(events));
        });
    }

    @Test
    public void vungleShowsWithClickThenReportsTheNextAdUnavailable() throws Exception {
        initAndWaitForAd("Vungle");
        VunglePub.clickNextAd();
        VunglePub.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "click reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Vungle", "4.0.3", "6", "7", "16", "1 reward-1", "4 reward-1", "3 reward-1", "2 reward-1");
    }

    @Test
    public void uniplayShowsThenReportsAFailedReload() throws Exception {
        initAndWaitForAd("Uniplay");
        VideoAd.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Uniplay", "3.8.2", "6", "7", "16 reward-1", "1 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void onewayShowsThenReportsAFailedReload() throws Exception {
        initAndWaitForAd("Oneway");
        OnewaySdk.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true", "failed"), heard);
        assertPosted("Oneway", "1.3.0", "6", "7", "16 reward-1", "1 reward-1", "3 reward-1", "2 reward-1");
    }

    @Test
    public void centrixLinkShowsWithClickReloadsThenReportsAFailedShow() throws Exception {
        initAndWaitForAd("CentrixLink");
        Centrixlink.clickNextAd();
        showAndWaitFor("finished reward-1 true");
        waitFor(() -> VideoAdControlSdk.isReady(BLOCK));
        Centrixlink.failNextPlay();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "click reward-1", "finished reward-1 true", "ready", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("CentrixLink", "2.3.0", "6", "7", "16 reward-1", "1 reward-1", "4 reward-1", "3 reward-1", "2 reward-1");
    }

    @Test
    public void domobShowsThenReportsAFailedDownload() throws Exception {
        initAndWaitForAd("Domob");
        IndependentVideoManager.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true", "failed"), heard);
        assertPosted("Domob", "1.1.2", "6", "7", "16 reward-1", "1 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void adviewShowsThenReportsAFailedReload() throws Exception {
        initAndWaitForAd("Adview");
        AdViewVideoManager.failNextLoad();
        showAndWaitFor("failed");
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true", "failed"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Adview", "3.4.2", "6", "7", "16 reward-1", "1 reward-1", "3 reward-1", "2 reward-1");
    }

    @Test
    public void aliyunPlaysOnlyOnWifi() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        initAndWaitForAd("Aliyun");
        showAndWaitFor("playFailed reward-1");
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        VideoAdControlSdk.onDestroy();

        setNetwork(ConnectivityManager.TYPE_WIFI);
        initAndWaitForAd("Aliyun");
        showAndWaitFor("finished reward-1 true");
        assertEquals(Arrays.asList("ready", "playFailed reward-1", "ready", "started reward-1", "finished reward-1 true"), heard);
        assertPosted("Aliyun", "2.0.2", "6", "7", "16 reward-1", "1 reward-1", "2 reward-1", "3 reward-1");
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
