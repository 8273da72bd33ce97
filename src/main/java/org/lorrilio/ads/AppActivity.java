/*
 * Landing-page activity: it reads the URL, full-screen and orientation extras from its intent and
 * shows the URL in a fresh AdWebView. A static flag stays true from onCreate until onDestroy.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import org.lorrilio.adcore.ads.internal.AdWebView;

/**
 * An ad's landing page: the URL of extra ADEAZ_DATA_URL in a WebView, full screen (ADEAZ_DATA_FULL)
 * and in the orientation (ADEAZ_DATA_ORI) of the page that opened it.
 */
public class AppActivity extends Activity {
    private static boolean opening;

    public static boolean isAppActivityOpening() {
        return opening;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opening = true;
        Intent intent = getIntent();
        if (intent.getBooleanExtra("ADEAZ_DATA_FULL", false)) {
            // The title and full-screen requests must come before setContentView, which is why the
            // window is set up first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Only an orientation extra equal to ORIENTATION_LANDSCAPE locks landscape; a missing
        // extra (0) or any other value gives portrait.
        setRequestedOrientation(intent.getIntExtra("ADEAZ_DATA_ORI", 0) == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdWebView webView = new AdWebView(this);
        // Without a WebViewClient, links clicked in the page would be handed to another app
        // instead of loading here.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("ADEAZ_DATA_URL"));
    }

    @Override
    protected void onDestroy() {
        opening = false;
        super.onDestroy();
    }
}
