/*
 * Handler on the looper the renderer passes in; it reacts only to message 5.
 */
package org.lorrilio.adcore.ads.render;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * The renderer's main-thread messages: 5 = the video has started, its cover goes.
 */
final class RenderHandler extends Handler {
    private final AdRenderer renderer;

    RenderHandler(AdRenderer renderer, Looper looper) {
        super(looper);
        this.renderer = renderer;
    }

    @Override
    public void handleMessage(Message message) {
        // Other codes are ignored, and so is 5 when the renderer has no cover view.
        if (message.what == 5 && renderer.videoCoverView != null) {
            renderer.videoCoverView.setVisibility(View.GONE);
        }
    }
}
