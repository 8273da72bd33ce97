/*
 * Lazily creates one shared instance that holds the application context. That instance decodes
 * files under the app's assets into drawables.
 */
package com.jalvelio.adsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * drawables from the app's assets
 */
public class AssetsUtil {

    /**
     * The application context is stored rather than the context passed in, so the static field
     * does not keep an Activity alive.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static AssetsUtil sInstance;

    private final Context context;

    private AssetsUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized makes racing first calls build only one instance. Later calls ignore their
     * context argument.
     */
    public static synchronized AssetsUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AssetsUtil(context);
        }
        return sInstance;
    }

    /**
     * @return the asset as a drawable, null when it cannot be read
     */
    public Drawable getDrawable(String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            // The inner finally closes the stream whether decoding succeeds or throws.
            try {
                return Drawable.createFromStream(in, assetName);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.i(e);
            return null;
        }
    }
}
