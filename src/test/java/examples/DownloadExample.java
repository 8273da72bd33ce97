/*
 * Runs one download through the download SDK against a local DownloadServer, then plays the
 * system's part in installing it. Storage is marked mounted and the served directory is filled
 * before the server starts. init registers a listener before startDownload, and the main looper is
 * pumped until the listener reports either a failure or the start of the install. The activity
 * started for the install is printed, a package-added broadcast for the same package is sent, and
 * onDestory ends the SDK.
 */
package examples;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.zenbetia.DownlaodSDK;
import com.zenbetia.listener.ZenbeTiaDownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.DownloadServer;

import static org.robolectric.Shadows.shadowOf;

/** The download SDK's caller: init with a listener, then startDownload; inputs from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {
    @Test
    public void download() throws Exception {
        // The host: storage mounted, and the download server stand-in serving -Dserved (by default
        // target/downloads, holding game.apk, a copy of the app's own resource package).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File served = new File(System.getProperty("served", "target/downloads"));
        File game = new File(served, "game.apk");
        // The copy runs only when game.apk is absent and mkdirs actually created the directory; if
        // the directory already exists without the file, nothing is copied.
        if (!game.exists() && served.mkdirs()) {
            Files.copy(new File("target/resources.ap_").toPath(), game.toPath());
        }
        DownloadServer.start(served);
        String pkg = System.getProperty("pkg", "com.example.game");
        String url = System.getProperty("url", "http://downloads.example/game.apk");

        // A one-element array lets the anonymous listener set a flag that the loop below reads;
        // either a failed download or the start of the install ends the wait.
        final boolean[] ended = {false};
        Application app = RuntimeEnvironment.getApplication();
        DownlaodSDK.getInstance().init(app, new ZenbeTiaDownloadListener() {
            public void onDowloadStart(String p) { System.out.println("start " + p); }
            public void onDownloadProgress(String p, int percent) { System.out.println("progress " + p + " " + percent + "%"); }
            public void onDowloadFinished(String p) { System.out.println("finished " + p); }
            public void onDowloadFailed(String p, int code) { System.out.println("failed " + p + " code " + code); ended[0] = true; }
            public void onInstallStart(String fileName) { System.out.println("install started " + fileName); ended[0] = true; }
            public void onInstallFinished(String p) { System.out.println("install finished " + p); }
        });
        DownlaodSDK.getInstance().startDownload(pkg, url);
        // At most 1000 rounds of idling the main looper and sleeping 20 ms, so about 20 seconds,
        // after which the test goes on whether or not the download ended.
        for (int i = 0; i < 1000 && !ended[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // getNextStartedActivity returns null when nothing was started, so a failed download
        // prints a null intent here.
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("install intent " + install);
        // The system's broadcast once the package is installed.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        DownlaodSDK.getInstance().onDestory();
    }
}
