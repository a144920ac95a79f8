/*
 * Registry, one per process, of the open device control tasks. startTask creates a task from a
 * control wrapper, stamps its id and start time, and stores it. finishTask removes it, sets the
 * result and reports it. All map access is synchronized on the single instance, so concurrent
 * callers see a consistent map.
 */
package com.garnorex.serviceimpl.reporters.deviceControl;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import fendevex.MeshLog;
import fendevex.ctrl.ControlDevIntercepter;

/**
 * Keeps the open device control tasks by task id (the id travels in MsgExtra.g).
 */
public class DeviceControlTaskManager {

    private static final DeviceControlTaskManager instance = new DeviceControlTaskManager();
    private static final AtomicLong nextId = new AtomicLong(1);
    private final HashMap<Long, DeviceControlTask> tasks = new HashMap<>();

    private DeviceControlTaskManager() {
    }

    public static DeviceControlTaskManager getInstance() {
        return instance;
    }

    public static void log(String msg) {
        MeshLog.i("DeviceControlTaskManager=>" + msg);
    }

    public synchronized long startTask(ControlDevIntercepter.CtrlDevWrap wrap) {
        DeviceControlTask task = new DeviceControlTask();
        task.taskId = nextId.getAndIncrement();
        task.startTime = System.currentTimeMillis();
        // A wrapper without node info is recorded with an empty target.
        task.target = wrap.nodeInfo != null ? wrap.nodeInfo.macAddress : "";
        task.modelId = wrap.modelId;
        task.value = wrap.value;
        tasks.put(task.taskId, task);
        log("添加task:" + task.taskId + ",mac:" + task.target + ",modelId:" + task.modelId + ",value:" + task.value);
        return task.taskId;
    }

    public synchronized DeviceControlTask getTask(long taskId) {
        return tasks.get(taskId);
    }

    public synchronized void finishTask(DeviceControlTask.ResultCode resultCode, long taskId) {
        // Because the task is removed before it finishes, a second finishTask for the same id, or
        // an unknown id, does nothing, so each task is reported at most once.
        DeviceControlTask task = tasks.remove(taskId);
        if (task != null) {
            task.resultCode = resultCode;
            task.finish();
        }
    }
}
