/*
 * Drives a home-screen widget that shows one saved light or room with up to four action buttons.
 * updateWidget reads the saved light for a widget id and the access token, then draws one of three
 * states: a sign-in prompt, an empty view, or the action buttons. Each button's click broadcasts
 * the CONTROL action back to this provider, and onReceive then shows a short loading overlay in
 * that slot and sends the control request. A RELOAD_NETWORK_DATA broadcast checks the saved room
 * or device against the cloud lists, clearing and redrawing the widget when it is gone. A
 * LOGIN_UPDATE broadcast redraws every instance.
 */
package com.garnorex.widget.dailylight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.widget.IdSequence;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.bean.Light;
import com.garnorex.widget.bean.LightAction;
import com.garnorex.widget.bean.Room;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.http.RoomApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.List;

import timber.log.Timber;

public class DailyLightWidget_4_1 extends AppWidgetProvider {
    /**
     * Static and bound to the main looper, so every instance shares it and the delayed stop of the
     * loading overlay runs on the main thread 900 ms after it starts.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The three fields start null and are filled by their getters on first use, so code should
     * reach them through the getters.
     */
    private DeviceApi httpApi;
    private LoggerService loggerService;
    private RoomApi remoteApi;

    public DailyLightWidget_4_1() {
        logWithPid("DailyLightWidget_4_1 construct");
    }

    /**
     * Forwards to logWithPid; the network callbacks in reloadFromNetwork log through it.
     */
    static void logMessage(String str) {
        logWithPid(str);
    }

    /**
     * Removes the loading overlay by calling updateAnimation with showAnimation false, which
     * clears the container and adds nothing.
     */
    private static void stopAnimator(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int containerResId, int animationContainerId) {
        updateAnimation(context, appWidgetManager, appWidgetId, containerResId, animationContainerId, false);
    }

    /**
     * Each line carries the process id and thread name, e.g. "pid:1234,stop
     * Animator10,thread:main", which shows which process and thread handled a broadcast.
     */
    private static void logWithPid(String msg) {
        Timber.tag("DailyLightWidget_4_1")
                .i("pid:" + android.os.Process.myPid() + "," + msg + ",thread:" + Thread.currentThread().getName());
    }

    /**
     * Fills one action slot and gives it a click broadcast carrying the widget id, group id,
     * device id, action type and the slot's loading container. A missing room or device becomes an
     * empty string. The title is written again on every call, so all slots of one light write the
     * same text to the shared title view.
     */
    public static void bindActionView(Context context, RemoteViews remoteView, int appWidgetId, int parentContainer, int nameViewId, int actionNameViewId, int imgId, int actionIconViewId, int actionViewId, int loadingResId, Light light, LightAction action) {
        remoteView.setViewVisibility(parentContainer, View.VISIBLE);
        // A room takes precedence over a device. The caller has already ensured that at least one
        // of them is non-null.
        remoteView.setTextViewText(nameViewId, light.room != null ? light.room.name : light.device.name);
        remoteView.setTextViewText(actionNameViewId, action.name);
        remoteView.setImageViewResource(imgId, action.resBg);
        remoteView.setImageViewResource(actionIconViewId, action.resIcon);
        // Each slot needs its own request code. Intents that differ only in extras count as equal,
        // so with FLAG_UPDATE_CURRENT a shared code would overwrite an earlier slot's extras, and
        // every button would send the last action.
        int id = IdSequence.nextId();
        Intent controlIntent = new Intent(context, DailyLightWidget_4_1.class)
                .setAction("com.garnorex.widget.dailylight_4_1.action.CONTROL")
                .putExtra("appWidgetId", appWidgetId)
                .putExtra("groupId", light.room != null ? light.room.groupId : "")
                .putExtra("deviceId", light.device != null ? light.device.deviceId : "")
                .putExtra("actionType", action.getActionType())
                .putExtra("loadingResId", loadingResId);
        // The Sensors Analytics helper is called before and after getBroadcast with the same
        // context, code, intent and flags as the real call, so keep all four in step when changing
        // it.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, id, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_IMMUTABLE gives the explicit mutability flag that newer Android targets require,
        // and the extras stay as built here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, id, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(actionViewId, pendingIntent);
    }

