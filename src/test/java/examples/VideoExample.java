/*
 * Runs one rewarded video through the video ad SDK with its config and stat endpoints served
 * locally. Storage is mounted, VideoAdConfigServer serves the config file's text,
 * VideoAdStatServer records stats, and the active network is set before init. After init the main
 * looper is pumped until the block is ready, show is called, and the looper is pumped again until
 * the listener reports the end. The stat lines are then printed and onDestroy is called.
 */
package examples;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.VideoAdConfigServer;
import standin.VideoAdStatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the game calls on the video ad SDK; inputs from -DappKey, -Dconfig (the config server's file), -DblockId,
 * -Dnetwork (the device's network, wifi or mobile).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExample {
    /**
     * Set by the listener when a play finishes or fails and read by the waiting loop; volatile so
     * a write from another thread is seen by the test thread.
     */
    private volatile boolean finished;

    @Test
    public void rewardedVideo() throws Exception {
        String appKey = System.getProperty("appKey", "game-demo-key");
        String blockId = System.getProperty("blockId", "reward-1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The whole config file is read as UTF-8 before the server starts, so a missing file
        // throws before either server runs.
        VideoAdConfigServer.start(new String(Files.readAllBytes(Paths.get(System.getProperty("config", "src/test/resources/nordezo/video-config.json"))), "UTF-8"));
        VideoAdStatServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the exact value mobile selects mobile data; any other value, including the unset
        // default, gives wifi.
        int network = "mobile".equals(System.getProperty("network", "wifi")) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));

        VideoAdControlSdk.init(activity, appKey, System.getProperty("channelId", ""), new VideoEventListener() {
            public void onVideoReady(Activity a, String id) { System.out.println("onVideoReady " + id); }
            public void onVideoFailed(Activity a, String id) { System.out.println("onVideoFailed " + id); }
            public void onVideoStarted(Activity a, String id) { System.out.println("onVideoStarted " + id); }
            public void onVideoFinished(Activity a, String id, boolean reward) { System.out.println("onVideoFinished " + id + " reward " + reward); finished = true; }
            public void onPlayFailed(Activity a, String id) { System.out.println("onPlayFailed " + id); finished = true; }
            public void onVideoClick(Activity a, String id) { System.out.println("onVideoClick " + id); }
            public void onVideoReward(Activity a, String id) { System.out.println("onVideoReward " + id); }
        });
        System.out.println("platforms " + VideoAdControlSdk.getPlatformList());
        // One 15-second deadline covers both the ready wait and the play wait, so time spent
        // loading shortens the time left for playing.
        long end = System.currentTimeMillis() + 15000;
        while (!VideoAdControlSdk.isReady(blockId) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("isReady " + blockId + " " + VideoAdControlSdk.isReady(blockId));
        // show is called even if the block never became ready; the next loop then ends only on a
        // listener callback or the deadline.
        VideoAdControlSdk.show(activity, blockId);
        while (!finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The pause and final idle let stats sent at the end reach the stat server before its
        // lines are read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : VideoAdStatServer.lines()) {
            System.out.println("stat " + line);
        }
        VideoAdControlSdk.onDestroy();
    }
}
