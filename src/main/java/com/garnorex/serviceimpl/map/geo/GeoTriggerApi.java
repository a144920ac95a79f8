/*
 * Sends one geofence crossing to the server as a JSON POST and logs the outcome. reportTrigger
 * reads the server base URL and the house id from shared preferences, builds the trigger URL from
 * the geofence id, and hands the JSON body to RequestManager. The callbacks only log: each message
 * goes to Timber, and also to reportELK when ARouter yields a LoggerService. That service is
 * looked up on first use and cached in a field shared by every reportLog call.
 */
package com.garnorex.serviceimpl.map.geo;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Description:上报地理围栏出发事件到云端
 */
public class GeoTriggerApi {
    /**
     * Stays null until the first successful lookup.
     */
    private LoggerService logger;

    public GeoTriggerApi() {
    }

    private LoggerService getLogger() {
        // When ARouter returns null, the lookup is tried again on the next call.
        if(logger ==null){
            logger=(LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return logger;
    }
    public static void logDebug(String log) {
        Timber.tag("GeoTriggerApi").i(log);
    }

    /**
     * 上报实时日志到云端
     */
    public void reportLog(String log){
        logDebug(log);
        // The remote copy is skipped when no LoggerService is found, but the local Timber line is
        // still written.
        if(getLogger()!=null)
            getLogger().reportELK(this,log,"info", "geoTrigger", "Geo");
    }



    /**
     * 上报地理围栏触发事件到云端
     * @param geofenceId
     * @param lat  当前lat
     * @param lon 当前lon
     * @param status 触发事件（0：离家，1：在家）
     */
    public void reportTrigger(String geofenceId,final double lat,final double lon,final int status){

        String baseUrl = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        // With no configured server, nothing is sent and nothing is logged.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        // An unset house id is sent as the empty default.
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");

        // For example, base X and id 7 give X/v2/geolocations/7/trigger.
        String trigger_url = baseUrl + "/v2/geolocations/" + geofenceId + "/trigger";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("houseId", houseId);
            jsonObject.put("longitude", lon);
            jsonObject.put("latitude", lat);
            jsonObject.put("status", status);

            // Status 0 logs 离家, and any other value logs 在家.
            logDebug("trigger status:" + ((status==0)?"离家":"在家"));

        } catch (Exception e) {
            // The failure is only printed, and the request below still goes out with whichever
            // fields were already put.
            e.printStackTrace();
        }

        // Success and failure only produce a log line; neither changes any state here.
        RequestManager.getInstance().postJsonDefault(AppContextHolder.getContext(), null, trigger_url, null, jsonObject.toString(), new HttpCallbackObserver<String>(){

            @Override
            protected void onError(ApiException exception) {
                reportLog("上报云端 trigger "+ ((status==0)?"离家":"在家") +" 失败 ==>"+exception.getMsg());

            }

            @Override
            protected void onStart(Disposable disposable) {
            }

            @Override
            protected void onSuccess(String respnse) {
                reportSuccess(respnse);
            }

            protected void reportSuccess(String respnse) {
                reportLog("上报云端 trigger "+ ((status==0)?"离家":"在家") +" success==>"+respnse);
            }
        });
    }

}
