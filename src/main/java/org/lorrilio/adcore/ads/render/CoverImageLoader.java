/*
 * run() fetches the cover on the calling thread with network and media calls, so it must run off
 * the main thread; it then posts the result with runOnUiThread. For a video a frame is read from
 * the URL with MediaMetadataRetriever; for a picture the bytes come from NetClient.get and are
 * decoded. Either way the UI step calls ImageLoadCallback.adDrawn with the cover view's parent as
 * container.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;

import org.lorrilio.adcore.net.NetClient;

/**
 * The cover of a text ad's media: a frame of the video, or the picture. Set on the main thread,
 * then the ad counts as drawn; a picture that can't be had = no ad (a video may still play).
 */
final class CoverImageLoader implements Runnable {
    private final AdRenderer renderer;
    private final String url;
    private final boolean isVideo;

    CoverImageLoader(AdRenderer renderer, String url, boolean isVideo) {
        this.renderer = renderer;
        this.url = url;
        this.isVideo = isVideo;
    }

    @Override
    public void run() {
        Bitmap cover = null;
        try {
            if (isVideo) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The header map overload makes setDataSource read the string as a network URL.
                retriever.setDataSource(url, new HashMap<String, String>());
                cover = retriever.getFrameAtTime();
                retriever.release();
            } else {
                byte[] body = NetClient.get(url);
                cover = BitmapFactory.decodeByteArray(body, 0, body.length);
            }
        } catch (Exception e) {
            // Any exception, such as a bad URL or a failed fetch, leaves cover null and is only
            // logged; an undecodable body also gives null without throwing.
            Log.w("lorrilio-ads", "cover of " + url + ": " + e);
        }
        final Bitmap bitmap = cover;
        ((Activity) renderer.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A picture that failed means no ad; a video without a frame goes on and keeps
                // whatever the cover view shows.
                if (bitmap == null && !isVideo) {
                    renderer.listener.onNoAd();
                    return;
                }
                if (bitmap != null) {
                    renderer.videoCoverView.setImageBitmap(bitmap);
                }
                ImageLoadCallback.adDrawn(renderer, renderer.connector, (ViewGroup) renderer.videoCoverView.getParent());
            }
        });
    }
}
