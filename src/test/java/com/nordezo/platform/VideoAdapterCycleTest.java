/*
 * Runs the facade cycle for another set of platforms with video-platforms.json, where each app key
 * names its platform. Each test arms a one-shot hook on that platform's SDK class, shows, waits
 * for the last callback, checks the exact sequence the game heard and the readiness, then calls
 * assertPosted. Here assertPosted matches lines by platform name at field 17 from statBefore on,
 * and only requires the listed events to be present, so extra or repeated lines pass. Domob is
 * also destroyed and preloaded again after a failed first load. Aliyun is run on mobile and then
 * Wi-Fi, with its SDK listener wrapped in a proxy.
 */
package com.nordezo.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.centrixlink.SDK.Centrixlink;
import com.kuaiyou.video.AdViewVideoManager;
import com.nordezo.VideoAdTestBase;
import com.nordezo.videoAdControlDemo.AdPlatformFactory;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.pad.android_independent_video_sdk.IndependentVideoManager;
import com.uniplay.adsdk.VideoAd;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import mobi.oneway.sdk.OnewaySdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each adapter's cycle through the SDK facade, with the config naming that one platform: ready,
 * shown, the game hears started and finished, the stat lines carry the platform's name and
 * version; then the adapter's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdapterCycleTest extends VideoAdTestBase {
    @Before
    public void setUp() throws Exception {
        startVideoAds(configFile("video-platforms.json"));
    }

    /** Waits for the platform's stat lines ("event" or "event blockId"), each with its version. */
    private void assertPosted(String platform, String version, String... events) throws Exception {
        // waitFor re-runs the lambda each round and rebuilds posted from scratch. A version
        // mismatch fails at once inside the lambda instead of timing out.
        waitFor(() -> {
            List<String> posted = new ArrayList<>();
            for (String[] fields : statLines(statBefore)) {
                if (fields[17].equals(platform)) {
                    assertEquals(String.join("|", fields), version, fields[7]);
                    posted.add(event(fields));
                }
            }
            // containsAll ignores counts and order, so one posted "6" satisfies a list that names
            // "6" twice.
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
        // Vungle's "16" is expected without a block, so that line's field 13 must be empty; "16
        // reward-1" would not match.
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
        // The reload after the first show is heard as a second "ready", and waiting for it puts
        // failNextPlay on the second show.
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
    public void domobPreloadedAgainAfterDestroyGetsReady() throws Exception {
        // The failed load hits the first preload during init. The same factory instance, destroyed
        // and then preloaded with app key domob-key and empty ids, must reach status 2.
        IndependentVideoManager.failNextLoad();
        VideoAdControlSdk.init(activity, "Domob", "", game);
        waitFor(() -> heard.contains("failed"));
        BasePlatform domob = AdPlatformFactory.getInstance().getPlatform("Domob");
        domob.onDestroy();
        domob.preload(activity, "domob-key", "", "", game);
        waitFor(() -> domob.getStatusCode() == 2);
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
        // On a mobile network Aliyun still gets ready, but its show ends in playFailed.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        initAndWaitForAd("Aliyun");
        showAndWaitFor("playFailed reward-1");
        assertFalse(VideoAdControlSdk.isReady(BLOCK));
        // Destroying here lets the second init start over, while heard keeps the first round's
        // events.
        VideoAdControlSdk.onDestroy();

        setNetwork(ConnectivityManager.TYPE_WIFI);
        initAndWaitForAd("Aliyun");
        // the SDK's callbacks are heard too, to show when the start is reported
        NGAVideoProperties ad = ReflectionHelpers.getField(AdPlatformFactory.getInstance().getPlatform("Aliyun"), "mNgaVideoProperties");
        NGAVideoListener sdk = ad.getListener();
        // The proxy records each NGAVideoListener method name in heard and then forwards the call
        // to the SDK's listener, so both kinds of callback share one ordered list. It is installed
        // after readiness and before show.
        ad.setListener((NGAVideoListener) Proxy.newProxyInstance(sdk.getClass().getClassLoader(), new Class<?>[]{NGAVideoListener.class},
                (proxy, method, args) -> { heard.add(method.getName()); return method.invoke(sdk, args); }));
        showAndWaitFor("finished reward-1 true");
        // "started" follows onShowAd, and "finished" follows onCloseAd rather than onCompletedAd.
        assertEquals(Arrays.asList("ready", "playFailed reward-1", "ready", "onShowAd", "started reward-1", "onCompletedAd", "onCloseAd",
                "finished reward-1 true"), heard);
        assertPosted("Aliyun", "2.0.2", "6", "7", "16 reward-1", "1 reward-1", "2 reward-1", "3 reward-1");
    }

    private void setNetwork(int type) {
        // Replaces the active network on the activity's ConnectivityManager shadow with a
        // connected one of the given type.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
