/*
 * Calls each Baidu custom event directly with an activity built by Robolectric and records every
 * AdapterListener call by name, in order. The main looper is idled after each step, so callbacks
 * the events post reach calls before the assertions.
 */
package com.baidu.mobads.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Baidu custom events, called directly, turn the Baidu SDK's callbacks into AdapterListener calls. */
@RunWith(RobolectricTestRunner.class)
public class BaiduCustomEventsTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * A dynamic proxy: each call appends the method name and returns null, which only works for
     * methods returning void or an object type.
     */
    private final AdapterListener listener = (AdapterListener) Proxy.newProxyInstance(AdapterListener.class.getClassLoader(),
            new Class<?>[]{AdapterListener.class}, (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static JSONObject params(String placeId) throws Exception {
        // APPID and ADPLACEID are the keys the events read; without ADPLACEID they report
        // onAdParamsError.
        return new JSONObject().put("APPID", "a1").put("ADPLACEID", placeId);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void banner() throws Exception {
        BDMBannerCostumer banner = new BDMBannerCostumer();
        banner.requestBannerAd(activity, listener, params("7002"), null, null);
        idle();
        // The banner view is attached to the window before it is clicked, and the looper runs
        // between steps so the four calls arrive in order.
        activity.setContentView(banner.getBannerView());
        idle();
        banner.getBannerView().performClick();
        idle();
        assertEquals(Arrays.asList("onAdPreDraw", "onAdPlay", "onAdExposured", "onAdClicked"), calls);
        banner.onDestroy();
    }

    @Test
    public void interstitial() throws Exception {
        BDMInterstitialCostumer interstitial = new BDMInterstitialCostumer();
        interstitial.requestInterstitialAd(activity, listener, params("7003"), null);
        idle();
        interstitial.showInterstitial();
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        idle();
        assertEquals(Arrays.asList("onAdPlay", "onAdExposured", "onAdClicked", "onAdClosed"), calls);
    }

    @Test
    public void nativeAds() throws Exception {
        BDMNativeAdCostumer ads = new BDMNativeAdCostumer();
        ads.requestNativeAd(activity, listener, params("7004"), null);
        // The native load finishes off the main thread, so this polls up to 500 times 10 ms, about
        // five seconds, idling each time until a call arrives.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("onAdPlay"), calls);
        assertEquals(1, ads.getNativeAdContent().size());
        assertEquals(2, ads.getNativeAdContent().get(0).sourceType);
    }

    @Test
    public void missingParamsAndFailures() throws Exception {
        JSONObject noPlace = new JSONObject().put("APPID", "a1");
        new BDMBannerCostumer().requestBannerAd(activity, listener, noPlace, null, null);
        new BDMInterstitialCostumer().requestInterstitialAd(activity, listener, noPlace, null);
        new BDMNativeAdCostumer().requestNativeAd(activity, listener, noPlace, null);
        new BDMSplashCostumer().requestSplashAd(activity, listener, noPlace, null, null);
        // No idle is needed: all four events report the missing place id synchronously, before any
        // request.
        assertEquals(Arrays.asList("onAdParamsError", "onAdParamsError", "onAdParamsError", "onAdParamsError"), calls);

        calls.clear();
        new BDMBannerCostumer().requestBannerAd(activity, listener, params(""), null, null);
        new BDMInterstitialCostumer().requestInterstitialAd(activity, listener, params(""), null);
        idle();
        // An empty place id still reaches the request: the banner reports onAdPreDraw before its
        // failure, while the interstitial reports only its failure.
        assertEquals(Arrays.asList("onAdPreDraw", "onLoadAdFailed", "onLoadAdFailed"), calls);

        calls.clear();
        new BDMNativeAdCostumer().requestNativeAd(activity, listener, params(""), null);
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The native event reports an empty place id as onNoAd rather than onLoadAdFailed.
        assertEquals(Arrays.asList("onNoAd"), calls);
    }
}
