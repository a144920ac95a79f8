/*
 * Maps the outcome of a mesh message send onto the pending task record of the feature that issued
 * it. Both callbacks first call a on the extra. They then pick a branch by comparing f with
 * MeshConstants event names, look up the task in that feature's singleton manager, and write a
 * result code and the sequence number h into it. Preset results, and detection-mode failures, are
 * also pushed on through the manager's reportResult. A delivered heartbeat instead schedules a
 * delayed offline check for its node.
 */
package com.garnorex.serviceimpl.reporters;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTaskManager;
import com.garnorex.serviceimpl.reporters.detectionmode.DetectionModeReporterTaskManager;
import com.garnorex.serviceimpl.reporters.detectionmode.DetectionModeTask;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTask;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTaskManager;
import com.garnorex.serviceimpl.reporters.preset.PresetTask;
import com.garnorex.serviceimpl.reporters.preset.PresetTaskManager;
import com.garnorex.serviceimpl.reporters.wallLamp.SecurityAlarmTask;
import com.garnorex.serviceimpl.reporters.wallLamp.SecurityAlarmTaskManager;
import com.garnorex.serviceimpl.reporters.wallLamp.WallLampTask;
import com.garnorex.serviceimpl.reporters.wallLamp.WallLampTaskManager;
import com.telink.ble.mesh.entity.MsgExtra;

import fendevex.MeshEventHandler;
import fendevex.SIGMesh;
import fendevex.ctrl.HeartBeatController;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;
import fendevex.util.MeshConstants;

public class MeshSendResultReporter {

    /**
     * Single shared instance, created eagerly when the class loads. It holds no state of its own;
     * all state lives in the task managers.
     */
    public static MeshSendResultReporter instance = new MeshSendResultReporter();

    public static MeshSendResultReporter getInstance() {
        return instance;
    }

