package com.hy.changxianandroidsdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hy.changxianandroidsdk.R;

/**
 * Tells whether the device is on mobile data, and asks before a trial uses it.
 */
public class NetworkHelper {
    private static NetworkHelper sInstance;

    private final ConnectivityManager mConnectivityManager;

    private NetworkHelper(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkHelper(context);
        }
    }

    public static synchronized void fini() {
        sInstance = null;
    }

    public static NetworkHelper getInstance() {
        return sInstance;
    }

    public boolean isMobileNetwork() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void show3GNetworkDialog(Context activity, final Runnable onContinue) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setMessage(R.string.tips_mobile_network)
                .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onContinue.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
