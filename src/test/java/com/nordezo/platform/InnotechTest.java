package com.nordezo.platform;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.LorrilioAdServer;
import standin.VideoAdConfigServer;
import standin.VideoAdStatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Innotech plays the Lorrilio rewarded video for a block of the video ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class InnotechTest {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private final VideoEventListener game = new VideoEventListener() {
        public void onVideoReady(Activity a, String id) { heard.add("ready"); }
        public void onVideoFailed(Activity a, String id) { heard.add("failed"); }
        public void onVideoStarted(Activity a, String id) { heard.add("started " + id); }
        public void onVideoFinished(Activity a, String id, boolean reward) { heard.add("finished " + id + " " + reward); }
        public void onPlayFailed(Activity a, String id) { heard.add("playFailed " + id); }
        public void onVideoClick(Activity a, String id) { heard.add("click " + id); }
        public void onVideoReward(Activity a, String id) { heard.add("reward " + id); }
    };

    @After
    public void tearDown() {
        VideoAdControlSdk.onDestroy();
        System.clearProperty("lorrilio.config");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void innotechBlockIsReadyShowsAndFinishesWithReward() throws Exception {
        File lorrilio = File.createTempFile("lorrilio", ".json");
        lorrilio.deleteOnExit();
        Files.write(lorrilio.toPath(), ("{\"inno-slot\":{\"code\":0,\"adType\":2,\"sources\":[{\"platform\":\"baidu\","
                + "\"placementId\":{\"APPID\":\"a1\",\"ADPLACEID\":\"7005\"}}]}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("lorrilio.config", lorrilio.getPath());
        LorrilioAdServer.start();
        VideoAdConfigServer.start("{\"innotech-key\":{\"globalConfig\":{\"lifeCycle\":1800000},\"data\":[{\"blockId\":\"reward-1\","
                + "\"rate\":1,\"showLimit\":0,\"configs\":[{\"thirdPartyName\":\"Innotech\",\"rate\":1,\"thirdPartyAppKey\":\"\","
                + "\"thirdPartyBlockId\":\"inno-slot\",\"thirdPartyAppSecret\":\"\"}]}]}}");
        VideoAdStatServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VideoAdControlSdk.init(activity, "innotech-key", "", game);
        waitFor(() -> VideoAdControlSdk.isReady("reward-1"));
        VideoAdControlSdk.show(activity, "reward-1");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        video.dismiss();
        waitFor(() -> heard.contains("finished reward-1 true"));
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true"), heard.subList(0, 3));
        waitFor(() -> LorrilioAdServer.reports().contains("impression inno-slot baidu"));
    }
}
