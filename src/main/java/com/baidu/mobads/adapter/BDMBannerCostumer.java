/*
 * Adapts the ad SDK's banner view to the host framework. requestBannerAd checks that adParams has
 * APPID and ADPLACEID, registers the app id, builds the view and forwards the SDK's callbacks to
 * AdapterListener on the main thread. adView is null until requestBannerAd succeeds, so
 * getBannerView returns null before then and onDestroy throws.
 */
package com.baidu.mobads.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.BannerCostumEvent;

public class BDMBannerCostumer implements BannerCostumEvent {


    final static String TAG = "BDMBannerCostumer";

    private AdView adView;

    /**
     * Bound to the main looper, so host callbacks run on the UI thread whatever thread the SDK
     * calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onDestroy() {
        adView.destroy();
    }

    @Override
    public void requestBannerAd(final Context context,
                                 final AdapterListener adapterListener,
                                 JSONObject adParams,
                                 Map<String, String> paramsMap,
                                 JSONObject extraParams) {

        // If either key is missing, onAdParamsError is called at once on the calling thread
        // instead of through the handler.
        if (adParams.has("APPID") && adParams.has("ADPLACEID")) {
            Log.e(TAG, "BDMBannerCostumer requestBannerAd");
            String APPID = adParams.optString("APPID");
            String ADPLACEID = adParams.optString("ADPLACEID");
            // The app id is registered before the AdView is built with the placement id.
            AdView.setAppSid(context, APPID);

                adView = new AdView (context, ADPLACEID);
            adView.setListener(new AdViewListener() {

                public void onAdSwitch() {
                }

                // onAdShow maps to onAdExposured, onAdReady to onAdPlay, onAdFailed to
                // onLoadAdFailed, and click and close to their listener methods; onAdSwitch
                // forwards nothing.
                public void onAdShow(JSONObject info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdExposured();
                        }
                    });
                }

                public void onAdReady(AdView adView) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdPlay();
                        }
                    });

                }

                public void onAdFailed(String reason) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onLoadAdFailed();
                        }
                    });

                }

                public void onAdClick(JSONObject info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdClicked();
                        }
                    });

                }

                public void onAdClose(JSONObject info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdClosed();
                        }
                    });

                }

            });


            // Posted right after setup, without waiting for any SDK callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapterListener.onAdPreDraw();
                }
            });


        } else {
            adapterListener.onAdParamsError();
        }
    }



    /**
     * Returns the AdView itself as the banner, or null before a successful requestBannerAd.
     */
    @Override
    public View getBannerView() {
        return adView;
    }
}
