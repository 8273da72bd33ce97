/*
 * Callbacks a platform adapter raises as its video loads, plays and closes, each tagged with the
 * game's block id.
 */
package com.nordezo.listener;

import android.app.Activity;

/**
 * The game's video callbacks, handed to each platform at preload.
 */
public interface VideoEventListener {

    /**
     * In the shown adapters, ourBlockId is the block last passed to show, so events before the
     * first show carry null.
     */
    void onVideoReady(Activity activity, String ourBlockId);

    /** The ad failed to load. */
    void onVideoFailed(Activity activity, String ourBlockId);

    void onVideoStarted(Activity activity, String ourBlockId);

    void onVideoFinished(Activity activity, String ourBlockId, boolean isReward);

    /** The ad failed to play. */
    void onPlayFailed(Activity activity, String ourBlockId);

    void onVideoClick(Activity activity, String ourBlockId);

    void onVideoReward(Activity activity, String ourBlockId);
}
