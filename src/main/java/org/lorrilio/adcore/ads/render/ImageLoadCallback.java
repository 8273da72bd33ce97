/*
 * Handles an image ad's download and holds the two helpers the other loaders share: adDrawn runs
 * the drawn sequence and noAd posts onNoAd to the UI thread. onSuccess runs on NetClient's worker
 * thread, so decoding happens there and only the view update is posted.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.lorrilio.adcore.net.callback.NetCallback;

/**
 * An image ad's picture: shown in the renderer's image view, then the ad counts as drawn; no
 * picture = no ad.
 */
final class ImageLoadCallback extends NetCallback {
    private final AdRenderer renderer;
    private final AdRenderView.Connector connector;
    private final RelativeLayout container;

    ImageLoadCallback(AdRenderer renderer, Activity activity, AdRenderView.Connector connector, RelativeLayout container) {
        super(activity);
        this.renderer = renderer;
        this.connector = connector;
        this.container = container;
    }

    @Override
    public void onSuccess(byte[] body) {
        // Decoding here keeps bitmap work off the main thread; a body that is no image gives null.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    renderer.listener.onNoAd();
                    return;
                }
                renderer.imageView.setImageBitmap(bitmap);
                adDrawn(renderer, connector, container);
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        noAd(renderer, activity);
    }

    /** As an HTML ad's page finished: drawn, played, tracked, clickable, and its exposure checked. */
    static void adDrawn(AdRenderer renderer, AdRenderView.Connector connector, ViewGroup container) {
        renderer.listener.onAdPreDraw();
        renderer.listener.onAdPlay();
        renderer.reportTrackingUrls();
        // Without a clickUrl the connector is never enabled, so the view stays unclickable.
        if (!TextUtils.isEmpty(renderer.renderAd.clickUrl)) {
            connector.enableClick();
        }
        // View type 2 skips the exposure check; the own splash ad, type 3, gets it.
        if (renderer.viewType != 2) {
            renderer.scheduleExposureCheck(container);
        }
    }

    /**
     * Callable from the worker thread, since the listener is reached only through runOnUiThread.
     */
    static void noAd(final AdRenderer renderer, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderer.listener.onNoAd();
            }
        });
    }
}
