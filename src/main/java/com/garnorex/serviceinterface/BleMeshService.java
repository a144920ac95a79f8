package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.http.listener.HttpCallback;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc: BLE mesh (bridge module "SIGMesh")
 */
public interface BleMeshService extends IProvider {
    /**
     * Bridge entry. Unlike most services the callback id comes before the action.
     */
    void handleData(Activity activity, String callbackId, String action, String data);

    /** permission: "bleMeshConnect", "bleStartScan" or "bleStopScan". */
    void onPermissionRequestGranted(String permission, boolean granted);

    /** Re-sends the online reports of devices seen in adverts, once the page is ready. */
    void onRetryReportDeviceOnLine();

    /** One music-rhythm frame; deviceIndexes is used by the private-group (V4) sender. */
    void transferRhythm(String mac, String deviceId, JSONObject params, Set deviceIndexes);

    void setRhythmEnable(String mac, String deviceId, byte enable, HttpCallback callback);

    void setRhythmEnableV3(Set macs, byte enable, JSONArray diyJsonArray);

    void setRhythmTheme(String mac, String deviceId, int[] theme);

    void setRhythmThemeV3(Set macs, int[] theme);

    /** Sets up the SDK, data managers and Bluetooth receiver, then auto-connects. Once per main activity, after init. */
    void initBleMesh(Activity activity);

    /** Releases the mesh (main activity finishing). */
    void unInit();

    /** Login (isFirstLogin) or house switch: loads the house's mesh config. Repeats within 1.5 s are ignored. */
    void onHouseChange(String houseId, boolean isFirstLogin);

    /** Fetches the current house's mesh config from the cloud. */
    void forceUpdateConfig();

    void checkNeedToAutoConnectProcess();

    /** Debounced autoConnect (200 ms). */
    void deviceConnect();

    /** Drops a pending deviceConnect. */
    void cancelTimer();

    void stopScan(String callbackId, boolean success);

    void setOfflineCheckEnable(String callbackId, boolean enable);

    JSONObject getELKMessageBody(Object categoryFlag, String pageName, String levelName, String eventName, String eventDesc, String important);

    List getNodeAddressByGroupId(String groupId);

    boolean meshGroupExist(int groupId);

    /** Marks a running music rhythm (refInfo); false when no mesh rhythm runs. */
    boolean setDelayRhythmRef(String refInfo);

    boolean isDelayRhythmRef();

    void clearDelayRhythmRef();

    void setMsgQueueMode(boolean enable);

    /** Debug: floods status and online events. */
    void test();
}
