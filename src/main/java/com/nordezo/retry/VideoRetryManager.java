/*
 * Provides one lazily created, shared instance; it holds no state of its own.
 */
package com.nordezo.retry;

/**
 * The shared retry manager that platforms keep a reference to.
 */
public class VideoRetryManager {

    private static VideoRetryManager sInstance;

    private VideoRetryManager() {
    }

    /**
     * synchronized so that two threads cannot create separate instances.
     */
    public static synchronized VideoRetryManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoRetryManager();
        }
        return sInstance;
    }
}
