/*
 * Tracks detection-mode reporter tasks by label UUID in one shared, eagerly created instance.
 * addTask records the task, starts it and returns its id, and reportResult or completeTask later
 * finishes it through its listener and drops it from the map.
 */
package com.garnorex.serviceimpl.reporters.detectionmode;

import java.util.HashMap;

import fendevex.MeshLog;

public class DetectionModeReporterTaskManager {


    /**
     * Holds at most one task per labelUUID, so adding again under the same key replaces the entry.
     */
    private HashMap tasks = new HashMap();
    private static DetectionModeReporterTaskManager instance = new DetectionModeReporterTaskManager();

    private DetectionModeReporterTaskManager() {
    }

    public static DetectionModeReporterTaskManager getInstance() {
        return instance;
    }

    public static void log(String message) {
        MeshLog.i("DetectionModeReporterTaskManager=>" + message);
    }

    public long addTask(String labelUUID, String meshAddress, Object value, String event) {
        DetectionModeTask reporterTask = new DetectionModeTask();
        reporterTask.startTime = System.currentTimeMillis();
        reporterTask.key = labelUUID;
        reporterTask.macAddress = meshAddress;
        reporterTask.value = value;
        reporterTask.event = event;
        // The task is stored before start() so that getTask can already find it by labelUUID.
        tasks.put(labelUUID, reporterTask);
        reporterTask.start();
        log("添加task:" + reporterTask.taskId + ",macAddrss:" + meshAddress + ",event:" + event + ",value:" + value);
        return reporterTask.taskId;
    }

    public DetectionModeTask getTask(String labelUUID) {
        return (DetectionModeTask) tasks.get(labelUUID);
    }

    /** Completes the task of labelUUID with resultCode. */
    public void reportResult(int resultCode, String labelUUID) {
        // Passing the task's own listener keeps completeTask from replacing it.
        DetectionModeTask task = getTask(labelUUID);
        if (task != null) {
            task.resultCode = resultCode;
            completeTask(task.listener, labelUUID);
        }
    }

    public void completeTask(DetectionModeTask.DetectionTaskListener listener, String labelUUID) {
        DetectionModeTask task = getTask(labelUUID);
        // An unknown or already completed labelUUID is ignored.
        if (task != null) {
            task.listener = listener;
            task.complete();
            // Removal follows complete(), so the listener runs while the task is still reachable
            // through getTask.
            tasks.remove(labelUUID);
        }
    }

}
