/*
 * Decodes ADTS-framed AAC packets on a dedicated thread and plays the PCM output through an
 * AudioTrack. The constructor builds and starts the decoder and the track. Producers then hand
 * packets to putPacket, which queues them for run. run takes each packet, skipping ahead when the
 * backlog grows, and under the object lock calls render. render feeds the packet to the codec,
 * writes each output buffer that is ready to the track, and run then reports the packet size to
 * the listener. stop sets a flag, interrupts the thread, and releases the codec and track under
 * the same lock, so a release never overlaps a render.
 */
package com.hy.changxianandroidsdk.play;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.hy.changxianandroidsdk.data.AVPacket;
import com.hy.changxianandroidsdk.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioThread implements Runnable {
    private static final boolean DEBUG = false;
    private static final String TAG = AudioThread.class.getSimpleName();
    private static final String MIME_TYPE = "audio/mp4a-latm"; // advanced audio coding
    private static final int SAMPLE_RATE = 44100; // sampling frequency of PCM audio data
    /**
     * Unbounded hand-off between putPacket callers and run; run discards older entries whenever
     * more than 10 are waiting.
     */
    private final LinkedBlockingQueue<AVPacket> mPacketQueue = new LinkedBlockingQueue<>();
    private MediaCodec mCodec;
    private OnAudioLister mOnAudioLister;
    private AudioTrack mAudioTrack;
    private Thread mThread;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Checked once per loop pass in run, alongside the thread's interrupt flag.
     */
    private boolean mStop;

    public AudioThread( OnAudioLister lister) {
        mThread = new Thread(this);
        mOnAudioLister = lister;
        // The decoder and track are set up here, on the caller's thread. If creating the codec
        // fails, mCodec stays null and render returns false for every packet.
        initDecoder();
    }

    public void start() {
        // Thread.start may be called only once; a second call throws IllegalThreadStateException.
        if (!mThread.isInterrupted()) {
            mThread.start();
        }
    }

    public void stop() {
        mStop = true;
        if (!mThread.isInterrupted()) {
            mThread.interrupt();
        }
        // Drops any packets still waiting. The lock below keeps the codec and the AudioTrack from
        // being released while run is rendering a packet.
        mPacketQueue.clear();
        synchronized (this) {
            releaseDecoder();
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
        }
    }


    public void putPacket(AVPacket avpacket){
        try {
            // The queue is unbounded, so put does not wait for space; an InterruptedException
            // drops this packet.
            mPacketQueue.put(avpacket);
        } catch (InterruptedException ignored) {

        }
    }

    public void initDecoder() {
        if (mCodec == null) {
            try {
                mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // Profile 2 and channel configuration 2 at 44100 Hz must agree with the stereo 44100 Hz
        // AudioTrack built in initAudioTrack.
        MediaFormat format = makeAACCodecSpecificData(2, SAMPLE_RATE, 2);
        if (format != null) {
            mCodec.configure(format, null, null, 0);
            mCodec.start();
            // Both arrays are fetched once after start; render refreshes the output array on
            // INFO_OUTPUT_BUFFERS_CHANGED.
            mOutputBuffers = mCodec.getOutputBuffers();  //解码后的数据
            mInputBuffers = mCodec.getInputBuffers();    //存储需要解码的数据
            initAudioTrack();
        }
    }

    private MediaFormat makeAACCodecSpecificData(int audioProfile, int sampleRate, int channelConfig) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelConfig);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);

        int samplingFreq[] = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };

