/*
 * Supplies the executor's threads, each a daemon named with a fixed prefix and a counter that
 * starts at 1 and rises by one per thread, so every name is unique.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads and makes them daemons, so an idle pool does not keep the process up.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "zhuo-worker-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
