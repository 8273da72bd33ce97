/*
 * Click handler that only forwards onAdClosed to the renderer's listener; removing the view is
 * left to whoever handles that callback.
 */
package org.lorrilio.adcore.ads.render;

import android.view.View;

/**
 * The splash ad's skip label: the ad closes.
 */
final class SkipClickListener implements View.OnClickListener {
    private final AdRenderer renderer;

    SkipClickListener(AdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View view) {
        renderer.listener.onAdClosed();
    }
}
