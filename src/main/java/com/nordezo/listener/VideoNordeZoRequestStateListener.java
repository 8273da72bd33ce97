/*
 * Callbacks through which a config request reports success for an app key, or failure.
 */
package com.nordezo.listener;

/**
 * Result of a config request; both calls arrive on the request's pool thread.
 */
public interface VideoNordeZoRequestStateListener {

    void onConfigRequestFinished(String appKey);

    void onRequestFailed();
}