    /**
     * called while cmd send failed or abandoned
     */
    public void onSendFailed(MsgExtra extra, boolean abandoned, boolean timeout) {

        // A null extra is ignored entirely, so no task is touched and the flags passed to a are
        // never recorded.
        if (extra == null) return;
        extra.a(false, abandoned, timeout);

        // The constant is on the left of equals, so a null f matches no branch and the method ends
        // quietly.
        if (MeshConstants.EVENT_DEVICE_CONTROL.equals(extra.f)) {
            DeviceControlTask task = DeviceControlTaskManager.getInstance().getTask(extra.g);
            if (task != null) {
                // Timeout is checked after abandoned and overrides it. For example, abandoned=true
                // and timeout=true first gives CODE_SEND_FAIL_ABANDONED, then ends as
                // CODE_BLE_SEND_TIMEOUT.
                task.resultCode = abandoned ? DeviceControlTask.ResultCode.CODE_SEND_FAIL_ABANDONED : DeviceControlTask.ResultCode.CODE_BLE_SEND_FAIL;
                if (timeout)
                    task.resultCode = DeviceControlTask.ResultCode.CODE_BLE_SEND_TIMEOUT;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_GROUP_CONTROL.equals(extra.f)) {
            // Device and group control tasks are keyed by g, while every other feature below is
            // keyed by c_3.
            GroupControlTask task = GroupControlTaskManager.getInstance().getTask(extra.g);
            if (task != null) {
                task.resultCode = abandoned ? GroupControlTask.ResultCode.CODE_SEND_FAIL_ABANDONED : GroupControlTask.ResultCode.CODE_BLE_SEND_FAIL;
                if (timeout)
                    task.resultCode = GroupControlTask.ResultCode.CODE_BLE_SEND_TIMEOUT;
                task.sequenceNumber = extra.h;
                // Only the group-control failure branch logs the task id with its result
                // description.
                GroupControlTaskManager.log("task:" + task.taskId + " " + task.resultCode.getDesc());
            }
        } else if (MeshConstants.EVENT_DEVICE_PRESET.equals(extra.f) || MeshConstants.EVENT_GROUP_PRESET.equals(extra.f)) {
            // Device presets and group presets share one manager and one result path.
            PresetTask task = PresetTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                task.resultCode = abandoned ? PresetTask.ResultCode.CODE_SEND_FAIL_ABANDONED : PresetTask.ResultCode.CODE_BLE_SEND_FAIL;
                if (timeout)
                    task.resultCode = PresetTask.ResultCode.CODE_BLE_SEND_TIMEOUT;
                task.sequenceNumber = extra.h;
                // For presets the listener is notified here, on the failure path; device, group,
                // wall lamp and alarm tasks only have their fields updated.
                PresetTaskManager.getInstance().reportResult(task.resultCode, extra.c_3);
            }
        } else if (MeshConstants.EVENT_SET_DETECTION_MODE.equals(extra.f) || MeshConstants.EVENT_SET_CURRENT_DETECTION_MODE.equals(extra.f)) {
            DetectionModeTask task = DetectionModeReporterTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                // Detection-mode result codes come from the DetectionTaskListener type, not from a
                // ResultCode type as in the other features.
                task.resultCode = abandoned ? DetectionModeTask.DetectionTaskListener.CODE_SEND_FAIL_ABANDONED : DetectionModeTask.DetectionTaskListener.CODE_BLE_SEND_FAIL;
                if (timeout)
                    task.resultCode = DetectionModeTask.DetectionTaskListener.CODE_BLE_SEND_TIMEOUT;
                task.sequenceNumber = extra.h;
                // Detection-mode failures are reported immediately, but its success branch below
                // only stores the code.
                DetectionModeReporterTaskManager.getInstance().reportResult(task.resultCode, extra.c_3);
            }
        } else if (MeshConstants.EVENT_SET_ENERGY_MODE.equals(extra.f)) {
            WallLampTask task = WallLampTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                task.resultCode = abandoned ? WallLampTask.ResultCode.CODE_SEND_FAIL_ABANDONED : WallLampTask.ResultCode.CODE_BLE_SEND_FAIL;
                if (timeout)
                    task.resultCode = WallLampTask.ResultCode.CODE_BLE_SEND_TIMEOUT;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_SET_SECURITY_ALARM.equals(extra.f)) {
            SecurityAlarmTask task = SecurityAlarmTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                task.resultCode = abandoned ? SecurityAlarmTask.ResultCode.CODE_SEND_FAIL_ABANDONED : SecurityAlarmTask.ResultCode.CODE_BLE_SEND_FAIL;
                if (timeout)
                    task.resultCode = SecurityAlarmTask.ResultCode.CODE_BLE_SEND_TIMEOUT;
                task.sequenceNumber = extra.h;
            }
        }
    }

    /**
     * Success counterpart of onSendFailed, with the same branch order and task keys. It adds a
     * heartbeat branch that does not touch any task.
     */
    public void onSendSuccess(MsgExtra extra) {

        if (extra == null) return;
        // The success flag is recorded with abandoned and timeout both false before any branch
        // runs.
        extra.a(true, false, false);

        if (MeshConstants.EVENT_DEVICE_CONTROL.equals(extra.f)) {
            DeviceControlTask task = DeviceControlTaskManager.getInstance().getTask(extra.g);
            if (task != null) {
                task.resultCode = DeviceControlTask.ResultCode.CODE_SEND_SUCCESS;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_GROUP_CONTROL.equals(extra.f)) {
            GroupControlTask task = GroupControlTaskManager.getInstance().getTask(extra.g);
            if (task != null) {
                task.resultCode = GroupControlTask.ResultCode.CODE_SEND_SUCCESS;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_DEVICE_PRESET.equals(extra.f) || MeshConstants.EVENT_GROUP_PRESET.equals(extra.f)) {
            PresetTask task = PresetTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                // Presets use CODE_SUCCESS, while the other features use CODE_SEND_SUCCESS.
                task.resultCode = PresetTask.ResultCode.CODE_SUCCESS;
                task.sequenceNumber = extra.h;
                // Only presets report on success; the other features leave their stored result for
                // their managers to read.
                PresetTaskManager.getInstance().reportResult(task.resultCode, extra.c_3);
            }
        } else if (MeshConstants.EVENT_SET_DETECTION_MODE.equals(extra.f) || MeshConstants.EVENT_SET_CURRENT_DETECTION_MODE.equals(extra.f)) {
            DetectionModeTask task = DetectionModeReporterTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                task.resultCode = DetectionModeTask.DetectionTaskListener.CODE_SEND_SUCCESS;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_SET_ENERGY_MODE.equals(extra.f)) {
            WallLampTask task = WallLampTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                task.resultCode = WallLampTask.ResultCode.CODE_SEND_SUCCESS;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_SET_SECURITY_ALARM.equals(extra.f)) {
            SecurityAlarmTask task = SecurityAlarmTaskManager.getInstance().getTask(extra.c_3);
            if (task != null) {
                task.resultCode = SecurityAlarmTask.ResultCode.CODE_SEND_SUCCESS;
                task.sequenceNumber = extra.h;
            }
        } else if (MeshConstants.EVENT_HEART_BEAT.equals(extra.f)) {
            // heartbeat delivered: schedule the offline check for this node after the check delay
            String nodeId = extra.c_3;
            // For a heartbeat, c_3 carries the node id. An empty or null id skips scheduling.
            if (!TextUtils.isEmpty(nodeId)) {
                // The node is resolved from the current mesh node list. An unknown id means no
                // check is scheduled.
                NodeInfo nodeInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, nodeId);
                if (nodeInfo != null) {
                    HeartBeatController.log(nodeInfo.macAddress + "心跳检测指令投递成功," + NodeInfo.getCheckOnOffDelayTime() / 1000 + "s后进行判断");
                    Handler handler = MeshEventHandler.getInstance().getOfflineCheckHandler(nodeInfo.macAddress);
                    // Removing pending messages with the same what-code means only one offline
                    // check per node is pending. Each new successful heartbeat therefore restarts
                    // the delay instead of stacking checks.
                    handler.removeMessages(2);
                    // The node's MAC address travels as the message object, so the handler can
                    // tell which node to check when the delay from getCheckOnOffDelayTime ends.
                    handler.sendMessageDelayed(Message.obtain(handler, 2, nodeInfo.macAddress),
                            NodeInfo.getCheckOnOffDelayTime());
                }
            }
        }
    }
}
