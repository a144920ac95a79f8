/*
 * Forwards music-rhythm commands to a Bluetooth mesh service that is looked up through ARouter
 * when the sender is built. Each rhythm message is tagged with the device indexes of the given
 * mesh device. Every method does nothing if the lookup returned null.
 */
package com.garnorex.sender;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.bean.RhyBLEMeshDevice;
import com.garnorex.serviceinterface.BleMeshService;

import java.util.Set;

import fendevex.MeshLog;
import fendevex.datamgr.MeshDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class BleRhythmSender extends RhythmSender {

    private RhyBLEMeshDevice device;

    private String mac;

    private String deviceId;

    private BleMeshService bleMeshService;

    public BleRhythmSender(String mac, String deviceId, RhyBLEMeshDevice device) {
        this.device = device;
        this.mac = mac;
        this.deviceId = deviceId;
        // Looked up once; a null result turns every call below into a silent no-op.
        bleMeshService = ARouter.getInstance().navigation(BleMeshService.class);
    }

    @Override
    public void sendRhythm(String action, JSONObject message) {
        // This static flag is read on each call; while it is true the frame is logged as a warning
        // and discarded.
        if (MeshDataManager.isFlagAddGroupByHand) {
            MeshLog.logMusicRhythmWarn("当前正在建组，不发律动指令....");
            return;
        }
        if (bleMeshService != null) {
            // A mac inside the message overrides the constructor's target and is paired with an
            // empty device id. The device field must not be null here.
            if (message.has("mac"))
                bleMeshService.transferRhythm(message.optString("mac"), "", message, device.getDeviceIndexs());
            else {
                bleMeshService.transferRhythm(mac, deviceId, message, device.getDeviceIndexs());
            }
        }
    }

    @Override
    public void setRhythmEnable(String mac, String deviceId, byte value, HttpCallback callback) {
        if (bleMeshService != null)
            bleMeshService.setRhythmEnable(mac, deviceId, value, callback);
    }

    @Override
    public void setRhythmEnableV3(Set devices, byte value, JSONArray groups) {
        if (bleMeshService != null)
            bleMeshService.setRhythmEnableV3(devices, value, groups);
    }

    @Override
    public void setRhythmTheme(String mac, String deviceId, int[] theme) {
        if (bleMeshService != null)
            bleMeshService.setRhythmTheme(mac, deviceId, theme);
    }

    @Override
    public void setRhythmThemeV3(Set devices, int[] theme) {
        if (bleMeshService != null)
            bleMeshService.setRhythmThemeV3(devices, theme);
    }
}
