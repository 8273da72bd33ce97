// Stand-in for the YouDao ad SDK (outside): how videos play (whether playback goes on in the background).
package com.youdao.sdk.video;

public class VideoStrategy {
    private boolean mBackPlay;

    public void setBackPlay(boolean backPlay) {
        mBackPlay = backPlay;
    }
}
