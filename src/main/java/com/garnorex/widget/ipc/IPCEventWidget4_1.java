/*
 * Drives a home-screen widget that shows recent camera events in a grid, or a sign-in prompt when
 * the user is signed out. updateWidget builds the RemoteViews for one instance. Without a stored
 * access token it shows the sign-in view; otherwise it binds the grid to
 * IPCEventWidget4_1_GridService and installs a click template that broadcasts back to this
 * provider. onReceive handles that broadcast: a see-all tap opens the all-device events screen,
 * first fetching the device list over MQTT when IpcServiceImpl holds none, and any other tap opens
 * cloud playback for one event. Refresh broadcasts, including the one the grid service sends after
 * loading data, re-run updateWidget for every instance.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class IPCEventWidget4_1 extends AppWidgetProvider {

    /**
     * Filled on first use by getLoggerService; a failed ARouter lookup leaves it null, and widget
     * events then go unreported.
     */
    private LoggerService loggerService;

    public static void log(String msg) {
        timber.log.Timber.tag("IPCEventWidget4_1").i("==>" + msg);
    }

    /**
     * Rebuilds and pushes the complete view tree for one widget instance; onUpdate calls it once
     * for each id.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        // setLanguage runs before any string is read from the context, so the labels below are
        // resolved after it.
        PubUtils.setLanguage(context);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ipc_event_widget4_1);
        views.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_ipc_event_empty));
        views.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));

        String tk = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        log("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(tk) ? "empty" : "exist"));
        // Sign-in is judged only by a non-empty "accessToken" preference; the token itself is not
        // validated here.
        boolean isSignIn = TextUtils.isEmpty(tk) ? false : true;
        if (!isSignIn) {
            views.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            views.setViewVisibility(R.id.gridView, View.GONE);
            views.setViewVisibility(R.id.ipc_empty_view, View.GONE);
        } else {
            views.setViewVisibility(R.id.sign_in_view, View.GONE);
            views.setViewVisibility(R.id.gridView, View.VISIBLE);

            Intent svcIntent = new Intent(context, IPCEventWidget4_1_GridService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras, so encoding the intent, extras included, into its
            // data URI makes each widget id's intent distinct and keeps the system from sharing
            // one factory among instances.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // This is the template for grid taps: the fill-in intents from
            // GridRemoteViewsFactory.getViewAt add either deviceId/eventUuid or isSeeAll, and the
            // merged broadcast arrives in onReceive with the ItemClick action.
            Intent listClickIntent = new Intent(context, IPCEventWidget4_1.class);
            listClickIntent.setAction("com.garnorex.widget.ipcEvent4_1.action.ItemClick");
            listClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            int clickListId = IdSequence.nextId();
            // FLAG_MUTABLE is required because fill-in extras must be merged into this
            // PendingIntent when an item is tapped; the PushAutoTrackHelper calls before and after
            // wrap the creation with the same arguments.
            PushAutoTrackHelper.hookIntentGetBroadcast(context, clickListId, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            PendingIntent listPendingIntent = PendingIntent.getBroadcast(context, clickListId,
                    listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(listPendingIntent, context, clickListId, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.gridView, listPendingIntent);
            views.setRemoteAdapter(R.id.gridView, svcIntent);
            // While the adapter reports zero items, ipc_empty_view is shown in place of the grid.
            views.setEmptyView(R.id.gridView, R.id.ipc_empty_view);

            // This makes the host call the factory's onDataSetChanged, which decides whether new
            // events are requested.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);
        }

        // In both the signed-in and signed-out states, tapping the widget body opens the app's
        // launch activity in a new task.
        PackageManager packageManager = context.getPackageManager();
        Intent packageIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int code = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, code, packageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, code, packageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, code, packageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.ipc_widget_4_1, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * Sends a widget lifecycle message to ELK at "info" level under the given event tag; without a
     * resolved LoggerService it does nothing.
     */
    public void reportWidgetEvent(String msg, String event) {
        if (getLoggerService() != null) {
            getLoggerService().reportELK(this, msg, "info", event, "widget");
        }
    }

    /**
     * Errors from the device-list fetch are only logged, so a failed fetch makes a see-all tap do
     * nothing.
     */
    private static void onError(Throwable error) {
        log("getFullIpcDevicesJson error:" + error.getMessage());
    }

    /**
     * Opens the events screen for all cached devices. With a null or empty
     * IpcServiceImpl.ipcDeviceList it only logs and returns, so the list must be populated first.
     */
    public void openAllEvents(final Context context) {
        if (IpcServiceImpl.ipcDeviceList == null || IpcServiceImpl.ipcDeviceList.size() == 0) {
            log("seeAllClick fail device is empty");
            return;
        } else {
            // Each device is flagged as current and cloud-playback capable before the list goes to
            // EventsActivity; the flags are written into the shared static list itself.
            for (IpcDeviceBean ipcDeviceBean : (ArrayList<IpcDeviceBean>) IpcServiceImpl.ipcDeviceList) {
                ipcDeviceBean.isCurrentDevice = true;
                ipcDeviceBean.cloudPlayback = true;
            }
        }

        //全设备事件列表
        Intent intent = new Intent(context, EventsActivity.class);
        ActivityStackManager.getInstance().setEnabled(false);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("devices", IpcServiceImpl.ipcDeviceList);
        intent.putExtras(bundle);
        intent.putExtra("KEY_EVENT_TYPE", "videos");
        // NEW_TASK is needed because the context here is a receiver's context, not an activity's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs when the MQTT device fetch succeeds. It passes the fetched JSON to
     * actualFullUpdateByNativeMqtt with both flags false, then calls openAllEvents, which opens
     * the screen only if the shared device list is no longer empty.
     */
    private void updateIpcDevices(IpcService ipcService, Context context, JSONObject object) {
        ipcService.actualFullUpdateByNativeMqtt(object, false, false);
        openAllEvents(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // One ELK report is sent per removed instance, carrying its widget id.
        for (int i = 0; i < appWidgetIds.length; i++) {
            reportWidgetEvent("delete device_ipcevent_widget_4_1 widgetid:" + appWidgetIds[i], "delete");
        }
    }

    @Override
    public void onDisabled(Context context) {
        // The framework calls onDisabled when the last instance is removed and onEnabled when the
        // first one is added.
        reportWidgetEvent("delete all ipcevent_widget_4_1", "alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        reportWidgetEvent("create ipcevent_widget_4_1", "create");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled; the custom actions below are handled afterwards.
        super.onReceive(context, intent);
        // A login change, or the grid service's data-ready broadcast, refreshes every instance of
        // this provider, not only the one that asked.
        if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction()) || "com.garnorex.widget.ipcEvent4_1.action.UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context,
                    IPCEventWidget4_1.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            onUpdate(context, appWidgetManager, appWidgetIds);
            return;
        } else if ("com.garnorex.widget.ipcEvent4_1.action.ItemClick".equals(intent.getAction())) {
            String deviceId = intent.getStringExtra("deviceId");
            String eventUuid = intent.getStringExtra("eventUuid");
            // isSeeAll comes only from the see-all fill-in intent; row fill-ins carry deviceId and
            // eventUuid instead.
            boolean isSeeAll = intent.getBooleanExtra("isSeeAll", false);
            if (isSeeAll) {
                // When no devices are cached, the list is fetched over MQTT and the screen opens
                // from the success callback; if either service is missing from ARouter, the tap
                // does nothing.
                if (IpcServiceImpl.ipcDeviceList == null || IpcServiceImpl.ipcDeviceList.size() == 0) {
                    final IpcService ipcService = (IpcService) com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IpcService.class);
                    if (ipcService != null) {
                        LDSBaseMqttService ldsBaseMqttService = (LDSBaseMqttService) com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(LDSBaseMqttService.class);
                        if (ldsBaseMqttService != null) {
                            ldsBaseMqttService.getFullIpcDevicesJson().compose(RequestScheduler.applySchedulers()).subscribe(jsonObject -> updateIpcDevices(ipcService, context, (JSONObject) jsonObject), throwable -> onError((Throwable) throwable));
                        }
                    }
                } else {
                    openAllEvents(context);
                }
            } else {
                Intent cloudPlayBackEvent = new Intent(context, CloudPlayBackEventSignalActivity.class);
                // The playback screen receives deviceId and eventUuid together as one JSON string
                // under EXTRA_EVENT_PARAMS.
                JSONObject param = new JSONObject();
                try {
                    log("CloudPlayBackEventSignalActivity start deviceId:" + deviceId + ",eventUuid:" + eventUuid + ",isSeeAll:" + isSeeAll);
                    param.put("deviceId", deviceId);
                    param.put("eventUuid", eventUuid);
                    cloudPlayBackEvent.putExtra(CloudPlayBackEventSignalActivity.EXTRA_EVENT_PARAMS, param.toString());
                    cloudPlayBackEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(cloudPlayBackEvent);
                } catch (Exception e) {
                }
            }
        }
    }

}
