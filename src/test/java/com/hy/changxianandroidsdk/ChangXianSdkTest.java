package com.hy.changxianandroidsdk;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        for (int i = 0; i < 250 && ChangXianSdk.getSpeed() <= 400 * 1024; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ChangXianSdk.getSpeed() > 400 * 1024);
        ChangXianSdk.finiSdk();
    }
}