    /**
     * Rebuilds and replaces the whole widget. With no token it shows the sign-in view. With a
     * token and a usable light it binds slots in order. For example, two actions fill slots 1 and
     * 2 and hide slots 3 and 4. Otherwise it shows the empty view. It always ends by making the
     * whole widget open the app.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        PubUtils.setLanguage(context);
        Light light = AppWidgetPreferences.loadLightInfo(context, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_light_widget_4_1);
        // Only whether the token is empty is used. The log prints "empty" or "exist" instead of
        // the token itself.
        String token = SharePreferenceUtils.getPrefString(context, "accessToken", "");

        logWithPid("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(token) ? "empty" : "exist"));

        // Both tip texts are set in every state, so whichever view becomes visible has current
        // strings.
        remoteViews.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        remoteViews.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        if (TextUtils.isEmpty(token)) {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.GONE);
            // A light needs at least one action and a room or device to be drawn. Anything else,
            // including no saved light, falls to the empty view.
            if (light != null && light.actions != null && !light.actions.isEmpty() && (light.device != null || light.room != null)) {

                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                // Passing light_info_layout as the parent container makes bindActionView show it,
                // since this branch never sets it visible directly.
                bindActionView(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv1_action, R.id.bg1_action, R.id.iv1_action, R.id.action1_layout, R.id.loading1_layout, light, light.actions.get(0));
                // A missing action hides its slot with INVISIBLE, which keeps its space in the
                // layout. Actions after the fourth are never shown.
                if (light.actions.size() < 2) {
                    remoteViews.setViewVisibility(R.id.action2_layout, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.action2_layout, View.VISIBLE);
                    bindActionView(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv2_action, R.id.bg2_action, R.id.iv2_action, R.id.action2_layout, R.id.loading2_layout, light, light.actions.get(1));
                }
                if (light.actions.size() < 3) {
                    remoteViews.setViewVisibility(R.id.action3_layout, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.action3_layout, View.VISIBLE);
                    bindActionView(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv3_action, R.id.bg3_action, R.id.iv3_action, R.id.action3_layout, R.id.loading3_layout, light, light.actions.get(2));
                }
                if (light.actions.size() < 4) {
                    remoteViews.setViewVisibility(R.id.action4_layout, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.action4_layout, View.VISIBLE);
                    bindActionView(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv4_action, R.id.bg4_action, R.id.iv4_action, R.id.action4_layout, R.id.loading4_layout, light, light.actions.get(3));
                }
            } else {
                // The progress bar is hidden in the signed-out and empty states, but the
                // action-button branch leaves it untouched.
                remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar, View.GONE);

            }
        }

        // Create an Intent to launch the app

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK  必须设置
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // This request code is separate from the ones the action slots use, so the launch
        // PendingIntent does not replace any of theirs.
        int requestCode = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Attach an on-click listener to the whole widget
        remoteViews.setOnClickPendingIntent(R.id.daily_widget_4_1, pendingIntent);
        // updateAppWidget replaces the whole view, unlike the partial updates used for the loading
        // overlay.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    /**
     * The loading container id comes from the tapped button's intent, so only that slot shows the
     * overlay.
     */
    private static void showLoadingAnimation(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int loadingResId) {
        PubUtils.setLanguage(context);
        updateAnimation(context, appWidgetManager, appWidgetId, R.layout.daily_light_widget_4_1, loadingResId, true);
    }


