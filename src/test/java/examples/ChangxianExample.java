/*
 * Plays through the cloud-play SDK as a game would, against the local servers started first. It
 * gives the device an H.264 decoder that copies input to output, storage permission and a
 * connected Wi-Fi network. It then inits the SDK, runs the speed test and launches with a
 * listener. PreviewActivity is built from the intent that launch started and its video view is
 * given a surface. After playing for -Dseconds it prints what the screen shows, presses the exit
 * button and confirms, and tears everything down. It only prints and asserts nothing.
 */
package examples;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.hy.changxianandroidsdk.ChangXianSdk;
import com.hy.changxianandroidsdk.R;
import com.hy.changxianandroidsdk.listener.CXSdkListener;
import com.hy.changxianandroidsdk.play.PreviewActivity;
import com.hy.changxianandroidsdk.widget.H264RawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.changxian.ChangxianServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud-play trial as a game calls it: init, speed test, launch with a listener, then play and exit.
 * Inputs: -Dchannel, -Did (the item), -Dseconds (how long to play before pressing exit).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangxianExample {
    /**
     * Keeps idling the main looper every 20 ms for the given time, so callbacks posted from
     * network threads are delivered, which a plain sleep would not do.
     */
    private static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trial() throws Exception {
        ChangxianServers.start();
        // the host device: a video decoder, storage permission, Wi-Fi
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("initSdk " + ChangXianSdk.initSdk(app) + ", supported " + ChangXianSdk.isSupport());
        ChangXianSdk.testSpeed();
        // 1.5 s of looper time lets the speed test run before getSpeed is read.
        run(1500);
        System.out.println("speed B/s " + ChangXianSdk.getSpeed());

        ChangXianSdk.launch(game, new CXSdkListener() {
            public void onStart() { System.out.println("listener: onStart"); }
            public void onPause(long durationMs) { System.out.println("listener: onPause " + durationMs + " ms"); }
            public void onStop() { System.out.println("listener: onStop"); }
            public void onDownloadClick() { System.out.println("listener: onDownloadClick"); }
        }, System.getProperty("channel", "example"), System.getProperty("id", "1001"));
        shadowOf(Looper.getMainLooper()).idle();
        // launch started PreviewActivity from the game activity. That intent is taken and the
        // activity is built by hand, only as far as create for now.
        ActivityController<PreviewActivity> screen =
                Robolectric.buildActivity(PreviewActivity.class, shadowOf(game).getNextStartedActivity()).create();
        H264RawView video = screen.get().findViewById(R.id.video_view);
        // Robolectric never makes a surface for the texture view, so the listener is called
        // directly with 1080×1920 between create and start.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1920);
        screen.start().postCreate(null).resume().visible();
        run(Long.getLong("seconds", 3) * 1000);

        System.out.println("screen: loading cover " + (screen.get().findViewById(R.id.shutter_container).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("screen: dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        ViewGroup floating = screen.get().findViewById(R.id.float_container);
        View exit = null;
        // Walks the children of the first child of the float container. The childCount guard
        // avoids getChildAt(0) on an empty container, and the button with tag 5 is kept as the
        // exit, the last such match winning.
        for (int i = 0; floating.getChildCount() > 0 && i < ((ViewGroup) floating.getChildAt(0)).getChildCount(); i++) {
            View button = ((ViewGroup) floating.getChildAt(0)).getChildAt(i);
            System.out.println("screen: layer button type " + button.getTag() + (button.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
            exit = (int) button.getTag() == 5 ? button : exit;
        }
        if (exit != null) {
            exit.performClick();
            // Exit opens a confirm dialog. Its positive button is pressed, then 700 ms of looper
            // time let the exit be handled.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run(700);
        }
        // The screen's lifecycle is ended and pending callbacks get 500 ms before finiSdk shuts
        // the SDK down.
        screen.pause().stop().destroy();
        run(500);
        ChangXianSdk.finiSdk();
    }
}
