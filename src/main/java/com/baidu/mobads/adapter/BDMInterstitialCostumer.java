/*
 * Wraps the SDK's interstitial ad for the host framework. requestInterstitialAd registers the app
 * id, creates the ad for the placement, maps its callbacks onto AdapterListener through a
 * main-thread handler and starts loading. showInterstitial shows the ad with the Activity saved
 * during the request, so it must come after requestInterstitialAd. onDestroy likewise needs that
 * earlier request.
 */
package com.baidu.mobads.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.InterstitialCostumEvent;

public class BDMInterstitialCostumer implements InterstitialCostumEvent {
    private InterstitialAd interstitialAd;

    /**
     * Every SDK callback is posted through this handler, so the host receives them on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;

    @Override
    public void onDestroy() {
        interstitialAd.destroy();
    }

    @Override
    public void requestInterstitialAd(Context context,final AdapterListener adapterListener, JSONObject adParams, JSONObject extraParams) {

        // If either key is missing, onAdParamsError is called synchronously and interstitialAd
        // stays unset.
        if(adParams.has("APPID")&&adParams.has("ADPLACEID")){
            String APPID = adParams.optString("APPID");
            InterstitialAd.setAppSid(context,APPID);

            String ADPLACEID= adParams.optString("ADPLACEID");
            // context must be an Activity, or this cast throws. The Activity is kept so
            // showInterstitial can use it.
            activity = (Activity)context;
            interstitialAd = new InterstitialAd(context,ADPLACEID);
            // ready maps to onAdPlay, present to onAdExposured, click to onAdClicked, dismissed to
            // onAdClosed, and failure to onLoadAdFailed. The failure reason and the clicked ad
            // argument are not passed on.
            interstitialAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReady() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdPlay();
                        }
                    });

                }

                @Override
                public void onAdPresent() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdExposured();
                        }
                    });

                }

                @Override
                public void onAdClick(InterstitialAd interstitialAd) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdClicked();
                        }
                    });

                }

                @Override
                public void onAdDismissed() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdFailed(String reason) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onLoadAdFailed();
                        }
                    });

                }


            });
            // Loading begins here; the outcome arrives later through onAdReady or onAdFailed.
            interstitialAd.loadAd();


        }else{
            adapterListener.onAdParamsError();
        }
    }


    /**
     * Uses the stored Activity. If requestInterstitialAd never succeeded, both fields are null and
     * this throws a NullPointerException.
     */
    @Override
    public void showInterstitial() {
        interstitialAd.showAd(activity);
    }
}
