// Stand-in for the Pingcoo ad SDK (outside): the callbacks of a video play; the app overrides those it
// needs.
package com.pc.android.video.api;

public abstract class VideoPlayListener {
    public void onVideoRequestFail() {
    }

    public void onVideoShowSuccess() {
    }

    public void onVideoShowFail() {
    }
}
