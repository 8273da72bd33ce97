/*
 * Runs the interstitial SDK as a game would. InterstitialAdServer is started with the app key and
 * a config naming one block; the plugin activity is built, init registers an event listener, and
 * the main looper is pumped until isReady reports the block. The ad is then shown, one of its
 * dialog buttons is pressed to open or close it, and the events the server received are printed.
 */
package examples;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.draderel.subwaysurf.RRAndroidPluginActivity;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.InterstitialAdServer;

import static org.robolectric.Shadows.shadowOf;

/** What the game calls on the interstitial ad SDK: init, wait for a block to be ready, show it; inputs from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialExample {
    @Test
    public void interstitial() throws Exception {
        String platform = System.getProperty("platform", "Uniplay");
        String appKey = System.getProperty("appKey", "demoAppKey");
        String block = System.getProperty("block", "inter1");
        // The config server's answer for this app: the block served by one network, with that network's keys.
        InterstitialAdServer.start(appKey, "[{\"blockId\":\"" + block + "\",\"configs\":[{\"thirdPartyName\":\"" + platform
                + "\",\"appKey\":\"" + System.getProperty("networkKey", "networkKey") + "\",\"blockId\":\"nb1\",\"appSecret\":\"\"}]}]");

        // setup() takes the activity through create, start and resume, so it is already showing
        // when init and show receive it.
        Activity activity = Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get();
        InterstitalAggregationSDK sdk = InterstitalAggregationSDK.getInstance();
        sdk.init(activity, appKey, System.getProperty("channel", "CURRENT00000"), new InterstitialNordeZoEventListener() {
            public void onCacheReady(Activity a, String id) { System.out.println("onCacheReady " + id); }
            public void onAdShow(Activity a, String id) { System.out.println("onAdShow " + id); }
            public void onAdClick(Activity a, String id) { System.out.println("onAdClick " + id); }
            public void onAdFailed(Activity a, String id) { System.out.println("onAdFailed " + id); }
            public void onAdClose(Activity a, String id) { System.out.println("onAdClose " + id); }
        });
        // At most 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds; the
        // loop ends early as soon as the block is ready.
        for (int i = 0; i < 500 && !sdk.isReady(block); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // String concatenation evaluates left to right, so isReady is printed before show is
        // called; show runs even when the block never became ready.
        System.out.println("ready " + sdk.isReady(block) + ", show " + sdk.show(activity, block));
        shadowOf(Looper.getMainLooper()).idle();
        // The player taps "Open" (-Dclick=true) or "Close" on the ad.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no dialog was shown, so the click is skipped if
        // show put nothing up.
        if (ad != null) {
            // Boolean.getBoolean is true only when the click property equals "true", ignoring
            // case; unset or any other value presses the negative button.
            ad.getButton(Boolean.getBoolean("click") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The one-second pause comes before stats is read, so events posted after the click have
        // time to arrive.
        Thread.sleep(1000);
        for (String line : InterstitialAdServer.stats) {
            System.out.println("posted event: " + line);
        }
    }
}
