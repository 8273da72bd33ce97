/*
 * Drives the Changxian adapter directly, without the SDK facade, against ChangxianServers and
 * VideoAdStatServer on a connected Wi-Fi network. setUp calls finiSdk before initSdk, so each test
 * starts from a fresh SDK init. tearDown clears the stored last show time and the event listener,
 * so the once-per-day gate and the listener do not carry into the next test. The tests set the
 * adapter's private fields by reflection, wait for the SDK's speed test to pass, then check the
 * status code and what the game heard.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.hy.changxianandroidsdk.ChangXianSdk;
import com.hy.changxianandroidsdk.listener.ListenerManager;
import com.hy.changxianandroidsdk.play.PreviewActivity;
import com.nordezo.VideoAdTestBase;
import com.nordezo.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.VideoAdStatServer;
import standin.changxian.ChangxianServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangxianTest {
    private final VideoAdTestBase.RecordingGame game = new VideoAdTestBase.RecordingGame();

    @Before
    public void setUp() throws Exception {
        ChangxianServers.start();
        VideoAdStatServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // PreferenceUtil is initialized on the application here because tearDown writes the last
        // show time through it.
        PreferenceUtil.init(app);
        ChangXianSdk.finiSdk();
        ChangXianSdk.initSdk(app);
    }

    @After
    public void tearDown() {
        // Writing 0 reopens the daily gate that a rewarded trial closes, which the first test
        // shows by isCanShow turning false.
        PreferenceUtil.putLong(Changxian.EXTRA_LAST_SHOW_TIME, 0);
        ListenerManager.getInstance().setEventListener(null);
        ChangXianSdk.finiSdk();
    }

    @Test
    public void rewardsATrialOverTwentySecondsOncePerDay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Changxian changxian = new Changxian();
        // the adapter as preload leaves it once its delayed SDK init (60 s) has run
        ReflectionHelpers.setField(changxian, "mActivity", activity);
        ReflectionHelpers.setField(changxian, "mVideoEventListener", game);
        ReflectionHelpers.setField(changxian, "mAppkey", "app-key");
        ReflectionHelpers.setField(changxian, "mBlockId", "1001");
        ReflectionHelpers.setField(changxian, "isCountDownFinish", true);
        ReflectionHelpers.setField(changxian, "isInitSDk", true);
        // Starts the speed measurement, then polls up to 250 times at 20 ms (about 5 s), idling
        // the main looper, until the speed exceeds 400 * 1024 = 409600. If it never does, the loop
        // just ends and the status assertion fails.
        ChangXianSdk.testSpeed();
        for (int i = 0; i < 250 && ChangXianSdk.getSpeed() <= 400 * 1024; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Expects status code 2 with no preload call made, only the fields set above and the
        // passed speed test.
        assertEquals(2, changxian.getStatusCode());

        changxian.show(activity, "1001", "reward-1");
        // show starts PreviewActivity. The intent carries the adapter's block id as itemId and its
        // app key as source, both taken from the fields set by reflection.
        Intent trial = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals("1001", trial.getStringExtra("itemId"));
        assertEquals("app-key", trial.getStringExtra("source"));
        // the trial's events as the preview screen sends them: a short one, then one over 20 s
        ListenerManager.getInstance().onStart();
        ListenerManager.getInstance().onPause(15000);
        ListenerManager.getInstance().onStop();
        assertTrue(Changxian.isCanShow());
        ListenerManager.getInstance().onStart();
        // 25000 ms is over the 20 s mark, so this finish is rewarded and closes the daily gate
        // checked below.
        ListenerManager.getInstance().onPause(25000);
        ListenerManager.getInstance().onStop();
        assertEquals(List.of("ready", "started reward-1", "finished reward-1 false", "started reward-1",
                "finished reward-1 true"), game.heard);
        assertFalse(Changxian.isCanShow());
    }

    @Test
    public void preloadAfterAFailedInitInitsAgainAndGetsReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Changxian changxian = new Changxian();
        // the adapter as its first preload leaves it once its delayed SDK init (60 s) has failed
        ReflectionHelpers.setField(changxian, "isCountDownFinish", true);
        // Only isCountDownFinish is preset, so preload itself must set up the adapter from its
        // arguments and reach status 2 within the same 5 s speed wait.
        changxian.preload(activity, "app-key", "1001", "", game);
        for (int i = 0; i < 250 && ChangXianSdk.getSpeed() <= 400 * 1024; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, changxian.getStatusCode());
    }
}
