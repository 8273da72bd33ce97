/*
 * Drives one banner ad slot. It builds a hidden banner view, wires an auto-scrolling pager with
 * page and click listeners, and posts an init request. The response callback reports server error
 * codes, retries empty answers up to REQUEST_AD_FAIL counted failures, or turns the ad list into
 * ImageViews tagged with their ADModel, sets the flip interval and shows the banner. New data is
 * requested when the pager reaches its last page (BannerPageListener) or, for a single ad, after
 * one interval through a posted runnable. The inherited isLoad flag keeps requests from
 * overlapping, and onDestory stops scrolling and the pending runnable.
 */
package com.jalvelio.adsdk.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalvelio.adsdk.constant.Constant;
import com.jalvelio.adsdk.constant.Constant.REQUEST_TYPE;
import com.jalvelio.adsdk.listener.OnAdListener;
import com.jalvelio.adsdk.model.ADModel;
import com.jalvelio.adsdk.model.ADRequestModel;
import com.jalvelio.adsdk.utils.AssetsUtil;
import com.jalvelio.adsdk.utils.AsyncImageLoader;
import com.jalvelio.adsdk.utils.HttpUtils;
import com.jalvelio.adsdk.utils.JSONUtils;
import com.jalvelio.adsdk.utils.LogUtils;
import com.jalvelio.adsdk.utils.RequestParamUtils;
import com.jalvelio.adsdk.view.AdManager;
import com.jalvelio.adsdk.view.banner.adapter.ViewPagerAdapter;
import com.jalvelio.adsdk.widget.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * banner ad requests and clicks, etc
 */
public class AdBannerManager extends AdManager implements HttpUtils.CallBack {

    /**
     * Taken from bannerView in setupViewPager; package-visible so both listeners can reach it.
     */
    AutoScrollViewPager autoScrollViewPager;

    AdBannerViewPagerView bannerView;  //banner ad

    /**
     * Seconds; replaced by the server's getIl value on each successful response and converted with
     * toMillis.
     */
    private int interval = 30; //Time flip interval

    ViewPagerAdapter pagerAdapter;

    /**
     * Built at field initialisation, before the constructor body, but they only touch the manager
     * when events fire.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new BannerPageListener(this);

    View.OnClickListener clickListener = new BannerClickListener(this);

    /**
     * Only the most recently posted runnable is kept, so onDestory can remove that one.
     */
    private Runnable refresh; //pending request of a single-ad banner

