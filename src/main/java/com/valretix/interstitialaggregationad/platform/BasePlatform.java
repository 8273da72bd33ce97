/*
 * Extended by Uniplay and Yumi. The SDK keeps one adapter per network name and calls it with the
 * game's block id, so one adapter serves every block that lists its network.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * An interstitial network adapter. appKey, blockId and appSecret are the network's own; ourBlockId is
 * the game's block id. Status: 0 init, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialNordeZoEventListener interstitialNordeZoEventListener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    /**
     * Read before preload and by readyConfig; only 2 counts as ready.
     */
    public abstract int getStatusCode(String ourBlockId);
}
