package com.garnorex.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on its own named thread(s), in order for SingleThread; stop() ends it.
 */
public class SingleThreadTask {

    public enum ThreadMode {
        /** One thread; tasks run one after another. */
        SingleThread,
        /** A fixed number of threads. */
        FixedThread
    }

    private final ExecutorService executor;

    public SingleThreadTask(ThreadMode mode, int threadCount, String name) {
        NamedThreadFactory factory = new NamedThreadFactory(name);
        if (mode == ThreadMode.FixedThread && threadCount > 1) {
            executor = Executors.newFixedThreadPool(threadCount, factory);
        } else {
            executor = Executors.newSingleThreadExecutor(factory);
        }
    }

    public void execute(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    /** Stops taking tasks and interrupts the running one. */
    public void stop() {
        executor.shutdownNow();
    }
}