    /**
     * The view must exist before setupViewPager reads its pager, and requestAd runs last so the
     * response callback finds pagerAdapter set. The first request is sent before setOnAdListener
     * can be called, so onRequest is not delivered for it.
     */
    public AdBannerManager(Context mContext, String banner_id) {
        super(mContext);
        this.mContext = mContext;
        this.banner_id = banner_id;
        bannerView = new AdBannerViewPagerView(mContext);
        imageLoader = new AsyncImageLoader(mContext);
        bannerView.setVisibility(View.GONE);
        setupViewPager();
        requestAd();
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * request params, created on first use
     */
    final ADRequestModel getRequestModel() {
        if (requestModel == null) {
            requestModel = new ADRequestModel(mContext, banner_id, pid, Constant.AD_TYPE_BANNER);
        }
        return requestModel;
    }

    /**
     * request bannerAD
     */
    final void requestAd() {
        try {
            if (!isLoad) {
                isLoad = true;
                if (requestFailCnt < Constant.REQUEST_AD_FAIL) {
                    // answerCnt counts the non-empty responses received so far.
                    Map<String, Object> params = RequestParamUtils.getParams(getRequestModel(), null, REQUEST_TYPE.INIT_AD, answerCnt);
                    if (onAdListener != null) {
                        onAdListener.onRequest();
                    }
                    LogUtils.i(params);
                    // The asynchronous post calls back onRequestComplete on this object.
                    HttpUtils.doPostAsyn(Constant.INIT_HTTP_URL, params, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bannerAD callback after requesting data
     */
    @Override
    public void onRequestComplete(String response) {
        // Cleared first so the retry below and later page-driven requests can send.
        isLoad = false;
        LogUtils.i("请求返回参数====" + response);
        // Any of the four codes, for example "3", becomes onFailure("error code 3"); there is no
        // retry and the banner's visibility is unchanged.
        if (Constant.ERROR_NO_AD.equals(response) || Constant.ERROR_TYPE_MISMATCH.equals(response) || Constant.ERROR_AD_STOP.equals(response) || Constant.ERROR_NO_PUBLIC_ID.equals(response)) {
            if (onAdListener != null) {
                onAdListener.onFailure("error code " + response);
            }
        } else {
            // Example: after 9 earlier failures the count becomes 10, isLoad is set true and the
            // requestAd call below returns immediately, which stops requests for good.
            if (TextUtils.isEmpty(response)) { //When content is empty, count the failed request and request again
                requestFailCnt++;
                if (requestFailCnt >= Constant.REQUEST_AD_FAIL) {
                    isLoad = true;
                }

                requestAd();
            } else {
                // Counted before parsing, so a body that fails to parse still increments
                // answerCnt.
                answerCnt++;
                responseModel = JSONUtils.getModelByJson(response);  //data returned

                // A null parse result counts as a failure, but no retry is sent from here.
                if (pagerAdapter != null && responseModel != null) {

                    // For example, an il of 30 gives a 30000 ms flip interval.
                    interval = responseModel.getIl();
                    autoScrollViewPager.setInterval(toMillis(interval));
                    autoScrollViewPager.startAutoScroll();

                    //models convert to view
                    List<View> views = buildAdViews(responseModel.getAl());

                    // Ads without a picture URL are dropped in buildAdViews, so the page count can
                    // be smaller than the ad list.
                    pagerAdapter.setData(views);
                    if (bannerView.getVisibility() != View.VISIBLE) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                    // With one page no page change ever fires, so BannerPageListener never
                    // triggers a reload; a new request is scheduled after one interval instead.
                    if (pagerAdapter.getCount() == 1) {
                        autoScrollViewPager.postDelayed(refresh = new Runnable() {
                            @Override
                            public void run() {
                                requestAd();
                            }
                        }, toMillis(interval));
                    }
                } else {
                    requestFailCnt++;
                }
            }
        }
    }

    /**
     * initialization viewPager
     */
    private void setupViewPager() {
        autoScrollViewPager = bannerView.getViewPager();
        pagerAdapter = new ViewPagerAdapter();
        autoScrollViewPager.setAdapter(pagerAdapter);
        autoScrollViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * preload picture
     */
    private void preloadImage(String webPath) {
        if (!TextUtils.isEmpty(webPath)) {
            Drawable drawable = imageLoader.getDrawableFromCache(webPath); //memory cache
            if (drawable == null) {
                AsyncImageLoader.Item item = imageLoader.new Item();
                String localName = webPath.substring(webPath.lastIndexOf("/"), webPath.length());
                item.localPath = mContext.getExternalCacheDir().getPath() + localName;
                item.webPath = webPath;
                item.webPath2 = webPath;
                item.viewCallback = new AsyncImageLoader.ViewCallback() {
                    @Override
                    public void viewLoaded(Drawable drawable, String url, int type) {

                    }

                    @Override
                    public void viewLoaded(Bitmap bitmap, String url, int type) {

                    }

                    @Override
                    public void viewLoadFailed(String url, int type) {

                    }
                };
                try {
                    imageLoader.loadDrawable(item, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ad models convert to views
     */
    private List<View> buildAdViews(List<ADModel> models) {
        List<View> views = new ArrayList<>();
        for (final ADModel model : models) {
            if (model != null && !TextUtils.isEmpty(model.getPi())) {
                final ImageView view = new ImageView(mContext);
                view.setTag(Constant.image_id, model);
                AsyncImageLoader.Item item = imageLoader.new Item();

                String webPath = model.getPi();

                Drawable drawable = imageLoader.getDrawableFromCache(webPath);  //先从内存加载

                if (drawable != null) {
                    view.setImageDrawable(drawable);
                }

                String localName = webPath.substring(webPath.lastIndexOf("/"), webPath.length());
                item.localPath = mContext.getExternalCacheDir().getPath() + localName;
                item.webPath = webPath;
                item.webPath2 = webPath;

                item.viewCallback = new AsyncImageLoader.ViewCallback() {
                    @Override
                    public void viewLoaded(Drawable drawable, String url, int type) {
                        // The tag check applies the image only if the view still holds the model
                        // it was requested for.
                        if (view.getTag(Constant.image_id) == model) {
                            view.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void viewLoaded(Bitmap bitmap, String url, int type) {

                    }

                    @Override
                    public void viewLoadFailed(String url, int type) {

                    }
                };

                try {
                    imageLoader.loadDrawable(item, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cache lookups below see only what is already in memory; the bundled image
                // covers a missing ad text, and a missing logo leaves the current icon.
                preloadImage(model.getAlogo()); //preload icon
                preloadImage(model.getAtext()); //preload text

                LogUtils.i(model.getPi());
                Drawable textDrawable = imageLoader.getDrawableFromCache(model.getAtext());
                if (textDrawable == null) {
                    textDrawable = AssetsUtil.getInstance(bannerView.getContext()).getDrawable("mob_adicon.png");
                }
                bannerView.setAd(textDrawable);   //加载广告文本

                Drawable logoDrawable = imageLoader.getDrawableFromCache(model.getAlogo());
                if (logoDrawable != null) {
                    bannerView.setIcon(logoDrawable);
                }

                view.setOnClickListener(clickListener);

                views.add(view);
            }
        }
        return views;
    }

    /**
     * seconds convert to milliseconds
     */
    private long toMillis(int second) {

        return second * 1000L;
    }

    /**
     * Listen to the ad events
     */
    public void setOnAdListener(OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
        if (bannerView != null) {
            bannerView.setOnAdListener(onAdListener);
        }
    }

    /**
     * Stops flipping and removes the pending single-ad refresh; requests already sent are not
     * cancelled here.
     */
    public void onDestory() {
        if (autoScrollViewPager != null) {
            autoScrollViewPager.stopAutoScroll();
            autoScrollViewPager.removeCallbacks(refresh);
        }
    }
}
