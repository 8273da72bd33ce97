/*
 * Collects playback metrics for one session, timed from construction. onStartConnect marks the
 * start of the connection, and onFirstFrameShow records the startup and connect durations once.
 * onReceiveData adds up received lengths and derives the average and peak per-second throughput.
 * onPlayEnd sets the total duration. Callers set the other public fields directly.
 */
package com.hy.changxianandroidsdk.data;

import com.hy.changxianandroidsdk.util.NetworkHelper;

public class PlayStatisticalData {

    public int status;
    public int errorCode;

    public String ip;
    public int deviceId;

    public int retry;
    public String source;

    public long startupDuration;
    public long totalDuration;
    public long connectDuration;

    public long averageSpeed;
    public long maxSpeed;
    public long totalDataLen;
    public int reconnectTimes;

    /**
     * Length received in the current one-second window. It becomes a maxSpeed candidate when the
     * window closes.
     */
    long dataLenPerSecond;

    public int quality;
    public int change;
    public int download;
    public int downloadSource;
    public int downloadDialogShow;
    public int playEndDialogShow;
    public int close;

    public String packageName;

    public String sessionId;

    long startTime;
    long startConnectTime;

    /**
     * Number of the current window. Window n closes once more than n*1000 ms have passed since
     * startTime.
     */
    long count;

    private static final String TAG = PlayStatisticalData.class.getSimpleName();
    private static final boolean DEBUG = false;

    public PlayStatisticalData() {
        super();

        startTime = System.currentTimeMillis();
        count = 1;
    }

    public void updateStatus(int status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public void onReceiveData(Integer len) {
        // Unboxing a null len throws NullPointerException.
        totalDataLen += len;
        long endTime = System.currentTimeMillis();
        long interval = endTime - startTime;
        // Total length times 1000 over elapsed ms gives a per-second rate, e.g. 50000 over 2500 ms
        // gives 20000.
        averageSpeed = totalDataLen * 1000 / interval;

        // With count 1, a call at 1200 ms closes the first window: its total is compared with
        // maxSpeed, the window is reset and count becomes 2. At most one window closes per call.
        if (interval > count * 1000) {
            if (maxSpeed < dataLenPerSecond) {
                maxSpeed = dataLenPerSecond;
            }

            dataLenPerSecond = 0;

            count++;
        }

        // The new chunk is added after any window close, so it counts toward the new window.
        dataLenPerSecond += len;
    }

    public void onFirstFrameShow() {
        // Only the first call records values, and later frames leave them unchanged.
        // connectDuration is only meaningful if onStartConnect ran earlier, since otherwise
        // startConnectTime is 0.
        if (startupDuration == 0) {
            long endTime = System.currentTimeMillis();

            startupDuration = endTime - startTime;
            connectDuration = endTime - startConnectTime;
        }
    }

    public void onStartConnect() {
        startConnectTime = System.currentTimeMillis();
    }

    public void onPlayEnd() {
        // Each call overwrites the total with the time elapsed so far.
        totalDuration = System.currentTimeMillis() - startTime;
    }

    /**
     * @return 0 移动网络, 1 其他网络
     */
    public int getNetworkType() {
        return NetworkHelper.getInstance().isMobileNetwork() ? 0 : 1;
    }

    @Override
    public String toString() {
        return "PlayStatisticalData{" +
                "status=" + status +
                ", errorCode=" + errorCode +
                ", ip='" + ip + '\'' +
                ", deviceId=" + deviceId +
                ", startupDuration=" + startupDuration +
                ", totalDuration=" + totalDuration +
                ", connectDuration=" + connectDuration +
                ", averageSpeed=" + averageSpeed +
                ", maxSpeed=" + maxSpeed +
                ", totalDataLen=" + totalDataLen +
                ", networkType=" + (NetworkHelper.getInstance().isMobileNetwork() ? 0 : 1) +
                ", quality=" + quality +
                ", change=" + change +
                ", download=" + download +
                ", packageName='" + packageName + '\'' +
                ", retry=" + retry +
                ", source='" + source + '\'' +
                ", startTime=" + startTime +
                ", startConnectTime=" + startConnectTime +
                ", count=" + count +
                ", dataLenPerSecond=" + dataLenPerSecond +
                '}';
    }
}
