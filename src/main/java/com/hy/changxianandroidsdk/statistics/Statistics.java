/*
 * Sends playback and click statistics as fire-and-forget HTTP GET requests. Each method packs the
 * fields of its data object into the query string of a fixed logging URL. It wraps that URL in a
 * GsonRequest that expects a Void body and hands it to the shared Volley queue from
 * VolleySingleton. Both listeners are empty, so neither a response nor a failure reaches the
 * caller, and nothing is retried here.
 */
package com.hy.changxianandroidsdk.statistics;

import android.content.Context;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hy.changxianandroidsdk.data.ClickStatisticalData;
import com.hy.changxianandroidsdk.data.PlayStatisticalData;
import com.hy.changxianandroidsdk.util.Util;
import com.hy.changxianandroidsdk.volley.GsonRequest;
import com.hy.changxianandroidsdk.volley.VolleySingleton;

import java.util.Locale;

public class Statistics {
    private static final String TAG = Statistics.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static void reportWithData(final Context context, final PlayStatisticalData playStatisticalData) {
        // Locale.US keeps the decimal point as '.' in the %.2f fields, whatever the device
        // language. The three durations are divided by 1000.0f, so milliseconds become seconds
        // with two decimals: a startupDuration of 1234 gives t2=1.23. Each %d needs an integral
        // argument and throws IllegalFormatConversionException otherwise, so a field's type can't
        // change unless its specifier changes with it. Only the model string goes through
        // Util.encode; the other strings are inserted as they are.
        final String url = String.format(Locale.US,
                "http://log.sdk-vendor.example/c1.html?sessionId=%s&id=%s&ver=%s&model=%s&item=%s"
                        + "&os=%s&result=%d&ip=%s&device=%d&t1=%.2f&t2=%.2f&t3=%.2f&s1=%d&s2=%d&b1=%d"
                        + "&net=%d&error=%d&package=%s&level=%d&change=%d&download=%d"
                        + "&retry=%d&channel=%s&ds=%d&dds=%d&eds=%d&rct=%d&close=%d",
                playStatisticalData.sessionId,
                Util.getUid(context),
                "v1.0.4",
                "Android",
                Util.encode(Util.getModel()),
                Build.VERSION.RELEASE,
                playStatisticalData.status,
                playStatisticalData.ip,
                playStatisticalData.deviceId,
                playStatisticalData.totalDuration / 1000.0f,
                playStatisticalData.startupDuration / 1000.0f,
                playStatisticalData.connectDuration / 1000.0f,
                playStatisticalData.maxSpeed,
                playStatisticalData.averageSpeed,
                playStatisticalData.totalDataLen,
                playStatisticalData.getNetworkType(),
                playStatisticalData.errorCode,
                playStatisticalData.packageName,
                playStatisticalData.quality,
                playStatisticalData.change,
                playStatisticalData.download,
                playStatisticalData.retry,
                playStatisticalData.source,
                playStatisticalData.downloadSource,
                playStatisticalData.downloadDialogShow,
                playStatisticalData.playEndDialogShow,
                playStatisticalData.reconnectTimes,
                playStatisticalData.close
        );

        final GsonRequest<Void> gsonRequest = new GsonRequest<>(
                url,
                null,
                Void.class,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void aVoid) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // Adding the request to the queue returns at once; the request is sent asynchronously, and
        // the empty listeners above ignore its outcome.
        VolleySingleton.getInstance(context).addToRequestQueue(gsonRequest);
    }

    public static void reportClick(Context context, final ClickStatisticalData clickStatisticalData) {
        // Every value, including the url field, goes into the query string as given, with no
        // encoding step. btnId must be integral for %d.
        final String url = String.format(Locale.US,
                "http://log.sdk-vendor.example/click.html?uid=%s&session=%s&ref=%s&url=%s&channel=%s&btnId=%d",
                clickStatisticalData.uid,
                clickStatisticalData.session,
                clickStatisticalData.ref,
                clickStatisticalData.url,
                clickStatisticalData.channel,
                clickStatisticalData.btnId
        );

        GsonRequest<Void> request = new GsonRequest<>(
                url,
                null,
                Void.class,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
