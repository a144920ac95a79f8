package com.garnorex.serviceimpl.reporters.wallLamp;

import java.util.HashMap;

import fendevex.MeshLog;

/**
 * Keeps the open WallLampTasks by key (the key travels in MsgExtra.c_3).
 */
public class WallLampTaskManager {

    private static final WallLampTaskManager instance = new WallLampTaskManager();
    private final HashMap<String, WallLampTask> tasks = new HashMap<>();

    private WallLampTaskManager() {
    }

    public static WallLampTaskManager getInstance() {
        return instance;
    }

    public synchronized void addTask(String key, String target, Object value) {
        WallLampTask task = new WallLampTask();
        task.startTime = System.currentTimeMillis();
        task.target = target;
        task.value = value;
        tasks.put(key, task);
        MeshLog.i("WallLampTaskManager=>添加task:" + key + ",target:" + target + ",value:" + value);
    }

    public synchronized WallLampTask getTask(String key) {
        return tasks.get(key);
    }

    /** Reports the task of key with the result recorded on it and closes it. */
    public synchronized void finishTask(String key) {
        WallLampTask task = tasks.remove(key);
        if (task != null) {
            task.finish();
        }
    }
}
