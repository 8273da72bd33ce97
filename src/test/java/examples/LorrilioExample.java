/*
 * Walks through the ad SDK's formats against LorrilioAdServer and prints what happens. After the
 * server starts, storage is granted and mounted, and LorrilioController.init runs, a rewarded
 * video is loaded, shown and dismissed, and a splash goes into a fresh container. Each own-ad slot
 * then gets its own container, a page-finished call if it holds a WebView, a click and a check for
 * a started activity. printer turns every listener call into a printed line, run keeps the main
 * looper moving, and views describes the ad's view tree.
 */
package examples;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.LorrilioController;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioRewardedVideoAd;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;
import org.lorrilio.ads.LorrilioSplashView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LorrilioAdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app calls of the Lorrilio ad SDK: a rewarded video, a splash, and the SDK's own ads (HTML,
 * image, text/video) each into a container, then clicked; slot ids from -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class LorrilioExample {
    /**
     * Builds a dynamic proxy in which every method prints the ad name and the method name and
     * returns null, so it only suits listener interfaces whose methods return void or an object.
     */
    static <T> T printer(final String ad, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println(ad + " " + method.getName());
            return null;
        }));
    }

    /**
     * Sleeps 50 ms and then idles the main looper, repeated until millis is covered; run(2000)
     * makes 40 rounds, and a value that is not a multiple of 50 rounds up, so run(120) makes 3.
     */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Describes a view tree recursively: text views with their text, image views with whether they
     * hold a drawable, other leaves and WebViews by class name, and groups as their name followed
     * by their children's list, for example FrameLayout[ImageView (picture), TextView "Open"].
     */
    static String views(View view) {
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            return name + " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView) {
            return name + (((ImageView) view).getDrawable() != null ? " (picture)" : "");
        }
        // WebView is itself a ViewGroup, so it is excluded here to print it as a single name
        // instead of walking its internal children.
        if (!(view instanceof ViewGroup) || view instanceof WebView) {
            return name;
        }
        List<String> children = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            children.add(views(((ViewGroup) view).getChildAt(i)));
        }
        return name + children;
    }

    @Test
    public void lorrilioAds() throws Exception {
        LorrilioAdServer.start();
        // windowFocusChanged(true) gives the activity window focus before any ad view is added to
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LorrilioController.init(activity, false);

        LorrilioRewardedVideoAd rewarded = new LorrilioRewardedVideoAd(activity, System.getProperty("rewarded", "rewarded-1"));
        rewarded.setAdListener(printer("rewarded", LorrilioRewardedVideoAdListener.class));
        rewarded.loadAd();
        run(2000);
        System.out.println("rewarded isVideoLoaded " + rewarded.isVideoLoaded());
        rewarded.showVideo();
        // idleFor advances the looper clock by 15 seconds, so timed work posted for the video runs
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Dialog video = ShadowDialog.getLatestDialog();
        if (video != null) {
            video.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new LorrilioSplashView(activity, System.getProperty("splash", "splash-1"), container,
                printer("splash", LorrilioAdListener.class));
        run(2000);
        System.out.println("splash views in the container " + container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("splash countdown over");
        run(500);

        // The SDK's own ads (a splash source of platform "lorrilio"): shown, then clicked.
        for (String slot : System.getProperty("ownAds", "own-html,own-image,own-video").split(",")) {
            FrameLayout box = new FrameLayout(activity);
            activity.setContentView(box);
            new LorrilioSplashView(activity, slot, box, printer(slot, LorrilioAdListener.class));
            run(2000);
            // A slot that put no view into its box is skipped, with no click and no check for a
            // started activity.
            if (box.getChildCount() == 0) {
                continue;
            }
            ViewGroup ad = (ViewGroup) box.getChildAt(0);
            if (ad.getChildAt(0) instanceof WebView) {
                // the device's part: the WebView finishes loading the ad's page
                WebView page = (WebView) ad.getChildAt(0);
                // Robolectric does not load the page, so the WebViewClient set on the view is
                // called directly as if loading had finished.
                shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost/");
                run(500);
            }
            System.out.println(slot + " views " + views(ad));
            ad.performClick();
            run(1000);
            // getNextStartedActivity is null when the click started nothing, which prints as null.
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println(slot + " click started " + (started == null ? null : started.toUri(0)));
        }
        run(500);
        System.out.println("reports " + LorrilioAdServer.reports());
    }
}
