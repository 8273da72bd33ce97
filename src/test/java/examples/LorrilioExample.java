package examples;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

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

import java.lang.reflect.Proxy;
import java.time.Duration;

import standin.LorrilioAdServer;

import static org.robolectric.Shadows.shadowOf;

/** What an app calls of the Lorrilio ad SDK: a rewarded video and a splash; slot ids from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class LorrilioExample {
    static <T> T printer(final String ad, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println(ad + " " + method.getName());
            return null;
        }));
    }

    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lorrilioAds() throws Exception {
        LorrilioAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorrilioController.init(activity, false);

        LorrilioRewardedVideoAd rewarded = new LorrilioRewardedVideoAd(activity, System.getProperty("rewarded", "rewarded-1"));
        rewarded.setAdListener(printer("rewarded", LorrilioRewardedVideoAdListener.class));
        rewarded.loadAd();
        run(2000);
        System.out.println("rewarded isVideoLoaded " + rewarded.isVideoLoaded());
        rewarded.showVideo();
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
        System.out.println("reports " + LorrilioAdServer.reports());
    }
}
