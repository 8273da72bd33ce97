package com.ixlavik.android.dark.item;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Device facts sent with a payment report. A value that cannot be read is "".
 */
public class ContextUtil
{

    private static NetworkInfo getActiveNetwork(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getNetworkType(Context ctx)
    {
        NetworkInfo info = getActiveNetwork(ctx);
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * The first address of an interface other than loopback.
     */
    public static String getLocalIpAddress()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                {
                    if (!address.isLoopbackAddress())
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    public static String getIMSI(Context ctx)
    {
        try
        {
            String imsi = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
            return imsi == null ? "" : imsi;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getIMEI(Context ctx)
    {
        try
        {
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            return imei == null ? "" : imei;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Hex MD5 of the APK's signing certificate.
     */
    public static String md5Sign(Context ctx)
    {
        try
        {
            Signature[] signatures = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Whether a network is connected, so that the payments server can be reached.
     */
    public static boolean isServerReachable(Context ctx)
    {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected();
    }

}
