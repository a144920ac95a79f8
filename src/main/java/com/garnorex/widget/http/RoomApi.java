/*
 * Loads the rooms of a house for the widget. getRooms reads the server base URL from the
 * "httpServer" preference, requests the house's room list, parses each element into a Room and
 * returns the list sorted in Room's natural order through OnHttpCallback. Transport and parse
 * failures both reach onFail with code -1 and are also reported through reportInfo, which uses the
 * LoggerService looked up lazily by getLoggerService.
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
import com.garnorex.widget.bean.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class RoomApi {


    /**
     * Cached LoggerService; null until getLoggerService finds one.
     */
    private LoggerService loggerService;

    private void log(String msg) {
        Timber.tag("RoomApi").i(msg + ", thread:" + Thread.currentThread().getName());
    }

    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    public void getRooms(String houseId, OnHttpCallback listener) {
        String httpServer = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        if (TextUtils.isEmpty(httpServer)) {
            log("getRoom cancel httpServer empty");
            return;
        }
        // The house id goes into the path and is also sent in the body; a null houseId becomes the
        // text "null" in the path.
        String url = httpServer + "/v34/houses/" + houseId + "/rooms";
        JSONObject params = new JSONObject();
        try {
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("request roomlist");
        RequestManager.getInstance().getJson(AppContextHolder.getContext(), null, url, null, params.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                reportInfo("查询room列表错误 ==>" + error.getMsg(), "requestRoom");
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
                log("查询room列表success==>" + response);
                try {
                    List<Room> rooms = new ArrayList<>();

                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element makes optJSONObject return null and toString throw,
                        // so the whole list fails through the catch.
                        Room room = Room.fromJson(array.optJSONObject(i).toString());
                        rooms.add(room);
                    }
                    // Room's compareTo decides the order, and the server's order is discarded.
                    Collections.sort(rooms);

                    if (listener != null) {
                        listener.onResult(rooms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportInfo("查询room列表解析失败==>" + e.getMessage(), "requestRoom");
                    if (listener != null) {
                        listener.onFail(-1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Logs and reports only when a LoggerService was found.
     */
    public void reportInfo(String info, String sourceClass) {
        if (getLoggerService() != null) {
            log(info);
            getLoggerService().reportELK(this, info, "info", sourceClass, "widget");
        }
    }
}
