/*
 * A lazily created singleton around a cached pool, which makes threads as needed and reuses idle
 * ones. Downloads therefore run in parallel with no upper bound, and the pool is never shut down.
 */
package com.zenbetia.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one thread pool; each download runs on it.
 */
public class ThreadPoolExecutorManger {

    private static ThreadPoolExecutorManger sInstance;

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
