/*
 * Turns a NetCallback into a file download: onSuccess, called on NetClient's worker thread, writes
 * the body to the file there and then posts onDownloadSuccess. Write errors and network errors
 * both end in onDownloadFailed on the UI thread.
 */
package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A download saved as a file (in the app's cache, unless a subclass names another place); the saved
 * file or the failure is handed on on the UI thread.
 */
public abstract class FileDownloadCallback extends NetCallback {
    /**
     * Protected and not final, so a subclass constructor can point it elsewhere before the bytes
     * arrive, as AppDownloadCallback does.
     */
    protected File file;

    public FileDownloadCallback(Activity activity, String fileName) {
        super(activity);
        file = new File(activity.getCacheDir(), fileName);
    }

    public abstract void onDownloadSuccess(Object file);

    public abstract void onDownloadFailed(Exception e);

    @Override
    public void onSuccess(byte[] body) {
        try {
            // Creates missing parent folders first; an existing file of that name is overwritten.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Write failures reuse onFailure, so the subclass sees a single failure path.
            onFailure(e);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDownloadSuccess(file);
            }
        });
    }

    @Override
    public void onFailure(final Exception e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDownloadFailed(e);
            }
        });
    }
}
