/*
 * Keeps one process-wide map from a command's key to its open PresetTask: addTask opens a task,
 * and reportResult closes it with an outcome and sends the report. Every method synchronizes on
 * the single instance, so the map can be used from several threads.
 */
package com.garnorex.serviceimpl.reporters.preset;

import java.util.HashMap;

import fendevex.MeshLog;

/**
 * Keeps the open preset tasks by key (the key travels in MsgExtra.c_3).
 */
public class PresetTaskManager {

    private static final PresetTaskManager instance = new PresetTaskManager();
    private final HashMap<String, PresetTask> tasks = new HashMap<>();

    private PresetTaskManager() {
    }

    public static PresetTaskManager getInstance() {
        return instance;
    }

    public synchronized void addTask(String key, String target, Object value, String event) {
        PresetTask task = new PresetTask();
        task.key = key;
        task.startTime = System.currentTimeMillis();
        task.target = target;
        task.value = value;
        task.event = event;
        // A second addTask with the same key replaces the earlier task, and the replaced task is
        // never reported.
        tasks.put(key, task);
        MeshLog.i("PresetTaskManager=>添加task:" + key + ",target:" + target + ",event:" + event + ",value:" + value);
    }

    public synchronized PresetTask getTask(String key) {
        return tasks.get(key);
    }

    /** Reports the task of key with resultCode and closes it. */
    public synchronized void reportResult(PresetTask.ResultCode resultCode, String key) {
        // The task is removed before it is reported, so each key reports at most once; an unknown
        // or already closed key does nothing.
        PresetTask task = tasks.remove(key);
        if (task != null) {
            task.resultCode = resultCode;
            task.finish();
        }
    }
}
