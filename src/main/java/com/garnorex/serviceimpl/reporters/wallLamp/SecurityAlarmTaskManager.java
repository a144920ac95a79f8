package com.garnorex.serviceimpl.reporters.wallLamp;

import java.util.HashMap;

import fendevex.MeshLog;

/**
 * Keeps the open SecurityAlarmTasks by key (the key travels in MsgExtra.c_3).
 */
public class SecurityAlarmTaskManager {

    private static final SecurityAlarmTaskManager instance = new SecurityAlarmTaskManager();
    private final HashMap<String, SecurityAlarmTask> tasks = new HashMap<>();

    private SecurityAlarmTaskManager() {
    }

    public static SecurityAlarmTaskManager getInstance() {
        return instance;
    }

    public synchronized void addTask(String key, String target, Object value) {
        SecurityAlarmTask task = new SecurityAlarmTask();
        task.startTime = System.currentTimeMillis();
        task.target = target;
        task.value = value;
        tasks.put(key, task);
        MeshLog.i("SecurityAlarmTaskManager=>添加task:" + key + ",target:" + target + ",value:" + value);
    }

    public synchronized SecurityAlarmTask getTask(String key) {
        return tasks.get(key);
    }

    /** Reports the task of key with the result recorded on it and closes it. */
    public synchronized void finishTask(String key) {
        SecurityAlarmTask task = tasks.remove(key);
        if (task != null) {
            task.finish();
        }
    }
}
