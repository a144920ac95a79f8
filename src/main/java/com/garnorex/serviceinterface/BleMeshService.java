package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.http.listener.HttpCallback;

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
}
