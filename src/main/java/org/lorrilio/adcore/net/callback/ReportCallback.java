/*
 * Handles fire-and-forget reports: a success body is ignored, and a failure is only logged as a
 * warning, never retried or passed to a listener.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;
import android.util.Log;

/**
 * A report or tracking GET: nothing is done with the answer.
 */
public class ReportCallback extends NetCallback {
    public ReportCallback(Activity activity) {
        super(activity);
    }

    @Override
    public void onSuccess(byte[] body) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("lorrilio-ads", "report failed: " + e);
    }
}
