/*
 * Hands every submitted task to one shared cached thread pool. The pool creates threads on demand
 * and reuses idle ones, and its factory names them and lowers their priority.
 */
package com.veltetor.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's short background tasks (file, database and network work) off the main thread.
 */
public class BackgroundExecutor {

    private static final AtomicInteger sCount = new AtomicInteger();

    /**
     * A cached pool has no thread limit, so each task that arrives while all threads are busy gets
     * a fresh thread.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "background-" + sCount.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            // Daemon threads do not keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        // A null task is dropped here rather than passed to the pool, which would throw on it.
        if (task != null) {
            sExecutor.execute(task);
        }
    }
}
