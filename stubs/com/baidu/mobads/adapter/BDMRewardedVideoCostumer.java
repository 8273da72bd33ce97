// Stand-in for a rewarded video network's custom event and SDK (outside; the project ships no
// rewarded custom event): what the Lorrilio rewarded waterfall drives for a "baidu" source.
// Initialising needs the APPID, loading the ADPLACEID; showVideo plays the video in a dialog on the
// activity for VIDEO_MILLIS, then rewards; a click on it is onAdClicked, dismissing it onAdClosed.
// No network.
package com.baidu.mobads.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardItem;
import org.lorrilio.adcore.ads.adapter.extras.rewarded.RewardedVideoAdAdapterListener;
import org.lorrilio.adcore.ads.costumevent.RewardedVideoAdCostumEvent;

public class BDMRewardedVideoCostumer implements RewardedVideoAdCostumEvent {
    static final long VIDEO_MILLIS = 15000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private RewardedVideoAdAdapterListener listener;
    private String adPlaceId;
    private boolean initialized;
    private boolean loaded;

    @Override
    public void requestRewardedVideoAd(Activity activity, final RewardedVideoAdAdapterListener listener,
                                       JSONObject adParams, JSONObject extraParams) {
        this.activity = activity;
        this.listener = listener;
        initialized = adParams.optString("APPID").length() > 0;
        adPlaceId = adParams.optString("ADPLACEID");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    listener.onInitializationSucceeded(BDMRewardedVideoCostumer.this);
                } else {
                    listener.onInitializationFailed(BDMRewardedVideoCostumer.this, 1);
                }
            }
        });
    }

    @Override
    public void loadAd(Map<String, String> paramsMap, JSONObject extraParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adPlaceId.length() == 0) {
                    listener.onAdFailedToLoad(BDMRewardedVideoCostumer.this, 3);
                } else {
                    loaded = true;
                    listener.onAdLoaded(BDMRewardedVideoCostumer.this);
                }
            }
        });
    }

    @Override
    public void showVideo() {
        if (!loaded) {
            listener.onVideoError(this);
            return;
        }
        loaded = false;
        View video = new View(activity);
        video.setBackgroundColor(Color.rgb(0x8e, 0x24, 0xaa));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(BDMRewardedVideoCostumer.this);
            }
        });
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(video);
        final Runnable reward = new Runnable() {
            @Override
            public void run() {
                listener.onRewarded(BDMRewardedVideoCostumer.this, new RewardItem());
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(reward);
                listener.onAdClosed(BDMRewardedVideoCostumer.this);
            }
        });
        dialog.show();
        listener.onAdOpened(this);
        listener.onVideoStarted(this);
        handler.postDelayed(reward, VIDEO_MILLIS);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isVideoLoaded() {
        return loaded;
    }
}
