// Stand-in for the host platform: named thread pools (daemon threads).
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private ThreadPools() {
    }

    /** A pool of core threads (grown up to max when the queue is full), idle threads ending after a minute. */
    public static ExecutorService newCachedExecutorService(String poolName, int coreSize, int maxSize) {
        AtomicInteger n = new AtomicInteger();
        return new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, poolName + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }
}
