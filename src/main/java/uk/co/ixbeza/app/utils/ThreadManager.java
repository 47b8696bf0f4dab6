/*
 * Shares one fixed-size thread pool across the app, created on first request and discarded by
 * closeOffThreadPool, plus helpers that name the current thread and log its identity.
 */
package uk.co.ixbeza.app.utils;

import android.util.Log;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadManager {

    private static ThreadPoolExecutor threadPoolExecutor;

    public static synchronized ThreadPoolExecutor getThreadPoolInstance() {
        // With 4 processors the pool gets 5 threads; the count is computed and logged on every
        // call but only used when the pool is created.
        int coreNo = Runtime.getRuntime().availableProcessors() + 1;
        Log.i("ThreadManager", "Number of cores plus one = " + coreNo);
        if (threadPoolExecutor == null) {
            threadPoolExecutor = (ThreadPoolExecutor)
                    Executors.newFixedThreadPool(coreNo);
        }
        return threadPoolExecutor;
    }

    public static void closeOffThreadPool() {
        if (threadPoolExecutor != null) {
            // shutdown lets queued tasks finish but refuses new ones, and clearing the field makes
            // the next getThreadPoolInstance build a fresh pool.
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
    }

    public static void setThreadId(String threadName) {
        Thread.currentThread().setName(threadName);
    }

    public static long getThreadId() {
        return Thread.currentThread().getId();
    }

    public void setThreadId() {
        Thread.currentThread().setName("POOOOL");
    }

    private static String getThreadSignature() {

        Thread t = Thread.currentThread();
        long id = t.getId();
        String name = t.getName();
        long priority = t.getPriority();
        String gname = Objects.requireNonNull(t.getThreadGroup()).getName();

        return name
                + ":(id)" + id
                + ":(priority)" + priority
                + ":(group)" + gname;
    }

    public static void logThreadSignature(String tag) {
        Log.d(tag, getThreadSignature());
    }
}
