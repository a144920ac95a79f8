/*
 * Runs a home-screen widget that shows one to four light-control buttons for a stored room or
 * device. Each widget id's Light is loaded from AppWidgetPreferences, and the number of saved
 * actions picks one of four layouts. An empty access token shows a sign-in view; otherwise the
 * widget shows either the buttons or an empty view. Each button sends a CONTROL broadcast back to
 * this provider, which checks the extras against the stored Light, shows a 900 ms loading overlay
 * through the shared main-looper Handler and calls DeviceApi.controlLighting. RELOAD_NETWORK_DATA
 * compares stored rooms or devices with the cloud lists, and LOGIN_UPDATE re-renders every
 * instance.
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

/**
 *   light widget 2_2_1+2_2_2+2_2_3,2_2_4+ share sp preference
 */
public class DailyLightWidget_2_2 extends AppWidgetProvider {
    /**
     * Static, so every provider instance posts its delayed stop-animation tasks to the same
     * main-looper Handler, and those tasks run on the main thread whatever thread scheduled them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-visible alias of logMessage, called from the anonymous HTTP callbacks in
     * reloadFromNetwork.
     */
    static void log(String log) {
        logMessage(log);
    }

    /**
     * Ends the loading overlay by sending a partial update of the same layout whose loading
     * container has been emptied; it is scheduled by updateAnimationFrame 900 ms after the overlay
     * is shown.
     */
    private static void stopAnimation(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int layoutLayoutId, int loadingLayoutId) {
        updateAnimationFrame(context, appWidgetManager, appWidgetId, layoutLayoutId, loadingLayoutId, false);
    }

    /**
     * Each log line carries the process id before the message and the current thread name after
     * it, all under one fixed Timber tag, so lines from broadcast handling and from HTTP callbacks
     * can be matched up.
     */
    private static void logMessage(String message) {
        String text = "pid:" + android.os.Process.myPid() + "," + message + ",thread:" + Thread.currentThread().getName();
        Timber.tag("DailyLightWidget_2_2").i(text);
    }

    /**
     * The three service fields start null and are filled lazily by their getters, so each provider
     * instance creates its own on first use.
     */
    private DeviceApi controlApi;
    private RoomApi roomApi;
    private LoggerService loggerService;

    public DailyLightWidget_2_2() {
        super();
        logMessage("DailyLightWidget_2_2 construct");
    }

    /**
     * Fills one action slot. The title is the room name when a room is stored and otherwise the
     * device name, so callers must ensure that room or device is non-null; the renderers check
     * this before calling. A click broadcasts CONTROL back to this class. The extras are the
     * widget id, groupId ("" without a room), deviceId ("" without a device), the action type and
     * the slot's loading container id. For a room with groupId g1 and no device, the extras hold
     * groupId g1 and deviceId "", and matchesStoredLight later compares exactly those values.
     */
    public static void bindActionButton(Context context, RemoteViews remoteViews, int appWidgetId, int containerLayoutId, int titleViewId,
                                         int btnTextViewId, int iconbg, int iconViewId, int layoutId, int loadingLayoutId, Light lightInfo, LightAction lightAction) {
        remoteViews.setViewVisibility(containerLayoutId, View.VISIBLE);
        Room room = lightInfo.room;
        remoteViews.setTextViewText(titleViewId, (room != null) ? room.name : lightInfo.device.name);
        remoteViews.setTextViewText(btnTextViewId, lightAction.name);
        remoteViews.setImageViewResource(iconbg, lightAction.resBg);
        remoteViews.setImageViewResource(iconViewId, lightAction.resIcon);
        // PendingIntents whose intents differ only in extras are treated as the same PendingIntent
        // when their request codes match, and FLAG_UPDATE_CURRENT would then overwrite the earlier
        // button's extras. A fresh request code from IdSequence for each slot keeps the action
        // types and loading ids apart, provided the ids it returns differ.
        int requestCode1 = IdSequence.nextId();
        Intent controlIntent = new Intent(context, DailyLightWidget_2_2.class).setAction("com.garnorex.widget.dailylight_1_1.action.CONTROL");
        controlIntent.putExtra("appWidgetId", appWidgetId);
        controlIntent.putExtra("groupId", (room != null) ? room.groupId : "");
        Device device = lightInfo.device;
        controlIntent.putExtra("deviceId", (device != null) ? device.deviceId : "");
        controlIntent.putExtra("actionType", lightAction.getActionType());
        controlIntent.putExtra("loadingResId", loadingLayoutId);
        // The analytics helper calls before and after getBroadcast get the same request code,
        // intent and flags as the real call, so keep all three in step when changing any of them.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, requestCode1,
                controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Android 12 and later require an explicit mutability flag; the intent is explicit and
        // fully built here, so an immutable PendingIntent is enough.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode1,
                controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent,context, requestCode1,
                controlIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only the slot's clickable layout gets this intent; the shared container and title ids
        // are set again by every slot with the same values.
        remoteViews.setOnClickPendingIntent(layoutId, pendingIntent);
    }

