/*
 * Runs GET or POST requests with form-encoded params on a new thread for each call. The body text
 * is handed to the callback on the main thread. For GET the encoded params are appended to the URL
 * as a query; for POST they are written as the body. send returns null for any non-200 status or
 * exception, so the callback receives null on failure.
 */
package com.jalvelio.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http requests on a worker thread; the answer reaches the callback on the main thread
 */
public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String response);
    }

    public static void doPostAsyn(final String url, final Map<String, Object> params, final CallBack cb) {
        request(url, params, true, cb);
    }

    public static void doGetAsyn(final String url, final Map<String, Object> params, final CallBack cb) {
        request(url, params, false, cb);
    }

    private static void request(final String url, final Map<String, Object> params, final boolean post, final CallBack cb) {
        // The Handler is created on the calling thread but bound to the main looper, so delivery
        // happens on the main thread wherever request is called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final String response = send(url, params, post);
                // With a null callback the request still runs, and its answer is dropped.
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onRequestComplete(response);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * @return the body, null when the request fails
     */
    private static String send(String url, Map<String, Object> params, boolean post) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // A POST, or a GET with no params, uses the url as given. A GET with params {a=1}
            // opens url?a=1. params must not be null, because encode iterates over it.
            conn = (HttpURLConnection) new URL(post || query.isEmpty() ? url : url + "?" + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Only 200 counts as success; a 201 or 204 also returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at the end of the stream. read returns 0 only
            // for an empty buffer, so 0 is not expected here.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Network, timeout and encoding errors all become null after they are logged.
            LogUtils.i(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Values pass through String.valueOf, so a null value is sent as the text null. Spaces
            // are encoded as plus signs.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }
}