    /**
     * The RemoteViews built here holds only the removeAllViews and addView actions.
     * partiallyUpdateAppWidget therefore changes only the given container and leaves the rest of
     * the widget as it is.
     */
    private static void updateAnimation(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int containerResId, int animationContainerId, boolean showAnimation) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), containerResId);
        // Clearing first keeps repeated taps from stacking several overlays in one container.
        remoteView.removeAllViews(animationContainerId);
        if (showAnimation) {
            RemoteViews animationViews = new RemoteViews(context.getPackageName(), R.layout.animation_layout);
            remoteView.addView(animationContainerId, animationViews);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
            // The stop is scheduled on a timer and does not wait for the control request, so the
            // overlay lasts 900 ms whatever the result.
            handler.postDelayed(() -> stopAnimator(context, appWidgetManager, appWidgetId, containerResId, animationContainerId), 900);
        } else {
            logWithPid("stop Animator10");
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
        }
    }


    public DeviceApi getHttpApi() {
        if (httpApi == null) {
            httpApi = new DeviceApi();
        }
        return httpApi;
    }

    public LoggerService getLoggerService() {
        if (loggerService == null) {
            // The ARouter lookup can give null, and reportEvent checks for that before using the
            // service.
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    public RoomApi getRemoteApi() {
        if (remoteApi == null) {
            remoteApi = new RoomApi();
        }
        return remoteApi;
    }

    /**
     * 同步网络数据，检查对应的设备和房间是否存在
     */
    public void reloadFromNetwork(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget with a saved light makes one request. A saved room is checked against the
        // room list, and only lights without a room are checked against the device list. The house
        // id is read from preferences and defaults to an empty string.
        for (int appWidgetId : appWidgetIds) {
            logWithPid("reloadFromNetwork appWidgetId:" + appWidgetId);
            Light light = AppWidgetPreferences.loadLightInfo(context, appWidgetId);
            if (light != null) {
                String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", "");
                if (light.room != null) {
                    getRemoteApi().getRooms(houseId, new OnHttpCallback<List<Room>>() {
                        @Override
                        public void onResult(List<Room> rooms) {
                            // 检查云端是否已经不存在这个room,
                            if (rooms != null) {
                                // Returns on the first matching id, keeping the saved data. For
                                // example, if the saved room is "r2" and the cloud returns "r1"
                                // and "r3", the loop ends and the widget is cleared. A null list
                                // changes nothing, but an empty list clears the widget.
                                for (Room aroom : rooms) {
                                    if (aroom.id != null && aroom.id.equals(light.room.id)) {
                                        return;
                                    }
                                }
                                logMessage("room不存在于云端中，删除该widget的数据");
                                // Saving null removes the light, so the following updateWidget
                                // finds none and draws the empty view.
                                AppWidgetPreferences.saveLightInfo(context, appWidgetId, null);
                                updateWidget(context, appWidgetManager, appWidgetId);
                            }
                        }
                    });
                } else {
                    if (light.device != null) {
                        getHttpApi().getCloudDevices(houseId, new OnHttpCallback<List<Device>>() {
                            @Override
                            public void onResult(List<Device> devices) {
                                // The device check scans the whole list and only sets a flag. The
                                // try block turns any exception inside the callback into a log
                                // line.
                                boolean deviceExist = false;
                                try {

                                    if (devices != null) {
                                        for (Device device : devices) {
                                            if (device.deviceId != null && device.deviceId.equals(light.device.deviceId)) {
                                                deviceExist = true;
                                            }
                                        }
                                        if (!deviceExist) {
                                            logMessage("device不存在于云端中,删除该widget的数据");
                                            AppWidgetPreferences.saveLightInfo(context, appWidgetId, null);
                                            updateWidget(context, appWidgetManager, appWidgetId);
                                        }
                                    }
                                } catch (Exception e) {
                                    logMessage("reloadFromNetwork error appWidgetId:" + appWidgetId + "," + e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Nothing is logged or sent when no LoggerService is available. Otherwise the message is
     * logged locally and reported at level "info" under the "widget" category.
     */
    public void reportEvent(String msg, String action) {
        if (getLoggerService() != null) {
            logWithPid(msg);
            getLoggerService().reportELK(this, msg, "info", action, "widget");
        }
    }

    /**
     * Only delegates, so a size change does not redraw the widget.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Clears each removed widget's saved light and reports one delete event per id.
        super.onDeleted(context, appWidgetIds);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // 当widget删除时，设备也应该是删除
                AppWidgetPreferences.saveLightInfo(context, appWidgetId, null);
                reportEvent("delete light_widget_4_1 widgetid:" + appWidgetId, "delete");
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed, and only reports an event.
        reportEvent("delete all device_widget_1_1", "alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is added, and only reports an event.
        reportEvent("create daily_widget_4_1", "create");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to onUpdate, onDeleted, onEnabled
        // and the other callbacks. The three custom actions are handled below.
        super.onReceive(context, intent);
        logWithPid("onReceive action:" + intent.getAction());
        if ("com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Collects the ids of every placed instance of this provider. Nothing is done when
            // there are none.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DailyLightWidget_4_1.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                reloadFromNetwork(context, appWidgetManager, appWidgetIds);
            }
        } else if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DailyLightWidget_4_1.class));
            // Redraws every instance so that the sign-in state follows the current token.
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if ("com.garnorex.widget.dailylight_4_1.action.CONTROL".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // The group and device ids from the intent are only logged. They are replaced below
            // from the saved light, so the request uses the current saved data rather than the
            // values baked in when the button was drawn.
            int appWidgetId = intent.getExtras().getInt("appWidgetId");
            String deviceId = intent.getExtras().getString("deviceId");
            String groupId = intent.getExtras().getString("groupId");
            int actionType = intent.getExtras().getInt("actionType");
            int loadingResId = intent.getExtras().getInt("loadingResId");
            logWithPid("control appwidgetId:" + appWidgetId + ",deviceid:" + deviceId + ",groupId:" + groupId);
            Light light = AppWidgetPreferences.loadLightInfo(context, appWidgetId);
            // A widget whose data was cleared sends no request and shows no overlay.
            if (light == null) {
                logWithPid("device empty error");
                return;
            }
            groupId = light.room != null ? light.room.groupId : "";
            deviceId = light.device != null ? light.device.deviceId : "";
            // The overlay starts before the request is sent and runs whether or not the request
            // succeeds.
            showLoadingAnimation(context, appWidgetManager, appWidgetId, loadingResId);

            // Both ids are sent, and the one for the absent room or device is an empty string.
            getHttpApi().controlLighting(groupId, deviceId, actionType, new OnHttpCallback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    reportEvent("control light  " + (success ? "success" : "failed"), "control");
                }

                @Override
                public void onFail(int code, String msg) {
                    reportEvent("control device widget_1_1 fail,code:" + code + ",response:" + msg, "control");
                    // A failure reports its code and response, then reaches onResult with false,
                    // so it produces two events.
                    onResult(false);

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
        // Each id is redrawn from saved preferences alone, and no network request is made here.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


}
