/*
 * A FrameLayout stacking three children: a full-size auto-scrolling pager, an image anchored
 * bottom-right, and an image anchored top-left. Children added later draw on top, so both images
 * overlay the pager. Callers fill the pages through getViewPager and set the two images with setAd
 * and setIcon.
 */
package com.jalvelio.adsdk.view.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvelio.adsdk.listener.OnAdListener;
import com.jalvelio.adsdk.widget.AutoScrollViewPager;

/**
 * the banner: the pages, the ad badge at the bottom right and the ad's icon at the top left
 */
public class AdBannerViewPagerView extends FrameLayout {

    private final AutoScrollViewPager viewPager;

    private final ImageView adView;

    private final ImageView iconView;

    private OnAdListener onAdListener;

    public AdBannerViewPagerView(Context context) {
        super(context);
        viewPager = new AutoScrollViewPager(context);
        // The pager is added first so it sits underneath the two image views.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = new ImageView(context);
        // WRAP_CONTENT sizes the image view to its drawable, so it takes no space until a drawable
        // is set.
        addView(adView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    public AutoScrollViewPager getViewPager() {
        return viewPager;
    }

    public void setAd(Drawable drawable) {
        // Passing null clears the badge image.
        adView.setImageDrawable(drawable);
    }

    public void setIcon(Drawable drawable) {
        // Passing null clears the icon.
        iconView.setImageDrawable(drawable);
    }

    public void setOnAdListener(OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }
}