    /**
     * Chooses the layout by action count. A null Light, a null list, or zero or one action goes to
     * the single layout; two, three and four-or-more go to the double, triple and quad layouts.
     * Five actions, for example, reach renderQuadAction, which binds only the first four. The
     * language is set before any renderer resolves string resources.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PubUtils.setLanguage(context);
        Light lightInfo = AppWidgetPreferences.loadLightInfo(context, appWidgetId);
        if (lightInfo == null || lightInfo.actions == null || lightInfo.actions.size() <= 1) {
            renderSingleAction(context, appWidgetManager, appWidgetId, lightInfo);
        } else if (lightInfo.actions.size() == 2) {
            renderDoubleAction(context, appWidgetManager, appWidgetId, lightInfo);
        } else if (lightInfo.actions.size() == 3) {
            renderTripleAction(context, appWidgetManager, appWidgetId, lightInfo);
        } else {
            renderQuadAction(context, appWidgetManager, appWidgetId, lightInfo);
        }
    }

    /**
     * Reached with a null Light, null or empty actions, or exactly one action, so this is the only
     * renderer that also requires a non-empty action list before binding. The token is checked
     * only for emptiness, and the log records just empty or exist, never its value.
     */
    private static void renderSingleAction(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Light lightInfo) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_light_widget_2_2_1);
        String accessToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        logMessage("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(accessToken) ? "empty" : "exist"));
        remoteViews.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_light_title));
        remoteViews.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        remoteViews.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        // Without a token, every other state view is hidden, so stored light data is not shown to
        // a signed-out user.
        if (TextUtils.isEmpty(accessToken)) {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.GONE);
            // For example, a stored room with an empty action list arrives here from
            // updateWidget's size-one-or-less branch and shows the empty view instead of binding
            // actions.get(0).
            if (lightInfo != null && (lightInfo.room != null || lightInfo.device != null)
                    && lightInfo.actions != null && !lightInfo.actions.isEmpty()) {
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv_action,
                        R.id.bg_action, R.id.iv_action, R.id.action1_layout, R.id.loading1_layout, lightInfo, lightInfo.actions.get(0));
            } else {
                remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
            }
        }
        // A click anywhere on the widget root outside the action slots opens the app's launch
        // activity, with the widget id as an extra; the new-task flag is needed because the start
        // comes from outside any existing activity task.
        Intent configIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int requestCode1 = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent1,context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Child views with their own click intents from bindActionButton take their own taps; this
        // root intent covers the rest of the widget.
        remoteViews.setOnClickPendingIntent(R.id.light_widget_2_2_1, pendingIntent1);
        // A full update replaces the whole view tree, which is why each branch sets the visibility
        // of every state view explicitly instead of relying on earlier renders.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    /**
     * Follows the same three-state logic as renderSingleAction with the two-slot layout. Both
     * slots share the container and title ids and differ only in their button, icon, clickable and
     * loading ids.
     */
    private static void renderDoubleAction(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Light lightInfo) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_light_widget_2_2_2);
        String accessToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        logMessage("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(accessToken) ? "empty" : "exist"));
        remoteViews.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_light_title));
        remoteViews.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        remoteViews.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        if (TextUtils.isEmpty(accessToken)) {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.GONE);
            // Indexes 0 and 1 rely on updateWidget routing here only when exactly two actions are
            // stored, so this branch checks room or device but not the list.
            if (lightInfo != null && (lightInfo.room != null || lightInfo.device != null)) {
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv_action,
                        R.id.bg_action, R.id.iv_action, R.id.action1_layout, R.id.loading1_layout, lightInfo, lightInfo.actions.get(0));
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv2_action,
                        R.id.bg2_action, R.id.iv2_action, R.id.action2_layout, R.id.loading2_layout, lightInfo, lightInfo.actions.get(1));
            } else {
                remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
            }
        }
        Intent configIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int requestCode1 = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent1,context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Each layout has its own root id, so the root click must be set on the id matching the
        // inflated layout.
        remoteViews.setOnClickPendingIntent(R.id.light_widget_2_2_2, pendingIntent1);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    /**
     * Same flow for three actions; updateWidget calls it only when the stored list has size three,
     * which is what indexes 0 to 2 rely on.
     */
    private static void renderTripleAction(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Light lightInfo) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_light_widget_2_2_3);
        String accessToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        logMessage("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(accessToken) ? "empty" : "exist"));
        remoteViews.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_light_title));
        remoteViews.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        remoteViews.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        if (TextUtils.isEmpty(accessToken)) {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.GONE);
            if (lightInfo != null && (lightInfo.room != null || lightInfo.device != null)) {
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv_action,
                        R.id.bg_action, R.id.iv_action, R.id.action1_layout, R.id.loading1_layout, lightInfo, lightInfo.actions.get(0));
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv2_action,
                        R.id.bg2_action, R.id.iv2_action, R.id.action2_layout, R.id.loading2_layout, lightInfo, lightInfo.actions.get(1));
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv3_action,
                        R.id.bg3_action, R.id.iv3_action, R.id.action3_layout, R.id.loading3_layout, lightInfo, lightInfo.actions.get(2));
            } else {
                remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
            }
        }
        Intent configIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int requestCode1 = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent1,context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.light_widget_2_2_3, pendingIntent1);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Same flow for four or more actions; only actions 0 to 3 get a slot, and any later entries
     * are ignored.
     */
    private static void renderQuadAction(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Light lightInfo) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.daily_light_widget_2_2_4);
        String accessToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        logMessage("updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(accessToken) ? "empty" : "exist"));
        remoteViews.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_light_title));
        remoteViews.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        remoteViews.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));
        if (TextUtils.isEmpty(accessToken)) {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
            remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.GONE);
            if (lightInfo != null && (lightInfo.room != null || lightInfo.device != null)) {
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv_action,
                        R.id.bg_action, R.id.iv_action, R.id.action1_layout, R.id.loading1_layout, lightInfo, lightInfo.actions.get(0));
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv2_action,
                        R.id.bg2_action, R.id.iv2_action, R.id.action2_layout, R.id.loading2_layout, lightInfo, lightInfo.actions.get(1));
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv3_action,
                        R.id.bg3_action, R.id.iv3_action, R.id.action3_layout, R.id.loading3_layout, lightInfo, lightInfo.actions.get(2));
                bindActionButton(context, remoteViews, appWidgetId, R.id.light_info_layout, R.id.tv_title, R.id.tv4_action,
                        R.id.bg4_action, R.id.iv4_action, R.id.action4_layout, R.id.loading4_layout, lightInfo, lightInfo.actions.get(3));
            } else {
                remoteViews.setViewVisibility(R.id.light_info_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar, View.GONE);
            }
        }
        Intent configIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int requestCode1 = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent1,context, requestCode1,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.light_widget_2_2_4, pendingIntent1);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Recomputes the layout choice with the same branches as updateWidget, so the partial update
     * is built on the layout the widget currently shows. If a branch changes in one place, it must
     * change in the other too.
     */
    private static void startControlAnimation(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int loadingLayoutId) {
        PubUtils.setLanguage(context);
        Light lightInfo = AppWidgetPreferences.loadLightInfo(context, appWidgetId);
        if (lightInfo == null || lightInfo.actions == null || lightInfo.actions.size() <= 1) {
            updateAnimationFrame(context, appWidgetManager, appWidgetId, R.layout.daily_light_widget_2_2_1, loadingLayoutId, true);
        } else if (lightInfo.actions.size() == 2) {
            updateAnimationFrame(context, appWidgetManager, appWidgetId, R.layout.daily_light_widget_2_2_2, loadingLayoutId, true);
        } else if (lightInfo.actions.size() == 3) {
            updateAnimationFrame(context, appWidgetManager, appWidgetId, R.layout.daily_light_widget_2_2_3, loadingLayoutId, true);
        } else {
            updateAnimationFrame(context, appWidgetManager, appWidgetId, R.layout.daily_light_widget_2_2_4, loadingLayoutId, true);
        }
    }

    /**
     * Empties the loading container before anything else, so showing the overlay never stacks a
     * second copy and hiding it leaves the container empty. partiallyUpdateAppWidget merges into
     * the current views, so texts, icons and click intents set by the last full render are kept.
     * With isShow true, the overlay appears at 0 ms and the posted stop clears it at 900 ms,
     * whether or not the control request has answered.
     */
    private static void updateAnimationFrame(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int layoutLayoutId, int loadingLayoutId, boolean isShow) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutLayoutId);
        rv.removeAllViews(loadingLayoutId);
        if (isShow) {
            rv.addView(loadingLayoutId, new RemoteViews(context.getPackageName(), R.layout.animation_layout));
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
            // The lambda captures the context, manager, id and both layout ids, so the stop
            // targets the same container that was just filled.
            mainHandler.postDelayed(() -> stopAnimation(context, appWidgetManager, appWidgetId, layoutLayoutId, loadingLayoutId), 900);
        } else {
            logMessage("stop Animator10");
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Created on first call and reused for later calls on this instance.
     */
    public DeviceApi getControlApi() {
        if (controlApi == null) {
            controlApi = new DeviceApi();
        }
        return controlApi;
    }

    /**
     * Resolved through ARouter by interface class and cached after the first non-null result;
     * reportEvent checks for null before use.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * Created on first call and reused for later calls on this instance.
     */
    public RoomApi getRoomApi() {
        if (roomApi == null) {
            roomApi = new RoomApi();
        }
        return roomApi;
    }

    /**
     * Checks each widget's stored room or device against the cloud in turn, skipping ids with no
     * stored Light. The room check takes precedence, so a Light with both a room and a device only
     * has its room checked. Rooms are matched on room.id, while control broadcasts use
     * room.groupId.
     */
    public void reloadFromNetwork(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (final int widgetId : appWidgetIds) {
            logMessage("reloadFromNetwork appWidgetId:" + widgetId);
            Light lightInfo = AppWidgetPreferences.loadLightInfo(context, widgetId);
            if (lightInfo != null) {
                // The house id is read from the application context; with no stored house id, an
                // empty string is passed to the API.
                String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", "");
                // check cloud room
                if (lightInfo.room != null) {
                    // widgetId and lightInfo are captured per loop iteration, so each callback
                    // works on its own widget even if the responses arrive out of order.
                    getRoomApi().getRooms(houseId, new OnHttpCallback<List<Room>>() {
                        @Override
                        public void onResult(List<Room> rooms) {
                            handleRooms(rooms);
                        }

                        private void handleRooms(List<Room> rooms) {
                            if (rooms != null) {
                                // The loop keeps going after a match; the outcome is the same as
                                // stopping at the first one.
                                boolean exist = false;
                                for (Room room : rooms) {
                                    String roomId = room.id;
                                    if (roomId != null && roomId.equals(lightInfo.room.id)) {
                                        exist = true;
                                    }
                                }
                                // Only a non-null list that lacks the stored room id counts as
                                // removal; a null list leaves the stored data and the view as they
                                // are, and a room that still exists triggers no re-render.
                                if (!exist) {
                                    log("room不存在于云端中，删除该widget的数据");
                                    // The stored data is cleared and the widget is re-rendered,
                                    // so it shows the empty view.
                                    AppWidgetPreferences.saveLightInfo(context, widgetId, null);
                                    updateWidget(context, appWidgetManager, widgetId);
                                }
                            }
                        }
                    });
                } else if (lightInfo.device != null) {
                    // Devices are matched on deviceId against the cloud device list for the same
                    // house.
                    getControlApi().getCloudDevices(houseId, new OnHttpCallback<List<Device>>() {
                        @Override
                        public void onResult(List<Device> devices) {
                            handleDevices(devices);
                        }

                        private void handleDevices(List<Device> devices) {
                            if (devices != null) {
                                // Errors from the scan or the re-render, such as a null entry in
                                // the list, are logged with the widget id instead of escaping the
                                // callback.
                                try {
                                    boolean exist = false;
                                    for (Device device : devices) {
                                        String deviceId = device.deviceId;
                                        if (deviceId != null && deviceId.equals(lightInfo.device.deviceId)) {
                                            exist = true;
                                        }
                                    }
                                    if (!exist) {
                                        log("device不存在于云端中,删除该widget的数据");
                                        AppWidgetPreferences.saveLightInfo(context, widgetId, null);
                                    }
                                    // Runs whether or not the device was found, so a device that
                                    // still exists is also re-rendered from its stored data, and a
                                    // removed one is re-rendered into the empty view.
                                    updateWidget(context, appWidgetManager, widgetId);
                                } catch (Exception e) {
                                    Timber.tag("DailyLightWidget_2_2").e(e, "handleDevices failed for appWidgetId:" + widgetId);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Local logging and the ELK report both happen only when LoggerService resolves; otherwise the
     * event leaves no trace. The provider itself is passed as the first argument, with level info
     * and category widget.
     */
    public void reportEvent(String message, String eventId) {

        if (getLoggerService() != null) {
            logMessage(message);
            getLoggerService().reportELK(this, message, "info", eventId, "widget");
        }
    }

    /**
     * Only delegates; a size change does not re-render or switch layouts.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Clears the stored Light for each removed id, so no data outlives its widget, and reports one
     * delete event per id; a null array is skipped.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetPreferences.saveLightInfo(context, appWidgetId, null);
                reportEvent("delete light_widget_2_2 widgetid:" + appWidgetId, "delete");
            }
        }
    }

    /**
     * AppWidgetProvider calls this when the last instance of this provider is removed.
     */
    @Override
    public void onDisabled(Context context) {
        reportEvent("delete all device_widget_2_2", "alldelete");
    }

    /**
     * AppWidgetProvider calls this when the first instance of this provider is added.
     */
    @Override
    public void onEnabled(Context context) {
        reportEvent("create daily_widget_2_2", "create");
    }

    /**
     * The base class is called first, so the standard widget broadcasts still reach onUpdate,
     * onDeleted, onEnabled and the other callbacks. The three custom actions are then handled
     * here; any other action is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        logMessage("onReceive action:" + intent.getAction());
        if ("com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, DailyLightWidget_2_2.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // With no placed instances, no network request is made.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                reloadFromNetwork(context, appWidgetManager, appWidgetIds);
            }
        } else if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, DailyLightWidget_2_2.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // No emptiness check is needed, since onUpdate's loop simply does nothing on an empty
            // array.
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if ("com.garnorex.widget.dailylight_1_1.action.CONTROL".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // All five extras are written by bindActionButton; a missing int extra reads as 0.
            int appWidgetId = intent.getExtras().getInt("appWidgetId");
            String deviceId = intent.getExtras().getString("deviceId");
            String groupId = intent.getExtras().getString("groupId");
            int actionType = intent.getExtras().getInt("actionType");
            int loadingLayoutId = intent.getExtras().getInt("loadingResId");
            logMessage("control appwidgetId:" + appWidgetId + ",deviceid:" + deviceId + ",groupId:" + groupId + ",loadingResId:" + loadingLayoutId);
            // The stored Light is reloaded here rather than trusting the extras alone, and a
            // widget without data ignores the tap.
            Light lightInfo = AppWidgetPreferences.loadLightInfo(context, appWidgetId);
            if (lightInfo == null) {
                logMessage("device empty error");
                return;
            }
            // Refuses taps whose ids or action type no longer match the stored Light, for example
            // a pending intent still pointing at a light that was replaced by another.
            if (!matchesStoredLight(lightInfo, groupId, deviceId, actionType)) {
                logMessage("control params mismatch for appwidgetId:" + appWidgetId);
                return;
            }
            // The overlay goes only into the tapped slot's container, using loadingResId from the
            // extras, and is shown before the request is sent.
            startControlAnimation(context, appWidgetManager, appWidgetId, loadingLayoutId);
            // Both ids are passed through unchanged, and either one may be an empty string
            // depending on whether the widget stores a room or a device.
            getControlApi().controlLighting(groupId, deviceId, actionType, new OnHttpCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    handleResult(result);
                }

                // A failure reports the HTTP code and body, then reports again as failed through
                // handleResult, so one failed tap yields two control events.
                @Override
                public void onFail(int code, String body) {
                    reportEvent("control daily light at widget_2_2 fail,code:" + code + ",response:" + body, "control");
                    handleResult(false);
                }

                // The result is only reported; the widget is not re-rendered after a control call.
                private void handleResult(Boolean result) {
                    reportEvent("control daily light at widget_2_2 " + (result ? "success" : "failed"), "control");
                }
            });

        }
    }

    /**
     * For example, with a stored room of groupId g1, no device and action types 1 and 2: groupId
     * g1, deviceId "" and type 2 give true; type 3 gives false, and deviceId d9 gives false.
     * TextUtils.equals treats two nulls as equal, so a stored null groupId matches a null extra.
     * Null entries in the action list are skipped.
     */
    private static boolean matchesStoredLight(Light lightInfo, String groupId, String deviceId, int actionType) {
        String storedGroupId = (lightInfo.room != null) ? lightInfo.room.groupId : "";
        String storedDeviceId = (lightInfo.device != null) ? lightInfo.device.deviceId : "";
        if (!TextUtils.equals(storedGroupId, groupId) || !TextUtils.equals(storedDeviceId, deviceId)) {
            return false;
        }
        if (lightInfo.actions != null) {
            for (LightAction action : lightInfo.actions) {
                if (action != null && action.getActionType() == actionType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only delegates to the base class; no stored per-widget data is read or moved here.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Renders each id from the data stored locally, without any network check; reloadFromNetwork
     * is the path that checks against the cloud.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //由于该小部件可能添加多个，那么对每个widget分别设置相同的数据
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
