/*
 * Runs ApkDownloadService under Robolectric to check how it treats an apk already in the public
 * Downloads folder. Each test first places a file named after the expected MD5 there. It then
 * starts the service with a DownloadInfo extra and pumps the main looper until the service either
 * launches an install activity or deletes the file. setUp must run before each test: it starts
 * ChangxianServers and empties its log, mounts shadow storage and clears FileProvider's cache, and
 * rebinds PreferenceManager to this test's Application, so no state carries over between tests.
 */
package com.hy.changxianandroidsdk.service;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.hy.changxianandroidsdk.data.DownloadInfo;
import com.hy.changxianandroidsdk.util.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.changxian.ChangxianServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadServiceTest {
    /**
     * Serves twice: it is the checksum the service compares against, and, with ".apk" appended,
     * the file name it looks for in Downloads.
     */
    private static final String MD5 = "15561df63215dc55607cf17d6164918c";
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // The log is cleared after start so the assertion on logged requests sees only this test's
        // traffic.
        ChangxianServers.start();
        ChangxianServers.logs.clear();
        // a device's storage: mounted, with the public folders inside it (the FileProvider's roots are per JVM)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Public folders are rooted at the external storage directory so Downloads sits under it;
        // this is why the content URI expected later has the "external" root followed by the
        // Downloads path.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        app = RuntimeEnvironment.getApplication();
        // fini before init so PreferenceManager binds to this test's Application and not to one
        // left over from an earlier test.
        PreferenceManager.fini();
        PreferenceManager.init(app);
        // mkdirs is needed because Files.copy and Files.write in the tests fail if the folder does
        // not exist.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        apk = new File(downloads, MD5 + ".apk");
    }

    /**
     * The service reads the DownloadInfo from the "download_info" extra; create then
     * startCommand(0, 1) runs onCreate and onStartCommand in the same order a real start would.
     */
    private void start() {
        DownloadInfo info = new DownloadInfo();
        info.apkName = "Trial Game";
        info.downloadUrl = "http://www.service.example/files/trial.apk";
        info.apkMd5 = MD5;
        info.session = "42";
        info.channel = "chan";
        Intent intent = new Intent(app, ApkDownloadService.class).putExtra("download_info", info);
        Robolectric.buildService(ApkDownloadService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls up to 1000 times with 20 ms sleeps (about 20 s at most), idling the main looper each
     * round so callbacks posted from the service's worker threads run. It returns the final check
     * instead of failing, so callers assert.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void presentApkWithMatchingMd5IsInstalled() throws Exception {
        Files.copy(new File("stubs/changxian/trial.apk").toPath(), apk.toPath());
        start();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.talvetro.subwaysurf.google.provider/external/" + Environment.DIRECTORY_DOWNLOADS + "/" + MD5 + ".apk",
                install.getData().toString());
        // FLAG_ACTIVITY_NEW_TASK must be set because the install activity is started from a
        // Service context, not from an activity.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Reporting is asynchronous, so the test waits for a log line carrying the session and
        // channel from the DownloadInfo.
        assertTrue(waitFor(() -> ChangxianServers.logs.stream().anyMatch(l -> l.contains("session=42&") && l.contains("url=1&channel=chan&btnId=801"))));
    }

    @Test
    public void presentApkWithOtherMd5IsDeletedAndDownloadedAgain() throws Exception {
        // Three bytes cannot hash to MD5, so the service must treat the file as stale and remove
        // it.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        start();
        assertTrue(waitFor(() -> !apk.exists()));
        // A short pause lets a late install launch surface, so the null check below is meaningful.
        Thread.sleep(100);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
