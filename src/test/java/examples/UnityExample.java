package examples;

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

import static org.robolectric.Shadows.shadowOf;

/** What the Unity scripts call on the Java side; inputs from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void deviceUtility() {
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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
