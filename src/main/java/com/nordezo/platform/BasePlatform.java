/*
 * Defines the contract every ad network adapter fulfils: a name, a readiness status, a preload
 * call and a show call, plus optional lifecycle hooks.
 */
package com.nordezo.platform;

import android.app.Activity;

import com.nordezo.listener.VideoEventListener;

/**
 * One third-party video ad network. AdPlatformFactory creates one per configured name; the
 * VideoAdControlSdk facade preloads and shows through it and reads readiness from getStatusCode.
 */
public abstract class BasePlatform {

    /**
     * Must match the name that the factory and the facade's platform table use for this adapter.
     */
    public abstract String getPlatformName();

    /**
     * One of Config.STATUS_CODE_*; only STATUS_CODE_READY counts as ready.
     */
    public abstract int getStatusCode();

    /**
     * appKey, blockId and appSecret are the third party's; the listener is the game's.
     */
    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener);

    /**
     * blockId is the third party's, ourBlockId the game's.
     */
    public abstract void show(Activity activity, String blockId, String ourBlockId);

    /**
     * The lifecycle hooks do nothing by default; the facade forwards the activity's calls to every
     * created platform.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
