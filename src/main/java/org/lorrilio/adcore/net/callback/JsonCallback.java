/*
 * Turns the raw body of an ad request into a JSONObject and hands it to the subclass's onResponse
 * on the activity's UI thread. Parsing runs on the thread that delivered the body. A body that is
 * not a JSON object takes the same route as a network failure, so the ad's listener hears one load
 * failure either way.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.lorrilio.ads.LorrilioAdListener;
import org.lorrilio.ads.LorrilioRewardedVideoAdListener;

/**
 * An ad request's answer: the JSON object goes to onResponse on the UI thread. A request that fails
 * or answers no JSON object tells the ad's listener it failed to load.
 */
public abstract class JsonCallback extends NetCallback {
    /**
     * Exactly one of the two listeners is non-null, set by the constructor used; onFailure checks
     * both.
     */
    private final LorrilioAdListener adListener;
    private final LorrilioRewardedVideoAdListener rewardedVideoAdListener;

    public JsonCallback(LorrilioAdListener adListener, Activity activity) {
        super(activity);
        this.adListener = adListener;
        this.rewardedVideoAdListener = null;
    }

    public JsonCallback(LorrilioRewardedVideoAdListener rewardedVideoAdListener, Activity activity) {
        super(activity);
        this.adListener = null;
        this.rewardedVideoAdListener = rewardedVideoAdListener;
    }

    public abstract void onResponse(Object response);

    @Override
    public void onSuccess(byte[] body) {
        final JSONObject json;
        try {
            // Any exception goes to onFailure, which tells the listener the ad failed, for example
            // a JSONException for an array or plain text.
            json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            onFailure(e);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResponse(json);
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onLoadAdFailed();
                }
                if (rewardedVideoAdListener != null) {
                    rewardedVideoAdListener.onAdFailedToLoad();
                }
            }
        });
    }
}
