/*
 * Shows a splash ad from the SDK inside the host's container. requestSplashAd checks APPID and
 * ADPLACEID, then builds a listener that forwards SDK callbacks to AdapterListener on the main
 * thread. It then registers the app id and constructs the SplashAd with the container, the
 * listener and the placement. No separate load call follows the construction.
 */
package com.baidu.mobads.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.SplashCostumEvent;

public class BDMSplashCostumer implements SplashCostumEvent {
    /**
     * Set by each successful requestSplashAd; nothing else here reads it.
     */
    SplashAd splashAd;

    /**
     * Every listener callback is posted through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onDestroy() {

    }

    @Override
    public void requestSplashAd(Context context, final AdapterListener adapterListener, JSONObject adParams, JSONObject extraParams, ViewGroup container) {
        if(adParams.has("APPID")&&adParams.has("ADPLACEID")){
            String APPID = adParams.optString("APPID");

            String  ADPLACEID=adParams.optString("ADPLACEID");
            SplashAdListener listener=new SplashAdListener()  {

                @Override
                public void onAdFailed(String reason) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onLoadAdFailed();
                        }
                    });
                }

                @Override
                public void onAdPresent() {
                    // onAdPresent is the only success signal, so one runnable posts onAdPlay and
                    // then onAdExposured, in that order.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdPlay();
                            adapterListener.onAdExposured();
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
                public void onAdClick() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterListener.onAdClicked();
                        }
                    });
                }

            };

            // The app id is registered and the listener passed to the constructor before any
            // callback can arrive.
            SplashAd.setAppSid(context,APPID);
           splashAd=new SplashAd(context,container,listener,ADPLACEID,true);

        }else{
            // If either key is missing, onAdParamsError is called on the caller's thread, not
            // through the handler.
            adapterListener.onAdParamsError();
        }
    }
}
