/*
 * Immutable holder of one native ad: the render, settings and response objects are kept untyped
 * and public for the app to read.
 */
package org.lorrilio.ads;

import android.content.Context;

import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;

/**
 * One native ad for the app to lay out. sourceType 2 = from the Baidu native feed, whose response
 * is kept in nativeResponse.
 */
public class NativeAdData {
    public final int sourceType;
    public final Object renderAd;
    public final Object settings;
    public final Object nativeResponse;
    /**
     * Package-private, so only classes in org.lorrilio.ads can reach the context and the
     * AdapterListener.
     */
    final Context context;
    final AdapterListener listener;

    public NativeAdData(int sourceType, Object renderAd, Object settings, Object nativeResponse, Context context,
                        AdapterListener listener) {
        this.sourceType = sourceType;
        this.renderAd = renderAd;
        this.settings = settings;
        this.nativeResponse = nativeResponse;
        this.context = context;
        this.listener = listener;
    }
}
