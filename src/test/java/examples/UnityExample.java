/*
 * Calls the Java side of the Unity bridge in three independent tests. deviceUtility builds the
 * plugin activity, prints each value the device bridge reports, sets the clipboard and reads it
 * back, then presses the positive button of a native popup. inAppBilling runs Init, a purchase, a
 * restore and Stop with the looper idled in between. paymentQuery signs a transaction string,
 * sends it through BuyConfig.RequestAppQuery to PaymentQueryServer and waits for either callback.
 */
package examples;

import com.draderel.subwaysurf.BuyConfig;
import com.draderel.subwaysurf.InAppBillingManager;
import com.draderel.subwaysurf.RRAndroidPluginActivity;
import com.draderel.unityplugin.deviceutility.DeviceUtilityBridgeAndroid;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PaymentQueryServer;

import static org.robolectric.Shadows.shadowOf;

/** What the Unity scripts call on the Java side; inputs from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void deviceUtility() {
        // The bridge is created without arguments, yet the activity is built first; the clipboard
        // is read back through this activity's system service.
        RRAndroidPluginActivity activity = Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get();
        DeviceUtilityBridgeAndroid bridge = new DeviceUtilityBridgeAndroid();
        System.out.println("userDataPath " + bridge.getUserDataPath());
        System.out.println("cachePath " + bridge.getCachePath());
        System.out.println("deviceIdentifier " + bridge.getDeviceIdentifier());
        System.out.println("bundleVersion " + bridge.getBundleVersion());
        System.out.println("versionCode " + bridge.getAndroidVersionCode());
        System.out.println("locale " + bridge.getLocale());
        System.out.println("osVersion " + bridge.getOSVersion() + ", api level " + bridge.getAndroidApiLevel());
        System.out.println("freeMemory MiB " + bridge.getDeviceFreeMemory());
        System.out.println("externalSavePath " + bridge.getAndroidExternalSavePath());
        bridge.setDeviceClipBoard(System.getProperty("clip", "hello from Unity"));
        System.out.println("clipboard " + ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
        bridge.showNativePopup(1, "Unity", "Press a button", "Dismiss", "OK", "Other");
        // getLatestAlertDialog returns null if showNativePopup put up no AlertDialog, and
        // getButton would then end the test with a NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inAppBilling() {
        RRAndroidPluginActivity activity = Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get();
        InAppBillingManager.Init(activity);
        // Each idle lets work the previous call posted to the main looper run before the next call
        // is made.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("BuyItem " + InAppBillingManager.BuyItem(System.getProperty("sku", BuyConfig.inAppTier1)));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("RestoreTransactions " + InAppBillingManager.RestoreTransactions());
        shadowOf(Looper.getMainLooper()).idle();
        InAppBillingManager.Stop();
    }

    @Test
    public void paymentQuery() throws Exception {
        PaymentQueryServer.start();
        final String appKey = System.getProperty("appkey", "key1");
        // By default the transaction is JSON holding an order number from getExorderno and result
        // 0. The default sign is MD5 of the transaction followed by the app key, so changing
        // -Dtransdata without -Dsign keeps the two in step.
        final String transdata = System.getProperty("transdata", "{\"exorderno\":\"" + BuyConfig.getExorderno("app1", "1700000000") + "\",\"result\":0}");
        final String sign = System.getProperty("sign", BuyConfig.MD5(transdata + appKey));
        // Either callback counts the latch down; await gives up after 10 seconds and its result is
        // not checked, so the test passes even when neither callback arrives.
        final CountDownLatch done = new CountDownLatch(1);
        BuyConfig.RequestAppQuery(new RRAndroidPluginActivity.HttpCallback() {
            public void onSuccess(String result) {
                System.out.println("onSuccess " + result + ", legal sign " + BuyConfig.isLegalSign(sign, result, appKey)
                        + ", result " + BuyConfig.ResultQuery(result));
                done.countDown();
            }

            public void onFail() {
                System.out.println("onFail");
                done.countDown();
            }
        }, transdata, sign);
        done.await(10, TimeUnit.SECONDS);
    }
}
