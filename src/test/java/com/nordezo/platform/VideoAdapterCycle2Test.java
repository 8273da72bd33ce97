/*
 * Repeats the full facade cycle per platform with video-platforms.json, where the app key given to
 * init is the platform's name. Each test arms one-shot hooks on that platform's SDK class before
 * show, such as a click, failed load or request, early close, or failed play. It then waits for
 * the last callback, checks the exact order the game heard and that the block is no longer ready,
 * and checks the stat lines with assertPosted. Unlike VideoAdapterCycleTest, lines are matched by
 * app key at field 2 and compared as an exact sorted list, so missing, extra or repeated events
 * all fail.
 */
package com.nordezo.platform;

import android.os.Looper;

import com.dianjoy.video.DianViewVideo;
import com.lestore.ad.sdk.VideoAdvert;
import com.nordezo.VideoAdTestBase;
import com.nordezo.videoAdControlDemo.Config;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.pc.android.video.api.PingcooVideo;
import com.talvetro.ad.video.housead.HouseAdVideoSDK;
import com.veltatra.client.ads.ADSDK;
import com.youdao.sdk.video.YouDaoVideo;
import com.yumi.android.sdk.ads.publish.YumiMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each adapter's cycle through the SDK facade, with a config naming that one platform: ready, shown,
 * the game hears started and finished (with the reward its SDK implies), the stat lines carry the
 * platform's name and version; then the adapter's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterCycle2Test extends VideoAdTestBase {
    @Before
    public void setUp() throws Exception {
        startVideoAds(configFile("video-platforms.json"));
    }

    /**
     * Waits for the stat lines of the platform's app key: the SDK's init events 15 and 5, then the platform's events
     * ("event", or "event reward-1" when they carry the block), each with its version; in any order.
     */
    private void assertPosted(String platform, String version, String... events) throws Exception {
        // Expected is the given events plus one "15" and one "5", sorted so order is ignored but
        // counts matter; YouDao's two "6" lines must both be posted.
        List<String> expected = new ArrayList<>(Arrays.asList(events));
        expected.addAll(Arrays.asList("15", "5"));
        Collections.sort(expected);
        List<String> posted = new ArrayList<>();
        // Polls every 20 ms for up to 10 s until the sorted posted list equals expected. Unlike
        // waitFor, it neither idles the looper nor fails on timeout, so the final assertEquals
        // reports the difference.
        for (long end = System.currentTimeMillis() + 10000; !posted.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            posted.clear();
            // Scans every line from index 0 and relies on the app-key filter below rather than
            // statBefore.
            for (String[] fields : statLines(0)) {
                if (fields[2].equals(platform)) {
                    // A line with this app key is either the SDK's own (field 17 is
                    // Config.SDK_NAME) or the platform's, which must also carry the version at
                    // field 7. && binds tighter than ||, so the version is checked only on
                    // platform lines.
                    assertTrue(String.join("|", fields), fields[17].equals(Config.SDK_NAME) || fields[17].equals(platform) && fields[7].equals(version));
                    // The block is appended only when field 13 is reward-1, so any other block
                    // value collapses to the bare event.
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
        // Both hooks are armed before show: the click applies to the played ad and the failed load
        // to the reload after it, which is why "failed" is heard last.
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
        // Extra idle so that callbacks posted after the finish are in heard before the exact
        // check. The expected list has no "ready", so readiness was reached through isReady alone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("started reward-1", "click reward-1", "reward reward-1", "finished reward-1 true"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("Yumi", "1.6", "6", "6", "7", "16 reward-1", "1 reward-1", "4 reward-1", "2 reward-1", "3 reward-1");
    }

    @Test
    public void yumiClosedBeforeItsIncentiveIsNotRewarded() throws Exception {
        initAndWaitForAd("Yumi");
        YumiMedia.closeNextMediaEarly();
        // Only the unrewarded finish is awaited; neither the full sequence nor the stat lines are
        // checked.
        showAndWaitFor("finished reward-1 false");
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
        // Lenovo's failed reload is heard as playFailed, and no "ready" comes first.
        assertEquals(Arrays.asList("started reward-1", "finished reward-1 true", "playFailed reward-1"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        assertPosted("LenovoAd", "3.3", "6", "7", "16 reward-1", "1 reward-1", "3 reward-1", "2 reward-1");
    }

    @Test
    public void pingcooShowsCachesTheNextThenReportsAFailedPlay() throws Exception {
        initAndWaitForAd("Pingcoo");
        showAndWaitFor("finished reward-1 true");
        // Waiting for readiness again after the first show ensures the next ad is cached before
        // failNextPlay arms the second show's failure.
        waitFor(() -> VideoAdControlSdk.isReady(BLOCK));
        PingcooVideo.failNextPlay();
        showAndWaitFor("playFailed reward-1");
        assertEquals(Arrays.asList("started reward-1", "reward reward-1", "finished reward-1 true", "playFailed reward-1"), heard);
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        // Events of both shows are expected. The second show adds "7 reward-1" and lacks the
        // finishing events that only the successful first show posts.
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
        // The expected version is the SDK class's own SDK_VERSION constant rather than a literal.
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