// Search the Sampling Frequencies
        int sampleIndex = -1;
        // If the rate is not in the table, the index stays -1 and null is returned, and
        // initDecoder then leaves the codec unconfigured with no track.
        for (int i = 0; i < samplingFreq.length; ++i) {
            if (samplingFreq[i] == sampleRate) {
                sampleIndex = i;
            }
        }

        if (sampleIndex == -1) {
            return null;
        }

        // Two-byte AudioSpecificConfig: 5 bits of profile, a 4-bit sampling index split across
        // both bytes, then 4 bits of channel configuration. For profile 2, 44100 Hz (index 4) and
        // 2 channels, byte0 = (2<<3)|(4>>1) = 0x12 and byte1 = ((4<<7)&0x80)|(2<<3) = 0x10.
        ByteBuffer csd = ByteBuffer.allocate(2);
        csd.put((byte) ((audioProfile << 3) | (sampleIndex >> 1)));

        csd.position(1);
        csd.put((byte) (((sampleIndex << 7) & 0x80) | (channelConfig << 3)));
        // Sets the limit to 2 and the position to 0, so the codec reads both bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0

        return format;
    }

    private void initAudioTrack() {
        // Minimum buffer size for 44100 Hz stereo 16-bit PCM. Streaming mode lets render push each
        // decoded chunk with write.
        int buffsize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                buffsize, AudioTrack.MODE_STREAM);
        setAudioTrackVolume(1f);
        // Playback starts at once, so chunks written later are heard as they arrive.
        mAudioTrack.play();
    }

    private void setAudioTrackVolume(float volume) {
        if (isInitialized()) {
            // setVolume exists from API 21; earlier levels apply the same gain to both channels
            // with setStereoVolume.
            if (Util.SDK_INT >= 21) {
                setAudioTrackVolumeV21(mAudioTrack, volume);
            } else {
                setAudioTrackVolumeV3(mAudioTrack, volume);
            }
        }
    }

    public boolean isInitialized() {
        return mAudioTrack != null;
    }

    @TargetApi(21)
    private static void setAudioTrackVolumeV21(AudioTrack audioTrack, float volume) {
        audioTrack.setVolume(volume);
    }

    private static void setAudioTrackVolumeV3(AudioTrack audioTrack, float volume) {
        audioTrack.setStereoVolume(volume, volume);
    }

    public void releaseDecoder() {
        if (mCodec != null) {
            try {
                // The nested finally blocks make release run even if stop throws, and leave mCodec
                // null even if release throws, so render then returns false.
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

    @Override
    public void run() {
        try {
            AVPacket pkt;
            // Thread.interrupted clears the flag as it tests it; the InterruptedException handler
            // below restores it.
            while (!Thread.interrupted()) {
                if (mStop) {
                    return;
                }
                pkt = mPacketQueue.take();
                // Backlog limit. With 15 packets left after the first take, five more are taken
                // and only the last one is rendered, leaving 10 queued, so playback catches up
                // instead of lagging.
                while (mPacketQueue.size() > 10) {
                    pkt = mPacketQueue.take();
                }

                // Same lock as stop, which releases the codec and track.
                synchronized (this) {
                    if (DEBUG) {
                        Log.d(TAG, "audio:" + pkt.size);
                    }
                    try {
                        render(pkt);
                    } catch (IllegalStateException e) {
                        // A codec error loses this packet only; the thread goes on with the next.
                        Log.e(TAG, "e = {}", e);
                    }
                    // The listener gets the packet size whether render decoded the packet,
                    // returned false, or threw.
                    if (mOnAudioLister != null) {
                        mOnAudioLister.onAudioFrame(pkt.size);
                    }
                }
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "e = {}", e);
        }
    }

    private boolean render(AVPacket packet) {
        if (mCodec == null) {
            return false;
        }

        // A timeout of 0 means no waiting: when no input buffer is free, this packet is dropped
        // and false is returned.
        int inputBufIndex = mCodec.dequeueInputBuffer(0);
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuffer = mInputBuffers[inputBufIndex];
            inputBuffer.clear();
            // packet.size must not exceed the buffer's capacity, or put throws
            // BufferOverflowException.
            inputBuffer.put(packet.data, 0, packet.size);
            mCodec.queueInputBuffer(inputBufIndex, 0, packet.size, packet.pts, 0);
        } else {
            return false;
        }

        // Get output buffer index
        BufferInfo bufferInfo = new BufferInfo();

        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        // All three status codes are negative, so after any of them the drain loop below is
        // skipped and output waits for a later call.
        switch (outputBufferIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                mOutputBuffers = mCodec.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat format = mCodec.getOutputFormat();
                if (DEBUG) {
                    Log.i(TAG, "Output Format:" + format.toString());
                }
                mAudioTrack.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return false;
        }

        // Drains every ready output buffer without waiting and stops when dequeue returns a
        // negative status.
        while (outputBufferIndex >= 0) {
            byte[] chunk = new byte[bufferInfo.size];
            ByteBuffer outbuf = mOutputBuffers[outputBufferIndex];
            outbuf.get(chunk); // Read the buffer all at once
            outbuf.clear(); // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU GET THIS SAME BUFFER BAD THINGS WILL HAPPEN

            // In MODE_STREAM this write blocks until the data is queued to the track, which paces
            // the thread to playback.
            mAudioTrack.write(chunk, 0, bufferInfo.size);


            // Returns the buffer to the codec for reuse; false because nothing is rendered to a
            // surface.
            mCodec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    public void setOnAudioLister( OnAudioLister lister) {
        this.mOnAudioLister = lister;
    }

    public interface OnAudioLister {
        void onAudioFrame(int size);
    }
}
