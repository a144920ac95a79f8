package fendevex.callback;

import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import fendevex.MeshLog;

/**
 * What the mesh layer reports to the app (set with SIGMesh.setGlobalCallback), and the two ways to
 * reach the page: the answer to a page call and a "SIGMesh" event. Every report is a no-op here;
 * the app overrides the ones it handles.
 */
public abstract class MeshGlobalCallback {

    /** Answers the page call callbackKey with json. */
    public void postJsBridgeCallback(String callbackKey, String json, String action) {
        MeshLog.d("native->web " + action + " callback:" + callbackKey + " " + json);
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, json));
    }

    /** Sends the page the "SIGMesh" event name with json. */
    public void postJsCallH5ByNative(String name, String json) {
        MeshLog.d("native->web event " + name + " " + json);
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("SIGMesh", name, json));
    }

    // ---- link and nodes

    /** state: 1 connected to the network, 0 not */
    public void onNetworkStatusChange(int state) {
    }

    /** online: 1 or 0 */
    public void onDeviceOnlineChange(String mac, int online) {
    }

    public void onDeviceConnectStatusChange(String mac, int connecting) {
    }

    /** a standard model state of a node: modelId 0x1000 on/off, 0x1300 lightness, 0x1303 CCT, 0x1307 HSL */
    public void onDeviceStatusChange(String mac, int modelId, Object value) {
    }

    public void onDeviceStatusChange(String mac, int modelId, Object value, boolean isAllControl) {
    }

    /** the states of a multi-endpoint device (EndPointAttributeValue list) */
    public void onDeviceStatusChange(String mac, List values) {
    }

    public void postDeviceStatusChange(String mac, int modelId, Object value) {
    }

    /** a node seen advertising before the link is up: report it online early */
    public void onPreReportDeviceStatusChange(String mac, int onOff, int state, boolean ignoreDelay) {
    }

    public void onCanclePreReportDeviceStatusChanged() {
    }

    public void onHeartBeat(int address, int onOff, boolean goingToSleep) {
    }

    public void onNetworkInfoUpdate(int sequenceNumber, int ivIndex, boolean isIvUpdate) {
    }

    public void onConnectProgressEvent(String mac, boolean isWeakRssi, boolean hasFindDevice, int connectStatus) {
    }

    public void reportMeshJsonReport(String message) {
    }

    // ---- device events

    public void onAvailableEndpointChange(String mac, int available, int forceChange) {
    }

    public void onAlarmStatusChangeEvent(int address, int status) {
    }

    public void onCountDownChange(int address, boolean enable, int countDownType, int countDown) {
    }

    public void onGotoSleepEvent(int address, int status) {
    }

    public void onCurrentDetectModeEvent(int address, int mode) {
    }

    public void onDiyRhythmStatusChange(int address, int status) {
    }

    public void onFilamentLampModeChange(int address, int mode) {
    }

    public void onIlluminationStateChange(int address, int state) {
    }

    public void onLowBatteryEvent(int address, int battery, int chargeState, int acState, String params) {
    }

    public void onPlayListEnableChange(int address, boolean enable) {
    }

    public void onSecurityTrigger(int address, int onOff) {
    }

    public void onSingleCappedAlarmTrigger(int address, int onOff) {
    }

    public void onVoiceRhythmStatusChange(String mac, int state) {
    }

    /** A mesh OTA target's report: state is its progress (-1 failed, 100 done), count the reports it stands for. */
    public void onMeshOTAInfoChange(String mac, String firmwareVersion, int address, int state, String desc, int count) {
    }

    public void onMeshOTAProgress(String mac, int progress, String desc, boolean ignoreComplete) {
    }

    // ---- app lifecycle hooks the mesh layer's host forwards

    public void onDidRender() {
    }

    public void onResume() {
    }

    public void onHouseChange(String houseId, boolean isFirstLogin) {
    }
}
