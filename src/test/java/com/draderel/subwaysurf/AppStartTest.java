/*
 * Checks that the app starts as the manifest declares: its Application class, one startup log
 * entry, and a launch intent that opens RRAndroidPluginActivity.
 */
package com.draderel.subwaysurf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsItsLauncherActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof freeApplication);
        // Exactly one log entry under this tag is written while the Application starts.
        assertEquals(1, ShadowLog.getLogsForTag("Skynet").size());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(RRAndroidPluginActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<RRAndroidPluginActivity> controller =
                Robolectric.buildActivity(RRAndroidPluginActivity.class, launch).setup();
        // After setup the activity has registered itself as UnityPlayer.currentActivity, and its
        // window is on screen.
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertTrue(controller.get().getWindow().getDecorView().isShown());
    }
}
