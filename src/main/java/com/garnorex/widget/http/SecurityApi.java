/*
 * Sends the widget's security requests to the server whose base address is stored under the
 * "httpServer" preference, and turns the replies into callback results. controlSecurity posts an
 * arm-mode command as JSON and reports true or false. getSecurity posts a house id and reports the
 * "security" string from the reply's payload. Both build their URL from the stored address, hand
 * the body to RequestManager, and read the reply's "ack.code", where only 200 counts as success.
 * Logging goes to Timber; getSecurity's failures also go to a LoggerService that is resolved
 * lazily through ARouter.
 */
package com.garnorex.widget.http;

import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityApi {


    /**
     * Resolved on first use by getLoggerService and then reused; it stays null if ARouter finds no
     * implementation, and ELK reporting is then skipped.
     */
    private LoggerService loggerService;

    /**
     * Requests an arm-mode change for a home; the callback receives Boolean true only when the
     * reply's ack code is 200.
     */
    public void controlSecurity(String mode, String homeId, final OnHttpCallback callback) {
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "httpServer", "");
        // Without a stored server address there is nothing to post to, so the method returns and
        // the callback is not invoked.
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }

        String trueUrl = httpServer + "/widget/control/v1";
        JSONObject paramControl = new JSONObject();
        try {
            // The body sent is {"command": ..., "payload": {"armMode": mode, "homeId": homeId}}; a
            // JSONException while building it is only printed, and whatever was already put is
            // still sent.
            paramControl.put("command", "action.security.setArmModeReq");
            JSONObject insideParams = new JSONObject();
            insideParams.put("armMode", mode);
            insideParams.put("homeId", homeId);
            paramControl.put("payload", insideParams);
            log("param control:" + paramControl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance().postJsonDefault(AppContextHolder.getAppContext(), null, trueUrl, null, paramControl.toString(), new HttpCallbackObserver() {
            @Override
            protected void onSuccess(Object result) {
                handleSuccess((String) result);
            }

            @Override
            protected void onError(ApiException e) {
                log("controlSecurity 失败 ==>" + e.getMsg());
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            protected void onStart(io.reactivex.disposables.Disposable d) {

            }

            protected void handleSuccess(String result) {
                log("controlSecurity success==>" + result);
                try {
                    JSONObject rootObj = new JSONObject(result);
                    if (rootObj.has("ack")) {
                        JSONObject ackObj = rootObj.getJSONObject("ack");
                        // optInt yields 0 when "code" is absent, so an ack without a code is
                        // treated as failure.
                        int code = ackObj.optInt("code");
                        if (code == 200) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    } else if (callback != null) {
                        callback.onResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("controlDevice fail==>" + e.getMessage());
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * Fetches the security value for a house. The callback gets the payload's "security" string on
     * ack code 200. It gets an empty string on any other code, a missing payload or a parse error,
     * and null when the request itself fails.
     */
    public void getSecurity(String houseId, final OnHttpCallback callback) {
        log("getSecurity houseId:" + houseId);

        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }

        String trueUrl = httpServer + "/widget/get-widget-attr";
        JSONObject paramControl = new JSONObject();
        try {
            // The house id is wrapped in a JSON object, and that object's text is passed as the
            // body to postFormDefault.
            paramControl.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance().postFormDefault(AppContextHolder.getAppContext(), null, trueUrl, null, paramControl.toString(), new HttpCallbackObserver() {
            @Override
            protected void onSuccess(Object result) {
                handleSuccess((String) result);
            }

            @Override
            protected void onError(ApiException e) {
                logToElk("getSecurity失败 ==>" + e.getMsg(), "requestSecurity");
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            protected void onStart(io.reactivex.disposables.Disposable d) {

            }

            protected void handleSuccess(String result) {
                log("查询security列表success==>" + result);
                try {
                    JSONObject rootObj = new JSONObject(result);
                    if (rootObj.has("ack")) {
                        JSONObject ackObj = rootObj.getJSONObject("ack");
                        int code = ackObj.optInt("code");
                        if (code == 200) {
                            JSONObject payloadObj = rootObj.optJSONObject("payload");
                            if (payloadObj != null) {
                                // optString gives an empty string when the key is missing, so a
                                // reply of {"ack":{"code":200},"payload":{}} also yields "".
                                String security = payloadObj.optString("security");
                                callback.onResult(security);
                            } else {
                                callback.onResult("");
                            }
                        } else {
                            callback.onResult("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logToElk("查询security列表解析失败==>" + e.getMessage(), "requestSecurity");
                    callback.onResult("");
                }
            }
        });
    }

    /**
     * Looks the logger up through ARouter on the first call and caches it; a null lookup is
     * retried on the next call.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * Writes the message to the local log and sends it to ELK at "info" level under the given tag
     * and the "widget" source; when no LoggerService resolves, neither happens.
     */
    public void logToElk(String uid, String tag) {
        if (getLoggerService() != null) {
            log(uid);
            getLoggerService().reportELK(this, uid, "info", tag, "widget");
        }
    }

    /**
     * Every line is tagged "SecurityApi" and ends with the calling thread's name, which shows
     * whether a callback ran on the main thread or on a worker.
     */
    private void log(String message) {
        String tag = "SecurityApi";
        timber.log.Timber.tag(tag).i(message + ", thread:" + Thread.currentThread().getName());
    }
}
