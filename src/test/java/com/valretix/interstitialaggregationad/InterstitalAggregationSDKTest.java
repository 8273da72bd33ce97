/*
 * Runs the interstitial aggregation SDK under Robolectric against InterstitialAdServer, which is
 * started with one block, "inter1", and one config per platform name. Every listener callback is
 * appended to calls, and the server's stats lines for an app key are read back as event code
 * strings. Each test calls init first. It then pumps the main looper until the SDK is ready or has
 * reported, and checks both the order of the callbacks and the events posted. The SDK is a
 * singleton from getInstance, so each test uses its own app key to keep its stats apart from the
 * others.
 */
package com.valretix.interstitialaggregationad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.draderel.subwaysurf.RRAndroidPluginActivity;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.InterstitialAdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitalAggregationSDKTest {
    private final InterstitalAggregationSDK sdk = InterstitalAggregationSDK.getInstance();
    /**
     * Callbacks are recorded in arrival order as "<event> <id>", so the tests can compare them by
     * position.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    private final InterstitialNordeZoEventListener listener = new InterstitialNordeZoEventListener() {
        public void onCacheReady(Activity a, String id) { calls.add("ready " + id); }
        public void onAdShow(Activity a, String id) { calls.add("show " + id); }
        public void onAdClick(Activity a, String id) { calls.add("click " + id); }
        public void onAdFailed(Activity a, String id) { calls.add("failed " + id); }
        public void onAdClose(Activity a, String id) { calls.add("close " + id); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get();
    }

    /**
     * Builds one config object per platform name, with appKey "<name>Key" and blockId "b1". For
     * two names the result is {...first...},{...second...}, because the comma is added only once
     * configs is non-empty. The server is started before sdk.init, so it is in place when the SDK
     * first uses it.
     */
    private void init(String appKey, String... platforms) throws Exception {
        StringBuilder configs = new StringBuilder();
        for (String name : platforms) {
            configs.append(configs.length() == 0 ? "" : ",").append("{\"thirdPartyName\":\"").append(name)
                    .append("\",\"appKey\":\"").append(name).append("Key\",\"blockId\":\"b1\",\"appSecret\":\"s\"}");
        }
        InterstitialAdServer.start(appKey, "[{\"blockId\":\"inter1\",\"configs\":[" + configs + "]}]");
        sdk.init(activity, appKey, "CH1", listener);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper between checks so that posted
        // callbacks get delivered. The assert fails the test once the deadline has passed.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The event codes posted for appKey, once there are n of them.
    private static List<String> events(final String appKey, final int n) throws Exception {
        final List<String> codes = new ArrayList<>();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll rebuilds codes from scratch, and the loop reads stats while holding
                // the list's own monitor.
                codes.clear();
                synchronized (InterstitialAdServer.stats) {
                    for (String line : InterstitialAdServer.stats) {
                        String[] fields = line.split("\\|");
                        if (fields[2].equals(appKey)) {
                            // A line is split on '|' and fields 4, 8, 10 and 11 are joined with
                            // spaces. An empty field 8 therefore leaves a double space, as in "14
                            // <platform> 1".
                            codes.add(fields[4] + " " + fields[8] + " " + fields[10] + " " + fields[11]);
                        }
                    }
                }
                return codes.size() >= n;
            }
        });
        // Only the first n codes are returned, so later events such as a reload don't break an
        // exact comparison.
        return codes.subList(0, n);
    }

    private void showClickClose(String platform, String readyBlockId) throws Exception {
        String appKey = "app" + platform;
        init(appKey, platform);
        await(new Callable<Boolean>() {
            public Boolean call() { return sdk.isReady("inter1"); }
        });
        assertTrue(sdk.show(activity, "inter1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The show puts up an AlertDialog. Its positive button is pressed and the looper is idled,
        // so the click and close callbacks arrive before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first four calls are compared, because a preload after the close may add
        // another "ready", as the second test checks at index 4.
        assertEquals(Arrays.asList("ready " + readyBlockId, "show inter1", "click inter1", "close inter1"), calls.subList(0, 4));
        assertEquals(Arrays.asList("14  " + platform + " 1", "13  " + platform + " 1", "16 inter1 " + platform + " 1",
                "8 inter1 " + platform + " 1", "10 inter1 " + platform + " 1", "9 inter1 " + platform + " 1"),
                events(appKey, 6));
    }

    @Test
    public void uniplayAdIsShownClickedAndClosed() throws Exception {
        showClickClose("Uniplay", "inter1");
        // The preload after the close comes within 7 s of the last load, so Uniplay does not reload.
        assertFalse(sdk.isReady("inter1"));
    }

    @Test
    public void yumiAdIsShownClickedAndClosedThenPreparesTheNext() throws Exception {
        showClickClose("Yumi", "inter1");
        assertEquals("ready inter1", calls.get(4));
        assertTrue(sdk.isReady("inter1"));
        // After the close the SDK loads again, so events 7 and 8 repeat the platform's first two
        // codes.
        assertEquals(Arrays.asList("14  Yumi 1", "13  Yumi 1"), events("appYumi", 8).subList(6, 8));
    }

    @Test
    public void failedLoadsReachTheGameAndNothingShows() throws Exception {
        // With no active network every platform's load fails. That gives one "failed inter1" per
        // platform and only a "14" event for each.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        init("appOffline", "Uniplay", "Yumi");
        await(new Callable<Boolean>() {
            public Boolean call() { return calls.size() == 2; }
        });
        assertEquals(Arrays.asList("failed inter1", "failed inter1"), calls);
        assertFalse(sdk.isReady("inter1"));
        assertFalse(sdk.show(activity, "inter1"));
        assertEquals(Arrays.asList("14  Uniplay 1", "14  Yumi 1"), events("appOffline", 2));
    }
}
