/*
 * Registry for group commands that works like the device control one. startTask builds a
 * GroupControlTask from the group id, address, model and value and stores it under a fresh id.
 * finishTask removes the task and reports it once under the group control event. This class keeps
 * its own id counter, so a group task and a device task can have the same id.
 */
package com.garnorex.serviceimpl.reporters.groupControl;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import fendevex.MeshLog;

/**
 * Keeps the open group control tasks by task id (the id travels in MsgExtra.g).
 */
public class GroupControlTaskManager {

    private static final GroupControlTaskManager instance = new GroupControlTaskManager();
    private static final AtomicLong nextId = new AtomicLong(1);
    private final HashMap<Long, GroupControlTask> tasks = new HashMap<>();

    private GroupControlTaskManager() {
    }

    public static GroupControlTaskManager getInstance() {
        return instance;
    }

    public static void log(String msg) {
        MeshLog.i("GroupControlTaskManager=>" + msg);
    }

    public synchronized long startTask(int groupId, int address, int modelId, Object value) {
        GroupControlTask task = new GroupControlTask();
        task.taskId = nextId.getAndIncrement();
        task.startTime = System.currentTimeMillis();
        // The target joins the group and the address, so group 5 at address 10 becomes "5(10)".
        task.target = groupId + "(" + address + ")";
        task.modelId = modelId;
        task.value = value;
        tasks.put(task.taskId, task);
        log("添加task:" + task.taskId + ",group:" + task.target + ",modelId:" + modelId + ",value:" + value);
        return task.taskId;
    }

    public synchronized GroupControlTask getTask(long taskId) {
        return tasks.get(taskId);
    }

    public synchronized void finishTask(GroupControlTask.ResultCode resultCode, long taskId) {
        // An unknown or already finished id is ignored, so no task is reported twice.
        GroupControlTask task = tasks.remove(taskId);
        if (task != null) {
            task.resultCode = resultCode;
            task.finish();
        }
    }
}
