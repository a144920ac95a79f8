/*
 * Sends device-level widget requests to the server whose base URL is stored under the "httpServer"
 * preference: switching a device on or off, running a lighting action on a device or group, and
 * fetching a house's device list. Each public request method reads that URL first and returns
 * without calling the listener when it is empty. Otherwise it builds a JSON body, passes it to the
 * shared RequestManager and receives the reply in an anonymous HttpCallbackObserver. That
 * observer's onSuccess casts the reply to a String and hands it to a local handleSuccess, which
 * parses it and reports through OnHttpCallback. Device list failures also go through reportInfo,
 * which needs the LoggerService looked up lazily by getLoggerService.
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
import com.garnorex.widget.bean.Device;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class DeviceApi {
    /**
     * Cached LoggerService, filled on first use by getLoggerService; it stays null while the
     * router finds no implementation.
     */
    private LoggerService loggerService;

    /**
     * Appends the current thread name, so each line records which thread the request or callback
     * ran on.
     */
    private void log(String msg) {
        Timber.tag("DeviceApi").i(msg + ", thread:" + Thread.currentThread().getName());
    }

    /**
     * Posts a setDevAttrReq command carrying the device id and an OnOff attribute, e.g. eid "d1"
     * and onoff 1 give
     * {"command":"action.device.setDevAttrReq","payload":{"devId":"d1","attr":{"OnOff":1}}}.
     */
    public void controlDevice(String eid, int onoff, OnHttpCallback listener) {
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }
        String url = httpServer + "/widget/control/v1";
        JSONObject params = new JSONObject();
        try {
            params.put("command", "action.device.setDevAttrReq");
            JSONObject payloadObj = new JSONObject();
            payloadObj.put("devId", eid);
            JSONObject attrObj = new JSONObject();
            attrObj.put("OnOff", onoff);
            payloadObj.put("attr", attrObj);
            params.put("payload", payloadObj);
            log("param control:" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().postJsonDefault(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                log("controlDevice 失败 ==>" + error.getMsg());
                if (listener != null) {
                    listener.onFail(-1, error.getMsg());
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
                log("controlDevice success==>" + response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Only a reply with an "ack" object counts, and its code decides the outcome:
                    // {"ack":{"code":200}} gives onResult(true), {"ack":{"code":503}} gives
                    // onFail(503, response), and a missing code reads as 0 through optInt, so it
                    // fails as well.
                    if (responseObj.has("ack")) {
                        JSONObject ackObj = responseObj.getJSONObject("ack");
                        int code = ackObj.optInt("code");
                        if (listener == null) {
                            return;
                        }
                        if (code == 200) {
                            listener.onResult(true);
                        } else {
                            listener.onFail(code, response);
                        }
                    } else if (listener != null) {
                        listener.onFail(-1, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("controlDevice fail==>" + e.getMessage());
                    if (listener != null) {
                        listener.onFail(-1, "exception:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends an execute request for a lighting action. deviceId and groupId are each added only
     * when non-empty, so groupId "g1", an empty deviceId and actiontype 2 give
     * {"actionType":2,"groupId":"g1"}.
     */
    public void controlLighting(String groupId, String deviceId, int actiontype, OnHttpCallback listener) {
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }
        String url = httpServer + "/widget/v1.0/execute";
        JSONObject params = new JSONObject();
        try {
            params.put("actionType", actiontype);
            if (!TextUtils.isEmpty(deviceId)) {
                params.put("deviceId", deviceId);
            }
            if (!TextUtils.isEmpty(groupId)) {
                params.put("groupId", groupId);
            }
            log("param control:" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().postJsonDefault(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                log("controlLighting 失败 ==>" + error.getMsg());
                if (listener != null) {
                    listener.onFail(-1, error.getMsg());
                }
            }

            @Override
            protected void onStart(Disposable disposable) {

            }

            @Override
            protected void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            // Any successful reply is reported as onResult(true) without reading its body; only
            // transport errors reach onFail.
            protected void handleSuccess(String response) {
                log("controlLighting success==>" + response);
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }


    /**
     * Looks up the LoggerService through ARouter and caches it; a null result is not cached, so
     * later calls try the lookup again.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    public void getCloudDevices(String mHouseId, OnHttpCallback listener) {
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            log("getCloudDevices cancel httpServer empty");
            return;
        }
        String url = httpServer + "/v15/widget/get-widget-devices";
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", mHouseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("request all devices");
        RequestManager.getInstance().getJson(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                reportInfo("查询wiget设备列表错误 ==>" + error.getMsg(), "requestDevice");
                if (listener != null) {
                    listener.onFail(-1, error.getMsg());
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
                log("查询widget设备列表15success==>" + response);
                try {
                    List<Device> devices = new ArrayList<>();
                    // The reply must be a top-level JSON array. Each element becomes a Device
                    // through Device.fromJson and is then stamped with the requested house id,
                    // which overwrites whatever fromJson set.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // toString then throws, so one bad element fails the whole list through
                        // the catch below.
                        Device device = Device.fromJson(array.optJSONObject(i).toString());
                        device.houseId = mHouseId;
                        devices.add(device);
                    }
                    if (listener != null) {
                        listener.onResult(devices);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportInfo("查询widget设备列表解析失败==>" + e.getMessage(), "requestDevice");
                    if (listener != null) {
                        listener.onFail(-1, e.getMessage());
                    }
                }

            }
        });
    }

    /**
     * Logs the message and passes it to reportELK with level "info" and the "widget" tag; when no
     * LoggerService is found, neither the local log nor the report happens.
     */
    public void reportInfo(String info, String sourceClass) {
        if (getLoggerService() != null) {
            log(info);
            getLoggerService().reportELK(this, info, "info", sourceClass, "widget");
        }
    }
}
