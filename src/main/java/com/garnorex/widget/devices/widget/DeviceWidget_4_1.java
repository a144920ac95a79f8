/*
 * Renders a 4x1 home-screen widget that shows up to four devices from a device list stored for
 * each widget id. The sign-in view is chosen when no access token is stored, and the empty view
 * when the list is null or empty. Tapping a row sends a CONTROL broadcast back to this provider.
 * The provider then marks the device as loading, redraws, calls the device API, stores the result
 * text and redraws. One second later it clears that text and redraws again. A RELOAD_NETWORK_DATA
 * broadcast copies the cloud on/off and online state into each widget's list, drops devices the
 * cloud no longer returns, and redraws. All paths share state only through AppWidgetPreferences,
 * keyed by widget id, and updateWidget rebuilds the whole view from it on every call.
 */
package com.garnorex.widget.devices.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.garnorex.widget.devices.activity.DeviceConfiguration_4_1_Activity;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * 桌面设备小部件4*1UI
 */
public class DeviceWidget_4_1 extends AppWidgetProvider {
    /**
     * Bound to the main looper and static, so the one-second reset posted after a control response
     * does not depend on the provider instance that handled the broadcast.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoggerService loggerService;

    public static void logDebug(String msg) {
        Timber.tag("DeviceWidget_4_1").i("==>" + msg);
    }

    /**
     * 绑定事件-控制设备
     */
    public static void bindControlButton(Context context, int appWidgetId, Device device,int position,int btnId,RemoteViews views)
    {
        // The intent targets this provider, so a row tap comes back through onReceive's CONTROL
        // branch.
        Intent btnIntent = new Intent(context, DeviceWidget_4_1.class);
        btnIntent.setAction("com.garnorex.widget.device4_1.action.CONTROL");
        btnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        btnIntent.putExtra("deviceId", device.deviceId);
        // The extra carries the requested state, the opposite of the current one: 0 when the
        // device is on or has no attr, otherwise 1. Example: attr.isOn() is true, so onoff is 0
        // and the tap asks to switch the device off.
        btnIntent.putExtra("onoff", device.attr==null||device.attr.isOn()?0:1);
        // A new request code for every binding keeps the PendingIntents of different rows and
        // widgets apart. PendingIntent matching ignores extras, so with a shared code
        // FLAG_UPDATE_CURRENT would overwrite one row's deviceId with another's.
        int ID_BTN = IdSequence.nextId();
        // The analytics hooks before and after getBroadcast receive exactly the same request code,
        // intent and flags as the real call.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, ID_BTN, btnIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        PendingIntent btnPendingIntent = PendingIntent.getBroadcast(context, ID_BTN, btnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(btnPendingIntent, context, ID_BTN, btnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // btnId is a whole row layout, so a tap anywhere on the row sends the control broadcast.
        views.setOnClickPendingIntent(btnId, btnPendingIntent);
    }

