/*
 * Runs scenes and lists a house's scenes for the widget. controlScene posts an excSceneReq command
 * to the /widget/control/v1 endpoint that DeviceApi.controlDevice also uses, and it reduces every
 * outcome to onResult(true) or onResult(false), never onFail. getScenes fetches a house's scenes,
 * parses each into Scene2 and returns the list, reporting failures through onFail. Both read the
 * server base URL from the "httpServer" preference and return without calling the listener when it
 * is empty.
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
import com.garnorex.widget.bean.Scene2;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class SceneApi {
    private LoggerService loggerService;

    /**
     * Appends the thread name so each line shows where the request or callback ran.
     */
    private void log(String msg) {
        Timber.tag("SceneApi").i(msg + ", thread:" + Thread.currentThread().getName());
    }

    /**
     * Builds the command body, e.g. sceneId 7 gives
     * {"command":"action.scene.excSceneReq","payload":{"sceneId":7}}.
     */
    public void controlScene(int sceneId, OnHttpCallback listener) {
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }
        String url = httpServer + "/widget/control/v1";
        JSONObject params = new JSONObject();
        try {
            params.put("command", "action.scene.excSceneReq");
            JSONObject payloadObj = new JSONObject();
            payloadObj.put("sceneId", sceneId);
            params.put("payload", payloadObj);
            log("param control:" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().postJsonDefault(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                log("controlScene 失败 ==>" + error.getMsg());
                if (listener != null) {
                    listener.onResult(false);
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
                log("controlScene success==>" + response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Success needs an "ack" object with code 200. Any other code, a missing code
                    // (read as 0 by optInt), a reply without "ack" or an unparseable reply all
                    // give false.
                    if (responseObj.has("ack")) {
                        JSONObject ackObj = responseObj.getJSONObject("ack");
                        int code = ackObj.optInt("code");
                        if (code == 200) {
                            listener.onResult(true);
                        } else {
                            listener.onResult(false);
                        }
                    } else if (listener != null) {
                        listener.onResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("controlDevice fail==>" + e.getMessage());
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * Looks up the LoggerService through ARouter and caches it; a null result is retried on later
     * calls.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    public void getScenes(String houseId, OnHttpCallback listener) {
        // Logged before the preference check, so this line appears even when the request is
        // abandoned for an empty server URL.
        log("getWidgetScene houseId:" + houseId);
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            return;
        }
        String url = httpServer + "/v15/scenes";
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().getJson(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                reportInfo("查询scene列表错误 ==>" + error.getMsg(), "requestScene");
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
                log("查询scene列表success==>" + response);
                try {
                    List<Scene2> scenes = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    // Each element goes through Scene2.fromJson and is stamped with the requested
                    // houseId, overwriting whatever fromJson set; a non-object element throws and
                    // fails the whole list.
                    for (int i = 0; i < array.length(); i++) {
                        Scene2 scene = Scene2.fromJson(array.optJSONObject(i).toString());
                        scene.houseId = houseId;
                        scenes.add(scene);
                    }
                    if (listener != null) {
                        listener.onResult(scenes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportInfo("查询scene列表解析失败==>" + e.getMessage(), "requestScene");
                    if (listener != null) {
                        listener.onFail(-1, e.getMessage());
                    }
                }

            }
        });
    }

    /**
     * Logs and sends the message to reportELK only when a LoggerService exists; with none, nothing
     * is logged at all.
     */
    public void reportInfo(String info, String sourceClass) {
        if (getLoggerService() != null) {
            log(info);
            getLoggerService().reportELK(this, info, "info", sourceClass, "widget");
        }
    }
}
