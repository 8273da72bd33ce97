/*
 * Derives a stable device identifier by hashing a device setting and build fields into a UUID.
 */
package com.nordezo.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * A device id that stays the same across installs: derived from the Android id and the model.
 */
public class UDIDUtil {

    @SuppressLint("HardwareIds")
    public static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes is deterministic, so the same Android id, manufacturer and model
        // always give the same string; a null Android id enters as the text "null".
        return UUID.nameUUIDFromBytes((androidId + Build.MANUFACTURER + Build.MODEL).getBytes()).toString();
    }
}
