package com.hy.changxianandroidsdk.data;

import android.content.Context;

import com.hy.changxianandroidsdk.util.UIHelper;

/**
 * The remote device's touch area; a local coordinate divided by the percent gives the remote one.
 */
public class Banner {
    public int width;
    public int height;

    public double getPercentX(Context context) {
        return UIHelper.getScreenWidth(context) * 1.0 / width;
    }

    public double getPercentY(Context context) {
        return UIHelper.getScreenHeight(context) * 1.0 / height;
    }
}
