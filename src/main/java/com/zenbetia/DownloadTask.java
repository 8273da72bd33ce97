/*
 * Downloads one file over HTTP on whatever thread runs the task. If a partial file already exists,
 * it resumes from that file's length with a Range header and appends the new bytes. The
 * constructor builds the client and reads that length; run() then streams 4096-byte chunks to
 * disk, checks the pause and cancel flags that pause() and cancel() set under the object lock, and
 * reports progress in whole percent. Start, pause, cancel, completion and any exception each post
 * a runnable to the main thread, which saves or deletes the bean's row in DownloadInfoDB and then
 * calls the listener. On completion the ".tmp" text is removed from the file path.
 */
package com.zenbetia;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenbetia.bean.DownloadBean;
import com.zenbetia.database.DownloadInfoDB;
import com.zenbetia.listener.DownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask implements Runnable {

    private static final String TAG = "ZenbeTia_DownloadTask";

    /**
     * Size in bytes of each read from the response stream and each write to the file.
     */
    private static final int BUFFER = 4096;
    private static final int PROGRESS_RETRIEVING_CONTENT_LENGTH = -2;
    /**
     * Progress value stored in run() when targetSize is negative.
     */
    private static final int PROGRESS_CONTENT_LENGTH_NOT_KNOWN = -1;

    /**
     * Shared by every task and bound to the main looper, so the start, pause, cancel, complete and
     * exception callbacks run on the UI thread, not on the download thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Full size of the file in bytes, taken in run() from the content length plus any resume
     * offset. It stays 0 when the server sends no length, and 0 turns off progress reports.
     */
    private long targetSize;
    private HttpClient mHttpClient;
    /**
     * Set from other threads by cancel() and pause(); run() reads both flags under the same lock
     * so it sees the change.
     */
    private boolean mCancelRequired;
    private boolean mPauseRequired;
    /**
     * Bytes already in the file. It starts as the length of any partial file, sets the Range
     * offset, and grows by each chunk written.
     */
    private long downloadPosition;
    /**
     * Last whole percent (0 to 100) reported to the listener; it only rises, so each report is
     * higher than the one before.
     */
    private int downloadProgress;

    private DownloadTaskListener mDownloadTaskListener;

    public DownloadBean mDownloadBean;

    public DownloadTask(DownloadBean downloadBean, DownloadTaskListener downloadTaskListener) {
        init(downloadBean, downloadTaskListener);
    }

    private void init(DownloadBean downloadBean, DownloadTaskListener downloadTaskListener) {
        HttpParams httpParams = new BasicHttpParams();
        // A 30-second connect timeout and a 30-second read timeout make a stalled server end in an
        // exception and onException(), not in a hang.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        mHttpClient = new DefaultHttpClient(httpParams);
        mDownloadBean = downloadBean;
        mDownloadTaskListener = downloadTaskListener;
        disableConnectionReuseIfNecessary();
        // Must run after mDownloadBean is assigned, because it reads filePath.
        determineStatusAndProgress();
    }

    private void disableConnectionReuseIfNecessary() {
        // turn off HTTP keep-alive before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Takes the resume point from a file already at filePath. If there is none, it creates the
     * parent directories so the later FileOutputStream can open the path.
     */
    private void determineStatusAndProgress() {
        File downloadFile = new File(mDownloadBean.filePath);
        // determine status
        if (downloadFile.isFile() && downloadFile.exists()) {
            downloadPosition = downloadFile.length();
            Log.v(TAG, "downloadPosition: " + downloadPosition);

            // determine the current download progress if the target size is known
            if (targetSize > 0) {
                downloadProgress = (int) ((100L * downloadPosition) / targetSize);
            }
        } else {
            downloadFile.getParentFile().mkdirs();
        }
    }

    /**
     * Stops the running download at its next chunk and keeps the partial file for a resume.
     */
    public synchronized void pause() {
        mPauseRequired = true;
    }

    /**
     * Drops the download and its partial file once the stream ends (at once after a pause).
     */
    public synchronized void cancel() {
        mCancelRequired = true;
    }

    /**
     * Runs the whole download on the calling thread. Exactly one of onComplete, onPause, onCancel
     * or onException ends a run that gets past onStart.
     */
    @SuppressWarnings("deprecation")
    public void run() {

        FileOutputStream downloadFileOutputStream = null;
        InputStream inputStream = null;
        HttpGet httpGet = null;

        try {

            httpGet = new HttpGet(mDownloadBean.downloadUrl);
            httpGet.setHeader("Connection", "keep-alive");
            if (downloadPosition > 0) {
                // For example, 1000 bytes already on disk gives "bytes=1000-", which asks for
                // everything from byte 1000 on.
                String requiredRange = "bytes=" + downloadPosition + "-";
                httpGet.setHeader("Range", requiredRange);
            }
            // Posted before the request, so the listener hears about the start even when the
            // request then fails and onException follows.
            onStart();
            HttpResponse response = mHttpClient.execute(httpGet);
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 goes to the catch block, which keeps the partial
            // file and its database row.
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("status " + status);
            }
            if (status == HttpStatus.SC_OK) {
                // The whole file came, not the rest of it: it is written again from the start.
                downloadPosition = 0;
            }
            HttpEntity httpEntity = response.getEntity();

            if (httpEntity != null) {

                if (inputStream == null) {
                    inputStream = httpEntity.getContent();
                    if (inputStream == null) {
                        throw new IOException("inputstream is null");
                    }
                }

                // HttpEntity returns a negative value here when the length is unknown, so both
                // branches below leave targetSize alone in that case.
                long length = httpEntity.getContentLength();
                Log.i(TAG, "content length is " + length);

                if (downloadPosition > 0) {
                    if (length > 0) {
                        // A 206 carries only the remainder. For example, 1000 bytes on disk plus
                        // 4000 sent gives a targetSize of 5000.
                        targetSize = downloadPosition + length;
                    }
                } else {
                    if (length > 0) {
                        targetSize = length;
                    }
                }

                if (targetSize < 0) {
                    downloadProgress = PROGRESS_CONTENT_LENGTH_NOT_KNOWN;
                }

                // Append mode for a range answer, so new bytes follow the partial content already
                // in the file.
                downloadFileOutputStream = new FileOutputStream(mDownloadBean.filePath, downloadPosition > 0);

                byte[] buffer = new byte[BUFFER];
                int bytesRead = inputStream.read(buffer);
                while (-1 != bytesRead) {
                    boolean pauseRequired;
                    boolean cancelRequired;
                    // Copies both flags under the lock that pause() and cancel() take, so each
                    // chunk acts on one matching pair.
                    synchronized (this) {
                        pauseRequired = mPauseRequired;
                        cancelRequired = mCancelRequired;
                    }
                    // check for pause
                    if (pauseRequired) {
                        if (cancelRequired) {
                            onCancel();
                        } else {
                            // if the InputStream cannot be read further the
                            // download is complete although a pause was requested
                            boolean isComplete = (-1 == inputStream.read());
                            if (isComplete) {
                                onComplete();
                            } else {
                                onPause();
                            }
                        }
                        // terminate the current download in both cases
                        break;
                    }
                    downloadFileOutputStream.write(buffer, 0, bytesRead);
                    // Advanced only after the write, so the position always matches the bytes in
                    // the file.
                    downloadPosition += bytesRead;
                    if (targetSize > 0) {
                        // The 100L keeps the product in long arithmetic, and integer division
                        // rounds down. For example, 2048 of 5000 bytes gives 40, and the listener
                        // hears 40 only once, when progress first passes 39.
                        int tempdownloadProgress = (int) ((100L * downloadPosition) / targetSize);
                        if (tempdownloadProgress > downloadProgress) {
                            downloadProgress = tempdownloadProgress;
                            if (mDownloadTaskListener != null) {
                                // Unlike the other callbacks, this one runs directly on the
                                // download thread, not through mHandler.
                                mDownloadTaskListener.onDownloadChange(this, downloadProgress);
                            }
                        }
                    }
                    bytesRead = inputStream.read(buffer);
                }

                boolean paused;
                boolean canceled;
                // Reads the flags again after the loop, which ends either at the end of the stream
                // or through the break.
                synchronized (this) {
                    paused = mPauseRequired;
                    canceled = mCancelRequired;
                }
                // a pause has already been handled inside the loop
                if (!paused) {
                    if (canceled) {
                        onCancel();
                    } else {
                        // download of file complete
                        onComplete();
                    }
                }
            } else {
                throw new IOException("entity is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onException();
        } finally {
            if (downloadFileOutputStream != null) {
                try {
                    downloadFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpGet != null) {
                // Aborting the request releases its connection even when the body was not read to
                // the end, as after a pause.
                httpGet.abort();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onStart() {
        mHandler.post(new Runnable() {
            public void run() {
                // The timestamp is set on the main thread, just before the row is saved.
                mDownloadBean.timeStamp = String.valueOf(System.currentTimeMillis());
                DownloadInfoDB.insertOrUpdateDownlaodBean(mDownloadBean);
                if (mDownloadTaskListener != null) {
                    mDownloadTaskListener.onDownloadStart(DownloadTask.this);
                }
            }
        });
        Log.i(TAG, "downladoTask: " + mDownloadBean.packageName + " started in thread " + Thread.currentThread().getName());
    }

    private void onComplete() {
        File downloadFile = new File(mDownloadBean.filePath);
        if(downloadFile.exists()) {
            try {
                // String.replace removes every ".tmp" found anywhere in the path, not only at the
                // end; a path without it is renamed to itself.
                downloadFile.renameTo(new File(downloadFile.getPath().replace(".tmp", "")));
                Log.v(TAG, "renameTo：" + downloadFile.getPath() + downloadFile.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                // The row is removed because the download no longer needs to be resumed.
                DownloadInfoDB.deleteDownloadBean(mDownloadBean.packageName);
                if (mDownloadTaskListener != null) {
                    mDownloadTaskListener.onDownloadComplete(DownloadTask.this);
                }
            }
        });
        Log.i(TAG, "downladoTask: " + mDownloadBean.packageName + " completed in thread " + Thread.currentThread().getName());
    }

    private void onPause() {
        mHandler.post(new Runnable() {
            public void run() {
                mDownloadBean.timeStamp = String.valueOf(System.currentTimeMillis());
                DownloadInfoDB.insertOrUpdateDownlaodBean(mDownloadBean);
                if (mDownloadTaskListener != null) {
                    mDownloadTaskListener.onDownloadPause(DownloadTask.this);
                }
            }
        });
        Log.i(TAG, "downladoTask: " + mDownloadBean.packageName + " paused in thread " + Thread.currentThread().getName());
    }

    private void onCancel() {
        File downloadFile = new File(mDownloadBean.filePath);
        // The file is deleted on the download thread before the callback is posted, so the
        // listener runs after the file is gone.
        boolean delete = downloadFile.delete();
        Log.i(TAG, "downladoTask canceled, delete file " + downloadFile.getPath() + "success-->" + delete);

        mHandler.post(new Runnable() {
            public void run() {
                DownloadInfoDB.deleteDownloadBean(mDownloadBean.packageName);
                if (mDownloadTaskListener != null) {
                    mDownloadTaskListener.onDownloadCancel(DownloadTask.this);
                }
            }
        });
        Log.i(TAG, "downladoTask: " + mDownloadBean.packageName + " canceled in thread " + Thread.currentThread().getName());
    }

    private void onException() {
        mHandler.post(new Runnable() {
            public void run() {
                // The row and the partial file both stay, so a later task can resume the download.
                mDownloadBean.timeStamp = String.valueOf(System.currentTimeMillis());
                DownloadInfoDB.insertOrUpdateDownlaodBean(mDownloadBean);
                if (mDownloadTaskListener != null) {
                    mDownloadTaskListener.onDownloadException(DownloadTask.this);
                }
            }
        });
        Log.i(TAG, "downladoTask: " + mDownloadBean.packageName + " ran into exception in thread " + Thread.currentThread().getName());
    }

}
