/*
 * Claims only Navigator push events whose payload page is IPC.live, leaving the rest to later
 * processors. With an empty static camera list it asks the MQTT service for the full device JSON,
 * has the IPC service rebuild the list, and opens from the subscriber; otherwise it opens at once.
 */
package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;
import android.content.Intent;

import com.garnorex.R;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.IpcLiveActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.LDSBaseMqttService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Navigator push of page "IPC.live" with params.deviceId: opens the live view of that camera, with the
 * whole camera list (the chosen one marked current); the list is fetched first when there is none yet.
 * An unknown camera opens nothing; the event is handled either way.
 */
public class LivePagePushProcessor extends PushProcessor {

    public LivePagePushProcessor() {
        target = "Navigator";
        action = "push";
    }

    @Override
    public boolean handle(Activity activity, String id, String target, String action, String payload) {
        // Returning false leaves the event for the other processors.
        if (!this.action.equals(action) || !this.target.equals(target)) {
            return false;
        }
        try {
            JSONObject data = new JSONObject(payload);
            if (!"IPC.live".equals(data.optString("page"))) {
                return false;
            }
            JSONObject params = data.optJSONObject("params");
            // Without params the id is empty, and open opens nothing unless a camera's id is also
            // empty.
            String deviceId = params != null ? params.optString("deviceId") : "";
            if (IpcServiceImpl.ipcDeviceList.isEmpty()) {
                // The camera list comes first, from the full device list over MQTT.
                IpcService ipcService = (IpcService) ARouter.getInstance().navigation(IpcService.class);
                LDSBaseMqttService mqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
                // If either service cannot be found, nothing is fetched or opened, yet the event
                // still counts as handled.
                if (ipcService != null && mqttService != null) {
                    Activity from = activity;
                    // applySchedulers delivers on the main thread, so open can start an activity
                    // from the subscriber; a fetch error is only logged.
                    mqttService.getFullIpcDevicesJson().compose(RequestScheduler.applySchedulers()).subscribe(json -> {
                        ipcService.actualFullUpdateByNativeMqtt((JSONObject) json, false, false);
                        open(from, deviceId);
                    }, error -> Timber.e((Throwable) error));
                }
            } else {
                open(activity, deviceId);
            }
            // The event is handled even when the camera is unknown or the list is still loading,
            // so no later processor sees it.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void open(Activity activity, String deviceId) {
        ArrayList<IpcDeviceBean> devices = new ArrayList<>();
        boolean found = false;
        for (IpcDeviceBean bean : IpcServiceImpl.ipcDeviceList) {
            // Every bean's flag is rewritten, which clears the mark left by an earlier open on the
            // shared static list.
            bean.isCurrentDevice = deviceId.equals(bean.id);
            found |= bean.isCurrentDevice;
            devices.add(bean);
        }
        if (found) {
            // The top activity is preferred because after an asynchronous fetch the activity
            // passed in may no longer be in front.
            Activity act = ActivityStackManager.getInstance().getCurrentActivity();
            if (act != null) {
                activity = act;
            }
            Intent intent = new Intent(activity, IpcLiveActivity.class);
            intent.putParcelableArrayListExtra("devices", devices);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.ipc_slide_in_right, R.anim.ipc_slide_out_left);
        }
    }
}
