/*
 * Holds one mesh OTA request and chooses the node that will distribute the firmware to the other
 * targets. parse reads the request JSON, maps each MAC to a mesh address through the current
 * mesh's node list, and stamps the start time. initDistributorMeshAddress then uses the cached
 * device info to pick a distributor: the connected device if its OTA flash is large enough, or
 * otherwise the first listed target with extended advertising and enough flash. It also fills
 * targetMeshAddress with every target except the distributor. It does nothing unless
 * otaFirewareSize has been set above zero, and parse never sets that field.
 */
package fendevex.meshota;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshOTACallback;
import fendevex.util.LDSMeshUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des ota请求参数
 */
public class MeshOtaRequestParam {

    public MeshOtaRequestParam() {

    }

    public MeshOTACallback otaCallback;

    public String requestData;
    /**
     * In parse this is overwritten for each MAC that has cached info, so it ends up holding the
     * version of the last such device in the list.
     */
    public String currentVersion;//meshOta发起方获取到目标设备的当前的固件版本号

    /**
     * 目标OTA设备的meshAddr
     */
    public List<Integer> otaMeshAddress = new ArrayList<>();
    /**
     * 目标OTA设备的mac地址
     */
    public List<String> otaMacs = new ArrayList<>();
    /**
     * 去除分发器后用于ota的目标设备
     */
    public List<Integer> targetMeshAddress = new ArrayList<>();
    /**
     * 固件下载地址
     */
    public String url;
    /**
     * 目标固件的版本
     */
    public String version;
    /**
     * 如: 8761B100
     */
    public String modelId;
    /**
     * 目标设备精简的模型ID,请求中以16进制字符串传入
     */
    public long shortModelId;
    /**
     * 固件升级方式
     */
    public int otaType;
    public long startTime;//otaRequestParam发起时间
    public long otaFirewareSize;//待升级ota固件包大小
    public boolean distributorIsDirectDevice;
    public int distributorMeshAddress;
    public String distributorMac;
    /**
     * 作为分发器,是否需要更新自己
     */
    public boolean distributorIsTargetDevice;
    public long appToDistributorSuccessTime;
    public String initDistributorFailedReason;

    /**
     * 获取分发器的Mac地址
     *
     * @return
     */
    public String getDistributorMac() {
        return distributorMac;
    }

    /**
     * 获取作为分发器的节点地址
     *
     * @return
     */
    public int getDistributorMeshAddress() {
        return distributorMeshAddress;
    }

