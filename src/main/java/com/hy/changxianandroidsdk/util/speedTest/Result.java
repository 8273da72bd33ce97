package com.hy.changxianandroidsdk.util.speedTest;

/**
 * One speed-test run: its start and end times (ms) and the bytes read.
 */
public class Result {
    private long startTime;
    private long endTime;
    private long bytesTransfered;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getBytesTransfered() {
        return bytesTransfered;
    }

    public void setBytesTransfered(long bytesTransfered) {
        this.bytesTransfered = bytesTransfered;
    }
}
