/*
 * Sends a group control command either as one private group control to a set of devices or as
 * standard mesh group control, depending on whether the group's online members all pass the
 * per-device support check. The group to act on is set beforehand through setCloudGroup, and
 * controlGroup reads it once per call. Device records come asynchronously from the main WebView's
 * store. They are matched to the group by id and checked against mesh node online state and the
 * per-device cache. Local-group devices are handled 240 ms later on the main thread, either by
 * private group control or by one command per device. The other overrides do nothing and return 0,
 * null or false.
 */
package fendevex.strategy.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import smarthome.manager.AppManager;
import com.garnorex.base.utils.AppUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGroupCallback;
import fendevex.ctrl.EffectLinkageCtrlAdapter;
import fendevex.ctrl.EffectModeCtrlAdapter;
import fendevex.model.NodeInfo;
import fendevex.model.json.CloudDevice;
import fendevex.model.json.CloudGroup;
import fendevex.model.json.CustomEffectMode;
import fendevex.util.LDSMeshUtil;

import org.json.JSONObject;

public class GroupStrategyWrapper extends GroupStrategy {
    private static String TAG = "GroupStrategyWrapper";

    /**
     * Group whose members controlGroup acts on; while it is null, controlGroup sends nothing.
     */
    private CloudGroup cloudGroup;
    private MeshGroupStrategy meshGroupStrategy;
    private CustomGroupStrategy customGroupStrategy;
    /**
     * Bound to the main looper, so the delayed local-group commands in controlGroup run on the
     * main thread whichever thread called controlGroup.
     */
    private Handler mainHandler;
    public GroupStrategyWrapper(Context context, MeshGroupStrategy meshGroupStrategy, CustomGroupStrategy customGroupStrategy) {
        super(context);
        this.meshGroupStrategy = meshGroupStrategy;
        this.customGroupStrategy = customGroupStrategy;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates nothing and returns 0 whatever the arguments.
     */
    @Override
    public int addGroup(int groupId, String groupName) {
        return 0;
    }

    @Override
    public JSONObject removeGroup(int groupId) {
        return null;
    }

    /**
     * Member changes are not performed, and the callback passed in is never invoked.
     */
    @Override
    public void addGroupMember(int groupId, String destMac, MeshGroupCallback meshGroupCallback) {

    }

    @Override
    public void removeGroupMember(int groupId, String destMac, MeshGroupCallback meshGroupCallback) {

    }

    @Override
    public void removeGroupMember2(String groupName, int groupId, MeshGroupCallback meshGroupCallback) {

    }

    /**
     * Returns null and sends nothing, whatever forceControl is.
     */
    @Override
    public JSONObject allControl(int opCode, Object opPara, boolean forceControl) {
        return null;
    }

    /**
     * Returns an empty JSONObject at once; the actual commands are sent later from the WebView
     * callback, so the caller gets no success or failure. groupId is used only for the standard
     * mesh path and logging.
     */
    @Override
    public JSONObject controlGroup(int groupId, int opCode, Object opPara) {
        final CloudGroup cloudGroup = this.cloudGroup;
        if(cloudGroup != null) {
            MeshLog.i("controlGroup:" + cloudGroup);
            // With no cloud member ids the store is not queried, and standard group control is
            // sent directly in the else branch.
            if (cloudGroup.getDeviceIds() != null && !cloudGroup.getDeviceIds().isEmpty()) {
                AppUtils.evaluateJavascriptWithTimeout(AppManager.getInstance().getMainWebView(), "window.store.device.data", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                            try {
                                JSONObject cloudDevices = new JSONObject((String) o);
                                Set<Integer> deviceIndexes = new HashSet();
                                Set<String> destMacSet = new HashSet();
                                // Ends true only when at least one online member was examined and
                                // every one examined passed; an unsupported member sets it false
                                // and stops the scan. Example: A online and supported, B offline,
                                // C online and supported gives true with two MACs; if C were
                                // unsupported it ends false.
                                boolean allDeviceSupport = false;
                                Iterator<String> devicesIter = cloudDevices.keys();
                                while (devicesIter.hasNext()) {
                                    JSONObject cloudDeviceJson = cloudDevices.getJSONObject(devicesIter.next());
                                    CloudDevice cloudDevice = new Gson().fromJson(cloudDeviceJson.toString(), new TypeToken<CloudDevice>() {}.getType());
                                    // Store entries outside the group are ignored; membership is
                                    // decided by cloud id, while the mesh lookup and cache use the
                                    // MAC.
                                    if (cloudGroup.getDeviceIds().contains(cloudDevice.id)) {
                                        NodeInfo nodeInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, cloudDevice.mac);
                                        // Offline or unknown nodes are skipped rather than counted
                                        // as unsupported, so a group whose members are all offline
                                        // leaves the flag false and takes the standard path.
                                        if (nodeInfo == null || !nodeInfo.isOnline()) {
                                            MeshLog.e("controlGroup 组下设备:" + cloudDevice.mac + " 离线，忽略该设备的自定义组控能力");
                                            continue;
                                        }
                                        DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(cloudDevice.mac);
                                        if (deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV1(cloudDevice.mac)) {
                                            destMacSet.add(cloudDevice.mac);
                                            deviceIndexes.add(deviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                                            allDeviceSupport = true;
                                        } else {
                                            allDeviceSupport = false;
                                            break;
                                        }
                                    }
                                }
                                // Private group control also needs this check to pass; when it
                                // fails, even a fully supported group falls back to the standard
                                // path.
                                boolean supported = LDSMeshUtil.checkDirectNodeSupportMeshExtendBC();
                                if (allDeviceSupport && supported) {
                                    MeshLog.i("controlGroup 组下所有设备都支持自定义组控");
                                    SIGMesh.getInstance().controlDeviceByPriviteControlGroup(opCode, opPara, destMacSet, deviceIndexes, "groupControl");
                                } else {//一种组控不能操作完全部设备， 遍历分开操作
                                    // Cleared so the local-group scan starts empty; these same set
                                    // instances are later captured by the delayed lambda.
                                    deviceIndexes.clear();
                                    destMacSet.clear();
                                    // Cloud members get standard mesh group control immediately;
                                    // local-group devices, if any, follow 240 ms later.
                                    meshGroupStrategy.controlGroup(groupId, opCode, opPara);
                                    //判断一下本地组设备， 也是自定义组控
                                    if(cloudGroup.getBleMeshLocalGroupDevices() != null && !cloudGroup.getBleMeshLocalGroupDevices().isEmpty()) {
                                        // Reset so the local devices are judged on their own, by
                                        // the same rule as the cloud member scan.
                                        allDeviceSupport = false;
                                        for (String localDevice : cloudGroup.getBleMeshLocalGroupDevices()) {
                                            NodeInfo nodeInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, localDevice);
                                            if (nodeInfo == null || !nodeInfo.isOnline()) {
                                                MeshLog.e("controlGroup 组下存在本地组设备:" + localDevice + " 离线，忽略该设备的自定义组控能力");
                                                continue;
                                            }
                                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(localDevice);
                                            if (deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV1(localDevice)) {
                                                destMacSet.add(localDevice);
                                                deviceIndexes.add(deviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                                                allDeviceSupport = true;
                                            } else {
                                                allDeviceSupport = false;
                                                break;
                                            }
                                        }
                                        // Reuses the support check made before the cloud scan
                                        // rather than repeating it.
                                        if (allDeviceSupport && supported) {
                                            MeshLog.i("存在本地组设备:" + cloudGroup.getBleMeshLocalGroupDevices().size() + "个，延迟240ms 走自定义组控");
                                            // This return leaves only the callback, so the
                                            // per-device fallback below is skipped.
                                            mainHandler.postDelayed(() -> SIGMesh.getInstance().controlDeviceByPriviteControlGroup(opCode, opPara, destMacSet, deviceIndexes, "groupControl"), 240);
                                            return;
                                        }
                                        mainHandler.postDelayed(() -> {
                                            MeshLog.i("controlGroup 本地组设备走单控:" + cloudGroup.getBleMeshLocalGroupDevices());
                                            // Every local device gets its own command here,
                                            // including ones the scan above skipped as offline or
                                            // unknown.
                                            for (String deviceMac : cloudGroup.getBleMeshLocalGroupDevices()) {
                                                SIGMesh.getInstance().controlDevice(deviceMac, opCode, opPara, false);
                                            }
                                        }, 240);
                                    }
                                }
                            } catch (Exception e) {
                                // A cast, parse or lookup failure ends the callback after logging;
                                // a standard group command already sent before the failure is not
                                // undone.
                                MeshLog.e("controlGroup evaluate(window.store.device.data) exception:" + e.getMessage());
                            }
                    }
                });
            } else {
                MeshLog.i("走标准组控controlGroup:" + groupId + ",云端本地组下没有设备");
                meshGroupStrategy.controlGroup(groupId, opCode, opPara);
            }
        }
        // Returned whether or not cloudGroup was null, and before the callback has run.
        return new JSONObject();
    }

    @Override
    public boolean isExist(int groupId) {
        // Reports false for every groupId.
        return false;
    }

    /**
     * This override and the two below ignore their arguments and never invoke the callback.
     */
    @Override
    public void setEffectMode(EffectModeCtrlAdapter effectModeCtrl, int effectModeDuration, long opCode, int opPara, String destMac, MeshCustomcmdCallback meshCustomcmdCallback) {

    }

    @Override
    public void setCustomEffectMode(EffectModeCtrlAdapter effectModeCtrl, CustomEffectMode customEffectMode, MeshCustomcmdCallback meshCustomcmdCallback) {

    }

    @Override
    public void setLinkageMode(EffectLinkageCtrlAdapter effectLinkageCtrl, int onceProtocol, int splitTime, String destMac, MeshCustomcmdCallback meshCustomcmdCallback) {

    }

    /**
     * The callback in controlGroup uses the group that was set when controlGroup was called. A
     * group set in between does not affect it.
     */
    public void setCloudGroup(CloudGroup cloudGroup) {
        this.cloudGroup = cloudGroup;
    }
}
