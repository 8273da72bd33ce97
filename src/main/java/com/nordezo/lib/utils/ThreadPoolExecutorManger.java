/*
 * Lazily creates one shared holder of a cached thread pool that the SDK's background work is
 * submitted to.
 */
package com.nordezo.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: config requests and analytics posts run on the general executor.
 */
public class ThreadPoolExecutorManger {

    private static ThreadPoolExecutorManger sInstance;

    /**
     * A cached pool starts threads on demand and reuses idle ones, so concurrent tasks never wait
     * for each other.
     */
    private final ExecutorService mGeneralExecutor = Executors.newCachedThreadPool();

    private ThreadPoolExecutorManger() {
    }

    public static synchronized ThreadPoolExecutorManger getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManger();
        }
        return sInstance;
    }

    public ExecutorService getGeneralExecutor() {
        return mGeneralExecutor;
    }
}
