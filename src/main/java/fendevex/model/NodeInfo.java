package fendevex.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fendevex.SIGMesh;

/**
 * One device of the mesh network (a node of mesh.json) and its last known state. The state is
 * kept from the device's status messages: lum and the HSL values in percent (hue in degrees), temp
 * in kelvin, onOff -1 while unknown.
 */
public class NodeInfo {

    /** How long a node may stay silent after a heartbeat query before it counts as offline. */
    private static final long CHECK_ON_OFF_DELAY_TIME = 10_000L;

    /** mac without colons, upper case */
    public String macAddress;
    public int meshAddress;
    /** hex */
    public String deviceUUID;
    /** hex */
    public String deviceKey;
    public int elementCnt = 1;
    public int protocolVersion;
    /** product id the device advertised */
    public String meshDeviceId = "";
    /** group addresses the device subscribes to */
    public List<Integer> subList = new ArrayList<>();

    public int lum;
    public int temp;
    public int hue;
    public int sat;
    /** HSL lightness, percent */
    public int hslLightness;

    private volatile boolean online;
    private volatile int onOff = -1;
    /** SystemClock.uptimeMillis of the last message from the node */
    public volatile long lastMessageTime;

    public static long getCheckOnOffDelayTime() {
        return CHECK_ON_OFF_DELAY_TIME;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    /** Sets the on/off state; with notify the app is told when it changed. */
    public void setOnOff(int onOff, boolean notify) {
        boolean changed = this.onOff != onOff;
        this.onOff = onOff;
        if (notify && changed) {
            SIGMesh.getInstance().notifyStatus(this, 0x1000, onOff);
        }
    }

    /** Back to offline with unknown state. */
    public void offlineReset() {
        online = false;
        onOff = -1;
    }

    /** Sends the heartbeat query; a node that stays silent goes offline. */
    public void hearBeatTaskExecute() {
        SIGMesh.getInstance().sendHeartBeat(this);
    }

    /** Status of the node for the page. */
    public JSONObject toStatusJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mac", macAddress);
        json.put("meshAddress", meshAddress);
        json.put("online", online ? 1 : 0);
        json.put("onOff", onOff);
        json.put("brightness", lum);
        json.put("temperature", temp);
        json.put("HSLHue", hue);
        json.put("HSLSaturation", sat);
        json.put("HSLLightness", hslLightness);
        json.put("protocolVersion", protocolVersion);
        return json;
    }

    @Override
    public String toString() {
        return "NodeInfo{" + macAddress + ", 0x" + Integer.toHexString(meshAddress) + ", online=" + online + ", onOff=" + onOff + "}";
    }
}
