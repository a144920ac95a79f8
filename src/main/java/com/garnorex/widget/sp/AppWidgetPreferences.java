/*
 * Persists per-widget data for home-screen app widgets in shared preferences. Devices, scenes, a
 * light and a security entry are turned into JSON strings and stored under keys built from a
 * prefix, the current user name and the widget id. The user name comes from Constans.userName when
 * it is non-empty, otherwise from the stored "username" preference, so a load reads what a save
 * wrote only while that name resolves the same way. The device and scene loaders return null when
 * the stored data belongs to a house other than the stored "houseId". addOrUpdateDevice and
 * addOrUpdateScene chain a load and a save to merge one item into the stored list.
 */
package com.garnorex.widget.sp;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.bean.Light;
import com.garnorex.widget.bean.LightAction;
import com.garnorex.widget.bean.Scene2;
import com.garnorex.widget.bean.Security;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 本地存储类
 */

public abstract class AppWidgetPreferences {


    /**
     * Stores false to mark the scene widget as configured; isSceneFirstConfig reads the same key
     * with a default of true, so only widget ids never passed here count as first-time. Unlike the
     * other keys, this one holds no user name.
     */
    public static void setSceneFirstConfigDone(Context context, int appwidgetId) {
        SharePreferenceUtils.setPrefBoolean(context, "appwidget_scene_first_config" + appwidgetId, false);
    }

    /**
     * Writes one device as a single JSON object, and a null device as an empty string, which
     * loadSingleDevice treats as nothing saved. The key is the one saveWidgetDevices uses, so the
     * entry holds either one object or an array, depending on which method wrote it last.
     */
    public static void saveSingleDevice(Context context, int appwidgetId, Device device) {
        String userName = "";
        // The in-memory Constans.userName wins and the stored "username" preference is the
        // fallback; for user "u1" and widget 12 the key becomes "appwidget_device_u112".
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        String json = "";
        if (null != device) {
            json = device.toJson();
        }
        SharePreferenceUtils.setPrefString(context, "appwidget_device_" + userName + appwidgetId, json);
    }

    //保存多个设备的信息
    public static void saveWidgetDevices(Context context, int appwidgetId, List<Device> deviceList) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        // Stays null for a null or empty list, so such a list is saved as an empty string rather
        // than "[]".
        JSONArray jsonArray = null;

        //将多个设备依次转化为jsonobject
        if (null != deviceList && deviceList.size() > 0) {
            jsonArray = new JSONArray();
            for (Device device : deviceList) {
                // A device whose JSON cannot be parsed is logged and skipped, so the rest of the
                // list is still saved.
                try {
                    JSONObject jsonObject = new JSONObject(device.toJson());
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    AppWidgetPreferences.logDebug("saveWidgetDevicesInfo exception:" + e.getMessage());
                }
            }
        }
        String value = "";
        if (null != jsonArray) {
            value = jsonArray.toString();
        }