    /**
     * 初始化OTA文件分发器的mesh地址
     * 1 直连设备存储空间足够时作为分发器
     * 2 如果直连作为分发器存储空间不够,寻找目标设备中支持扩展广播且存储空间足够的作为分发器
     */
    public void initDistributorMeshAddress() {
        // A size of zero or less skips selection entirely, which leaves distributorMac null and
        // initDistributorFailedReason unset.
        if (otaFirewareSize > 0) {
            String connectedDeviceMacAddress = LDSMeshUtil.getCurConnectedDeviceMac();
            // The connected MAC is upper-cased for this cache lookup, while the target lookups
            // below use each MAC exactly as the request gave it.
            DeviceInfoFileCacheInstance.DeviceInfo appToDirectDeviceInfo =
                    DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(connectedDeviceMacAddress.toUpperCase());
            //当前连接设备不支持扩展广播,判定ota失败
            if (!appToDirectDeviceInfo.supportMeshExtend) {
                initDistributorFailedReason = "直连设备不支持扩展广播,ota失败";
                MeshLog.logMeshOta("直连设备不支持扩展广播,ota失败");
                return;
            }
            int directFlashSize = appToDirectDeviceInfo.meshOTAFlashMaxSize;
            // The connected device passes if its flash is greater than or equal to the firmware
            // size. For example, 512000 < 600000 sends the search on to the other targets.
            if (directFlashSize < otaFirewareSize) {
                String msg1 = String.format("分发器:(直连设备 %s 存储空间 %d < %d(ota固件包大小) 不够,尝试寻找其他设备作为分发器)", connectedDeviceMacAddress, directFlashSize, otaFirewareSize);
                MeshLog.logMeshOta(msg1);
                for (String otaMac : otaMacs) {
                    DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(otaMac);
                    // A fallback device needs strictly more flash than the firmware size, and the
                    // first match in otaMacs order wins. supportMeshOTA is only logged here, not
                    // checked.
                    if (deviceInfo.supportMeshExtend && deviceInfo.meshOTAFlashMaxSize > otaFirewareSize) {
                        distributorMac = otaMac;
                        distributorMeshAddress = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, otaMac);
                        String msg2 = String.format("分发器:非直连设备 %s-0x%04X 支持mesh扩展广播,支持meshota?%b", otaMac, distributorMeshAddress, deviceInfo.supportMeshOTA);
                        MeshLog.logMeshOta(msg2);
                        break;
                    }
                }
                //没找到合适的设备作为容量足够的分发器
                if (TextUtils.isEmpty(distributorMac)) {
                    initDistributorFailedReason = "未找到合适的其他设备作为分发器 " + msg1;
                }
            } else {
                distributorMac = connectedDeviceMacAddress;
                distributorMeshAddress = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, connectedDeviceMacAddress);
                String msg2 = String.format("分发器:直连设备 %s-0x%04X 支持mesh扩展广播 支持meshota?%b", connectedDeviceMacAddress, distributorMeshAddress, appToDirectDeviceInfo.supportMeshOTA);
                MeshLog.logMeshOta(msg2);
            }
            //如果分发器依然为空,说明未找到作为分发文件的设备
            if (!TextUtils.isEmpty(distributorMac)) {
                // Exact string comparison, so this flag is true only if the same MAC text was
                // chosen.
                distributorIsDirectDevice = connectedDeviceMacAddress.equals(distributorMac);
                //过滤掉ota列表中,作为分发器但同时又需要更新自身固件的节点
                for (int i = 0; i < otaMeshAddress.size(); i++) {
                    // The Integer element is unboxed for this check. For example, targets [0x0002,
                    // 0x0005] with distributor 0x0005 give targetMeshAddress [0x0002] and set
                    // distributorIsTargetDevice.
                    if (otaMeshAddress.get(i) == distributorMeshAddress) {
                        distributorIsTargetDevice = true;
                    } else {
                        targetMeshAddress.add(otaMeshAddress.get(i));
                    }
                }
                MeshLog.logMeshOta("分发器本身需要ota?" + distributorIsTargetDevice);
            } else {
                MeshLog.logMeshOta(initDistributorFailedReason);
            }
        }
    }

    public void parse(String json) throws JSONException {
        requestData = json;
        // The start time is taken when the request is parsed, not when the transfer begins.
        startTime = System.currentTimeMillis();
        JSONObject jo = new JSONObject(json);
        JSONArray macArray = jo.optJSONArray("macs");
        // A missing or empty "macs" array leaves both target lists empty.
        if (macArray != null && macArray.length() > 0) {
            for (int i = 0; i < macArray.length(); i++) {
                String nodeMacAddress = macArray.getString(i);
                otaMacs.add(nodeMacAddress);
                // Each MAC and its mesh address are appended together, so otaMacs and
                // otaMeshAddress stay index-aligned.
                int meshAddress = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, nodeMacAddress);
                otaMeshAddress.add(meshAddress);
                //记录目标设备当前缓存的固件版本
                DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(nodeMacAddress);
                if (deviceInfo != null) {
                    currentVersion = deviceInfo.cacheVersion.version;
                }
            }
        }
        url = jo.optString("url");
        version = jo.optString("version");
        modelId = jo.optString("modelId");
        otaType = jo.optInt("otaType");
        String strShortModelId = jo.optString("shortModelId");
        // The value is read as hexadecimal, so "1A" becomes 26. A missing key gives an empty
        // string, which makes parseLong throw NumberFormatException rather than JSONException.
        shortModelId = Long.parseLong(strShortModelId, 16);
        MeshLog.logMeshOta("request param:" + this);
    }

    @Override
    public String toString() {
        // Prints shortModelId in hex and the distributor address as four hex digits, and is used
        // by parse for its log line.
        return "MeshOtaRequestParam{" +
                "otaMeshAddress=" + otaMeshAddress +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", modelId='" + modelId + '\'' +
                ", shortModelId=" + Long.toHexString(shortModelId) +
                ", otaType=" + otaType +
                ",isDistributorSelfNeedOta:"+String.format("0x%04X",distributorMeshAddress)+", isDistributorSelfNeedOta=" + distributorIsTargetDevice +
                '}';
    }
}
