// Stand-in for the Uniplay ad SDK (outside): its interstitial ad. A load succeeds while the network is
// connected; the ad shows as a dialog on the activity ("Open" is the click, dismissing it the close).
// Callbacks run on the main looper.
package com.uniplay.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Activity mActivity;
    private final String mAppId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    mListener.onInterstitialAdFailed("network unavailable");
                    return;
                }
                mReady = true;
                mListener.onInterstitialAdReady();
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return mReady;
    }

    public void showInterstitialAd(Activity activity) {
        if (!mReady) {
            return;
        }
        mReady = false;
        new AlertDialog.Builder(activity).setTitle("Uniplay " + mAppId).setMessage("Interstitial ad")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onInterstitialAdClick();
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mListener.onInterstitialAdClose();
                    }
                }).show();
        mListener.onInterstitialAdShow();
    }
}
