/*
 * Runs the SDK's init and speed test against ChangxianServers. Checks the measured speed, and that
 * a failed test leaves no repeating task on the main looper.
 */
package com.hy.changxianandroidsdk;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.changxian.ChangxianServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangXianSdkTest {
    @Test
    public void initThenSpeedTestMeasuresTheSpeedFile() throws Exception {
        ChangxianServers.start();
        assertTrue(ChangXianSdk.initSdk(RuntimeEnvironment.getApplication()));
        ChangXianSdk.testSpeed();
        // Polls up to 250 times 20 ms, about five seconds, until the speed passes 400 KiB, that is
        // 409600.
        for (int i = 0; i < 250 && ChangXianSdk.getSpeed() <= 400 * 1024; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ChangXianSdk.getSpeed() > 400 * 1024);
        ChangXianSdk.finiSdk();
    }

    @Test
    public void aFailedSpeedTestStopsItsPerSecondLoop() throws Exception {
        ChangxianServers.start();
        System.setProperty("changxian.speedBytes", "-1"); // the speed server fails before it answers
        try {
            Thread.sleep(500); // an earlier test's download has ended
            ChangXianSdk.testSpeed();
            // Each pass advances the looper one second. getNextScheduledTaskTime returns
            // Duration.ZERO once nothing is queued, so the per-second loop must have ended.
            for (int i = 0; i < 250 && !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
            // A failed test leaves the speed at 0.
            assertEquals(0, ChangXianSdk.getSpeed());
        } finally {
            System.clearProperty("changxian.speedBytes");
        }
    }
}
