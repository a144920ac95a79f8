/*
 * Chooses one of three light-show helpers for a JSON request and tracks stop state in a lazily
 * created singleton. performLightShow and performLightShowComb both parse the request and read
 * each device key under "index". They check each device's cached capabilities and whether the
 * directly connected node supports extended broadcast. The first then calls performEffect on the
 * chosen helper and the second calls performAutoPlay. Both reset isStop and store the raw request
 * in data, while stop sets isStop and sends a stop through SIGMesh, using a cached id from
 * lightShowIds when one is present.
 */
package fendevex.lightshow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.privateGroupControl.lightshow.CacheLightShowId;
import fendevex.util.LDSMeshUtil;

import org.json.JSONObject;

public class DiyLightShowWrapper {
    public static DiyLightShowWrapper instance;
    /**
     * Raw JSON of the latest perform call, assigned before parsing, so it is kept even when that
     * call then fails.
     */
    public String data = "";

    private DiyLightShowWrapper() {

    }

    public static DiyLightShowWrapper getInstance() {
        if (instance == null) {
            instance = new DiyLightShowWrapper();
        }
        return instance;
    }
    public String getData(){
        return data;
    }

    public Map<String, CacheLightShowId> getLightShowIds() {
        return lightShowIds;
    }

    /**
     * Keyed by a light-show id followed by "performDIYRhythmComb1" or "performDIYRhythm"; this
     * class only reads it, in stop.
     */
    public Map<String, CacheLightShowId> lightShowIds = new HashMap<>();

    /**
     * Cleared when either perform method starts and set by stop.
     */
    public boolean isStop = false;
    public boolean isStop() {
        return isStop;
    }
    public void performLightShow(String data, MeshCustomcmdCallback callback) {
        try {
            isStop = false;
            this.data = data;
            long curTime = System.currentTimeMillis();
            JSONObject obj = new JSONObject(data);
            JSONObject indexObj = obj.optJSONObject("index");
            // Both flags start true and are only ever cleared, so each stays true only if every
            // device under "index" has that capability; with no "index" object both stay true and
            // the choice rests on the direct-node check alone.
            boolean supportMeshGroupControl = true;
            boolean isMeshGroupControlDevice = true;
            if (indexObj != null) {
                Iterator<String> iterable = indexObj.keys();
                while (iterable.hasNext()) {
                    String macAddress = iterable.next();
                    DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(macAddress);
                    if (!deviceInfo.supportMeshExtend) {
                        supportMeshGroupControl = false;
                    }
                    if (!deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV2(macAddress)) {
                        isMeshGroupControlDevice = false;
                    }
                }
            }
            // The V3 test comes first, so devices that pass both tests take V3. Example: every
            // device passes deviceSupportedV2 but one lacks supportMeshExtend, and the direct node
            // supports extended broadcast, so V3 is still chosen.
            if (isMeshGroupControlDevice && LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                MeshLog.logDiyLightShowV2("支持扩展广播 & 支持自定义组控，走v3 版本（自定义组控)light show");
                new DiyLightShowHelperV3(curTime).performEffect(data, callback);
            } else if (supportMeshGroupControl && LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                MeshLog.logDiyLightShowV2("支持扩展广播,走v2版本light show");
                new DiyLightShowHelperV2(curTime).performEffect(data, callback);
            } else {
                MeshLog.logDiyLightShow("存在设备不支持扩展广播,走旧版本light show");
                // Only this fallback path marks the rhythm cache as in a DIY rhythm before the
                // helper starts.
                DiyRhythmCacheInstance.getInstance().setInDiyRhythm(true);
                new DiyLightShowHelper(curTime).performEffect(data, callback);
            }
        } catch (Exception e) {
            // Any exception, such as invalid JSON in data, reaches the caller as code -1 with the
            // exception message.
            callback.onFail(-1, e.getMessage(), "");
        }

    }

    /**
     * Same device checks and helper choice as performLightShow, but the chosen helper runs
     * performAutoPlay, and each device lacking extended broadcast is logged with its cached info.
     */
    public void performLightShowComb(String data, MeshCustomcmdCallback callback) {
        try {
            isStop = false;
            this.data = data;
            long curTime = System.currentTimeMillis();
            JSONObject obj = new JSONObject(data);
            JSONObject indexObj = obj.optJSONObject("index");
            boolean supportMeshGroupControl = true;
            boolean isMeshGroupControlDevice = true;
            if (indexObj != null) {
                Iterator<String> iterable = indexObj.keys();
                while (iterable.hasNext()) {
                    String macAddress = iterable.next();
                    DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(macAddress);
                    if (!deviceInfo.supportMeshExtend) {
                        MeshLog.logDiyLightShow("设备不支持扩展广播:" + macAddress + "," + deviceInfo);
                        supportMeshGroupControl = false;
                    }
                    if (!deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV2(macAddress)) {
                        isMeshGroupControlDevice = false;
                    }
                }
            }
            if (isMeshGroupControlDevice && LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                MeshLog.logDiyLightShowV2("支持扩展广播 & 支持自定义组控，走v3 版本（自定义组控)light show comb");
                new DiyLightShowHelperV3(curTime).performAutoPlay(data, callback);
            } else if (supportMeshGroupControl && LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                MeshLog.logDiyLightShowV2("支持扩展广播,走v2版本light show comb");
                new DiyLightShowHelperV2(curTime).performAutoPlay(data, callback);
            } else {
                MeshLog.logDiyLightShow("存在不支持扩展广播,走旧版本light show comb");
                DiyRhythmCacheInstance.getInstance().setInDiyRhythm(true);
                new DiyLightShowHelper(curTime).performAutoPlay(data, callback);
            }
        } catch (Exception e) {
            callback.onFail(-1, e.getMessage(), "");
        }

    }

    public void stop(String lightShowId) {
        isStop = true;
        // The combined-play key is tried before the single-effect key, so an id cached under both
        // stops through the combined entry.
        String keyV3 = lightShowId + "performDIYRhythmComb1";
        if (lightShowIds.get(keyV3) == null) {
            keyV3 = lightShowId + "performDIYRhythm";
        }
        CacheLightShowId cacheLightShowId = lightShowIds.get(keyV3);
        if (cacheLightShowId != null) {
            MeshLog.logDiyLightShowV3("stopDiyRhythmV3 lightShowId:" + cacheLightShowId.lightShowId + ",deviceIndexs:" + cacheLightShowId.deviceIndexs);
            SIGMesh.getInstance().stopDiyRhythmV3(cacheLightShowId.lightShowId, cacheLightShowId.deviceIndexs);
        } else {
            MeshLog.logDiyLightShow("stopDiyRhythm groupId:" + lightShowId);
            SIGMesh.getInstance().stopDiyRhythm(lightShowId);
        }

    }


}
