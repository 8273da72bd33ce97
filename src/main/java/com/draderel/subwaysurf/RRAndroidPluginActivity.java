package com.draderel.subwaysurf;

import com.unity3d.player.UnityPlayerActivity;

/** The launcher activity: it hosts Unity. */
public class RRAndroidPluginActivity extends UnityPlayerActivity {

    public interface HttpCallback {
        void onSuccess(String result);

        void onFail();
    }
}
