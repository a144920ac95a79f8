package fendevex.util;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.garnorex.base.utils.HexUtils;
import com.telink.ble.mesh.entity.NetworkingDeviceWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.model.GroupInfo;
import fendevex.model.NetworkingDevice;
import fendevex.model.NodeInfo;

/** Lookups in the mesh network, colour packing and advert parsing. */
public class LDSMeshUtil {

    /** Company id of the manufacturer data in the devices' adverts (Telink). */
    private static final int COMPANY_ID = 0x0211;
    /** Mesh Provisioning Service */
    private static final int UUID_PROVISIONING_SERVICE = 0x1827;

    /** mac without colons, upper case */
    private static String plainMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase(Locale.ROOT);
    }

    /** The node with this mac (with or without colons), or null. */
    public static NodeInfo findMeshNode(List<NodeInfo> nodes, String mac) {
        String plain = plainMac(mac);
        if (nodes == null || plain.isEmpty()) {
            return null;
        }
        for (NodeInfo node : nodes) {
            if (plain.equals(node.macAddress)) {
                return node;
            }
        }
        return null;
    }

    /** The node with this unicast address (any of its elements), or null. */
    public static NodeInfo findMeshNode(List<NodeInfo> nodes, int address) {
        if (nodes == null) {
            return null;
        }
        for (NodeInfo node : nodes) {
            if (address >= node.meshAddress && address < node.meshAddress + Math.max(1, node.elementCnt)) {
                return node;
            }
        }
        return null;
    }

    /** The unicast address of the node with this mac; -1 when there is none. */
    public static int findMeshAddr(List<NodeInfo> nodes, String mac) {
        NodeInfo node = findMeshNode(nodes, mac);
        return node == null ? -1 : node.meshAddress;
    }

    public static GroupInfo findGroup(List<GroupInfo> groups, int groupId) {
        if (groups == null) {
            return null;
        }
        for (GroupInfo group : groups) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    public static GroupInfo findGroupByAddress(List<GroupInfo> groups, int address) {
        if (groups == null) {
            return null;
        }
        for (GroupInfo group : groups) {
            if (group.address == address) {
                return group;
            }
        }
        return null;
    }

    /** mac (no colons) of the node the phone is connected to; "" while not connected. */
    public static String getCurConnectedDeviceMac() {
        String mac = SIGMesh.getInstance().hasConnected() ? SIGMesh.getInstance().getLastDirectMac() : null;
        return mac == null ? "" : plainMac(mac);
    }

    /** Whether the node the phone is connected to relays extended broadcasts (private group control). */
    public static boolean checkDirectNodeSupportMeshExtendBC() {
        String mac = getCurConnectedDeviceMac();
        return !TextUtils.isEmpty(mac) && DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac).supportMeshExtend;
    }

    /**
     * One-byte colour (SHORT_RGB) to HSL {hue°, saturation %, lightness %}: 36 hues 10° apart
     * times 7 tones (lightness 20..80 %, full saturation); 252..255 are white.
     */
    public static double[] numToHSL(int num) {
        num &= 0xFF;
        if (num >= 252) {
            return new double[]{0, 0, 100};
        }
        return new double[]{(num / 7) * 10, 100, 20 + (num % 7) * 10};
    }

    /** HSL to the one-byte colour of numToHSL (the nearest of its colours). */
    public static int hslToNum(int hue, int saturation, int lightness) {
        if (saturation == 0) {
            return 252;
        }
        int hueIndex = Math.round(((hue % 360 + 360) % 360) / 10f) % 36;
        int tone = Math.max(0, Math.min(6, Math.round((lightness - 20) / 10f)));
        return hueIndex * 7 + tone;
    }

    /**
     * Reads an unprovisioned device's advert: the Mesh Provisioning Service data (device UUID and
     * OOB info) and the manufacturer data of company 0x0211 (product id, protocol version, flags
     * with bit 0 very low battery). Null when the advert is not an unprovisioned mesh device's.
     */
    public static NetworkingDeviceWrapper isMeshUnProvisionAdv(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null || scanRecord == null) {
            return null;
        }
        byte[] uuid = null;
        byte[] vendor = null;
        int at = 0;
        while (at < scanRecord.length) {
            int length = scanRecord[at] & 0xFF;
            if (length == 0 || at + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[at + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, at + 2, at + 1 + length);
            if (type == 0x16 && data.length >= 2 + 16 && ((data[0] & 0xFF) | (data[1] & 0xFF) << 8) == UUID_PROVISIONING_SERVICE) {
                uuid = Arrays.copyOfRange(data, 2, 18);
            } else if (type == 0xFF && data.length >= 2 && ((data[0] & 0xFF) | (data[1] & 0xFF) << 8) == COMPANY_ID) {
                vendor = Arrays.copyOfRange(data, 2, data.length);
            }
            at += 1 + length;
        }
        if (uuid == null) {
            return null;
        }
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.macAddress = plainMac(device.getAddress());
        nodeInfo.deviceUUID = HexUtils.toHex(uuid);
        NetworkingDevice networkingDevice = new NetworkingDevice(nodeInfo);
        networkingDevice.rssi = rssi;
        String meshDeviceId = "";
        if (vendor != null && vendor.length >= 4) {
            meshDeviceId = String.format(Locale.ROOT, "%02X%02X", vendor[0] & 0xFF, vendor[1] & 0xFF);
            nodeInfo.protocolVersion = vendor[2] & 0xFF;
            networkingDevice.veryLowBattery = (vendor[3] & 0x01) != 0;
        }
        nodeInfo.meshDeviceId = meshDeviceId;
        NetworkingDeviceWrapper wrapper = new NetworkingDeviceWrapper();
        wrapper.bluetoothDevice = device;
        wrapper.deviceUUID = uuid;
        wrapper.networkingDevice = networkingDevice;
        wrapper.meshDeviceId = meshDeviceId;
        wrapper.mac = nodeInfo.macAddress;
        wrapper.advertisingData = HexUtils.toHex(scanRecord);
        wrapper.scanRecord = scanRecord;
        return wrapper;
    }
}
