/*
 * Callbacks a caller implements to hear about ad requests, failures, clicks and completed
 * downloads.
 */
package com.jalvelio.adsdk.listener;

/**
 * ad events for the caller
 */
public interface OnAdListener {

    void onRequest();

    void onFailure(String msg);

    void onClick(int urlType);

    void downloadSuccess();
}
