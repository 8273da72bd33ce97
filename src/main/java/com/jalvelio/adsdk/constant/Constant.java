/*
 * Holds the SDK's shared constants: base URLs for the init request and for show, click and
 * download reports, each with a test counterpart, plus ad type codes, the string error codes the
 * init endpoint can return, and the request kinds. AdBannerManager posts to INIT_HTTP_URL and
 * compares each response against the ERROR_ codes, while the banner listeners send their reports
 * to the matching report URLs.
 */
package com.jalvelio.adsdk.constant;

import com.draderel.inapppurchase.R;

public class Constant {

    public static final String INIT_HTTP_URL = "http://ga.a.adserver.example/"; //服务器初始化链接

    public static final String INIT_HTTP_URL_DEBUG = "http://ga.a.test.adserver.example/"; //测试地址url

    public static final String CLICK_REPORT_HTTP_URL = "http://c.r.adserver.example/"; //点击上报

    public static final String CLICK_REPORT_HTTP_URL_DEBUG = "http://d.r.test.adserver.example/"; //点击上报

    public static final String SHOW_REPORT_HTTP_URL = "http://s.r.adserver.example/"; //显示上报

    public static final String SHOW_REPORT_HTTP_URL_DEBUG = "http://s.r.test.adserver.example/"; //显示上报

    public static final String DOWNLOAD_HTTP_URL = "http://d.r.adserver.example/"; //下载url

    public static final String DOWNLOAD_HTTP_URL_DEBUG = "http://d.r.test.adserver.example/"; //下载url

    public static final String URL_FIRST = "adserver";

    public static final String URL_END = "revresda";

    public static final String SDK_VERSION = "2.0.0"; //当前sdk版本号

    /**
     * Used as the key for View.setTag(int, Object), which needs an application resource ID as its
     * key; banner ImageViews store their ADModel under it so the click and page listeners can read
     * it back.
     */
    public static final int image_id = R.style.AppBaseTheme; //bannerAD使用

    /**
     * Limit on counted failed init requests: once requestFailCnt reaches it, requestAd stops
     * sending.
     */
    public static final int REQUEST_AD_FAIL = 10; //为保证初始化能够拿到正式数据 循环请求次数

    public static final int AD_TYPE_BANNER = 1;

    public static final int AD_TYPE_INT = 2;

    public static final int AD_TYPE_SCORE = 3;

    public static final int AD_TYPE_RECOMMEND = 4;

    public static final int AD_TYPE_MOVICE = 5;

    public static final int AD_TYPE_SPLASH = 6;

    public static final int AD_TYPE_FEEDS = 7;

    /**
     * Each code is compared against the whole response body, not a field inside it.
     */
    public static final String ERROR_NO_AD = "1"; // 无广告可展示
    public static final String ERROR_TYPE_MISMATCH = "2"; //广告类型不匹配
    public static final String ERROR_AD_STOP = "3";  //广告已停用
    public static final String ERROR_NO_PUBLIC_ID = "4"; //无公共id

    /**
     * Passed to RequestParamUtils.getParams together with the URL of the matching endpoint.
     */
    public enum REQUEST_TYPE {
        INIT_AD, SHOW_REPORT_AD, CLICK_REPORT_AD, DOWNLOAD_REPORT_AD
    }


}
