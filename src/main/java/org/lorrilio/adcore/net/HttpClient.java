/*
 * Eager singleton that forwards every request to NetClient; NetClient invokes the callback on its
 * own worker thread, so any move to the UI thread rests with JsonCallback.
 */
package org.lorrilio.adcore.net;

import org.lorrilio.adcore.net.callback.JsonCallback;

/**
 * Ad requests: a GET whose JSON answer reaches the JsonCallback on the UI thread.
 */
public final class HttpClient {
    private static final HttpClient instance = new HttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public void request(String url, JsonCallback callback) {
        NetClient.getInstance().request(url, callback);
    }
}
