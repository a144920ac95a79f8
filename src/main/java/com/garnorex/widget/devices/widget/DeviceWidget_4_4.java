/*
 * Runs a home-screen widget that shows up to twelve devices in a grid and lets the user switch
 * each one on or off from the grid. The per-widget device list kept by AppWidgetPreferences is the
 * shared state: updateWidget reads it back on every redraw, so each change is saved before
 * updateWidget is called. updateWidget builds the RemoteViews, bindDeviceItem fills one slot and
 * loads its picture in the background, and setToggleIntent makes a tap on a slot send a CONTROL
 * broadcast back to onReceive. For that broadcast, onReceive shows a spinner, calls DeviceApi,
 * shows the result text for one second and then restores the name. syncDevices merges the cloud
 * device list into each widget's stored list.
 */
package com.garnorex.widget.devices.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.garnorex.widget.devices.activity.DeviceConfiguration_4_4_Activity;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class DeviceWidget_4_4 extends AppWidgetProvider {

    /**
     * Bound to the main looper so the one-second delayed clear of a control result runs on the
     * main thread, wherever the network callback runs.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    public static void log(String msg) {
        Timber.tag("DeviceWidget_4_4").i("==>" + msg);
    }


    /**
     * Makes a tap on the slot resId send an explicit broadcast to this provider, carrying the
     * widget id, the device id and the on/off state to request.
     */
    public static void setToggleIntent(Context context, int appWidgetId,
                                       Device device, int resId, RemoteViews views) {
        Intent intent = new Intent(context, DeviceWidget_4_4.class);
        intent.setAction("com.garnorex.widget.device4_4.action.CONTROL");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("deviceId", device.deviceId);
        // Requests the opposite of the current state: 1 when attr is present and reports off, 0
        // when it reports on. When attr is null the request is also 0.
        intent.putExtra("onoff", (device.attr != null && !device.attr.isOn()) ? 1 : 0);
        // Each slot gets its own request code. If two slots shared one, their intents would differ
        // only in extras, so they would resolve to a single PendingIntent. FLAG_UPDATE_CURRENT
        // would then give both slots the extras of the last device bound.
        int requestCode = IdSequence.nextId();
        // The analytics hook before and after getBroadcast receives the same request code, intent
        // and flags as the real call.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // A mutability flag must be stated for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(resId, pendingIntent);
    }


    /**
     * Fills one grid slot from a Device. The five view ids select which slot's views are written.
     * The picture arrives later and is pushed with a second updateAppWidget call.
     */
    public static void bindDeviceItem(final Context context, final Device device, final RemoteViews views,
                                      final int appWidgetId,
                                      int nameTvId, int btnId, int progressBarId, int tvId, final int imageViewId) {
        // While a control result is pending, the text "success" or "Failed" replaces the device
        // name. onReceive clears it after one second.
        if (!TextUtils.isEmpty(device.controlResult)) {
            views.setTextViewText(nameTvId, device.controlResult);
        } else {
            views.setTextViewText(nameTvId, device.name);
        }
        // A device whose attr is null is treated as connected and off: the button stays visible,
        // the off icon is shown and no offline label appears.
        views.setViewVisibility(btnId, (device.attr != null && device.attr.isDisconnected()) ? View.GONE : View.VISIBLE);

        views.setImageViewResource(btnId, device.attr != null && device.attr.isOn() ?
                R.drawable.daily_light_action_on_icon : R.drawable.daily_light_action_off_icon);

        views.setViewVisibility(progressBarId, device.showLoading ? View.VISIBLE : View.GONE);
        views.setViewVisibility(tvId, (device.attr != null && device.attr.isDisconnected()) ? View.VISIBLE : View.GONE);
        // setBoolean calls View.setEnabled on the name view, which lets the layout style the name
        // of an offline device differently.
        if (device.attr != null && device.attr.isDisconnected()) {
            views.setBoolean(nameTvId, "setEnabled", false);
        } else {
            views.setBoolean(nameTvId, "setEnabled", true);
        }
        // The catch covers only starting the Glide request. onResourceReady runs later, outside
        // this try block.
        try {
            Glide.with(context)
                    .load(device.picture)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The views object was already sent by updateWidget. The bitmap is
                            // written into that same instance and then sent again, so the picture
                            // shows without waiting for another full redraw.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            views.setImageViewBitmap(imageViewId, bitmap);
                            if (device.attr != null && device.attr.isDisconnected()) {
                                // 128 of 255 draws the picture of a disconnected device at about
                                // half opacity. 255 restores full opacity.
                                views.setInt(imageViewId, "setImageAlpha", 128);
                            } else {
                                views.setInt(imageViewId, "setImageAlpha", 255);
                            }
                            DeviceWidget_4_4.log("onResourceReady image:" + resource);

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }

                    });
        } catch (Exception e) {
            log("to loadBitmap fail,exception:" + e.getMessage());
        }

    }


    /**
     * Rebuilds a widget's whole RemoteViews from the stored device list and the saved access
     * token, then sends it with a single updateAppWidget call. Callers must save device changes
     * before calling this, because it reads only stored state.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    final int appWidgetId) {
        // The language is set before any getString call, so the title and tips use the app's
        // chosen locale.
        PubUtils.setLanguage(context);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.device_widget_4_4);

        views.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_device_title));
        views.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        views.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        final String accessToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        log("updateAppWidget appWidgetId:" + appWidgetId);
        List<Device> devices = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);

        // An empty token shows only the sign-in view. The device list is loaded but not used in
        // that case.
        if (TextUtils.isEmpty(accessToken)) {
            //未登录
            views.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            views.setViewVisibility(R.id.widget_title_layout, View.GONE);
            views.setViewVisibility(R.id.empty_view, View.GONE);
            views.setViewVisibility(R.id.device_content_layout, View.GONE);
        } else {
            //已登录
            views.setViewVisibility(R.id.sign_in_view, View.GONE);
            views.setViewVisibility(R.id.widget_title_layout, View.VISIBLE);
            // When signed in, an empty or missing list shows the empty tip instead of the grid.
            if (devices == null || devices.size() == 0) {
                views.setViewVisibility(R.id.empty_view, View.VISIBLE);
                views.setViewVisibility(R.id.device_content_layout, View.GONE);
            } else {
                views.setViewVisibility(R.id.empty_view, View.GONE);
                views.setViewVisibility(R.id.device_content_layout, View.VISIBLE);

                // The first device always fills slot 1. Each later slot n is bound only when the
                // list holds at least n devices. Devices past the twelfth are not shown.
                bindDeviceItem(context, devices.get(0), views, appWidgetId,
                        R.id.device_name_tv1, R.id.device_onoff_btn1, R.id.progressBar1,
                        R.id.device_offline_tv1, R.id.device_image_iv1);
                setToggleIntent(context, appWidgetId, devices.get(0), R.id.layout_1, views);

                // A missing device hides its slot with INVISIBLE, which keeps the slot's space in
                // the row. Whole rows are collapsed with GONE at slot 5 and slot 9.
                if (devices.size() < 2) {
                    views.setViewVisibility(R.id.layout_2, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(1), R.id.layout_2, views);
                    views.setViewVisibility(R.id.layout_2, View.VISIBLE);
                    bindDeviceItem(context, devices.get(1), views, appWidgetId,
                            R.id.device_name_tv2, R.id.device_onoff_btn2, R.id.progressBar2,
                            R.id.device_offline_tv2, R.id.device_image_iv2);
                }


                if (devices.size() < 3) {
                    views.setViewVisibility(R.id.layout_3, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(2), R.id.layout_3, views);
                    views.setViewVisibility(R.id.layout_3, View.VISIBLE);
                    bindDeviceItem(context, devices.get(2), views, appWidgetId,
                            R.id.device_name_tv3, R.id.device_onoff_btn3, R.id.progressBar3,
                            R.id.device_offline_tv3, R.id.device_image_iv3);
                }


                if (devices.size() < 4) {
                    views.setViewVisibility(R.id.layout_4, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(3), R.id.layout_4, views);
                    views.setViewVisibility(R.id.layout_4, View.VISIBLE);
                    bindDeviceItem(context, devices.get(3), views, appWidgetId,
                            R.id.device_name_tv4, R.id.device_onoff_btn4, R.id.progressBar4,
                            R.id.device_offline_tv4, R.id.device_image_iv4);
                }

                // layout_row_2 collapses when there are fewer than five devices. For example, with
                // six devices, slots 1 to 6 are bound, slots 7 and 8 are invisible, and
                // layout_row_3 is gone.
                if (devices.size() < 5) {
                    views.setViewVisibility(R.id.layout_row_2, View.GONE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(4), R.id.layout_5, views);
                    views.setViewVisibility(R.id.layout_row_2, View.VISIBLE);
                    views.setViewVisibility(R.id.layout_5, View.VISIBLE);
                    bindDeviceItem(context, devices.get(4), views, appWidgetId,
                            R.id.device_name_tv5, R.id.device_onoff_btn5, R.id.progressBar5,
                            R.id.device_offline_tv5, R.id.device_image_iv5);
                }

                if (devices.size() < 6) {
                    views.setViewVisibility(R.id.layout_6, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(5), R.id.layout_6, views);
                    views.setViewVisibility(R.id.layout_6, View.VISIBLE);
                    bindDeviceItem(context, devices.get(5), views, appWidgetId,
                            R.id.device_name_tv6, R.id.device_onoff_btn6, R.id.progressBar6,
                            R.id.device_offline_tv6, R.id.device_image_iv6);
                }


                if (devices.size() < 7) {
                    views.setViewVisibility(R.id.layout_7, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(6), R.id.layout_7, views);
                    views.setViewVisibility(R.id.layout_7, View.VISIBLE);
                    bindDeviceItem(context, devices.get(6), views, appWidgetId,
                            R.id.device_name_tv7, R.id.device_onoff_btn7, R.id.progressBar7,
                            R.id.device_offline_tv7, R.id.device_image_iv7);
                }


                if (devices.size() < 8) {
                    views.setViewVisibility(R.id.layout_8, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(7), R.id.layout_8, views);
                    views.setViewVisibility(R.id.layout_8, View.VISIBLE);
                    bindDeviceItem(context, devices.get(7), views, appWidgetId,
                            R.id.device_name_tv8, R.id.device_onoff_btn8, R.id.progressBar8,
                            R.id.device_offline_tv8, R.id.device_image_iv8);
                }

                // layout_row_3 appears only from the ninth device onward. With nine devices, slots
                // 10 to 12 stay invisible inside the visible row.
                if (devices.size() < 9) {
                    views.setViewVisibility(R.id.layout_row_3, View.GONE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(8), R.id.layout_9, views);
                    views.setViewVisibility(R.id.layout_row_3, View.VISIBLE);
                    views.setViewVisibility(R.id.layout_9, View.VISIBLE);
                    bindDeviceItem(context, devices.get(8), views, appWidgetId,
                            R.id.device_name_tv9, R.id.device_onoff_btn9, R.id.progressBar9,
                            R.id.device_offline_tv9, R.id.device_image_iv9);
                }

                if (devices.size() < 10) {
                    views.setViewVisibility(R.id.layout_10, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(9), R.id.layout_10, views);
                    views.setViewVisibility(R.id.layout_10, View.VISIBLE);
                    bindDeviceItem(context, devices.get(9), views, appWidgetId,
                            R.id.device_name_tv10, R.id.device_onoff_btn10, R.id.progressBar10,
                            R.id.device_offline_tv10, R.id.device_image_iv10);
                }


                if (devices.size() < 11) {
                    views.setViewVisibility(R.id.layout_11, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(10), R.id.layout_11, views);
                    views.setViewVisibility(R.id.layout_11, View.VISIBLE);
                    bindDeviceItem(context, devices.get(10), views, appWidgetId,
                            R.id.device_name_tv11, R.id.device_onoff_btn11, R.id.progressBar11,
                            R.id.device_offline_tv11, R.id.device_image_iv11);
                }


                if (devices.size() < 12) {
                    views.setViewVisibility(R.id.layout_12, View.INVISIBLE);
                } else {
                    setToggleIntent(context, appWidgetId, devices.get(11), R.id.layout_12, views);
                    views.setViewVisibility(R.id.layout_12, View.VISIBLE);
                    bindDeviceItem(context, devices.get(11), views, appWidgetId,
                            R.id.device_name_tv12, R.id.device_onoff_btn12, R.id.progressBar12,
                            R.id.device_offline_tv12, R.id.device_image_iv12);
                }
            }
        }

        // A tap anywhere else on the widget opens the app's launcher activity.
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, requestCode,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(mainPendingIntent, context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.device_widget_4_4, mainPendingIntent);

        // The edit button opens the configuration screen for this widget id, using its own request
        // code so it stays separate from the launch PendingIntent.
        int requestCode2 = IdSequence.nextId();
        Intent configurationIntent = new Intent(context, DeviceConfiguration_4_4_Activity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode2, configurationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        final PendingIntent configurationPendingIntent = PendingIntent.getActivity(context, requestCode2, configurationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(configurationPendingIntent, context, requestCode2, configurationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.edit_btn, configurationPendingIntent);
        // This is the single push for the whole layout. Image callbacks from bindDeviceItem may
        // push the same views again afterwards.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }





    /**
     * Resolved lazily through ARouter on first use. It is cached only for the life of this
     * provider instance.
     */
    private LoggerService loggerService;

    public LoggerService getLoggerService() {
        if (null == loggerService) {
            loggerService =
                    (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }


    /**
     * Refreshes the stored device list of each placed widget from the cloud for the saved house.
     * One request is sent per widget that is not busy, and each callback captures that widget's
     * own id and list.
     */
    public void syncDevices(final Context context) {
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        //同步所有Widget中的设备
        int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DeviceWidget_4_4.class));
        for (int appWidgetId : appIds) {
            final List<Device> devices = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);
            // Widgets with no stored list are skipped and are not given devices from the cloud.
            if (devices ==null) {continue;}
            boolean isLoading = false;
            for (Device device :devices) {
                // A spinner or a visible control result means a toggle is in progress or its
                // message is showing. Syncing is skipped so cloud data doesn't overwrite that
                // state.
                if (device.showLoading || !TextUtils.isEmpty(device.controlResult)) {
                    isLoading = true;
                }
            }
            if (!isLoading) {
                new DeviceApi().getCloudDevices(houseId, new OnHttpCallback<List<Device>>() {
                    @Override
                    public void onResult(List<Device> result) {
                        // A null result or an empty local list leaves storage and the display
                        // untouched.
                        if (result != null && devices !=null && devices.size() > 0) {
                            // The local list is only updated or shrunk and never grows. For
                            // example, local [A, B] against cloud [A, C] gives [A] with A's state
                            // copied from the cloud, and C is not added. Iterator.remove deletes
                            // entries without breaking the loop.
                            for (Iterator<Device> localDevice = devices.iterator(); localDevice.hasNext(); ) {    //本地缓存的设备与云端设备比较
                                Device local = localDevice.next();
                                boolean isExit =false;
                                for (Device cloud : result) {
                                    if (cloud.deviceId.equals(local.deviceId)) {
                                        if (local.attr == null) {
                                            local.attr = new Device.DeviceAttr();
                                        }
                                        // Only the on/off value, the online status and the update
                                        // time come from the cloud. Name, picture and order stay
                                        // as stored.
                                        local.attr.onOffValue = cloud.attr.onOffValue;
                                        local.attr.onlineStatus = cloud.attr.onlineStatus;
                                        local.attr.updateTime = cloud.currentTime();
                                        isExit = true;
                                    }
                                    // The control result of every local device is cleared whenever
                                    // the cloud list has at least one entry.
                                    local.controlResult ="";
                                }

                                if (!isExit) {
                                    localDevice.remove();
                                    log("不存在于云端中，删除device:" + local.deviceId);
                                }
                            }
                            // The merged list is saved first, because updateWidget reads it back
                            // from storage.
                            AppWidgetPreferences.saveWidgetDevices(context, appWidgetId, devices);
                            updateWidget(context, appWidgetManager, appWidgetId);
                        }
                    }
                });
            }


        }
    }




    /**
     * Sends a message to the logger service when one is registered and does nothing otherwise.
     */
    public void reportEvent(String msg, String type) {
        if (getLoggerService() != null) {
            getLoggerService().reportELK(this, msg, "info", type, "widget");
        }
    }


    /**
     * Only the base class runs, so resizing the widget does not trigger a redraw here.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Storing null for each removed widget id drops its device list, then the removal is
        // reported.
        for (int i = 0; i < appWidgetIds.length; i++) {
            AppWidgetPreferences.saveWidgetDevices(context, appWidgetIds[i], null);
            reportEvent("delete device_widget_4_4 widgetid:" + appWidgetIds[i], "delete");
        }
    }

    @Override
    public void onDisabled(Context context) {
        reportEvent("delete all device_widget_4_4", "alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        reportEvent("create device_widget_4_4", "create");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate, onDeleted, onEnabled
        // and the other callbacks. The custom actions are handled below it.
        super.onReceive(context, intent);
        if ("com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            syncDevices(context);
        } else if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DeviceWidget_4_4.class));
            onUpdate(context, appWidgetManager, appWidgetIds);
        }

        // The control request sent by setToggleIntent. The widget id defaults to -1 and onoff to 0
        // when the extras are missing.
        if ("com.garnorex.widget.device4_4.action.CONTROL".equals(intent.getAction())) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            final String deviceId = intent.getStringExtra("deviceId");
            final int onoff = intent.getIntExtra("onoff", 0);
            log("control deviceId:" + deviceId + ",onoff:" + onoff);
            final List<Device> devices = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);
            if (devices == null) {
                log("devices empty error");
                return;
            }
            Device findDevice = null;
            // The device is matched by id in the stored list. If the id appears more than once,
            // each match is flagged and the last one is used.
            for (Device device : devices) {
                if (device.deviceId.equals(deviceId)) {
                    findDevice = device;
                    findDevice.showLoading = true;
                    log("change deviceId:" + deviceId + " showloading:true");
                }
            }
            if (findDevice == null) {
                log("device not found:" + deviceId);
                return;
            }
            final Device lastDevice = findDevice;
            // The loading flag is saved and drawn before the network call so the spinner shows at
            // once.
            AppWidgetPreferences.addOrUpdateDevice(context, appWidgetId, findDevice);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(context, appWidgetManager, appWidgetId);
            new DeviceApi().controlDevice(deviceId, onoff, new OnHttpCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (lastDevice.attr == null) {
                        lastDevice.attr = new Device.DeviceAttr();
                    }
                    // The stored on/off state changes only on success. For example, onoff 1 is
                    // stored as "1". On failure the previous state is kept and the text "Failed"
                    // is shown.
                    if (result) {
                        reportEvent("control device widget_4_4 success", "control");
                        lastDevice.attr.onOffValue = String.valueOf(onoff);
                    }
                    lastDevice.controlResult = result ? "success" : "Failed";
                    lastDevice.showLoading = false;
                    log("control response:" + lastDevice.deviceId + ",change controlResult:" + lastDevice.controlResult + " and showLoading:false");
                    // The result is saved and drawn: the name is replaced by the result text and
                    // the spinner is hidden.
                    AppWidgetPreferences.addOrUpdateDevice(context, appWidgetId, lastDevice);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    updateWidget(context, appWidgetManager, appWidgetId);
                    //延迟1秒取消
                    mainHandler.postDelayed(() -> {
                        List<Device> stored = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);
                        if (stored != null) {
                            for (Device d : stored) {
                                if (lastDevice.deviceId.equals(d.deviceId)) {
                                    d.controlResult = "";
                                    AppWidgetPreferences.saveWidgetDevices(context, appWidgetId, stored);
                                    break;
                                }
                            }
                        }
                        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                        updateWidget(context, appWidgetManager1, appWidgetId);
                    }, 1000);
                }

                // A failure is reported with its code and response, then handled through the same
                // path as a false result, so the spinner stops and "Failed" is shown.
                @Override
                public void onFail(int errorCode, String response) {
                    reportEvent("control device widget_4_4 fail,code:" + errorCode + ",response:" + response, "control");
                    onResult(false);
                }
            });
        }
    }

    /**
     * Only the base class runs. Device lists stored under the old widget ids are not moved to the
     * new ones.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Each id gets a full rebuild from its stored device list.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 更新所有小部件
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
