/*
 * Runs one Innotech block through the SDK facade. A temporary Lorrilio JSON file maps the slot
 * inno-slot to a baidu source, and its path is passed in the lorrilio.config system property.
 * LorrilioAdServer is started before the config server. The video shows as a dialog and is
 * dismissed after 15 s of looper time. The game must then hear a rewarded finish, and the server
 * must record an impression report for that slot and source.
 */
package com.nordezo.platform;

import android.app.Dialog;
import android.os.Looper;

import com.nordezo.VideoAdTestBase;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.LorrilioAdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Innotech plays the Lorrilio rewarded video for a block of the video ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class InnotechTest extends VideoAdTestBase {
    @After
    @Override
    public void tearDown() {
        super.tearDown();
        // Clears the property so later tests in the same JVM do not read this test's temporary
        // file.
        System.clearProperty("lorrilio.config");
    }

    @Test
    public void innotechBlockIsReadyShowsAndFinishesWithReward() throws Exception {
        File lorrilio = File.createTempFile("lorrilio", ".json");
        lorrilio.deleteOnExit();
        Files.write(lorrilio.toPath(), ("{\"inno-slot\":{\"code\":0,\"adType\":2,\"sources\":[{\"platform\":\"baidu\","
                + "\"placementId\":{\"APPID\":\"a1\",\"ADPLACEID\":\"7005\"}}]}}").getBytes(StandardCharsets.UTF_8));
        // Set before init, the first call that can load the Innotech block.
        System.setProperty("lorrilio.config", lorrilio.getPath());
        LorrilioAdServer.start();
        // thirdPartyBlockId inno-slot is the key in the Lorrilio file, tying reward-1 to that
        // file's baidu source. Rate 1 on both block and platform makes the draw certain, as
        // BlockConfigManagerTest shows for random(1).
        startVideoAds("{\"innotech-key\":{\"globalConfig\":{\"lifeCycle\":1800000},\"data\":[{\"blockId\":\"reward-1\","
                + "\"rate\":1,\"showLimit\":0,\"configs\":[{\"thirdPartyName\":\"Innotech\",\"rate\":1,\"thirdPartyAppKey\":\"\","
                + "\"thirdPartyBlockId\":\"inno-slot\",\"thirdPartyAppSecret\":\"\"}]}]}}");

        VideoAdControlSdk.init(activity, "innotech-key", "", game);
        waitFor(() -> VideoAdControlSdk.isReady(BLOCK));
        VideoAdControlSdk.show(activity, BLOCK);
        // Idling runs the posted show, so the latest dialog is the video.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // The dialog stays up for 15 s of looper time before dismiss closes it, and the finish
        // below is expected to be rewarded after that much playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        video.dismiss();
        waitFor(() -> heard.contains("finished reward-1 true"));
        // Only the first three events are fixed, since later ones such as a reload's may follow.
        assertEquals(Arrays.asList("ready", "started reward-1", "finished reward-1 true"), heard.subList(0, 3));
        waitFor(() -> LorrilioAdServer.reports().contains("impression inno-slot baidu"));
    }
}
