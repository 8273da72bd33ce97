/*
 * Runs image loads on a two-thread pool. Each Item is decoded from its local file if possible;
 * otherwise it is downloaded from webPath, then webPath2, into that file and decoded from there.
 * Loaded drawables go into a memory map keyed by webPath, which getDrawableFromCache reads under
 * the same lock. The result or the failure is posted through a main-looper Handler to the item's
 * callback, with the caller's type passed back unchanged.
 */
package com.jalvelio.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * loads images into a file and a memory cache on worker threads; callbacks run on the main thread
 */
public class AsyncImageLoader {

    public interface ViewCallback {
        void viewLoaded(Drawable drawable, String url, int type);

        void viewLoaded(Bitmap bitmap, String url, int type);

        void viewLoadFailed(String url, int type);
    }

    /**
     * one image to load: from localPath when it is there, else from webPath (or webPath2) into localPath
     */
    public class Item {
        public String localPath;
        public String webPath;
        public String webPath2;
        public ViewCallback viewCallback;
    }

    /**
     * The map is shared between pool threads and callers, so every access synchronizes on it.
     * Entries are keyed by webPath even when the image came from the local file or from webPath2.
     */
    private final Map<String, Drawable> cache = new HashMap<>();

    /**
     * Two workers means at most two loads run at once; further items wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Handler handler;

    public AsyncImageLoader(Context context) {
        // The Handler is bound to the main looper, so posted callbacks run on the UI thread
        // whatever thread built the loader.
        handler = new Handler(context.getMainLooper());
    }

    public Drawable getDrawableFromCache(String url) {
        synchronized (cache) {
            // A null url returns null without looking in the map.
            return url == null ? null : cache.get(url);
        }
    }

    /**
     * @param type passed back to the callback (1 preload, 5 banner image)
     */
    public void loadDrawable(final Item item, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(item.localPath);
                // An existing file that fails to decode yields null, which triggers a fresh
                // download over it.
                Drawable drawable = file.exists() ? Drawable.createFromPath(item.localPath) : null;
                // The || short-circuits, so webPath2 is tried only when webPath is null or its
                // download fails. For example, if webPath returns 404 and webPath2 returns 200,
                // the file comes from webPath2.
                if (drawable == null && (download(item.webPath, file) || download(item.webPath2, file))) {
                    drawable = Drawable.createFromPath(item.localPath);
                }
                final Drawable loaded = drawable;
                if (loaded != null) {
                    synchronized (cache) {
                        // The key is webPath even when webPath2 served the image. With a null
                        // webPath the entry goes under the null key, which getDrawableFromCache
                        // never reads.
                        cache.put(item.webPath, loaded);
                    }
                }
                // Posting to the handler keeps both callback methods on the main thread. Only the
                // Drawable overload of viewLoaded is called here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            item.viewCallback.viewLoaded(loaded, item.webPath, type);
                        } else {
                            item.viewCallback.viewLoadFailed(item.webPath, type);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only after the whole body has been written to the file. A null url, a non-200
     * status or any exception gives false.
     */
    private boolean download(String webPath, File file) {
        if (webPath == null) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(webPath).openConnection();
            try {
                // Any status other than 200, such as 204 or 404, returns false without touching
                // the file.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtils.i(e);
            // A failed copy deletes the file, so a partial image is not decoded on a later load.
            file.delete();
            return false;
        }
    }
}
