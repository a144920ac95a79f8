package com.garnorex.serviceimpl.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.serviceimpl.map.geo.GeoFenceRequestBean;
import com.garnorex.serviceinterface.MapService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Geofences of the page (Geolocation service): addGeofences with the list of fences
 * [{id, houseId, latitude, longitude, radius, type}], removeGeofences with the list of their ids.
 * Entering or leaving a fence is reported to the cloud by GeofenceTrasitionService. pickLocation
 * ({latitude, longitude, minRadius, maxRadius, backgroundColor, borderColor, name}) opens the map
 * picker of a fence's centre and radius, whose result goes to the page as Location.onLocationPickChange.
 */
@Route(path = "/mapService/map")
public class MapServiceImpl implements MapService {

    private boolean supportGoogle = true;
    private GeoFenceHelper geoFenceHelper;
    private Activity helperActivity;

    @Override
    public void init(Context context) {
    }

    @Override
    public void setSupportGoogle(boolean support) {
        supportGoogle = support;
    }

    @Override
    public void handleData(String type, Activity _this, String data, String callbackid) {
        HttpCallback<String> answer = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                reply(callbackid, 200, null);
            }

            @Override
            public void onFail(String errMsg) {
                reply(callbackid, -1, errMsg);
            }
        };
        try {
            switch (type) {
                case "addGeofences":
                    List<GeoFenceRequestBean> fences = new Gson().fromJson(data, new TypeToken<List<GeoFenceRequestBean>>() {
                    }.getType());
                    helper(_this).addGeofences(fences, answer);
                    break;
                case "removeGeofences":
                    List<String> ids = new Gson().fromJson(data, new TypeToken<List<String>>() {
                    }.getType());
                    helper(_this).removeGeofences(ids, answer);
                    break;
                case "pickLocation":
                    JSONObject params = new JSONObject(data);
                    params.getDouble("latitude");
                    params.getDouble("longitude");
                    _this.startActivity(new Intent(_this, LocationPickActivity.class).putExtra(LocationPickActivity.EXTRA_PARAMS, data));
                    reply(callbackid, 200, null);
                    break;
                default:
                    reply(callbackid, -1, "unsupported Geolocation." + type);
                    break;
            }
        } catch (RuntimeException | JSONException e) {
            reply(callbackid, -1, "bad data: " + e.getMessage());
        }
    }

    /** One helper per activity: adding and removing use the same client and PendingIntent. */
    private GeoFenceHelper helper(Activity activity) {
        if (geoFenceHelper == null || helperActivity != activity) {
            geoFenceHelper = new GeoFenceHelper(activity);
            helperActivity = activity;
        }
        return geoFenceHelper;
    }

    private static void reply(String callbackid, int code, String desc) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            if (desc != null) {
                result.put("desc", desc);
            }
        } catch (Exception ignored) {
            // put of a string and an int
        }
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, result.toString()));
    }
}
