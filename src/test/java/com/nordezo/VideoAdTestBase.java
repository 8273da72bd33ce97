/*
 * Shared harness for the SDK tests. startVideoAds mounts external storage, starts
 * VideoAdConfigServer with the given config and VideoAdStatServer, records how many stat lines
 * already exist, and builds an activity. Tests then call initAndWaitForAd and showAndWaitFor,
 * which poll through waitFor while the main looper runs. They check the game's heard list and the
 * stat lines that statLines and event parse. game and heard belong to one test instance and share
 * one list, and tearDown destroys the SDK after every test.
 */
package com.nordezo;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.VideoAdConfigServer;
import standin.VideoAdStatServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video ad SDK's tests' harness: a game that records what it hears, the stand-in config and stat
 * servers, an activity, waits for the SDK's ad and its callbacks; the SDK is destroyed after each test.
 */
public abstract class VideoAdTestBase {
    public static final String BLOCK = "reward-1";
    protected final RecordingGame game = new RecordingGame();
    /**
     * Alias of game.heard, so subclasses read what the listener recorded without going through
     * game.
     */
    protected final List<String> heard = game.heard;
    protected Activity activity;
    /**
     * statLines(statBefore) starts at this index, which skips any lines posted before this test's
     * startVideoAds.
     */
    protected int statBefore;

    /** The game's listener: each event it hears ("ready", "started reward-1", "finished reward-1 true", ...). */
    public static class RecordingGame implements VideoEventListener {
        /**
         * Synchronized so that adds from callback threads do not race with the test thread's
         * contains and subList reads.
         */
        public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        public void onVideoReady(Activity a, String id) { heard.add("ready"); }
        public void onVideoFailed(Activity a, String id) { heard.add("failed"); }
        public void onVideoStarted(Activity a, String id) { heard.add("started " + id); }
        public void onVideoFinished(Activity a, String id, boolean reward) { heard.add("finished " + id + " " + reward); }
        public void onPlayFailed(Activity a, String id) { heard.add("playFailed " + id); }
        public void onVideoClick(Activity a, String id) { heard.add("click " + id); }
        public void onVideoReward(Activity a, String id) { heard.add("reward " + id); }
    }

    /** External storage mounted, the config server serving config, the stat server started, an activity. */
    protected void startVideoAds(String config) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoAdConfigServer.start(config);
        VideoAdStatServer.start();
        statBefore = VideoAdStatServer.lines().size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A config file of src/test/resources/nordezo. */
    protected static String configFile(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/nordezo/" + name)), "UTF-8");
    }

    @After
    public void tearDown() {
        VideoAdControlSdk.onDestroy();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s and fails with "timed out" once the deadline passes.
        // Each round idles the main looper so that posted callbacks run before the next check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The game configured with appKey, its ad for the block ready. */
    protected void initAndWaitForAd(String appKey) throws Exception {
        VideoAdControlSdk.init(activity, appKey, "", game);
        // Readiness is polled on BLOCK, so the config given to startVideoAds must define reward-1.
        waitFor(() -> VideoAdControlSdk.isReady(BLOCK));
    }

    protected void showAndWaitFor(String heardLast) throws Exception {
        VideoAdControlSdk.show(activity, BLOCK);
        waitFor(() -> heard.contains(heardLast));
    }

    /** The fields of each stat line posted from index from on. */
    protected static List<String[]> statLines(int from) {
        List<String[]> lines = new ArrayList<>();
        List<String> posted = VideoAdStatServer.lines();
        for (String line : posted.subList(from, posted.size())) {
            // The -1 limit keeps trailing empty fields, so indexes such as 13 or 17 exist even
            // when those fields are empty; "a||" splits into three fields, not one.
            lines.add(line.split("\\|", -1));
        }
        return lines;
    }

    /** A stat line's event, "event" or "event blockId". */
    protected static String event(String[] fields) {
        // Field 4 is the event and field 13 the block. For example, "1" with "reward-1" gives "1
        // reward-1", and "1" with an empty block gives just "1".
        return fields[4] + (fields[13].isEmpty() ? "" : " " + fields[13]);
    }
}
