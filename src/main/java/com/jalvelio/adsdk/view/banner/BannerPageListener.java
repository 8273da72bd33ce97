/*
 * Reacts to page selection while the pager is visible. It switches the banner's text and icon
 * drawables to the selected page's ad and reports that ad's first display once. It also asks the
 * manager for new ads when the last page is reached, and the manager's isLoad flag drops requests
 * that overlap.
 */
package com.jalvelio.adsdk.view.banner;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvelio.adsdk.constant.Constant;
import com.jalvelio.adsdk.constant.Constant.REQUEST_TYPE;
import com.jalvelio.adsdk.model.ADModel;
import com.jalvelio.adsdk.utils.AssetsUtil;
import com.jalvelio.adsdk.utils.HttpUtils;
import com.jalvelio.adsdk.utils.RequestParamUtils;

import java.util.Map;

/**
 * Banner page listener
 */
class BannerPageListener implements ViewPager.OnPageChangeListener {

    final AdBannerManager manager;

    BannerPageListener(AdBannerManager adBannerManager) {
        manager = adBannerManager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        if (manager.autoScrollViewPager.getVisibility() == View.VISIBLE) {

            // The adapter's list holds the views built by buildAdViews, each tagged with its
            // ADModel.
            View v = (View) manager.pagerAdapter.getList().get(position);

            ADModel model = (ADModel) v.getTag(Constant.image_id);

            Drawable drawable = manager.imageLoader.getDrawableFromCache(model.getAtext()); //广告文本

            if (drawable == null) {
                drawable = AssetsUtil.getInstance(manager.bannerView.getContext()).getDrawable("mob_adicon.png");
            }
            manager.bannerView.setAd(drawable);

            // The icon is set even when the lookup returns null, which clears it; buildAdViews
            // leaves the icon alone in that case.
            drawable = manager.imageLoader.getDrawableFromCache(model.getAlogo()); // icon
            manager.bannerView.setIcon(drawable);

            if (!model.isShow()) { // report the first display of this ad
                model.setShow(true);
                Map<String, Object> params = RequestParamUtils.getParams(manager.getRequestModel(),
                        model, REQUEST_TYPE.SHOW_REPORT_AD, manager.responseModel.getT());
                HttpUtils.doGetAsyn(Constant.SHOW_REPORT_HTTP_URL, params, null);
            }

            // For example, with 4 pages, selecting position 3 calls requestAd.
            if (manager.pagerAdapter.getCount() - 1 == position) { //On the last page, request a new set of data
                manager.requestAd();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
