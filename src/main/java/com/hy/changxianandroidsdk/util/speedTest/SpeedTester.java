/*
 * Measures download speed by streaming a fixed test file on a background thread while a Handler
 * runnable samples a shared byte counter once a second. The thread's execute method adds each read
 * to totalBytesRead. The runnable turns the counter's growth into bytes per second and reports it
 * whenever it changes. At the end, execute posts one final report with isComplete true, carrying
 * either the average rate or the exception. All listener calls run on the Handler's thread, which
 * is the thread that created the singleton.
 */
package com.hy.changxianandroidsdk.util.speedTest;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SpeedTester {
    private String testFileUrlStr = "";
    private boolean done = false;
    private DownLoadThread mDownThread;
    private volatile long totalBytesRead = 0;
    private IDownloadListener mListener;
    volatile long lastBytes = 0;
    private static SpeedTester mInstance;
    private long mSpeed;
    private long prev_download_speed;
    private boolean isRunning = false;

    // 每隔一秒查询一次
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Growth of the counter since the last tick, roughly bytes per second: totals of 5120
            // then 15360 give 10240. lastBytes is then moved up for the next tick.
            long download_speed = getTotalBytesRead() - lastBytes;
            lastBytes = getTotalBytesRead();
            if (prev_download_speed != download_speed) {
                prev_download_speed = download_speed;
                if (mListener != null) {
                    mListener.onSpeed(prev_download_speed, false, null);
                }
            }
            if (mHandler != null) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Created with no Looper argument, so the object must be built on a thread that has a Looper,
     * and every posted runnable runs there.
     */
    private Handler mHandler = new Handler();

    interface IDownloadListener {
        void onSpeed(long downBytesPersecond, boolean isComplete, Exception error);
    }

    private SpeedTester() {
    }

    public static SpeedTester getInstance() {
        if (mInstance == null) {
            mInstance = new SpeedTester();
        }
        return mInstance;
    }

    public long getSpeed() {
        return this.mSpeed;
    }

    /**
     * Resets mSpeed and uses a listener that only stores each reported value. getSpeed therefore
     * returns the latest per-second sample or, after completion, the average.
     */
    public void start() {
        mSpeed = 0;
        start(new IDownloadListener() {
            @Override
            public void onSpeed(long downBytesPersecond, boolean isComplete, Exception error) {
                mSpeed = downBytesPersecond;
            }
        });
    }

    private void start(IDownloadListener listener) {
        // A second start while a test is running is ignored, so a running test is not doubled.
        if (isRunning) {
            return;
        }
        isRunning = true;
        this.testFileUrlStr = "http://test.sdk-vendor.example/speed.txt";
        this.mListener = listener;
        mDownThread = new DownLoadThread();
        mDownThread.start();
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    /**
     * Stops the sampling runnable and zeroes both counters so the next test starts from nothing;
     * the handler itself stays usable.
     */
    private void stopMonitor() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        totalBytesRead = 0;
        lastBytes = 0;
    }

    private Result execute() {
        isRunning = true;
        URL testFileUrl;
        try {
            testFileUrl = new URL(this.testFileUrlStr);
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            isRunning = false;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onSpeed(0, true, e);
                            isRunning = false;
                        }
                    }
                });
            }
            return null;
        }
        Result result = new Result();
        result.setStartTime(System.currentTimeMillis());
        InputStream inStream = null;
        try {
            URLConnection conn = testFileUrl.openConnection();
            inStream = conn.getInputStream();
            long bytesRead = 0;
            byte[] buffer = new byte[1024];
            // With the limit at 0 the while condition is always true, so the loop ends only when
            // read returns -1 at the end of the stream.
            long downloadLimit = 0;

            do {
                bytesRead = inStream.read(buffer);
                if (bytesRead == -1)
                    break;
                totalBytesRead += bytesRead;
            } while ((downloadLimit <= 0) || (totalBytesRead < downloadLimit));

            result.setBytesTransfered(totalBytesRead);
            inStream.close();
        } catch (final IOException e) {
            e.printStackTrace();
            // On a failed read, sampling stops before the error is posted, and the listener gets a
            // speed of 0 with isComplete true.
            stopMonitor();
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onSpeed(0, true, e);
                            isRunning = false;
                        }
                    }
                });
            }
            return null;
        } finally {
            // Runs on every path, including the early returns, so isRunning is cleared and the
            // stream closed once the thread finishes.
            done = true;
            isRunning = false;
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        stopMonitor();

        result.setEndTime(System.currentTimeMillis());

        long measurementDuration = result.getEndTime() - result.getStartTime();
        // Bytes divided by elapsed seconds: 2,000,000 bytes in 4000 ms gives 500,000 bytes per
        // second, truncated to a long when reported.
        final double averageBytesPerSecond = result.getBytesTransfered() / (measurementDuration / 1000.0);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSpeed(((long) averageBytesPerSecond), true, null);
                        isRunning = false;
                    }
                }
            });
        }
        return result;
    }

    class DownLoadThread extends Thread {
        @Override
        public void run() {
            execute();
        }
    }

    private long getTotalBytesRead() {
        return this.totalBytesRead;
    }

    private boolean isDone() {
        return this.done;
    }
}
