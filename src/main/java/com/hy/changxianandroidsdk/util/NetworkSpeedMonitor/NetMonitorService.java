/*
 * Reports per-second traffic on the Looper of the thread that constructs the object. A Runnable
 * reposted every 1000 ms on a Handler reads the cumulative video and audio byte counts from the
 * shared TrafficProxy and turns them into per-tick deltas. When either delta changes, it passes
 * both deltas and a running total to the callback.
 */
package com.hy.changxianandroidsdk.util.NetworkSpeedMonitor;

import android.os.Handler;

public class NetMonitorService {

    /**
     * Sum of every delta since construction. For example, video going from 3000 to 5000 and audio
     * from 1000 to 1500 in one tick add 2500.
     */
    private long total_all;

    // 每隔一秒查询一次
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            long videoDelta = TrafficProxy.getInstance().getTotalVideo() - lastVideoTotal;
            long audioDelta = TrafficProxy.getInstance().getTotalAudio() - lastAudioTotal;

            // Every tick's bytes count towards the total. Starting the previous values at -1 makes
            // the first tick always report.
            total_all = total_all + videoDelta + audioDelta;
            if ((prevVideoDelta != videoDelta) || (prevAudioDelta != audioDelta)) {
                prevVideoDelta = videoDelta;
                prevAudioDelta = audioDelta;
                if (mCallback != null) {
                    mCallback.onSpeed(prevVideoDelta, prevAudioDelta, total_all);
                }
            }

            lastVideoTotal = TrafficProxy.getInstance().getTotalVideo();
            lastAudioTotal = TrafficProxy.getInstance().getTotalAudio();
            if (mHandler != null) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    private Handler mHandler = new Handler();

    private long lastVideoTotal = TrafficProxy.getInstance().getTotalVideo();
    private long lastAudioTotal = TrafficProxy.getInstance().getTotalAudio();

    private long prevVideoDelta = -1;
    private long prevAudioDelta = -1;

    private onSpeedCallback mCallback;

    public NetMonitorService(onSpeedCallback callback) {
        mCallback = callback;
    }

    public void startMonitor() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.post(runnable);
        }
    }

    /**
     * Nulling the handler stops the runnable from reposting itself and makes later startMonitor
     * calls do nothing. It also zeroes the TrafficProxy totals shared with whatever code feeds
     * them.
     */
    public void stopMonitor() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
            TrafficProxy.getInstance().reset();
        }
    }

    public interface onSpeedCallback {
        void onSpeed(long video, long audio, long total);
    }
}
