package com.garnorex.bean;

import com.garnorex.sender.BleRhythmSender;
import com.garnorex.sender.RhythmSender;

import java.util.Set;

import org.json.JSONObject;

/**
 * A BLE mesh light or group following the music rhythm: config "mac" (a light) or "groupId" (a
 * group); its frames go out through a BleRhythmSender, to the device indexes given for private
 * group control.
 */
public class RhyBLEMeshDevice extends IRhyDevice {

    private final Set deviceIndexs;

    public RhyBLEMeshDevice(String id, String name, JSONObject config, Set deviceIndexs) {
        super(id, name, config);
        this.deviceIndexs = deviceIndexs;
        String mac = config.optString("mac", "");
        String groupId = config.optString("groupId", "");
        setGroup(config.has("groupId"));
        setRhyId(isGroup ? groupId : mac);
        sender = new BleRhythmSender(mac, groupId, this);
    }

    public Set getDeviceIndexs() {
        return deviceIndexs;
    }

    public RhythmSender getSender() {
        return sender;
    }
}
