/*
 * Gives the process one lazily created helper that runs submitted tasks on one background worker
 * thread, in submission order, with an unbounded queue; after shutdown, the next submit builds a
 * fresh executor so work can continue.
 */
package com.brirovia.adlayout.ad.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池助手类，负责线程池管理
 * 
 */
public class ThreadPoolHelper {
    private static ThreadPoolHelper helper = null;
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private ThreadPoolHelper() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two helpers.
     */
    public synchronized static ThreadPoolHelper getInstance() {
        if (helper == null) {
            helper = new ThreadPoolHelper();
        }
        return helper;
    }

    public void submit(Runnable task) {
        // A null or shut-down executor is replaced here, so shutdown is not final for this helper.
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(1, 2, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        executor.submit(task);

    }

    public void removeTask(Runnable task) {
        if (executor != null && !executor.isShutdown()) {
            executor.remove(task);
        }
    }

    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
