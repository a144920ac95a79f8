package com.garnorex.serviceimpl.ipcservice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.serviceimpl.ipcservice.data_processors.ProcessorChain;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;
import com.garnorex.serviceinterface.event.PartialUpdateEvent;
import com.garnorex.smartcamera.kvswebrtc.KVSWebRTCChannel;
import com.garnorex.smartcamera.kvswebrtc.StringResultCallback;
import com.garnorex.smartcamera.listener.ListResultCallback;
import com.garnorex.smartcamera.listener.ResultCallback;
import com.garnorex.smartcamera.reporters.StatusReporter;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * IP cameras: the camera list, the page's camera pages (Navigator events through the processor chain)
 * and the live connections, which a network loss or a logout closes.
 */
@Route(path = "/ipcservice/ipc")
public class IpcServiceImpl implements IpcService {

    /** The cameras of the home, from the full device list. */
    public static ArrayList<IpcDeviceBean> ipcDeviceList = new ArrayList<>();

    /** Open live connections; each closes itself. */
    public interface Connection {
        String deviceId();

        void close(String reason);

        boolean wake(boolean wake);
    }

    private static final List<Connection> CONNECTIONS = new CopyOnWriteArrayList<>();

    private ProcessorChain processorChain;

    /** The WebRTC peer of the SD card's requests. */
    KVSWebRTCChannel webRtcPeer;

    @Override
    public void init(Context context) {
        processorChain = new ProcessorChain();
        webRtcPeer = new KVSWebRTCChannel(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static void addConnection(Connection connection) {
        CONNECTIONS.add(connection);
    }

    public static void removeConnection(Connection connection) {
        CONNECTIONS.remove(connection);
    }

    /** Wakes (or lets sleep) the camera of that id through its open connection; false without one. */
    public static boolean wakeUp(String deviceId, boolean wake) {
        for (Connection connection : CONNECTIONS) {
            if (connection.deviceId().equals(deviceId)) {
                return connection.wake(wake);
            }
        }
        return false;
    }

    /** The SD card's recordings of a camera from offset (at most limit), newest first, added to records as times (ms). */
    public void getSdRecordList(String deviceId, int offset, int limit, List records, ListResultCallback callback) {
        webRtcPeer.connect(deviceId, new ListSignalingListener(this, offset, limit, records, callback));
    }

    /** Deletes recordings (their times, ms) from the camera's SD card. */
    public void deleteSdRecords(String deviceId, List<Long> times, ResultCallback callback) {
        webRtcPeer.connect(deviceId, new MediaSignalingListener(this, "sdDelete", TextUtils.join(",", times), times.size(), callback));
    }

    /** Plays a recording of the camera's SD card: the callback gets the playback stream's SDP answer. */
    public void playSdRecord(String deviceId, long time, StringResultCallback callback) {
        webRtcPeer.connect(deviceId, new PlaybackSignalingListener(this, "sdPlay", String.valueOf(time), 1, callback));
    }

    /** The page's Navigator events go through the processor chain. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event == null || !"NavigatorEvent".equals(event.getKey()) || !(event.getData() instanceof String)) {
            return;
        }
        Activity activity = ActivityStackManager.getInstance().getCurrentActivity();
        if (activity != null) {
            processorChain.dispatch(activity, event.getCallBackKey(), "Navigator", event.getAction(), (String) event.getData());
        }
    }

    /** A device's update from MQTT: an unbind notice ("devUnbindNotif") is kept for the live page's alert; before the live page hears it. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onPartialUpdateEvent(PartialUpdateEvent event) {
        try {
            DevUnbindTracker.recordUnbind(new JSONObject(event.getData()));
        } catch (JSONException e) {
            Timber.tag("IpcService").w(e, "partial update");
        }
    }

    /** Replaces the camera list with the "devices" of the full device JSON. */
    @Override
    public void actualFullUpdateByNativeMqtt(JSONObject devicesJson, boolean flag1, boolean flag2) {
        JSONArray devices = devicesJson != null ? devicesJson.optJSONArray("devices") : null;
        ArrayList<IpcDeviceBean> list = new ArrayList<>();
        if (devices != null) {
            Gson gson = new Gson();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device != null) {
                    list.add(gson.fromJson(device.toString(), IpcDeviceBean.class));
                }
            }
        }
        ipcDeviceList = list;
    }

    @Override
    public void disconnectAll() {
        for (Connection connection : CONNECTIONS) {
            connection.close("disconnectAll");
        }
        CONNECTIONS.clear();
        webRtcPeer.close();
    }

    /** A lost network closes the live connections; the live pages reconnect when it is back. */
    @Override
    public void onNetWorkChange(NetWorkStatusEvent event) {
        Timber.tag("IpcService").i("onNetWorkChange %s", event);
        StatusReporter.getInstance().markNetworkChange();
        if (event != null && !event.checkNetWorkEnable()) {
            disconnectAll();
        }
    }
}
