/*
 * Checks the ad SDK's load, show and report behaviour against LorrilioAdServer, with each test
 * writing its slot config to a temporary file named by the lorrilio.config property. Listener
 * calls are recorded by name in calls through a proxy, await polls a condition while idling the
 * main looper, and awaitReports waits until the server has received given reports. setUp starts
 * the server and builds a fresh activity before each test, and tearDown clears the property so no
 * config carries into the next test.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.LorrilioAdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LorrilioAdsTest {
    /**
     * A source with a non-empty ADPLACEID; NO_PLACEMENT differs only in having it empty, and the
     * tests expect reports showing that source failing.
     */
    static final String GOOD = "{\"platform\":\"baidu\",\"placementId\":{\"APPID\":\"a1\",\"ADPLACEID\":\"7001\"}}";
    static final String NO_PLACEMENT = "{\"platform\":\"baidu\",\"placementId\":{\"APPID\":\"a1\",\"ADPLACEID\":\"\"}}";
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LorrilioAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("lorrilio.config");
    }

    /**
     * Each call writes a new temporary file and points the property at it, so a second call in the
     * same test replaces the config the next load sees.
     */
    static void config(String json) throws Exception {
        File file = File.createTempFile("lorrilio", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("lorrilio.config", file.getPath());
    }

    /**
     * Records the order of listener calls by method name; returning null limits it to methods that
     * return void or an object.
     */
    static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /**
     * Polls up to 2000 times, each a 10 ms sleep followed by a main-looper idle, about 20 seconds,
     * then asserts the condition so a timeout fails the test.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * containsAll ignores order and duplicates, so reports beyond the expected ones do not fail
     * this check.
     */
    static void awaitReports(String... expected) throws Exception {
        await(() -> LorrilioAdServer.reports().containsAll(Arrays.asList(expected)));
    }

    private LorrilioRewardedVideoAd rewarded(String slot) {
        LorrilioRewardedVideoAd ad = new LorrilioRewardedVideoAd(activity, slot);
        ad.setAdListener(recorder(LorrilioRewardedVideoAdListener.class, calls));
        return ad;
    }

    @Test
    public void rewardedLoadsThroughTheWaterfallShowsAndRewards() throws Exception {
        config("{\"r1\":{\"code\":0,\"adType\":2,\"sources\":[" + NO_PLACEMENT + "," + GOOD + "]}}");
        LorrilioRewardedVideoAd ad = rewarded("r1");
        ad.loadAd();
        await(() -> calls.contains("onAdLoaded"));
        // Both sources initialize, but only the second one, GOOD, loads; the first one's failure
        // shows up later as the adFailed report.
        assertEquals(Arrays.asList("onInitializationSucceeded", "onInitializationSucceeded", "onAdLoaded"), calls);
        assertTrue(ad.isInitialized() && ad.isVideoLoaded());

        calls.clear();
        ad.showVideo();
        Dialog video = ShadowDialog.getLatestDialog();
        ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // After the click on the first view of the dialog's content, advancing the clock 15
        // seconds lets the video finish, giving onAdClicked and onRewarded before the dismiss
        // brings onAdClosed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        video.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onAdOpened", "onVideoStarted", "onAdClicked", "onRewarded", "onAdClosed"), calls);
        // A shown video is used up: isVideoLoaded is false once it has closed.
        assertFalse(ad.isVideoLoaded());
        awaitReports("adFailed r1 baidu", "fill r1 baidu", "impression r1 baidu", "click r1 baidu");
    }

    @Test
    public void allSourcesFailThenAReloadStartsAtTheFirstSource() throws Exception {
        // The first source names an unknown platform and the second has an empty placement, so
        // both fail; the reports record adFailed for the first and failure for the second.
        config("{\"r2\":{\"code\":0,\"adType\":4,\"sources\":[{\"platform\":\"nosuch\",\"placementId\":{}}," + NO_PLACEMENT + "]}}");
        LorrilioRewardedVideoAd ad = rewarded("r2");
        ad.loadAd();
        await(() -> calls.contains("onAdFailedToLoad"));
        awaitReports("adFailed r2 nosuch", "failure r2 baidu");
        assertFalse(ad.isVideoLoaded());

        // The new config holds only GOOD, so the second load succeeding shows it started again
        // from the first source rather than past the old ones.
        config("{\"r2\":{\"code\":0,\"adType\":4,\"sources\":[" + GOOD + "]}}");
        calls.clear();
        ad.loadAd();
        await(() -> calls.contains("onAdLoaded"));
        assertTrue(ad.isVideoLoaded());
    }

    @Test
    public void badOrWrongResponsesFailTheLoad() throws Exception {
        // r3 is not an object, r4 has adType 3 where the rewarded tests use 2 and 4, and r5 has
        // neither code nor sources; each load must produce only onAdFailedToLoad.
        config("{\"r3\":\"not json\",\"r4\":{\"code\":0,\"adType\":3,\"sources\":[" + GOOD + "]},\"r5\":{\"adType\":2}}");
        for (String slot : new String[]{"r3", "r4", "r5"}) {
            calls.clear();
            rewarded(slot).loadAd();
            await(() -> calls.contains("onAdFailedToLoad"));
            // The slot is the assertion message, so a failure names the config that broke.
            assertEquals(slot, Arrays.asList("onAdFailedToLoad"), calls);
        }
    }

    @Test
    public void splashShowsTheBaiduSplashAndClosesWhenTheCountdownEnds() throws Exception {
        // The countdown extra is 3, matching the 3-second idleFor after the click that brings
        // onAdClosed.
        config("{\"s1\":{\"code\":0,\"adType\":3,\"sources\":[" + GOOD + "],\"extras\":{\"countdown\":3}}}");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new LorrilioSplashView(activity, "s1", container, recorder(LorrilioAdListener.class, calls));
        await(() -> calls.contains("onAdExposured"));
        assertEquals(Arrays.asList("onAdPlay", "onAdExposured"), calls);
        // The splash adds exactly one view into the container given to its constructor.
        assertEquals(1, container.getChildCount());
        awaitReports("fill s1 baidu", "impression s1 baidu");

        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("onAdPlay", "onAdExposured", "onAdClicked", "onAdClosed"), calls);
        awaitReports("click s1 baidu");
    }

    @Test
    public void splashWithoutAnAdTellsTheApp() throws Exception {
        config("{\"s3\":{\"code\":0,\"adType\":3,\"sources\":[{\"platform\":\"baidu\",\"placementId\":{}}," + NO_PLACEMENT + "]}}");
        FrameLayout container = new FrameLayout(activity);
        // s2 is absent from the config and gives onNoAd; s3, whose sources all fail, gives
        // onLoadAdFailed instead.
        new LorrilioSplashView(activity, "s2", container, recorder(LorrilioAdListener.class, calls));
        await(() -> calls.contains("onNoAd"));
        assertEquals(Arrays.asList("onNoAd"), calls);

        calls.clear();
        new LorrilioSplashView(activity, "s3", container, recorder(LorrilioAdListener.class, calls));
        await(() -> calls.contains("onLoadAdFailed"));
        assertEquals(Arrays.asList("onLoadAdFailed"), calls);
        // The source with an empty placementId object reports adParamsError, the one with an empty
        // ADPLACEID reports adFailed, and failure covers the whole slot.
        awaitReports("adParamsError s3 baidu", "adFailed s3 baidu", "failure s3 baidu");
        // Neither failed splash added a view to the shared container.
        assertEquals(0, container.getChildCount());
    }
}
