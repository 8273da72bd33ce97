/*
 * Collects app and device facts, each read from the Android framework with a fallback value when
 * the read fails. getUUID alone keeps state, storing the id it generates through PreferenceUtil,
 * which must be initialised first.
 */
package com.nordezo.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nordezo.utils.PreferenceUtil;

import java.util.UUID;

/**
 * App and device facts for config requests and analytics lines. None of them throws.
 */
public class ContextUtil {
    private static final String KEY_UUID = "uuid";

    /**
     * Returns "" when the package manager cannot find this package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "" where the device id cannot be read (no permission, or API 29 and later).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // Reading the device id without the phone permission throws a SecurityException, which
            // the catch turns into "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made on the first call and kept in the SDK's preferences.
     */
    public static String getUUID(Context context) {
        String uuid = PreferenceUtil.getString(KEY_UUID, null);
        // A missing or empty stored value produces a new id, which later calls then read back.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * "wifi", "mobile" or "unknown".
     */
    public static String getSimpleNetwork(Context context) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null) {
                return "unknown";
            }
            // Any active network that is not the mobile type, such as ethernet, is reported as
            // "wifi".
            return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "wifi";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 4 airplane mode, -1 unknown.
     */
    public static int getSimCardType(Context context) {
        // Airplane mode is checked first and wins even when a SIM is present.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
            return 4;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator code is only read when the SIM is ready; otherwise the result is -1.
            String operator = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimOperator() : null;
            if (operator == null) {
                return -1;
            }
            // Codes are matched by prefix; a code matching none of the three groups falls through
            // to -1.
            if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
                return 1;
            }
            if (operator.startsWith("46001") || operator.startsWith("46006")) {
                return 2;
            }
            if (operator.startsWith("46003") || operator.startsWith("46005")) {
                return 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
