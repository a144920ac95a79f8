package com.garnorex.base.manager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Start-up work deferred until the page has rendered (DidRenderEvent). Each task runs once: tasks
 * added after a run wait for the next runTasks().
 */
public class InitTaskManager {

    private static final InitTaskManager INSTANCE = new InitTaskManager();

    private final List<Runnable> tasks = new ArrayList<>();

    public static InitTaskManager getInstance() {
        return INSTANCE;
    }

    private InitTaskManager() {
    }

    public synchronized void addTask(Runnable task) {
        tasks.add(task);
    }

    /** Runs and removes the waiting tasks in the order they were added; a failing task is logged. */
    public void runTasks() {
        List<Runnable> pending;
        synchronized (this) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) {
            try {
                task.run();
            } catch (Exception e) {
                Timber.tag("InitTaskManager").e(e, "init task failed");
            }
        }
    }
}
