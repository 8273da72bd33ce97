/*
 * Decodes H.264 ("video/avc") packets onto a Surface on a dedicated thread. Callers push packets
 * with putPacket into an unbounded queue. run takes them one at a time and, while holding the
 * instance lock, feeds each one to the MediaCodec, sends any decoded frames to the surface and
 * reports the packet size to the listener. initDecoder must set up the codec first, or render
 * drops every packet. stop interrupts the thread, empties the queue and releases the codec under
 * the same lock, so the release waits for any render in progress to finish.
 */
package com.hy.changxianandroidsdk.play;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.hy.changxianandroidsdk.data.AVPacket;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class RenderThread implements Runnable {
    private static final String TAG = RenderThread.class.getSimpleName();

    private static final boolean DEBUG = false;
    private static final String MIME_TYPE = "video/avc";

    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 1136;

    private final LinkedBlockingQueue<AVPacket> mPacketQueue = new LinkedBlockingQueue<AVPacket>();

    private MediaCodec mCodec;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private Thread mThread;

    private OnRenderLister mOnRenderLister;

    public RenderThread(OnRenderLister lister) {
        mThread = new Thread(this);
        mOnRenderLister = lister;
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException; the
     * interrupt check only skips a thread that stop has already interrupted.
     */
    public void start() {
        if (!mThread.isInterrupted()) {
            mThread.start();
        }
    }

    /**
     * Interrupting first ends the wait loop in render and makes take throw, which frees the lock
     * that releaseDecoder needs.
     */
    public void stop() {
        if (!mThread.isInterrupted()) {
            mThread.interrupt();
        }
        mPacketQueue.clear();
        synchronized (this) {
            releaseDecoder();
        }
    }

    public void putPacket(AVPacket packet) {
        try {
            // The queue has no practical capacity limit, so this does not wait; if the caller is
            // interrupted, the packet is silently dropped.
            mPacketQueue.put(packet);
        } catch (InterruptedException e) {
        }
    }

    /**
     * An existing codec is reused and only reconfigured, so this can follow stopDecoder; if
     * creation fails, the codec stays null and render returns false.
     */
    public void initDecoder(int width, int height, Surface surface) {
        if (null == mCodec) {
            try {
                mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        if (!Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        }
        mCodec.configure(mediaFormat, surface, null, 0);
        mCodec.start();
        mInputBuffers = mCodec.getInputBuffers();
    }

    /**
     * The nested finally blocks run release even if stop throws and always clear the field, so the
     * next initDecoder creates a new codec.
     */
    public void releaseDecoder() {
        if (null != mCodec) {
            try {
                mCodec.stop();
            } finally {
                try {
                    mCodec.release();
                } finally {
                    mCodec = null;
                }
            }
        }
    }

    public void stopDecoder() {
        if (null != mCodec) {
            mCodec.stop();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                AVPacket packet = mPacketQueue.take();
                // Holding the lock across render and the callback keeps stop from releasing the
                // codec while it is in use.
                synchronized (this) {
                    try {
                        render(packet);
                    } catch (IllegalStateException e) {
                        // A codec error loses this packet only; the thread goes on with the next.
                        Log.e(TAG, "e = {}", e);
                    }

                    if (null != mOnRenderLister) {
                        // Runs for every packet taken, including ones that render skipped or
                        // failed on; the value is the packet's byte count.
                        mOnRenderLister.onFrameRender(packet.size);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "e = {}", e);
        }
    }

    private boolean render(AVPacket packet) {
        boolean result = false;
        if (null == mCodec) {
            return result;
        }
        // Timeouts are in microseconds: 30 µs at first, then 10000 µs (10 ms) on each retry.
        int inputBufferIndex = mCodec.dequeueInputBuffer(30);
        // No input buffer is free yet: decoded frames are rendered, which frees one, and the packet
        // waits for it until the thread is stopped.
        while (inputBufferIndex < 0 && !Thread.currentThread().isInterrupted()) {
            int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufferIndex >= 0) {
                mCodec.releaseOutputBuffer(outputBufferIndex, true);
            }
            inputBufferIndex = mCodec.dequeueInputBuffer(10000);
        }
        // An interrupt during the wait leaves the index negative, and the packet is dropped.
        if ( inputBufferIndex >= 0 ) {
            ByteBuffer inputBuffer = mInputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(packet.data, 0 , packet.size);
            mCodec.queueInputBuffer(inputBufferIndex, 0, packet.size, packet.pts,0);
            // Only "no output yet" returns false after queuing; any other negative code, such as a
            // format change, skips the drain loop and still returns true.
            int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo,30);
            switch (outputBufferIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                        // 释放所有已解码的帧并渲染到 Surface
                        while (outputBufferIndex >= 0) {
                            mCodec.releaseOutputBuffer(outputBufferIndex , true);
                            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo,0);
                        }
                    result = true;
                    break;
            }
        }
        return result;
    }

    public void setOnRenderLister(OnRenderLister lister) {
        mOnRenderLister = lister;
    }

    public interface OnRenderLister {
        void onFrameRender(int size);
    }

}
