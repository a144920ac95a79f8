/*
 * Fetches camera (IPC) data for the widget. getIpcDeviceIds lists a house's devices and keeps the
 * ids of those typed "IPC"; getRecentEventRecordings takes a JSONArray of device ids and requests
 * their recent event recordings. Both read the base URL from the "httpServer" preference and
 * return without calling the listener when it is empty. Unlike the other widget APIs, every
 * failure here, transport or parsing, is delivered as onResult(null) rather than onFail, so
 * callers must treat null as an error. Errors are also sent through reportInfo to the lazily found
 * LoggerService.
 */
package com.garnorex.widget.http;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.bean.IpcEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class IpcApi {
    /**
     * Cached LoggerService, resolved on first use by getLoggerService.
     */
    private LoggerService loggerService;

    public void getIpcDeviceIds(String mHouseId, OnHttpCallback listener) {
        //获取所有ipc设备
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            log("getAllIPCDevices cancel httpServer empty");
            return;
        }
        String url = httpServer + "/v15/devices";
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", mHouseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("getAllIPCDevices houseid:" + mHouseId);
        // The reply is the house's full device list of every type; filtering happens in
        // handleSuccess.
        RequestManager.getInstance().getJson(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                reportInfo("获取ipcdevice ids 失败 ==>" + error.getMsg(), "requestIpcEvent");
                //回调空
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            protected void onStart(Disposable disposable) {

            }

            @Override
            protected void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            protected void handleSuccess(String response) {
                log("查询设备列表success==>" + response);
                try {
                    JSONArray mIdArray = new JSONArray();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Keeps only elements whose "type" is exactly "IPC", matched
                        // case-sensitively. getString("id") throws when an IPC element has no id,
                        // which fails the whole call. For
                        // [{"type":"IPC","id":"c1"},{"type":"LIGHT","id":"l1"}] the result is the
                        // string ["c1"].
                        if (object.has("type") && "IPC".equals(object.getString("type"))) {
                            mIdArray.put(object.getString("id"));
                        }
                    }
                    if (listener != null) {
                        // The ids are delivered as a JSON array string, not a list; a house
                        // without IPC devices gives "[]", not null.
                        listener.onResult(mIdArray.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportInfo("获取ipcdevice ids 解析异常 ==>" + e.getMessage(), "requestIpcEvent");
                    //回调空
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }

            }
        });

    }

    /**
     * Looks up the LoggerService through ARouter and caches it; a null result is retried on the
     * next call.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    //获取智能中最新事件列表
    public void getRecentEventRecordings(OnHttpCallback listener, JSONArray mIdArray) {
        // Posts the id array together with a fixed total of 3 to the recent event recording list
        // endpoint.
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }
        String url = httpServer + "/api/ipc/playback/getRecentEventRecordingList";
        JSONObject params = new JSONObject();
        try {
            params.put("deviceIds", mIdArray);
            params.put("total", 3);
            log("param:" + params);
        } catch (JSONException e) {
            // Unlike the other body builders, a JSON failure here is rethrown unchecked, so no
            // request is sent and the listener is not called.
            throw new RuntimeException(e);
        }
        RequestManager.getInstance().postJsonDefault(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                reportInfo("getRecentEventRecordingList ==>" + error.getMsg(), "requestIpcEvent");
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            protected void onStart(Disposable disposable) {

            }

            @Override
            protected void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            protected void handleSuccess(String response) {
                log("getRecentEventRecordingList success==>" + response);
                List<IpcEvent> events = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        IpcEvent event = new IpcEvent();
                        // Fields are read with opt methods, so a missing picUrl, deviceId or
                        // eventUuid becomes an empty string and a missing eventTime becomes 0
                        // instead of an error.
                        JSONObject object = array.optJSONObject(i);
                        event.picUrl = object.optString("picUrl");
                        event.eventTime = object.optLong("eventTime");
                        event.deviceId = object.optString("deviceId");
                        event.eventUuid = object.optString("eventUuid");
                        List<String> eventDescList = new ArrayList<>();
                        JSONArray descArray = object.optJSONArray("eventDescList");
                        // The description and code lists are assigned only when the reply has that
                        // array; otherwise the IpcEvent keeps its own default for the field.
                        if (descArray != null) {
                            for (int j = 0; j < descArray.length(); j++) {
                                eventDescList.add(descArray.getString(j));
                            }
                            event.eventDescList = eventDescList;
                        }
                        List<String> eventCodeList = new ArrayList<>();
                        JSONArray codeArray = object.optJSONArray("eventCodeList");
                        if (codeArray != null) {
                            for (int j = 0; j < codeArray.length(); j++) {
                                eventCodeList.add(codeArray.getString(j));
                            }
                            event.eventCodeList = eventCodeList;
                        }
                        events.add(event);
                    }
                    // The listener gets the list before it is logged; an empty reply array gives
                    // an empty list, not null.
                    if (listener != null) {
                        listener.onResult(events);
                    }
                    log("events:" + events);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportInfo("getRecentEventRecordingList 解析异常:" + e.getMessage(), "requestIpcEvent");
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Public here, and unlike the other widget APIs it does not append the thread name.
     */
    public void log(String msg) {
        Timber.tag("IPCApi").i(msg);
    }

    /**
     * Logs and reports only when a LoggerService was found; otherwise the message is dropped.
     */
    public void reportInfo(String info, String sourceClass) {
        if (getLoggerService() != null) {
            log(info);
            getLoggerService().reportELK(this, info, "info", sourceClass, "widget");
        }
    }
}
