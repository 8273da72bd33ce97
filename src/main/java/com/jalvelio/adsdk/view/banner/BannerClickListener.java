/*
 * Handles taps on banner pages. It reads the ADModel tagged on the tapped view, sends one click
 * report per model, and tells the listener the action type. It then builds an intent for that type
 * (web page, call, SMS, email or plain link), or for type 5 sends a one-time download report and
 * hands the model to DownUtils. Intents are started from the manager's context and any exception
 * is caught.
 */
package com.jalvelio.adsdk.view.banner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvelio.adsdk.constant.Constant;
import com.jalvelio.adsdk.constant.Constant.REQUEST_TYPE;
import com.jalvelio.adsdk.model.ADModel;
import com.jalvelio.adsdk.utils.DownUtils;
import com.jalvelio.adsdk.utils.HttpUtils;
import com.jalvelio.adsdk.utils.RequestParamUtils;

import java.util.Map;

/**
 * banner ad click listener
 */
class BannerClickListener implements View.OnClickListener {

    final AdBannerManager manager;

    BannerClickListener(AdBannerManager adBannerManager) {

        manager = adBannerManager;
    }

    @Override
    public void onClick(View v) {
        //点击上报
        ADModel model = (ADModel) v.getTag(Constant.image_id);
        // The flag lives on the model, so each model reports one click; models from a new response
        // start unflagged and report again.
        if (!model.isClick()) {
            model.setClick(true);
            Map<String, Object> params = RequestParamUtils.getParams(manager.getRequestModel(),
                    model, REQUEST_TYPE.CLICK_REPORT_AD, manager.responseModel.getT());
            HttpUtils.doGetAsyn(Constant.CLICK_REPORT_HTTP_URL, params, null);
        }

        final int urlType = model.getA();

        if (manager.onAdListener != null) {
            manager.onAdListener.onClick(urlType);
        }

        Intent intent = null;

        switch (urlType) {
            //1:网页
            case 1:
                if (model.getCu().startsWith("http://") || model.getCu().startsWith("https://")) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(model.getCu()));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://" + model.getCu()));
                }
                break;
            //2:拨打电话
            case 2:
                // ACTION_CALL dials directly and needs the CALL_PHONE permission; a refusal is
                // caught when the activity is started below.
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + model.getPh()));
                break;
            //3:发送短信
            case 3:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + model.getPh()));
                intent.putExtra("sms_body", model.getMe());
                break;
            //4:发送Email
            case 4:
                intent = new Intent(Intent.ACTION_SENDTO);
                // No scheme is added here, unlike types 2 and 3, so getEm must hold a complete
                // URI.
                intent.setData(Uri.parse(model.getEm()));
                intent.putExtra("android.intent.extra.SUBJECT", "");
                intent.putExtra("android.intent.extra.TEXT", model.getMe());
                break;
            //5:直接下载App
            case 5:
                // The download report is sent once per model, but the download itself is attempted
                // on every tap; DownUtils refuses URLs already in flight.
                if (!model.isDown()) {
                    model.setDown(true);
                    Map<String, Object> params = RequestParamUtils.getParams(manager.getRequestModel(),
                            model, REQUEST_TYPE.DOWNLOAD_REPORT_AD, manager.responseModel.getT());
                    HttpUtils.doGetAsyn(Constant.DOWNLOAD_HTTP_URL, params, null);
                }

                // No intent is built for this type, and unknown types also leave it null, so
                // nothing more is started.
                DownUtils.getInstance().downLoad(manager.mContext, model, manager.onAdListener);
                break;
            //6:打开链接
            case 6:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getCu()));
                break;

        }

        if (intent != null) {
            // Failures such as no matching activity or a missing permission are printed and
            // otherwise ignored.
            try {
                manager.mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
