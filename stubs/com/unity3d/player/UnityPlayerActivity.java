// Stand-in for the Unity engine's host activity (outside, not rebuilt): a plain Activity that makes
// itself UnityPlayer.currentActivity, as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    /**
     * Only sets currentActivity here, unlike Unity's activity, which also creates the UnityPlayer
     * view and starts the engine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
