/*
 * Drives a home-screen widget that lists recent camera events in a grid. updateAppWidget rebuilds
 * each instance from scratch. Without a stored access token it shows a sign-in view. With one it
 * binds the grid to IPCEventWidget4_4_GridService and installs a broadcast template that routes
 * item taps back to onReceive. onReceive refreshes every instance on the login or update action,
 * and on an item click opens either the events list or cloud playback for one event. The events
 * list is built from the shared IpcServiceImpl.ipcDeviceList, which is first filled over MQTT when
 * it is empty.
 */
package com.garnorex.widget.ipc;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.EventsActivity;
import com.garnorex.newui.cloud_play_back.CloudPlayBackEventSignalActivity;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.LDSBaseMqttService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.widget.IdSequence;
import com.garnorex.widget.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implementation of App Widget functionality.
 */
public class IPCEventWidget4_4 extends AppWidgetProvider {
    /**
     * Resolved through ARouter on first use and then kept for as long as this receiver instance
     * lives.
     */
    private LoggerService loggerService;

    /**
     * Returns null when ARouter cannot resolve the service, so every caller has to check the
     * result.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * Sends the report at "info" level with the "widget" tag, and drops it without a trace when no
     * logger service exists. The second getLoggerService call returns the cached field.
     */
    public void reportEvent(String body, String event) {
        if (getLoggerService() != null)
            getLoggerService().reportELK(this, body, "info", event, "widget");
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        reportEvent("create ipcevent_widget_4_4", "create");
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        reportEvent("delete all ipcevent_widget_4_4", "alldelete");
    }

    /**
     * Sends one report for each removed id, so removing three instances at once produces three
     * reports.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            reportEvent("delete device_widget_4_4 widgetid:" + appWidgetIds[i], "delete");
        }
    }

    public static void logDebug(String message) {
        Timber.tag("IPCEventWidget4_4").i("==>" + message);
    }

    /**
     * This is the only failure path of the MQTT load in the see-all click: it logs, and no
     * activity is opened.
     */
    private static void handleError(Throwable error) {
        Timber.tag("IPCEventWidget4_4").e(error, "==>getFullIpcDevicesJson error");
    }

    /**
     * The JSON first refreshes the device collection in ipcService, and only then is the events
     * screen opened. If IpcServiceImpl.ipcDeviceList is still empty afterwards, openEventsActivity
     * only logs.
     */
    private void updateFromMqtt(IpcService ipcService, Context context, JSONObject jsonArray) {
        //利用mqtt数据刷新设备集合
        ipcService.actualFullUpdateByNativeMqtt(jsonArray, false, false);
        //打开全部视频列表
        openEventsActivity(context);
    }