        AppWidgetPreferences.logDebug("saveWidgetDevicesInfo key:appwidget_device_" + userName + appwidgetId + ",appwidgetId:" + appwidgetId + ",value:" + value);
        SharePreferenceUtils.setPrefString(context, "appwidget_device_" + userName + appwidgetId, value);
    }

    /**
     * Uses Light's toJson2 format, which loadLightInfo reads back with fromJson2; a null light
     * stores an empty string.
     */
    public static void saveLightInfo(Context context, int appwidgetId, Light light) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        String json = "";
        if (null != light) {
            json = light.toJson2();
        }
        SharePreferenceUtils.setPrefString(context, "appwidget_light_" + userName + appwidgetId, json);
    }

    public static void saveWidgetScenes(Context context, int appwidgetId, List<Scene2> sceneList) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        JSONArray jsonArray = null;
        //将多个场景依次转化为jsonobject
        if (null != sceneList && sceneList.size() > 0) {
            jsonArray = new JSONArray();
            for (Scene2 scene : sceneList) {
                // Unlike the device path, a scene whose JSON fails to parse aborts the whole save
                // with a RuntimeException before anything is written.
                try {
                    JSONObject jsonObject = new JSONObject(scene.toJson());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        String value = "";
        if (null != jsonArray) {
            value = jsonArray.toString();
        }

        AppWidgetPreferences.logDebug("saveWidgetSceneInfo11 widgetid:" + appwidgetId + ",value:" + value);
        SharePreferenceUtils.setPrefString(context, "appwidget_scene_" + userName + appwidgetId, value);
    }

    /**
     * Saves the security state as JSON, then reads the entry straight back through
     * loadSecurityInfo so the stored string and the parsed object appear in the log.
     */
    public static void saveSecurityInfo(Context context, int appwidgetId, Security security) {
        AppWidgetPreferences.logDebug("saveWidgetSecurityInfo:" + security.toString());

        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        String value = security.toJson();
        SharePreferenceUtils.setPrefString(context, "appwidget_security_" + userName + appwidgetId, value);
        //是否保存成功
        AppWidgetPreferences.loadSecurityInfo(context, appwidgetId);
    }

    //加载设备的信息
    public static Device loadSingleDevice(Context context, int appwidgetId) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        String value = SharePreferenceUtils.getPrefString(context, "appwidget_device_" + userName + appwidgetId, "");
        AppWidgetPreferences.logDebug("loadWidget_1_1DeviceInfo widgetid:" + appwidgetId + ",value:" + value);
        // An empty string means nothing was saved, or a null device was, and yields null.
        if (!TextUtils.isEmpty(value)) {
            Device device = Device.fromJson(value);
            // The house id is read through the application context rather than the passed one.
            // JSON that parses to null, or a device whose houseId differs from the stored
            // "houseId", yields null, so the widget gets no device from another house.
            String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", "");
            if (null == device || !houseId.equals(device.houseId)) {
                AppWidgetPreferences.logDebug("设备所属的houseId与当前hourseId不一致");
                return null;
            }

            AppWidgetPreferences.logDebug("loadWidget_1_1DeviceInfo widgetid:" + appwidgetId + ",device:" + (null != device ? device.toString() : null));
            return device;
        }
        return null;
    }

    //加载设备的信息
    public static List loadWidgetDevices(Context context, int appwidgetId) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        logDebug("loadMultiWidgetDevicesInfo key:appwidget_device_" + userName + appwidgetId);
        String value = SharePreferenceUtils.getPrefString(context, "appwidget_device_" + userName + appwidgetId, "");
        logDebug("loadMultiWidgetDevicesInfo value:" + value);
        // Created only once a non-empty value is read, so a missing entry returns null.
        List<Device> deviceList = null;
        try {
            if (!TextUtils.isEmpty(value)) {
                deviceList = new ArrayList<>();

                // If the string is not a JSON array, or an element is not an object, the exception
                // is only logged and the method returns the list built so far without the house
                // check. For example, it returns an empty list when the array itself fails to
                // parse.
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Device device = Device.fromJson(jsonArray.optJSONObject(i).toString());
                    deviceList.add(device);
                }


                // Only the first device's houseId is compared, so one match accepts the whole
                // list; an array with no entries returns null rather than an empty list.
                String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", "");
                if (deviceList.size() == 0) {
                    logDebug("设备空");
                    return null;
                } else {
                    if (!houseId.equals(deviceList.get(0).houseId)) {
                        logDebug("设备所属的houseId与当前hourseId不一致，houseId:" + houseId + ",device houseid:" + deviceList.get(0).houseId);
                        return null;
                    }
                }

                logDebug("loadMultiWidgetDevicesInfo widgetid:" + appwidgetId + ",device:" + (null != deviceList ? deviceList.toString() : null));
            }
        } catch (Exception e) {
            logDebug("loadMultiWidgetDevicesInfo exception:" + e.getMessage());
        }

        return deviceList;
    }

    //加载场景的信息
    public static List<Scene2> loadWidgetScenes(Context context, int appwidgetId) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        String value = SharePreferenceUtils.getPrefString(context, "appwidget_scene_" + userName + appwidgetId, "");
        // Parsed and checked the same way as devices: null when nothing is stored, when the array
        // is empty or when the first scene's houseId differs from the stored one. A parse error is
        // logged, and the partly built list becomes the result.
        List<Scene2> sceneList = null;
        try {
            if (!TextUtils.isEmpty(value)) {
                sceneList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Scene2 scene = Scene2.fromJson(jsonArray.optJSONObject(i).toString());
                    sceneList.add(scene);
                }

                String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", "");
                if (sceneList.size() == 0) {
                    logDebug("scenes 空");
                    return null;
                }
                if (!houseId.equals(sceneList.get(0).houseId)) {
                    logDebug("scene所属的houseId与当前hourseId不一致");
                    return null;
                }

                logDebug("loadMultiWidgetScenesInfo widgetid:" + appwidgetId + ",scenes:" + (null != sceneList ? sceneList.toString() : null));
            }
        } catch (Exception e) {
            logDebug("loadMultiWidgetScenesInfo exception:" + e.getMessage());
        }

        return sceneList;
    }

    //加载light的信息
    public static Light loadLightInfo(Context context, int appwidgetId) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        String lightinfo = SharePreferenceUtils.getPrefString(context, "appwidget_light_" + userName + appwidgetId, "");

        logDebug("loadWidget_lightInfo widgetid:" + appwidgetId + ",value:" + lightinfo);
        if (!TextUtils.isEmpty(lightinfo)) {
            Light light = Light.fromJson2(lightinfo);
            String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", "");
            if (null == light || !houseId.equals(light.name)) {
                logDebug("light所属的houseId与当前hourseId不一致");
                return null;
            }

            // After JSON parsing, the actions list can hold plain strings. Each string that
            // exactly names a LightAction constant is replaced in place by that constant; any
            // other string makes valueOf throw, is logged and stays a string, so callers may still
            // meet non-enum entries.
            if (null != light.actions) {
                for (int i = 0; i < light.actions.size(); i++) {
                    Object obj = light.actions.get(i);
                    if (obj instanceof String) {
                        try {
                            LightAction lightAction = LightAction.valueOf((String) obj);
                            light.actions.set(i, lightAction);
                        } catch (Exception e) {
                            logDebug("Invalid enum value: " + obj);
                        }
                    }
                }
            }
            logDebug("loadWidget_lightInfo widgetid:" + appwidgetId + ",light:" + (null != light ? light.toString() : null));
            return light;
        }
        return null;
    }

    //加载Security实例的信息
    public static Security loadSecurityInfo(Context context, int appwidgetId) {
        String userName = "";
        if (!TextUtils.isEmpty(Constans.userName)) {
            userName = Constans.userName;
        } else {
            userName = SharePreferenceUtils.getPrefString(context, "username", "");
        }
        // No house check is made here: whatever is stored for this user and widget id is returned.
        String value = SharePreferenceUtils.getPrefString(context, "appwidget_security_" + userName + appwidgetId, "");
        logDebug("loadSecurityInfo widgetid:" + appwidgetId + ",value:" + value);
        if (!TextUtils.isEmpty(value)) {
            Security security = Security.fromJson(value);
            logDebug("loadSecurityInfo widgetid:" + appwidgetId + ",security:" + (null != security ? security.toString() : null));
            return security;
        }
        return null;
    }

    //场景是否是第一次配置
    public static boolean isSceneFirstConfig(Context context, int appwidgetId) {
        return SharePreferenceUtils.getPrefBoolean(context, "appwidget_scene_first_config" + appwidgetId, true);
    }

    /**
     * Loads the list, replaces the first entry with the same deviceId or else appends the device,
     * then rewrites the whole list. Because loadWidgetDevices returns null for a list from another
     * house or for an empty array, such a stored list is replaced by one that holds only this
     * device.
     */
    public static void addOrUpdateDevice(Context context, int appwidgetId, Device device) {
        List<Device> deviceList = loadWidgetDevices(context, appwidgetId);
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        boolean isAdd = true;
        // A replaced device keeps its position, so the stored order is preserved and only new
        // devices go to the end.
        for (int i = 0; i < deviceList.size(); i++) {
            Device device1 = deviceList.get(i);
            if (device1.deviceId.equals(device.deviceId)) {
                deviceList.set(i, device);
                isAdd = false;
                AppWidgetPreferences.logDebug("set " + i + " to device:" + device);
                break;
            }
        }

        if (isAdd) {
            deviceList.add(device);
            AppWidgetPreferences.logDebug("add device");
        }
        saveWidgetDevices(context, appwidgetId, deviceList);
    }

    /**
     * Same merge as addOrUpdateDevice, but scenes are matched by comparing id with ==. A parse
     * failure inside saveWidgetScenes reaches the caller as a RuntimeException.
     */
    public static void addOrUpdateScene(Context context, int appwidgetId, Scene2 scene) {
        List<Scene2> sceneList = loadWidgetScenes(context, appwidgetId);
        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }

        boolean isAdd = true;
        for (int i = 0; i < sceneList.size(); i++) {
            Scene2 scene1 = sceneList.get(i);
            if (scene1.id == scene.id) {
                sceneList.set(i, scene);
                isAdd = false;
                AppWidgetPreferences.logDebug("set " + i + " to scene:" + scene);
                break;
            }
        }

        if (isAdd) {
            sceneList.add(scene);
            AppWidgetPreferences.logDebug("add scene");
        }
        saveWidgetScenes(context, appwidgetId, sceneList);
    }

    /**
     * Every log line goes to the "AppWidgetSP" tag at info level, prefixed with the process id so
     * entries from different processes can be told apart.
     */
    private static void logDebug(String msg) {
        Timber.tag("AppWidgetSP").i("pid1:" + android.os.Process.myPid() + "," + msg);
    }
}
