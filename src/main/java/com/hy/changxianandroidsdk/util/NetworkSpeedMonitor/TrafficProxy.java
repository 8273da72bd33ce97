/*
 * Process-wide accumulator of video and audio byte counts, created lazily by getInstance.
 */
package com.hy.changxianandroidsdk.util.NetworkSpeedMonitor;

public class TrafficProxy {
    private static TrafficProxy sSingleton = null;
    private long toalVideoSize;
    private long toalAudioSize;

    public static synchronized TrafficProxy getInstance() {
        if (null == sSingleton) {
            sSingleton = new TrafficProxy();
        }
        return sSingleton;
    }

    public long getTotalVideo() {
        return toalVideoSize;
    }

    /**
     * Adds to the running total rather than replacing it: two calls with 100 make getTotalVideo()
     * return 200, until reset zeroes both totals.
     */
    public void setVideoSize(long video) {
        toalVideoSize += video;
    }

    public long getTotalAudio() {
        return toalAudioSize;
    }

    public void setAudioSize(long audio) {
        toalAudioSize += audio;

    }

    public void reset() {
        toalAudioSize = 0;
        toalVideoSize = 0;
    }
}
