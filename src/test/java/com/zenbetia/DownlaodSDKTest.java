/*
 * Exercises the download SDK end to end against DownloadServer, which serves whatever publish
 * writes into the served directory. The SDK writes to "<package>.tmp" under
 * Configuration.APK_ROOT_PATH and keeps a DownloadInfoDB row while the download is unfinished. On
 * success it leaves "<package>", drops the row, fires an install intent, and later reports the
 * install when the matching package-added broadcast arrives. Every listener callback appends a
 * string to events, which await polls while idling the main looper. setUp initialises the
 * singleton and resetSdk clears its sInstance afterwards, so calling both in turn acts like an app
 * restart.
 */
package com.zenbetia;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.zenbetia.bean.DownloadBean;
import com.zenbetia.database.DownloadInfoDB;
import com.zenbetia.listener.ZenbeTiaDownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.BannerAdServer;
import standin.DownloadServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownlaodSDKTest {
    // Configuration's paths are fixed once per JVM, so every test keeps one external storage root.
    private static Path external;
    /**
     * The directory the download server reads from; publish writes the test files into it.
     */
    private static File served;
    private static final String URL = "http://downloads.example/";

    /**
     * A synchronized list, since the callbacks and the test's polling reads may run on different
     * threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private DownlaodSDK sdk;

    @Before
    public void setUp() throws Exception {
        // The directories are created only on the first setUp. Later calls, including the explicit
        // one in the restart test, reuse them.
        if (external == null) {
            external = Files.createTempDirectory("zenbetia-external");
            served = Files.createTempDirectory("zenbetia-served").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadServer.start(served);
        app = RuntimeEnvironment.getApplication();
        sdk = DownlaodSDK.getInstance();
        sdk.init(app, new ZenbeTiaDownloadListener() {
            public void onDowloadStart(String pkg) { events.add("start " + pkg); }
            public void onDownloadProgress(String pkg, int percent) { events.add("progress " + pkg + " " + percent); }
            public void onDowloadFinished(String pkg) { events.add("finished " + pkg); }
            public void onDowloadFailed(String pkg, int code) { events.add("failed " + pkg + " " + code); }
            public void onInstallStart(String fileName) { events.add("install " + fileName); }
            public void onInstallFinished(String pkg) { events.add("installed " + pkg); }
        });
    }

    @After
    public void resetSdk() throws Exception {
        // Clearing sInstance by reflection makes getInstance build a new SDK, so the next init
        // runs its startup pass again.
        Field instance = DownlaodSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void downloadRunsToTheEndInstallsAndReportsTheInstall() throws Exception {
        byte[] apk = publish("game.apk", 100000);
        sdk.startDownload("com.example.game", URL + "game.apk");
        await("finished com.example.game");

        // The finished file is named after the package, with no extension.
        File done = new File(Configuration.APK_ROOT_PATH + "com.example.game");
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
        assertFalse(new File(done.getPath() + ".tmp").exists());
        assertFalse(DownloadInfoDB.queryDownloadBeanIsExist("com.example.game"));
        assertTrue(events.contains("start com.example.game"));
        assertTrue(events.contains("progress com.example.game 100"));
        assertEquals("install com.example.game", events.get(events.size() - 1));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at a content URI from a provider, not at a file path.
        assertEquals("content://com.talvetro.subwaysurf.google.provider/zenbetia/com.talvetro.subwaysurf.google/apk/com.example.game",
                install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A broadcast for an unrelated package must not produce onInstallFinished. Only the
        // package whose install was started is reported.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();
        assertEquals("installed com.example.game", events.get(events.size() - 1));
        assertFalse(events.contains("installed com.other.app"));

        // A package whose APK is already there is installed again without a download.
        events.clear();
        // The events are checked with no await, so when the APK is already present onInstallStart
        // runs on the calling thread before startDownload returns.
        sdk.startDownload("com.example.game", URL + "game.apk");
        assertEquals(Arrays.asList("install com.example.game"), events);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // After onDestory the package-added broadcast no longer produces an installed event.
        sdk.onDestory();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();
        assertFalse(events.contains("installed com.example.game"));
    }

    @Test
    public void interruptedDownloadResumesFromTheTmpLength() throws Exception {
        byte[] apk = publish("resume.apk", 200000);
        File tmp = new File(Configuration.APK_ROOT_PATH + "com.example.resume.tmp");
        write(tmp, Arrays.copyOf(apk, 120000));
        sdk.startDownload("com.example.resume", URL + "resume.apk");
        await("finished com.example.resume");

        // The server's 206 answer holds only the bytes after the 120000 already there.
        assertArrayEquals(apk, Files.readAllBytes(new File(Configuration.APK_ROOT_PATH + "com.example.resume").toPath()));
        // Progress goes on from the 120000 bytes already there.
        events.remove("start com.example.resume");
        // The first report after start is 62 rather than a low value. Progress therefore counts
        // the 120000 bytes already present (60 % of 200000) plus what has arrived since.
        assertEquals("progress com.example.resume 62", events.get(0));
    }

    @Test
    public void badInputAndFailedDownloadsReachTheFailureCallback() throws Exception {
        sdk.startDownload("", URL + "game.apk");
        sdk.startDownload("com.example.bad", URL + "game.zip");
        sdk.startDownload("com.example.bad", "ftp://downloads.example/game.apk");
        // These three fail at once with no await. The empty package gives code 1, and the empty
        // name leaves a double space. The .zip URL and the ftp URL each give code 2.
        assertEquals(Arrays.asList("failed  1", "failed com.example.bad 2", "failed com.example.bad 2"), events);

        // Nothing listens on port 81: the task fails and keeps its row for a later resume.
        events.clear();
        sdk.startDownload("com.example.down", "http://downloads.example:81/game.apk");
        await("failed com.example.down 4");
        assertTrue(events.contains("start com.example.down"));
        assertTrue(DownloadInfoDB.queryDownloadBeanIsExist("com.example.down"));
        // The row is deleted so that a later test's init doesn't resume this failing download.
        DownloadInfoDB.deleteDownloadBean("com.example.down");
    }

    @Test
    public void initCleansStaleFilesAndResumesUnfinishedRows() throws Exception {
        byte[] apk = publish("left.apk", 50000);
        long now = System.currentTimeMillis();
        // A current row whose .tmp holds 10000 of 50000 bytes, so the next init should resume it
        // and finish.
        File left = row("com.example.left", now, true);
        write(left, Arrays.copyOf(apk, 10000));
        // A row dated 8 days back, so init removes both its file and its row.
        File old = row("com.example.old", now - 8L * 24 * 60 * 60 * 1000, true);
        write(old, new byte[10]);
        // A file in the APK root with no row, which init deletes.
        File orphan = new File(Configuration.APK_ROOT_PATH + "com.example.orphan");
        write(orphan, new byte[10]);
        // A row pointing at a finished name with no file behind it; init drops the row.
        row("com.example.done", now, false);

        // Resetting and rerunning setUp acts as a restart, so init makes its pass over the stored
        // rows and files.
        resetSdk();
        setUp();
        await("finished com.example.left");
        assertArrayEquals(apk, Files.readAllBytes(new File(Configuration.APK_ROOT_PATH + "com.example.left").toPath()));
        assertFalse(old.exists());
        assertFalse(DownloadInfoDB.queryDownloadBeanIsExist("com.example.old"));
        assertFalse(orphan.exists());
        assertFalse(DownloadInfoDB.queryDownloadBeanIsExist("com.example.done"));
    }

    @Test
    public void anErrorAnswerFailsAndAWholeFileAnswerIsNotAppended() throws Exception {
        sdk.startDownload("com.example.missing", URL + "missing.apk");
        await("failed com.example.missing 4");
        assertFalse(events.contains("finished com.example.missing"));
        // The row is removed for the same reason as in the previous test.
        DownloadInfoDB.deleteDownloadBean("com.example.missing");
        // The banner ad server stand-in sends its files whole with status 200, whatever the Range.
        byte[] apk = publish("whole.apk", 50000);
        BannerAdServer.start(new File(served, "answer"));
        // A 20000-byte part comes before a server that answers with the whole file. The result
        // must still equal the original 50000 bytes, so the full body is not appended to the part.
        write(new File(Configuration.APK_ROOT_PATH + "com.example.whole.tmp"), Arrays.copyOf(apk, 20000));
        sdk.startDownload("com.example.whole", "http://ga.a.adserver.example/whole.apk");
        await("finished com.example.whole");
        assertArrayEquals(apk, Files.readAllBytes(new File(Configuration.APK_ROOT_PATH + "com.example.whole").toPath()));
    }

    @Test
    public void aTaskWithNoListenerRunsToTheEnd() throws Exception {
        // The task runs with a null listener directly on the test thread, so run must finish
        // without one.
        task("quiet").run();
        idle();
        assertTrue(new File(Configuration.APK_ROOT_PATH + "com.example.quiet").exists());
    }

    @Test
    public void aPausedTaskKeepsItsPartAndRowAndACanceledOneDropsThem() throws Exception {
        DownloadTask task = task("stop");
        // Pausing before run stops the task but keeps its .tmp and its row.
        task.pause();
        task.run();
        idle();
        File tmp = new File(task.mDownloadBean.filePath);
        assertTrue(tmp.exists() && DownloadInfoDB.queryDownloadBeanIsExist("com.example.stop"));
        task = task("stop");
        // Canceling before run deletes the .tmp and the row, and no finished file appears.
        task.cancel();
        task.run();
        idle();
        assertFalse(tmp.exists() || DownloadInfoDB.queryDownloadBeanIsExist("com.example.stop"));
        assertFalse(new File(Configuration.APK_ROOT_PATH + "com.example.stop").exists());
    }

    private static DownloadTask task(String name) throws Exception {
        publish(name + ".apk", 50000);
        DownloadBean bean = new DownloadBean();
        bean.packageName = "com.example." + name;
        bean.downloadUrl = URL + name + ".apk";
        // Unlike row(), these beans set no fileName or timeStamp; filePath is the .tmp path.
        bean.filePath = Configuration.APK_ROOT_PATH + bean.packageName + ".tmp";
        return new DownloadTask(bean, null);
    }

    private File row(String pkg, long timeStamp, boolean unfinished) {
        DownloadBean bean = new DownloadBean();
        bean.packageName = pkg;
        // substring(12) drops "com.example." (12 characters), so "com.example.left" maps to
        // left.apk, the file publish wrote.
        bean.downloadUrl = URL + pkg.substring(12) + ".apk";
        bean.fileName = pkg + (unfinished ? ".tmp" : "");
        bean.filePath = Configuration.APK_ROOT_PATH + bean.fileName;
        bean.timeStamp = String.valueOf(timeStamp);
        DownloadInfoDB.insertOrUpdateDownlaodBean(bean);
        return new File(bean.filePath);
    }

    private static byte[] publish(String name, int size) throws Exception {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes depend on their position, so a part written at the wrong offset fails the
            // byte-for-byte comparisons.
            content[i] = (byte) (i * 31 + i / 251);
        }
        write(new File(served, name), content);
        return content;
    }

    private static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    private void await(String event) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s. On failure the assert message lists every event
        // received.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
