/*
 * WebView whose only change is turning JavaScript on at construction, so every instance runs page
 * scripts.
 */
package org.lorrilio.adcore.ads.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView of HTML creatives and landing pages, with JavaScript on.
 */
public class AdWebView extends WebView {
    /**
     * The annotation silences the lint warning about enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
