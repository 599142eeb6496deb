/*
 * Keeps a lock object for a shared holder instance; flag 1 builds a plain Object as the lock, and
 * any other flag nests a holder built with flag 1 as the lock.
 */
package app.executor;

import util.IoUtils;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends IoUtils {
    public static volatile ExecutorHolder instance;
    public final Object lock;

    public ExecutorHolder(int flag) {
        super();
        if (flag == 1) {
            lock = new Object();
            Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        } else {
            lock = new ExecutorHolder(1);
        }
    }
}
