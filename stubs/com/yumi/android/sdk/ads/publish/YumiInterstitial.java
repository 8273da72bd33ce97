// Stand-in for the Yumi ad SDK (outside): its interstitial. A request prepares an ad while the network
// is connected; the ad shows as a dialog on the activity ("Open" is the click, dismissing it the close);
// in auto mode each close requests the next ad. Callbacks run on the main looper.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiInterstitial {

    private final Activity mActivity;
    private final String mSlotId;
    private final boolean mAuto;
    private IYumiInterstititalListener mListener;
    private boolean mPrepared;

    public YumiInterstitial(Activity activity, String slotId, boolean auto) {
        mActivity = activity;
        mSlotId = slotId;
        mAuto = auto;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    mListener.onInterstitialPreparedFailed(LayerErrorCode.NETWORK_UNAVAILABLE);
                    return;
                }
                mPrepared = true;
                mListener.onInterstitialPrepared();
            }
        });
    }

    public void showInterstitial(boolean unused) {
        if (!mPrepared) {
            return;
        }
        mPrepared = false;
        new AlertDialog.Builder(mActivity).setTitle("Yumi " + mSlotId).setMessage("Interstitial ad")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onInterstitialClicked();
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mListener.onInterstitialClosed();
                        if (mAuto) {
                            requestYumiInterstitial();
                        }
                    }
                }).show();
        mListener.onInterstitialExposure();
    }
}
