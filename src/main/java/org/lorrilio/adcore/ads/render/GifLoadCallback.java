/*
 * Receives GIF bytes on NetClient's worker thread and moves to the UI thread to hand them to the
 * renderer's GifImageView; a usable image makes the ad drawn, anything else reports onNoAd.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.lorrilio.adcore.net.callback.NetCallback;

/**
 * A GIF ad's bytes: played in the renderer's GIF view, then the ad counts as drawn; no GIF = no ad.
 */
final class GifLoadCallback extends NetCallback {
    private final AdRenderer renderer;
    private final RelativeLayout container;
    private final AdRenderView.Connector connector;

    GifLoadCallback(AdRenderer renderer, Activity activity, RelativeLayout container, AdRenderView.Connector connector) {
        super(activity);
        this.renderer = renderer;
        this.container = container;
        this.connector = connector;
    }

    @Override
    public void onSuccess(final byte[] body) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setGif also accepts a still image BitmapFactory can decode, which then counts as
                // drawn.
                if (renderer.gifView.setGif(body)) {
                    ImageLoadCallback.adDrawn(renderer, connector, container);
                } else {
                    renderer.listener.onNoAd();
                }
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        // Network failures go through noAd, which posts onNoAd to the UI thread.
        ImageLoadCallback.noAd(renderer, activity);
    }
}
