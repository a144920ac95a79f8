/*
 * A home-screen widget provider that shows one stored device per widget id and lets the user
 * switch it on or off. refreshWidget draws a widget from two inputs: the device that
 * AppWidgetPreferences holds for that id, and the access token in shared preferences. Every other
 * path first changes that stored device and then calls refreshWidget, so the preferences are the
 * state all paths share. A tap on the switch sends CONTROL_ACTION back to this class; onReceive
 * shows loading, calls DeviceApi, shows the result and clears it a second later. A reload
 * broadcast syncs the stored devices with the cloud list, and the lifecycle callbacks clear stored
 * devices and report events.
 */
package com.garnorex.widget.devices.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.widget.IdSequence;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.devices.activity.DeviceConfiguration_1_1_Activity;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class DeviceWidget_1_1 extends AppWidgetProvider {
    static void log(String str) {
        // Every line is tagged and prefixed with the current process id, e.g.
        // "pid:1234,updateAppWidget appWidgetId:5,token exist".
        logWithPid(str);
    }

    private static void logWithPid(String str) {
        timber.log.Timber.tag("DeviceWidget_1_1").i("pid:" + Process.myPid() + "," + str);
    }

    /**
     * Builds a fresh RemoteViews for one widget id and pushes it to the manager. It chooses one of
     * three states: the sign-in view when there is no token, the device layout when a device is
     * stored, or the empty view otherwise. It also binds click targets for the switch, the edit
     * button and the whole widget.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PubUtils.setLanguage(context);
        Device device = AppWidgetPreferences.loadSingleDevice(context, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.device_widget_1_1);
        String token = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        // Only whether the token exists is logged, never its value.
        logWithPid("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(token) ? "empty" : "exist"));
        views.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_device_title));
        views.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        views.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));

        if (TextUtils.isEmpty(token)) {
            views.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            views.setViewVisibility(R.id.device_info_layout, View.GONE);
            views.setViewVisibility(R.id.empty_view, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            views.setViewVisibility(R.id.sign_in_view, View.GONE);
            if (device != null) {
                views.setViewVisibility(R.id.device_info_layout, View.VISIBLE);
                views.setViewVisibility(R.id.empty_view, View.GONE);
                // A non-empty controlResult replaces the device name in the name field, e.g.
                // "success" during the second after a control.
                if (TextUtils.isEmpty(device.controlResult)) {
                    views.setTextViewText(R.id.device_name_tv, device.name);
                } else {
                    views.setTextViewText(R.id.device_name_tv, device.controlResult);
                }
                // A missing attr counts as connected, so the switch stays visible. A disconnected
                // device hides the switch and disables the name and room texts.
                views.setViewVisibility(R.id.device_onoff_btn, (device.attr != null && device.attr.isDisconnected()) ? View.GONE : View.VISIBLE);
                views.setViewVisibility(R.id.progressBar, device.showLoading ? View.VISIBLE : View.GONE);
                if (device.attr != null && device.attr.isDisconnected()) {
                    views.setBoolean(R.id.device_name_tv, "setEnabled", false);
                    views.setBoolean(R.id.device_live_room_tv, "setEnabled", false);
                } else {
                    views.setBoolean(R.id.device_name_tv, "setEnabled", true);
                    views.setBoolean(R.id.device_live_room_tv, "setEnabled", true);
                }
                // The time text shows the offline string when disconnected, otherwise
                // attr.updateTime, and is null when attr is null.
                views.setTextViewText(R.id.device_update_time_tv, (device.attr != null && device.attr.isDisconnected()) ? context.getString(R.string.widget_offline) : device.attr == null ? null : device.attr.updateTime);
                views.setTextViewText(R.id.device_live_room_tv, device.roomName);
                // The on icon is used only when attr exists and reports on; a null attr shows the
                // off icon.
                views.setImageViewResource(R.id.device_onoff_btn, device.attr != null && device.attr.isOn() ? R.drawable.btn_on : R.drawable.btn_off);
                // Glide loads the picture asynchronously, and this target pushes the same
                // RemoteViews a second time once the image is ready. The picture therefore appears
                // after the first updateAppWidget below, at alpha 128 of 255 when disconnected.
                Glide.with(context).load(device.picture).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable model, Transition<? super Drawable> transition) {
                        setDrawable(model, transition);
                    }

                    public void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
                        views.setImageViewBitmap(R.id.device_image_iv, ((BitmapDrawable) drawable).getBitmap());
                        if (device.attr != null && device.attr.isDisconnected()) {
                            views.setInt(R.id.device_image_iv, "setImageAlpha", 128);
                        } else {
                            views.setInt(R.id.device_image_iv, "setImageAlpha", 255);
                        }
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                });

                //点击改变开关状态
                int onoffRequistCode = IdSequence.nextId();
                // onoff carries the requested new state: a device that is on sends 0, one that is
                // off sends 1, and a null attr sends 0. The broadcast targets this provider and is
                // handled in onReceive's CONTROL_ACTION branch.
                Intent onoffIntent = new Intent(context, DeviceWidget_1_1.class)
                        .setAction(CONTROL_ACTION)
                        .putExtra("appWidgetId", appWidgetId)
                        .putExtra("deviceId", device.deviceId)
                        .putExtra("onoff", device.attr != null && !device.attr.isOn() ? 1 : 0);
                // The request code comes from IdSequence.nextId(). FLAG_UPDATE_CURRENT replaces
                // the extras of a matching existing PendingIntent, and FLAG_IMMUTABLE keeps the
                // sender from altering the intent. The hook calls hand the same arguments to the
                // tracking helper before and after the PendingIntent is created.
                PushAutoTrackHelper.hookIntentGetBroadcast(context, onoffRequistCode, onoffIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent onoffPendingIntent = PendingIntent.getBroadcast(context, onoffRequistCode, onoffIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(onoffPendingIntent, context, onoffRequistCode, onoffIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.device_onoff_btn, onoffPendingIntent);

                //点击设置
                int editRequistCode = IdSequence.nextId();
                // Opens the configuration screen for this widget id only, passed as the
                // "appWidgetId" extra.
                Intent configIntent = new Intent(context, DeviceConfiguration_1_1_Activity.class);
                configIntent.putExtra("appWidgetId", appWidgetId);
                PushAutoTrackHelper.hookIntentGetActivity(context, editRequistCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent configPendingIntent = PendingIntent.getActivity(context, editRequistCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PushAutoTrackHelper.hookPendingIntentGetActivity(configPendingIntent, context, editRequistCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.edit_btn_layout, configPendingIntent);

            } else {
                // With no stored device, only the empty view shows and no switch or edit click
                // target is bound.
                views.setViewVisibility(R.id.device_info_layout, View.GONE);
                views.setViewVisibility(R.id.empty_view, View.VISIBLE);
                views.setViewVisibility(R.id.progressBar, View.GONE);
            }
        }

        //点击widget布局
        PackageManager packageManager = context.getPackageManager();
        // The app's own launch intent, attached to the widget's root layout below so a tap
        // anywhere else opens the app with the widget id.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        int mainRequistCode = IdSequence.nextId();
        intent.putExtra("appWidgetId", appWidgetId);
        PushAutoTrackHelper.hookIntentGetActivity(context, mainRequistCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, mainRequistCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(mainPendingIntent, context, mainRequistCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.device_widget_1_1, mainPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Shared by the switch PendingIntent and the matching branch in onReceive; both must use the
     * same string.
     */
    private static final String CONTROL_ACTION = "com.garnorex.widget.device1_1.action.CONTROL";

    /**
     * Created on first getDeviceApi call. The system creates a provider instance for each
     * broadcast, so these fields do not outlive one broadcast.
     */
    private DeviceApi deviceApi;
    private LoggerService logger;
    /**
     * Static and bound to the main looper, so the delayed clear of the control result runs after
     * the receiving instance is gone.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public DeviceApi getDeviceApi() {
        if (deviceApi == null) {
            deviceApi = new DeviceApi();
        }
        return deviceApi;
    }

    public LoggerService getLogger() {
        if (logger == null) {
            // Resolved through ARouter on first use; if it stays null, reportLog does nothing.
            logger = (LoggerService) com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(LoggerService.class);
        }
        return logger;
    }

    /**
     * For each widget id with a stored device, fetches the cloud device list for the stored
     * houseId. It then syncs or clears the stored device and redraws the widget. Ids without a
     * stored device are skipped.
     */
    public void reloadFromNetwork(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            logWithPid("reloadFromNetwork appWidgetId:" + appWidgetId);
            Device device = AppWidgetPreferences.loadSingleDevice(context, appWidgetId);
            if (device != null) {
                // The houseId is read from the application context with an empty default, not from
                // the passed context.
                String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
                getDeviceApi().getCloudDevices(houseId, new OnHttpCallback() {
                    private void handleDevices(List<Device> list) {
                        if (list != null) {
                            try {
                                boolean existInCloud = false;
                                for (Device d : list) {
                                    // A device matches on deviceId. A match copies online status
                                    // and on/off value, stamps a new update time, clears any
                                    // control result and saves the device.
                                    if (d.deviceId != null && d.deviceId.equals(device.deviceId)) {
                                        existInCloud = true;
                                        if (device.attr == null) {
                                            device.attr = new Device.DeviceAttr();
                                        }
                                        device.attr.onlineStatus = d.attr.onlineStatus;
                                        device.attr.onOffValue = d.attr.onOffValue;
                                        device.attr.updateTime = device.currentTime();
                                        device.controlResult = "";
                                        AppWidgetPreferences.saveSingleDevice(context, appWidgetId, device);
                                    }
                                }

                                // A device no longer in the cloud list is cleared, so the refresh
                                // below shows the empty view.
                                if (!existInCloud) {
                                    log("不存在于云端中，删除device:" + device.deviceId);
                                    AppWidgetPreferences.saveSingleDevice(context, appWidgetId, null);
                                }

                                // The widget is redrawn only after the list is processed. A null
                                // list leaves the widget untouched, and any exception is only
                                // logged, with no redraw.
                                refreshWidget(context, appWidgetManager, appWidgetId);
                            } catch (Exception ex) {
                                logWithPid("reloadFromNetwork error appWidgetId:" + appWidgetId + "," + ex);
                            }
                        }
                    }

                    @Override
                    public void onResult(Object obj) {
                        handleDevices((List<Device>) obj);
                    }
                });
            }
        }
    }

    public void reportLog(String message, String op) {
        // The message is logged locally and sent through reportELK only when a logger is
        // available.
        if (getLogger() != null) {
            logWithPid(message);
            getLogger().reportELK(this, message, "info", op, "widget");
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        super.onDeleted(context, appWidgetIds);
        // Clears each deleted widget's stored device so the preferences keep no entry for a
        // removed id.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetPreferences.saveSingleDevice(context, appWidgetId, null);
                reportLog("delete device_widget_1_1 widgetid:" + appWidgetId, "delete");
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        reportLog("delete all device_widget_1_1", "alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        reportLog("create device_widget_1_1", "create");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled and
        // the others; only the custom actions are handled below.
        super.onReceive(context, intent);

        if ("com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, DeviceWidget_1_1.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                // Syncs every placed instance of this widget from the network.
                reloadFromNetwork(context, widgetManager, appWidgetIds);
            }

        } else if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Redraws every instance so the sign-in view appears or disappears as the token
            // changes.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, DeviceWidget_1_1.class)));

        } else if (CONTROL_ACTION.equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int appWidgetId = intent.getExtras().getInt("appWidgetId");
            // getInt returns 0 when the extra is missing, which requests off.
            int onoff = intent.getExtras().getInt("onoff");
            final Device device = AppWidgetPreferences.loadSingleDevice(context, appWidgetId);
            // A switch tap for a widget whose device has been cleared is only logged.
            if (device == null) {
                logWithPid("device empty error");
                return;
            }
            String deviceId = device.deviceId;
            logWithPid("control appwidgetId:" + appWidgetId + ",deviceid:" + deviceId);
            // The loading flag is saved before the redraw so the progress bar shows while the
            // request is in flight.
            device.showLoading = true;
            AppWidgetPreferences.saveSingleDevice(context, appWidgetId, device);
            refreshWidget(context, appWidgetManager, appWidgetId);
            getDeviceApi().controlDevice(deviceId, onoff, new OnHttpCallback() {
                @Override
                public void onResult(Object obj) {
                    handleControlResult((Boolean) obj);
                }

                @Override
                public void onFail(int code, String message) {
                    reportLog("control device widget_1_1 fail,code:" + code + ",response:" + message, "control");
                    handleControlResult(false);
                }

                // Runs for both success and failure. onOffValue takes the requested state only on
                // success, so a failure keeps the old state. For example, onoff=1 succeeding
                // stores "1", shows the on icon and puts "success" in the name field; the loading
                // flag is dropped either way.
                private void handleControlResult(Boolean result) {
                    reportLog("control device widget_1_1 " + (result ? "success" : "failed"), "control");
                    if (device.attr == null) {
                        device.attr = new Device.DeviceAttr();
                    }
                    if (result) {
                        device.attr.onOffValue = String.valueOf(onoff);
                    }
                    device.controlResult = result ? "success" : "Failed";
                    device.showLoading = false;
                    device.attr.updateTime = device.currentTime();
                    AppWidgetPreferences.saveSingleDevice(context, appWidgetId, device);
                    log("control13 device onoff=" + onoff + (result ? " success" : " fail"));
                    refreshWidget(context, appWidgetManager, appWidgetId);
                    // After 1000 ms the text goes back to the device name. This clears the result
                    // on the device stored at that moment, and does nothing if none is stored.
                    handler.postDelayed(() -> {
                        //1秒后清除控制结果提示
                        Device stored = AppWidgetPreferences.loadSingleDevice(context, appWidgetId);
                        if (stored == null) {
                            return;
                        }
                        stored.controlResult = "";
                        AppWidgetPreferences.saveSingleDevice(context, appWidgetId, stored);
                        refreshWidget(context, appWidgetManager, appWidgetId);

                    }, 1000);

                }
            });
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
