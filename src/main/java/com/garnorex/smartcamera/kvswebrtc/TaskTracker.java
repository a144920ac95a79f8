/*
 * Submits runnables to a given ExecutorService and keeps their futures so they can be cancelled
 * together. Both methods synchronize on the tracker, so submission and cancellation never
 * interleave.
 */
package com.garnorex.smartcamera.kvswebrtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class TaskTracker {
    private List futures = new ArrayList();
    ExecutorService executor;

    public TaskTracker(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Cancel all tasks in the list
     */
    public synchronized void cancelAll() {
        if (null != futures) {
            for (Iterator iterator = futures.iterator(); iterator.hasNext(); ) {
                Future future = (Future) iterator.next();
                if (future != null && !future.isCancelled()) {
                    future.cancel(true);
                }
            }
            futures.clear();
        }
    }

    /**
     * With a null executor nothing runs and null is returned.
     */
    public synchronized Future submit(Runnable task) {
        Future future = null;
        if (executor != null) {
            future = executor.submit(task);
            futures.add(future);
        }
      return future;
    }
}
