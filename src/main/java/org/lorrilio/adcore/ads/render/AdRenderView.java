/*
 * A RelativeLayout holding one own ad: the constructor makes an AdRenderer, picks the show method
 * by adType and passes itself as the parent. Clicks reach the renderer only after the renderer
 * calls the connector's enableClick, which adDrawn does when the ad has a clickUrl; before that
 * the view has no click listener of its own.
 */
package org.lorrilio.adcore.ads.render;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;

/**
 * The view of one of the SDK's own ads: it makes the ad's renderer, shows the ad by its type (html,
 * image, else text with its video) in itself, and hands its clicks to the renderer once the ad
 * enables them.
 */
public class AdRenderView extends RelativeLayout {
    /** What the renderer tells its view. */
    public interface Connector {
        void enableClick();
    }

    final AdRenderer renderer;

    public AdRenderView(Context context, RenderAd renderAd, JSONObject settings, AdapterListener listener, int viewType) {
        super(context);
        renderer = new AdRenderer(renderAd, context, settings, listener, viewType);
        // enableClick sets the view's click listener, replacing any earlier one, so calling it
        // twice still leaves one handler.
        Connector connector = new Connector() {
            @Override
            public void enableClick() {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        renderer.handleClick(view);
                    }
                });
            }
        };
        // adType matches ignoring case; "video", "text" and any unknown type all take the text
        // path.
        if ("html".equalsIgnoreCase(renderAd.adType)) {
            renderer.showHtmlAd(context, connector, this, false);
        } else if ("image".equalsIgnoreCase(renderAd.adType)) {
            renderer.showImageAd(context, connector, this);
        } else {
            renderer.showTextAd(context, connector, this);
        }
    }
}