    /**
     * 绑定数据
     */
    public static void bindDeviceRow(Context context, Device device,RemoteViews views,int appWidgetId
    ,int nameId,int onOffId,int progressId,int offlineId,int imageId)
    {
        // A non-empty controlResult ("success" or "Failed" after a control response) replaces the
        // device name until updateDeviceState or a cloud reload clears it.
        if (!TextUtils.isEmpty(device.controlResult)) {
            views.setTextViewText(nameId, device.controlResult);
        } else {
            views.setTextViewText(nameId, device.name);
        }
        // The switch icon is hidden only when attr exists and reports disconnected. A device with
        // null attr stays visible and shows the off icon.
        views.setViewVisibility(onOffId,(device.attr != null && device.attr.isDisconnected())?View.GONE:View.VISIBLE);
        views.setImageViewResource(onOffId, device.attr!=null&&device.attr.isOn() ?
                R.drawable.daily_light_action_on_icon : R.drawable.daily_light_action_off_icon);
        views.setViewVisibility(progressId, device.showLoading?View.VISIBLE:View.GONE);
        views.setViewVisibility(offlineId, (device.attr != null && device.attr.isDisconnected())?View.VISIBLE:View.GONE);
        //TextView开启关闭状态
        if (device.attr != null && device.attr.isDisconnected()) {
            // A disconnected device's name is disabled, and its picture is drawn at half alpha
            // below, alongside the offline label.
            views.setBoolean(nameId, "setEnabled", false);
        } else {
            views.setBoolean(nameId, "setEnabled", true);
        }

        // The picture loads asynchronously. By the time onResourceReady runs, updateWidget has
        // usually already pushed this same RemoteViews, so the image arrives in a later, separate
        // updateAppWidget call.
        try {
            //绑定图片
            Glide.with(context)
                    .load(device.picture)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The callback mutates the shared views object. Each image push
                            // therefore resends every action already set on it, including the
                            // texts, visibilities and click intents.
                            views.setImageViewBitmap(imageId, ((BitmapDrawable) resource).getBitmap());
                            if (device.attr != null && device.attr.isDisconnected()) {
                                // Alpha 128 of 255 dims the picture of an offline device. Online
                                // devices are reset to 255 so a reused view does not stay dimmed.
                                views.setInt(imageId, "setImageAlpha", 128);
                            } else {
                                views.setInt(imageId, "setImageAlpha", 255);
                            }
                            logDebug( "onResourceReady image:" + resource);
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    });
        }catch (Exception e)
        {
            // Only exceptions thrown while starting the load are caught. The row keeps its text
            // and state without a picture.
            logDebug("to loadBitmap fail,exception:" + e.getMessage());
        }
    }
    /**
     * 更新小部件
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {

        // Runs before the getString calls below, which resolve their texts from this same context.
        PubUtils.setLanguage(context);

        // 得到小部件布局
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.device_widget_4_1);

        //翻译
        views.setTextViewText(R.id.widget_title_tv,context.getString(R.string.widget_device_title));
        views.setTextViewText(R.id.empty_tv,context.getString(R.string.widget_empty_tip));
        views.setTextViewText(R.id.sign_in_tv,context.getString(R.string.widget_sign_in_tip));

        // An empty or missing token selects the sign-in view, whatever devices are stored.
        String accessToken = SharePreferenceUtils.getPrefString(context,
                "accessToken", "");
        logDebug("updateAppWidget appWidgetId:" + appWidgetId);
        List<Device> devices = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);
        if (TextUtils.isEmpty(accessToken))
        {
            //显示登录UI
            views.setViewVisibility(R.id.sign_in_view,View.VISIBLE);
            views.setViewVisibility(R.id.widget_title_layout,View.GONE);
            views.setViewVisibility(R.id.empty_view,View.GONE);
            views.setViewVisibility(R.id.device_content_layout,View.GONE);
        }else
        {
            //显示普通UI
            views.setViewVisibility(R.id.sign_in_view,View.GONE);
            views.setViewVisibility(R.id.widget_title_layout,View.VISIBLE);

            // Both null and an empty list fall back to the empty-state view.
            if(devices==null||devices.size()==0) {
                views.setViewVisibility(R.id.empty_view,View.VISIBLE);
                views.setViewVisibility(R.id.device_content_layout,View.GONE);
            }else
            {
                views.setViewVisibility(R.id.empty_view,View.GONE);
                views.setViewVisibility(R.id.device_content_layout,View.VISIBLE);

                //绑定第1个设备行
                bindDeviceRow(context,devices.get(0),views,appWidgetId
                        ,R.id.device_name_tv1,R.id.device_onoff_btn1,R.id.progressBar1
                        ,R.id.device_offline_tv1,R.id.device_image_iv1);
                //第1个设备行点击事件
                bindControlButton(context,appWidgetId,devices.get(0),0,R.id.layout_1,views);
                //绑定第2个设备行
                if(devices.size()<2)
                {
                    // INVISIBLE rather than GONE keeps the row's space, so the remaining rows keep
                    // their positions. Example: with two devices, rows 1 and 2 are filled and rows
                    // 3 and 4 stay blank.
                    views.setViewVisibility(R.id.layout_2, View.INVISIBLE);
                }else
                {
                    views.setViewVisibility(R.id.layout_2, View.VISIBLE);
                    //第2个设备行点击事件
                    bindControlButton(context, appWidgetId, devices.get(1), 1, R.id.layout_2, views);
                    //绑定第2个设备行
                    bindDeviceRow(context, devices.get(1), views, appWidgetId
                            , R.id.device_name_tv2, R.id.device_onoff_btn2, R.id.progressBar2
                            , R.id.device_offline_tv2, R.id.device_image_iv2);
                }
                //绑定第3个设备行
                if(devices.size()<3)
                {
                    views.setViewVisibility(R.id.layout_3, View.INVISIBLE);
                }else
                {
                    views.setViewVisibility(R.id.layout_3, View.VISIBLE);
                    //第3个设备行点击事件
                    bindControlButton(context, appWidgetId, devices.get(2), 2, R.id.layout_3, views);
                    //绑定第3个设备行
                    bindDeviceRow(context, devices.get(2), views, appWidgetId
                            , R.id.device_name_tv3, R.id.device_onoff_btn3, R.id.progressBar3
                            , R.id.device_offline_tv3, R.id.device_image_iv3);
                }
                //绑定第4个设备行
                if(devices.size()<4)
                {
                    views.setViewVisibility(R.id.layout_4, View.INVISIBLE);
                }else
                {
                    views.setViewVisibility(R.id.layout_4, View.VISIBLE);
                    //第4个设备行点击事件
                    bindControlButton(context, appWidgetId, devices.get(3), 3, R.id.layout_4, views);
                    //绑定第4个设备行
                    bindDeviceRow(context, devices.get(3), views, appWidgetId
                            , R.id.device_name_tv4, R.id.device_onoff_btn4, R.id.progressBar4
                            , R.id.device_offline_tv4, R.id.device_image_iv4);
                }
            }
        }

        //绑定widget点击事件
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fresh request code keeps this launch intent from matching a PendingIntent created for
        // another widget id.
        int widgetRequestCode = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, widgetRequestCode, launchIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetRequestCode, launchIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, widgetRequestCode, launchIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        // The widget root opens the app's launcher activity in a new task.
        views.setOnClickPendingIntent(R.id.device_widget_4_1, pendingIntent);


        //绑定编辑按钮点击事件
        logDebug("edit btn appwidgetid:" + appWidgetId + ",requestcode:" + appWidgetId);
        // The configuration activity receives the widget id, so it edits the device list of this
        // instance.
        int btnRequestCode = IdSequence.nextId();
        Intent editIntent = new Intent(context, DeviceConfiguration_4_1_Activity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PushAutoTrackHelper.hookIntentGetActivity(context, btnRequestCode, editIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        PendingIntent button1pendingIntent = PendingIntent.getActivity(context, btnRequestCode, editIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(button1pendingIntent, context, btnRequestCode, editIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        // The edit button gets its own PendingIntent, separate from the root's launch intent.
        views.setOnClickPendingIntent(R.id.edit_btn,button1pendingIntent);

        // 更新到小部件UI
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * get LoggerService
     */
    public LoggerService getLoggerService() {
        // The service is looked up through ARouter on first use and then cached. If the lookup
        // yields null, it is tried again on the next call and reportEvent sends nothing.
        if (loggerService == null) {
            loggerService = ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * 重新拉取云端数据
     */
    public void reloadNetworkData(Context context) {
        // One houseId from app preferences is used for the cloud request of every widget instance.
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(),
                "houseId", "");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, DeviceWidget_4_1.class);
        //查询绑定同一个小部件的所有微件
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            List<Device> devices = AppWidgetPreferences
                    .loadWidgetDevices(context, appWidgetId);
            // Instances with no stored list are skipped. An empty list still sends a request, but
            // handleCloudDevices ignores it because of its size check.
            if (devices == null) {
                continue;
            }
            // Skips the refresh while any device is mid-control or still showing its result text.
            // Otherwise cloud state could overwrite the spinner or the "success"/"Failed" label
            // before the one-second reset.
            boolean showLoading = false;
            for (Device device : devices) {
                if (device.showLoading || !TextUtils.isEmpty(device.controlResult)) {
                    showLoading = true;
                }
            }
            if (!showLoading) {
                // One request per widget instance. Each callback works on that instance's own
                // devices list and appWidgetId captured from the loop.
                new DeviceApi().getCloudDevices(houseId, new OnHttpCallback<List<Device>>() {
                    @Override
                    public void onResult(List<Device> cloudDevices) {
                        handleCloudDevices(cloudDevices);
                    }

                    private void handleCloudDevices(List<Device> cloudDevices) {
                        // A null cloud response leaves stored data and the widget untouched, with
                        // no save and no redraw.
                        if (cloudDevices != null && devices != null && devices.size() > 0) {
                            Iterator<Device> iterator = devices.iterator();
                            while (iterator.hasNext()) {
                                //如果存在于云端中，则更新状态，否则删除本地数据
                                boolean existsCloudDeivce = false;

                                Device device = iterator.next();
                                for (Device cloudDevice : cloudDevices) {
                                    // Devices are matched by deviceId. Only the on/off value,
                                    // online status and update time are copied, and the local name
                                    // and picture are kept.
                                    if (cloudDevice.deviceId.equals(device.deviceId)) {
                                        if (device.attr == null) {
                                            device.attr = new Device.DeviceAttr();
                                        }
                                        device.attr.onOffValue = cloudDevice.attr.onOffValue;
                                        device.attr.onlineStatus = cloudDevice.attr.onlineStatus;
                                        device.attr.updateTime = cloudDevice.currentTime();
                                        existsCloudDeivce = true;
                                    }
                                    // This runs on every pass over the cloud list, so
                                    // controlResult is cleared for each local device whenever
                                    // cloudDevices is non-empty.
                                    device.controlResult = "";
                                }
                                //如果没有找到，则彻底删除本地设备
                                if (!existsCloudDeivce) {
                                    // Removing through the iterator lets local devices missing
                                    // from the cloud response be dropped while iterating.
                                    iterator.remove();
                                    logDebug("不存在于云端中，删除device:" + device.deviceId);
                                }
                            }
                            // The merged list is saved before the redraw because updateWidget
                            // reads devices from preferences, not from this list.
                            AppWidgetPreferences.saveWidgetDevices(context, appWidgetId, devices);
                            //更新小部件
                            updateWidget(context, appWidgetManager, appWidgetId);
                        }
                    }
                });
            }
        }
    }

    /**
     * 上报事件
     */
    public void reportEvent(String desc, String event) {
        // Events are sent only when the logger service could be resolved.
        if (getLoggerService() != null)
            getLoggerService().reportELK(this, desc, "info", event, "widget");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Writes null as the device list for each deleted widget id before reporting its
            // deletion.
            AppWidgetPreferences.saveWidgetDevices(context, appWidgetIds[i], null);
            // 当删除组件时调用
            reportEvent("delete device_widget_4_1 widgetid:" + appWidgetIds[i], "delete");
        }
    }

    @Override
    public void onDisabled(Context context) {
        // 当删除最后一个组件时调用
        reportEvent("delete all device_widget_4_1", "alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        // 当添加第一个组件时调用
        reportEvent("create device_widget_4_1", "create");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled and
        // the other callbacks. The custom actions are handled by the checks after it.
        super.onReceive(context, intent);
        if ("com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            reloadNetworkData(context);
        } else if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())) {
            //登录状态变化，刷新所有的小部件
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, DeviceWidget_4_1.class));
            // After a login change every instance is redrawn through onUpdate, which re-evaluates
            // the sign-in view from the stored token.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }

        //广播点击响应，控制云端设备
        if ("com.garnorex.widget.device4_1.action.CONTROL".equals(intent.getAction())) {
            // A missing widget id defaults to -1. The device lookup that follows then decides
            // whether anything is done.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            String deviceId = intent.getStringExtra("deviceId");
            int onoff = intent.getIntExtra("onoff", 0);
            Device pending = null;
            logDebug("control deviceId:" + deviceId + ",onoff:" + onoff);
            List<Device> devices = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);
            if (devices == null) {
                logDebug("devices empty error");
                return;
            }
            //显示loading
            for (Device device : devices) {
                if (device.deviceId.equals(deviceId)) {
                    device.showLoading = true;
                    logDebug("change deviceId:" + deviceId + " showloading:true");
                    pending = device;
                }
            }
            if (pending == null) {
                logDebug("device not found:" + deviceId);
                return;
            }
            // The loading flag must be persisted before the redraw, since updateWidget reloads
            // devices from preferences and would not show a spinner otherwise.
            AppWidgetPreferences.addOrUpdateDevice(context, appWidgetId, pending);
            //更新小部件
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(context, appWidgetManager, appWidgetId);

            // An effectively final copy so the anonymous callback below can use the device.
            final Device finalPending = pending;
            new DeviceApi().controlDevice(deviceId, onoff, new OnHttpCallback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    handleResult(success);
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    reportEvent("control device widget_4_1 fail,code:" + errorCode + ",response:" + msg, "control");
                    handleResult(false);
                }

                // Success and failure both end here, and onFail passes false. Either way the
                // spinner is cleared and the result text is stored and shown.
                private void handleResult(Boolean success) {
                    if (finalPending.attr == null) {
                        finalPending.attr = new Device.DeviceAttr();
                    }
                    if (success) {
                        reportEvent("control device widget_4_1 success", "control");
                        // Only success changes the stored state, to the requested value. Example:
                        // tapping an on device sends onoff 0, so onOffValue becomes "0" and the
                        // off icon is drawn.
                        finalPending.attr.onOffValue = String.valueOf(onoff);
                    }
                    // This text replaces the device name in the row until it is cleared.
                    finalPending.controlResult = success ? "success" : "Failed";
                    finalPending.showLoading = false;
                    logDebug("control response:" + finalPending.deviceId
                            + ",change controlResult:" + finalPending.controlResult + " and showLoading:false");
                    // Stored first so the updateWidget call right after reads the new flag and
                    // text.
                    AppWidgetPreferences.addOrUpdateDevice(context, appWidgetId, finalPending);
                    //刷新
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    updateWidget(context, appWidgetManager, appWidgetId);

                    //延迟恢复成本地状态
                    mainHandler.postDelayed(() -> updateDeviceState(finalPending, context, appWidgetId), 1000);
                }
            });
        }

    }

    /**
     * Reloads the stored list instead of using the passed device, so changes saved in the meantime
     * are kept. Only controlResult of the first device with the same id is cleared. The widget is
     * redrawn even when no match or no list is found.
     */
    private  static void  updateDeviceState(Device device,Context context,int appWidgetId){
        List<Device> stored = AppWidgetPreferences.loadWidgetDevices(context, appWidgetId);
        if (stored != null) {
            for (Device d : stored) {
                if (device.deviceId.equals(d.deviceId)) {
                    d.controlResult = "";
                    AppWidgetPreferences.saveWidgetDevices(context, appWidgetId, stored);
                    break;
                }
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 更新所有的组件实例
        for (int appWidgetId : appWidgetIds) {
            // Each instance is rebuilt on its own from its stored list and the current token.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
