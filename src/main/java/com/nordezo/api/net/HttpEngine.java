/*
 * A lazily created shared instance that makes blocking HTTP calls. get sends no body, post sends a
 * UTF-8 JSON body, and both return the whole reply as UTF-8 text. Failures, including error
 * statuses, surface as IOException, so callers must handle them. Callers must also run these calls
 * off Android's main thread.
 */
package com.nordezo.api.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET and POST returning the reply body.
 */
public class HttpEngine {
    private static final int TIME_OUT = 10000;
    private static HttpEngine sInstance;

    /**
     * synchronized ensures only one instance is built when first calls race.
     */
    public static synchronized HttpEngine getInstance() {
        if (sInstance == null) {
            sInstance = new HttpEngine();
        }
        return sInstance;
    }

    public String get(String url) throws IOException {
        return request(url, null);
    }

    public String post(String url, String body) throws IOException {
        return request(url, body);
    }

    private String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        try {
            // A null body leaves the default GET method. A non-null body switches the request to
            // POST, because HttpURLConnection changes GET to POST when output is enabled and
            // written.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For a status of 400 or above, getInputStream throws IOException, so error replies
            // reach the caller as exceptions rather than text.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs even when a write or read throws.
            connection.disconnect();
        }
    }
}
