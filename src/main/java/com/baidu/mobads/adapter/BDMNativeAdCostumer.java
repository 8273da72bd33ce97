/*
 * Loads native feed ads from the SDK and wraps each response as NativeAdData for the host.
 * requestNativeAd checks APPID and ADPLACEID, registers the app id and sends a request with
 * download confirmation enabled. When ads load, it fills dataList and posts onAdPlay; when loading
 * fails, it posts onNoAd. getNativeAdContent exposes the collected list read-only and needs a
 * prior requestNativeAd, which creates the list.
 */
package com.baidu.mobads.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.costumevent.NativeCostumEvent;
import org.lorrilio.ads.NativeAdData;

public class BDMNativeAdCostumer implements NativeCostumEvent {
    /**
     * A new list is created on each request, dropping earlier results. The SDK callback fills it,
     * and getNativeAdContent reads it.
     */
    List<NativeAdData> dataList;
    private BaiduNative baidu;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the last wrapper built; dataList keeps all of them.
     */
    NativeAdData nativeAdData;
    @Override
    public void onDestroy() {

    }

    @Override
    public void requestNativeAd(final Context context, final AdapterListener adapterListener, JSONObject adParams, Map<String, String> paramsMap) {

        if(adParams.has("APPID")&&adParams.has("ADPLACEID")){
            String APPID = adParams.optString("APPID");
            String ADPLACEID=adParams.optString("ADPLACEID");
            // The list is created before the SDK request, so onNativeLoad always has a list to
            // fill.
            dataList=new ArrayList<NativeAdData>();
            BaiduNative.setAppSid(context,APPID);
            baidu = new BaiduNative(context, ADPLACEID,
                    new BaiduNative.BaiduNativeNetworkListener() {

                        @Override
                        public void onNativeLoad(final List<NativeResponse> responses) {
                            try {

                                // A null list, or a failure while wrapping, lands in the catch and
                                // reports onLoadAdFailed; wrappers already added stay in dataList.
                                // An empty list still posts onAdPlay even though no ads were
                                // added.
                                for (int i = 0; i < responses.size(); i++) {
                                        // 广告展示的主体类

                                        nativeAdData=new NativeAdData(2,null,null,responses.get(i),context,adapterListener);
                                        dataList.add(nativeAdData);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterListener.onAdPlay();
                                    }
                                });

                            }catch (Exception e){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterListener.onLoadAdFailed();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNativeFail(final NativeErrorCode errorCode) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapterListener.onNoAd();
                                }
                            });

                        }
                    });

            // Download confirmation is the only option set on the request.
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .confirmDownloading(true)
                    .build();
            baidu.makeRequest(requestParameters);

        }else{
            adapterListener.onAdParamsError();
        }
    }

    @Override
    public List<NativeAdData> getNativeAdContent() {

        // Read-only view of the live list, so ads added later still show through it. Before any
        // request dataList is null, and unmodifiableList then throws.
        return Collections.unmodifiableList(dataList);
    }



}
