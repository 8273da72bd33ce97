package com.hy.changxianandroidsdk.data;

/**
 * One audio or video packet from the stream: pts in microseconds and the bytes as received.
 */
public class AVPacket {
    public long pts;
    public byte[] data;
    public int size;

    public AVPacket(long pts, byte[] data, int size) {
        this.pts = pts;
        this.data = data;
        this.size = size;
    }
}
