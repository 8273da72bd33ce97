/*
 * Base class holding the context, image loader, listener, latest answer, request model and request
 * counters that the ad managers share. It also stores the app's package name as pid. Subclasses
 * read and update these fields directly.
 */
package com.jalvelio.adsdk.view;

import android.content.Context;

import com.jalvelio.adsdk.listener.OnAdListener;
import com.jalvelio.adsdk.model.ADRequestModel;
import com.jalvelio.adsdk.model.ADResponseModel;
import com.jalvelio.adsdk.utils.AsyncImageLoader;

/**
 * state shared by the ad managers and their listeners
 */
public class AdManager {

    public Context mContext;

    public AsyncImageLoader imageLoader;

    public ADResponseModel responseModel; //latest answer

    public OnAdListener onAdListener;

    protected String banner_id;

    protected String pid; //public id: the app's package

    protected ADRequestModel requestModel;

    protected boolean isLoad; //a request is on its way

    protected int requestFailCnt; //failed requests

    protected int answerCnt; //answers received

    public AdManager(Context mContext) {
        this.mContext = mContext;
        // pid is taken from the context at construction, before any request model is built.
        pid = mContext.getPackageName();
    }
}
