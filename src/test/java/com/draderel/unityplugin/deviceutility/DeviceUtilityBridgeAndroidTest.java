/*
 * Checks the values DeviceUtilityBridgeAndroid gives Unity about the device, its locale string,
 * the clipboard and the native popup's answer message. The bridge is built with no arguments after
 * the activity is set up, and each test reads results through Robolectric shadows.
 */
package com.draderel.unityplugin.deviceutility;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.draderel.subwaysurf.RRAndroidPluginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilityBridgeAndroidTest {
    private RRAndroidPluginActivity activity;
    private DeviceUtilityBridgeAndroid bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get();
        bridge = new DeviceUtilityBridgeAndroid();
    }

    @Test
    public void deviceValuesAsUnityReadsThem() {
        // The paths are the activity's files and cache directories; the id is whatever
        // Settings.Secure holds for ANDROID_ID.
        assertEquals(activity.getFilesDir().getAbsolutePath(), bridge.getUserDataPath());
        assertEquals(activity.getCacheDir().getAbsolutePath(), bridge.getCachePath());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", bridge.getDeviceIdentifier());
        assertEquals("2.68.0", bridge.getBundleVersion());
        assertEquals(2682, bridge.getAndroidVersionCode());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1610612736 bytes is 1536 times 1048576, so the value is in whole mebibytes and the extra
        // 1000 bytes are dropped.
        info.availMem = 1610612736L + 1000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(1536, bridge.getDeviceFreeMemory());
    }

    @Test
    public void localeForms() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("EN", "us"));
            // Language and country come back as lowercase and uppercase, joined by a hyphen.
            assertEquals("en-US", bridge.getLocale());
            Locale.setDefault(new Locale("en", "419"));
            // A numeric region such as 419 is dropped, leaving the language alone.
            assertEquals("en", bridge.getLocale());
            Locale.setDefault(new Locale("fil", "PH"));
            // This language and region give an empty string.
            assertEquals("", bridge.getLocale());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void clipboardTakesTextAndIgnoresNull() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        bridge.setDeviceClipBoard("copied");
        // Null is ignored, so the clipboard keeps the earlier text.
        bridge.setDeviceClipBoard(null);
        assertEquals("copied", clipboard.getText().toString());
    }

    @Test
    public void popupButtonReachesUnityWithItsCookie() {
        bridge.showNativePopup(7, "Title", "Message", "Close", "Yes", "Later");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message names the receiver and method, then the cookie 7 and the clicked button as
        // -3, the value of BUTTON_NEUTRAL.
        assertEquals("DeviceUtility Receiver|_callback_alertViewDidDismissWithButtonIndex|7;-3",
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }
}
