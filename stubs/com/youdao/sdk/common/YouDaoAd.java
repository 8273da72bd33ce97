// Stand-in for the YouDao ad SDK (outside): its global options, holding the video strategy.
package com.youdao.sdk.common;

import com.youdao.sdk.video.VideoStrategy;

public final class YouDaoAd {
    private static final YouDaoAd OPTIONS = new YouDaoAd();

    private VideoStrategy mVideoStrategy = new VideoStrategy();

    private YouDaoAd() {
    }

    public static YouDaoAd getYouDaoOptions() {
        return OPTIONS;
    }

    public VideoStrategy getDefaultVideoStrategy() {
        return mVideoStrategy;
    }

    public void setVideoStrategy(VideoStrategy videoStrategy) {
        mVideoStrategy = videoStrategy;
    }
}
