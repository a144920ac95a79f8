/*
 * Keeps one shared registry of OTA report tasks keyed by task id. addTask builds a task, stores it
 * in the map and starts it. finishTask sets the result, calls finish and removes it, while getTask
 * looks one up.
 */
package com.garnorex.serviceimpl.reporters.ota;

import java.util.HashMap;

import fendevex.MeshLog;

public class OtaReporterTaskManager {
	/**
	 * Created eagerly once and shared by all callers.
	 */
	private static OtaReporterTaskManager instance=new OtaReporterTaskManager();
	private HashMap tasks = new HashMap();
	private OtaReporterTaskManager(){};
	
	public static OtaReporterTaskManager getInstance() {
		return instance;
	}
	
	public static void log(String msg) {
		MeshLog.i("OTAReporterTaskManager=>"+msg);
	}
	
	public void addTask(String taskId,String macAddress,final String type,String extra,Object value,String event) {
		final OtaTask task = new OtaTask();
		task.startTime = System.currentTimeMillis();
		task.lastUpdateTime = System.currentTimeMillis();
		task.taskId = taskId;
		task.macAddress = macAddress;
		task.type = type;
		task.extra = extra;
		task.value = value;
		task.event = event;
		// An existing task under the same id is replaced and not finished.
		tasks.put(taskId, task);
		task.start();
		log("添加task:"+task.startTime+",macAddrss:"+macAddress+",event:"+event+",value:"+value);
	}
	
	public OtaTask getTask(String taskId) {
		return (OtaTask)tasks.get(taskId);
	}
	
	public void finishTask(OtaTask.OtaResultCode resultCode,String resultMessage,String taskId) {
		OtaTask task = getTask(taskId);
		// An unknown or already finished id is ignored.
		if (task != null) {
			task.resultCode = resultCode;
			task.resultMessage = resultMessage;
			task.finish();
			// Removed only after finish, so getTask returns null from then on.
			tasks.remove(taskId);
		}
	}
	
}