    //android.appwidget.action.APPWIDGET_UPDATE
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
        // and onDisabled. The custom actions below reach only the code that follows.
        super.onReceive(context, intent);
        // The custom broadcasts carry no widget ids, so every id bound to this provider is looked
        // up and refreshed. The grid service sends the UPDATE action after it has loaded events.
        if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction()) || "com.garnorex.widget.ipcEvent4_4.action.UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, IPCEventWidget4_4.class));
            onUpdate(context, appWidgetManager, appWidgetIds);
        }else if ("com.garnorex.widget.ipcEvent4_4.action.ItemClick".equals(intent.getAction())) {//widget item点击事件
            // These extras come from the fill-in intent built in getViewAt, merged into the
            // template set in updateAppWidget. For the see-all row, deviceId and eventUuid come
            // from the see-all placeholder event.
            String deviceId = intent.getStringExtra("deviceId");
            String eventUuid = intent.getStringExtra("eventUuid");
            boolean isSeeAllItem = intent.getBooleanExtra("isSeeAllItem", false);
            if (isSeeAllItem) {
                if (IpcServiceImpl.ipcDeviceList == null || IpcServiceImpl.ipcDeviceList.size() == 0) {
                    logDebug("ipcDeviceBeans is empty to load it");
                    // If either service cannot be resolved, the click does nothing.
                    IpcService ipcService = (IpcService) ARouter.getInstance().navigation(IpcService.class);
                    if (ipcService != null) {
                        LDSBaseMqttService ldsBaseMqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
                        if (ldsBaseMqttService!=null) {
                            // Nothing keeps the subscription. On success updateFromMqtt opens the
                            // screen, and on error the failure is only logged.
                            ldsBaseMqttService.getFullIpcDevicesJson().compose(RequestScheduler.applySchedulers())
                                    .subscribe(jsonArray -> updateFromMqtt(ipcService, context, jsonArray),
                                            error -> handleError(error));
                        }
                    }
                } else {
                    // The device list is already loaded, so the screen opens directly.
                    openEventsActivity(context);
                }
            } else {
                // A single event opens cloud playback with deviceId and eventUuid packed into one
                // JSON string under EXTRA_EVENT_PARAMS.
                Intent i = new Intent(context, CloudPlayBackEventSignalActivity.class);
                // With org.json, putting a null value removes the key, so a missing extra is
                // simply absent from the JSON.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceId", deviceId);
                    jsonObject.put("eventUuid", eventUuid);
                    i.putExtra(CloudPlayBackEventSignalActivity.EXTRA_EVENT_PARAMS, jsonObject.toString());
                    // The activity is started from a receiver context rather than an activity, so
                    // it needs FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    logDebug("onReceive action:" + intent.getAction() + " error");
                }
            }
        }
    }

    /**
     * When the shared device list is empty, this only logs. Otherwise it sets isCurrentDevice and
     * cloudPlayback on every device in IpcServiceImpl.ipcDeviceList itself, so the flags stay set
     * for everything else that reads that list.
     */
    public void openEventsActivity(Context context) {
        if (IpcServiceImpl.ipcDeviceList == null || IpcServiceImpl.ipcDeviceList.size() == 0) {
            logDebug("seeAllClick fail device is empty");
        } else {
            for (IpcDeviceBean ipcDeviceBean : IpcServiceImpl.ipcDeviceList) {
                ipcDeviceBean.isCurrentDevice = true;
                ipcDeviceBean.cloudPlayback = true;
            }
            Intent intent = new Intent(context, EventsActivity.class);
            ActivityStackManager.getInstance().setActive(false);
            Bundle bundle = new Bundle();
            // The bundle is given the shared list itself under "devices", with the flags set above
            // already applied.
            bundle.putParcelableArrayList("devices", IpcServiceImpl.ipcDeviceList);
            intent.putExtras(bundle);
            intent.putExtra("KEY_EVENT_TYPE", "videos");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Every call builds complete RemoteViews and hands them to appWidgetManager.updateAppWidget,
     * which replaces whatever the instance showed before. The language is applied first so that
     * the getString calls below return localized text.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        PubUtils.setLanguage(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ipc_event_widget4_4);
        views.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_ipc_event_empty));
        views.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        // Being logged in means only that this preference is non-empty. onDataSetChanged in the
        // grid service checks the same key.
        String token = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        logDebug("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(token) ? "empty" : "exist"));
        if (TextUtils.isEmpty(token)) {
            views.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            views.setViewVisibility(R.id.gridView, View.GONE);
            views.setViewVisibility(R.id.ipc_empty_view, View.GONE);
        } else {
            views.setViewVisibility(R.id.sign_in_view, View.GONE);
            // The visibility of ipc_empty_view is not set here. setEmptyView below shows it
            // whenever the grid adapter has no rows.
            views.setViewVisibility(R.id.gridView, View.VISIBLE);
            // Intent pointing to the grid service which provides the views for this collection.
            Intent intent = new Intent(context, IPCEventWidget4_4_GridService.class);
            //需要额外指定appwidgetId，不然的话它的oncreate方法不会记录当前的appwidgetid或者ItemClick里面获取不到的点击的appwidgetId
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            //用来点击具体的某一项
            Intent singleItemClick = new Intent(context, IPCEventWidget4_4.class);
            // This action matches the item-click branch of onReceive. Each grid row only adds
            // extras through setOnClickFillInIntent.
            singleItemClick.setAction("com.garnorex.widget.ipcEvent4_4.action.ItemClick");
            singleItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // PendingIntents that differ only in request code are distinct, so this code decides
            // which earlier broadcast PendingIntent FLAG_UPDATE_CURRENT overwrites.
            int followRequestCode = IdSequence.nextId();
            // The PushAutoTrackHelper calls receive exactly the arguments of the getBroadcast call
            // they surround. The PendingIntent actually used is the one that getBroadcast returns.
            PushAutoTrackHelper.hookIntentGetBroadcast(context, followRequestCode, singleItemClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // FLAG_MUTABLE lets the system merge each row's fill-in extras into this template. An
            // immutable template would reach onReceive without deviceId or eventUuid.
            PendingIntent singlePendingIntent = PendingIntent.getBroadcast(context, followRequestCode, singleItemClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(singlePendingIntent, context, followRequestCode, singleItemClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.gridView, singlePendingIntent);

            // The widget id is encoded in the intent's data, so each instance gets its own factory
            // from the service.
            views.setRemoteAdapter(R.id.gridView, intent);
            views.setEmptyView(R.id.gridView, R.id.ipc_empty_view);
            // This call makes the factory run onDataSetChanged, and that method decides whether to
            // clear, keep or reload the events.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);
        }

        PackageManager pkgManager = context.getPackageManager();
        // Tapping the widget outside the grid launches the app's own launcher activity.
        Intent mainIntent = pkgManager.getLaunchIntentForPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.ipc_widget_4_4, pendingIntent);

        // The views are pushed on both the logged-in and the logged-out path.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
