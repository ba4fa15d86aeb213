/*
 * A lazily created singleton with two ways to run work. It can post to a handler on the main
 * looper, or run on a cached thread pool that reuses idle threads and grows with demand.
 */
package com.my.app.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppThreadPoolUtils {

    /**
     * volatile, together with the double-checked lock in getInstance, means one instance is
     * created and every thread sees it fully built.
     */
    private static volatile AppThreadPoolUtils instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public static AppThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (AppThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new AppThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Always posts rather than running directly, so the runnable runs later even when called on
     * the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void runSubThread(Runnable runnable) {
        executorService.execute(runnable);
    }
}
