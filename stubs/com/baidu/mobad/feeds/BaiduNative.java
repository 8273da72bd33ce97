// Stand-in for the Baidu Mobads SDK (outside, served by no registry): the native feed. makeRequest
// answers, on a worker thread, one NativeResponse for the placement, or onNativeFail without an app
// id or placement id. No network.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class BaiduNative {
    private static String appSid;
    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void makeRequest(RequestParameters parameters) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appSid) || TextUtils.isEmpty(adPlaceId)) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    listener.onNativeLoad(Collections.singletonList(new NativeResponse(adPlaceId)));
                }
            }
        }).start();
    }
}
