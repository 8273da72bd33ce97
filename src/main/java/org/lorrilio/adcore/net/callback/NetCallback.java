/*
 * Base of the response handlers: it keeps the activity whose UI thread subclasses post results to,
 * and declares the success and failure hooks.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

/**
 * What NetClient hands a response to, on its worker thread.
 */
public abstract class NetCallback {
    protected final Activity activity;

    protected NetCallback(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(byte[] body);

    public abstract void onFailure(Exception e);
}
