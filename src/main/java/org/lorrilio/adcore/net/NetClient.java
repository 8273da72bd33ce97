/*
 * Fetches a URL with HttpURLConnection and returns the whole body as bytes; request wraps that in
 * a new thread per call, while get runs on the caller's thread.
 */
package org.lorrilio.adcore.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.lorrilio.adcore.net.callback.NetCallback;

/**
 * Plain GETs on a worker thread; the body (or the failure) goes to the callback on that thread.
 */
public final class NetClient {
    private static final NetClient instance = new NetClient();

    private NetClient() {
    }

    public static NetClient getInstance() {
        return instance;
    }

    public void request(final String url, final NetCallback callback) {
        // Each request starts its own thread; no pool or queue limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    body = get(url);
                } catch (IOException e) {
                    // Only IOExceptions reach onFailure; a malformed URL counts, as
                    // MalformedURLException is one.
                    callback.onFailure(e);
                    return;
                }
                // onSuccess runs outside the try, so an exception thrown by the callback is not
                // turned into onFailure.
                callback.onSuccess(body);
            }
        }).start();
    }

    /** A GET on the calling thread: the body of a 2xx answer. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 10 s, after which an IOException goes to the
        // caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Any code outside 200 to 299 fails: 404 / 100 is 4, not 2.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, ending the loop; the whole body is held in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // The connection is released on success and failure alike.
            connection.disconnect();
        }
    }
}
