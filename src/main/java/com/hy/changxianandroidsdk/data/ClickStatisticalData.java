/*
 * Builds a click record for statistics. The constructor fills uid, session and ref from Util and
 * the clock, and each report call overwrites url and btnId, then passes the whole object to
 * Statistics.reportClick.
 */
package com.hy.changxianandroidsdk.data;

import android.content.Context;

import com.hy.changxianandroidsdk.statistics.Statistics;
import com.hy.changxianandroidsdk.util.Util;

public class ClickStatisticalData {

    public String uid;
    public String session;
    public String ref;
    public String url;
    public int btnId;
    public String channel;

    private Context context;

    public ClickStatisticalData(Context context, String channel) {
        super();
        this.context = context;
        this.uid = Util.getUid(context);
        // The session is the construction time in milliseconds, so every report from one instance
        // shares it.
        this.session = String.valueOf(System.currentTimeMillis());
        this.ref = Util.getAppVersion(context);
        this.url = "";
        this.channel = channel;
        this.btnId = 0;
    }

    public void report(int btnId) {
        // Reports with an empty url.
        report("", btnId);
    }

    public void report(String url, int btnId) {
        this.url = url;
        this.btnId = btnId;
        Statistics.reportClick(context, this);
    }
}
