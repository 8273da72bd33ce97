/*
 * Implemented by the game and passed to init. InterstitalAggregationSDK also implements it,
 * receiving each adapter's callbacks and forwarding them.
 */
package com.valretix.interstitialaggregationad.listener;

import android.app.Activity;

/**
 * The game's interstitial callbacks; ourBlockId is the game's block id.
 */
public interface InterstitialNordeZoEventListener {

    void onCacheReady(Activity activity, String ourBlockId);

    void onAdShow(Activity activity, String ourBlockId);

    void onAdClick(Activity activity, String ourBlockId);

    void onAdFailed(Activity activity, String ourBlockId);

    void onAdClose(Activity activity, String ourBlockId);
}
