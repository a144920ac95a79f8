/*
 * Keeps a home-screen widget that shows up to four smart-home scenes for each widget instance,
 * stores each instance's scene list through AppWidgetPreferences and draws it with RemoteViews.
 * renderWidget is the single drawing path: update, login, reload and control broadcasts all end in
 * it, reading the stored list each time rather than holding state in the provider. Tapping a scene
 * sends a CONTROL broadcast back here, which marks the scene as loading, calls
 * SceneApi.controlScene, shows the result text, then clears it a second later through the shared
 * main-thread handler. A reload broadcast fetches the house's cloud scenes and prunes stored
 * scenes the cloud no longer has before redrawing.
 */
package com.garnorex.widget.scene.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.garnorex.widget.bean.Scene2;
import com.garnorex.widget.http.SceneApi;
import com.garnorex.widget.scene.activity.SceneConfigureActivity;
import com.garnorex.widget.sp.AppWidgetPreferences;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Implementation of App Widget functionality.
 */
public class SceneWidget_4_1 extends AppWidgetProvider {
    /**
     * Bound to the main looper so the delayed result-clearing runs on the main thread however the
     * control callback was delivered.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void log(String msg) {
        Timber.tag("SceneWidget_4_1").i(msg);
    }

    /**
     * Requests the cloud scene list once per widget instance, all for the same houseId, and
     * reconciles each instance's stored list in its own callback. Two instances with ids 5 and 9
     * produce two getScenes requests.
     */
    private void refreshCloudScenes(final Context context) {

        String houseId = SharePreferenceUtils.getPrefString(
                AppContextHolder.getContext(), "houseId", "");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Only instances of this provider class are returned, so other widget sizes are not
        // touched here.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, SceneWidget_4_1.class));

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            // appWidgetId is a fresh local per iteration, so each callback redraws the instance
            // that issued its request.
            new SceneApi().getScenes(houseId, new OnHttpCallback<List<Scene2>>() {

                @Override
                public void onResult(List<Scene2> datas) {
                    handleScenes(datas);
                }

                // Reloads the stored list inside the callback instead of before the request, so
                // changes saved while the request was in flight are kept.
                void handleScenes(List<Scene2> cloudDatas) {
                    List<Scene2> widgetDatas = AppWidgetPreferences.loadWidgetScenes(context, appWidgetId);
                    // A null cloud result leaves the stored list and the widget as they were; an
                    // empty cloud list, by contrast, removes every stored scene.
                    if (cloudDatas != null) {
                        // Drop locally stored scenes that no longer exist in the cloud
                        if (widgetDatas != null && widgetDatas.size() > 0) {
                            // Removal goes through the iterator because removing from the list
                            // inside a for-each would throw ConcurrentModificationException.
                            // Example: stored ids 1, 2, 3 against cloud ids 1, 3 leaves 1, 3.
                            Iterator<Scene2> iterator = widgetDatas.iterator();
                            while(iterator.hasNext()) {
                                Scene2 item = iterator.next();
                                boolean isExisted = false;
                                for (Scene2 scene : cloudDatas) {
                                    if (scene.id == item.id) {
                                        isExisted = true;
                                    }
                                }
                                if (!isExisted) {
                                    log("GridRemoteViewsFactory \u4e0d\u5b58\u5728\u4e8e\u4e91\u7aef\u4e2d\uff0c\u5220\u9664scene:" + item.id);
                                    iterator.remove();
                                }
                            }
                        }
                        // The list is saved even when it was null or nothing was removed; a null
                        // list is passed straight through.
                        AppWidgetPreferences.saveWidgetScenes(context, appWidgetId, widgetDatas);
                        log("GridRemoteViewsFactory \u5339\u914d\u73a9\u4e91\u7aef\u6570\u636e mAppWidgetId:" + appWidgetId
                                +",datas:" + widgetDatas);
                        renderWidget(context, appWidgetManager, appWidgetId);
                    }
                }
            });

        }
    }

    /**
     * Fills one of the four scene slots. The caller supplies the slot's view ids, so the same code
     * serves every slot.
     */
    public static void bindSceneView(Context context, Scene2 sceneObject, RemoteViews remoteViews,
                                     int widgetId, int viewId,int nameViewId,
                                     int imageId, int progressId) {
        // A non-empty controlResult (set after a control call) takes the label's place until it is
        // cleared, and then the scene name shows again.
        if (!TextUtils.isEmpty(sceneObject.controlResult)) {
            remoteViews.setTextViewText(nameViewId, sceneObject.controlResult);
        } else {

            remoteViews.setTextViewText(nameViewId, sceneObject.name);
        }
        remoteViews.setImageViewResource(imageId, sceneObject.iconRes());
        // The spinner follows showLoading, which the CONTROL handler sets before the request and
        // clears when the result arrives.
        remoteViews.setViewVisibility(progressId, (sceneObject.showLoading) ? View.VISIBLE : View.GONE);
        // Tapping a scene broadcasts a control request back to this provider
        Intent intent = new Intent(context, SceneWidget_4_1.class);
        intent.setAction("com.garnorex.widget.scene4_1.action.CONTROL");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("sceneId", sceneObject.id);
        // Intents that differ only in extras match the same PendingIntent, so the request code is
        // what keeps one slot's sceneId from overwriting another's under FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, IdSequence.nextId(), intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Builds the complete view for one instance and pushes it, so every call replaces what was
     * drawn before; callers never patch single views.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {

        // Language is applied before the strings below are read, so the titles follow the app's
        // chosen language rather than only the system one.
        PubUtils.setLanguage(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_widget_4_1);
        remoteViews.setTextViewText(R.id.widget_title_tv, context.getString(R.string.widget_scene_title));
        remoteViews.setTextViewText(R.id.empty_tv, context.getString(R.string.widget_empty_tip));
        remoteViews.setTextViewText(R.id.sign_in_tv, context.getString(R.string.widget_sign_in_tip));

        String sToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        log("1111updateAppWidget appWidgetId:" + appWidgetId + ",token " + (TextUtils.isEmpty(sToken) ? "empty":"exist"));
        // No access token means only the sign-in prompt is shown, whatever scenes are stored.
        if (TextUtils.isEmpty(sToken)) {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_title_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
            remoteViews.setViewVisibility(R.id.scene_content_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.sign_in_view, View.GONE);

            List<Scene2> results = AppWidgetPreferences.loadWidgetScenes(context, appWidgetId);
            // Null and empty lists both show the title with the empty tip.
            if (results == null || results.size() == 0) {
                remoteViews.setViewVisibility(R.id.widget_title_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.scene_content_layout, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_title_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                remoteViews.setViewVisibility(R.id.scene_content_layout, View.VISIBLE);
                // Slot one is always filled here because the list has at least one entry. Scenes
                // past the fourth are never shown.
                bindSceneView(context, results.get(0),
                        remoteViews, appWidgetId,
                        R.id.layout_scene1, R.id.scene_name_tv1,
                        R.id.scene_image_iv1, R.id.progressBar1);

                // INVISIBLE instead of GONE keeps the empty slot's space, so filled slots stay in
                // place. Example: three scenes fill slots one to three and leave slot four blank.
                if (results.size() < 2) {
                    remoteViews.setViewVisibility(R.id.layout_scene2, View.INVISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.layout_scene2, View.VISIBLE);
                    bindSceneView(context, results.get(1),
                            remoteViews, appWidgetId,
                            R.id.layout_scene2, R.id.scene_name_tv2,
                            R.id.scene_image_iv2, R.id.progressBar2);
                }
                if (results.size() < 3) {
                    remoteViews.setViewVisibility(R.id.layout_scene3, View.INVISIBLE);
                } else {
                    bindSceneView(context, results.get(2),
                            remoteViews, appWidgetId,
                            R.id.layout_scene3, R.id.scene_name_tv3,
                            R.id.scene_image_iv3, R.id.progressBar3);
                    remoteViews.setViewVisibility(R.id.layout_scene3, View.VISIBLE);
                }
                if (results.size() < 4) {
                    remoteViews.setViewVisibility(R.id.layout_scene4, View.INVISIBLE);
                } else {
                    bindSceneView(context, results.get(3),
                            remoteViews, appWidgetId,
                            R.id.layout_scene4, R.id.scene_name_tv4,
                            R.id.scene_image_iv4, R.id.progressBar4);
                    remoteViews.setViewVisibility(R.id.layout_scene4, View.VISIBLE);
                }

            }
        }

        PackageManager pm = context.getPackageManager();
        // Tapping the widget body opens the app's launcher activity; NEW_TASK is needed because
        // the start comes from outside an activity.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent lanchPendingIntent = PendingIntent.getActivity(context, IdSequence.nextId(), launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.scene_widget_4_1, lanchPendingIntent);
        // Edit button opens the scene configuration screen for this widget
        Intent intent = new Intent(context, SceneConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id extra tells the configuration screen which instance's scene list to edit.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, IdSequence.nextId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.edit_btn, configPendingIntent);

        // Sign-in state, empty state and scene slots all reach the screen only through this call.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Filled on first use by getLoggerService.
     */
    private LoggerService loggerService;

    public LoggerService getLoggerService() {
        if (loggerService == null) {
            // Looked up through ARouter on the first call only; a null result is retried on the
            // next call.
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    public void reportEvent(String desc, String act) {
        // Event reports are skipped when no logger service can be found.
        if (getLoggerService() != null) {
            getLoggerService().reportELK(SceneWidget_4_1.this,
                    desc,
                    "info",
                    act, "widget");
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Clears stored scenes for each removed instance so a later instance reusing nothing stale
     * reads an empty list.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int id = appWidgetIds[i];
            AppWidgetPreferences.saveWidgetScenes(context, id, null);
            reportEvent("delete scene_widget_4_1 widgetid:" + id, "delete");
        }
    }

    @Override
    public void onDisabled(Context context) {
        reportEvent("delete all scene_widget_4_1", "alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        reportEvent("create scene_widget_4_1", "create");
    }

    /**
     * Handles three custom actions after the standard widget broadcasts have been dispatched by
     * super.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so system update, delete, enable and disable broadcasts still reach the
        // matching callbacks.
        super.onReceive(context, intent);

        if ("com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            refreshCloudScenes(context);
        } else if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, SceneWidget_4_1.class);
            // Redraws every instance from stored data only; no network request is made on login
            // change.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(componentName));
        } else if ("com.garnorex.widget.scene4_1.action.CONTROL".equals(intent.getAction())) {
            // Missing extras default to -1, which then matches no stored widget or scene and ends
            // in one of the early returns below.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            int sceneId = intent.getIntExtra("sceneId",-1);
            Scene2 selectedScene = null;
            List<Scene2> widgetDatas = AppWidgetPreferences.loadWidgetScenes(context, appWidgetId);
            if (widgetDatas == null) {
                log("scenes empty error");
                return;
            }

            // There is no break, so with duplicate ids every match is flagged loading but only the
            // last one is selected and saved.
            for (Scene2 scene : widgetDatas ) {
                if (scene.id == sceneId) {
                    selectedScene = scene;
                    selectedScene.showLoading = true;
                    log("change sceneid:" + sceneId + " showloading:true");
                }
            }
            if (selectedScene == null) {
                log("scene not in widget, sceneid:" + sceneId);
                return;
            }
            // Saved before drawing because renderWidget reads the stored list, not this in-memory
            // object; this draw shows the spinner while the request runs.
            AppWidgetPreferences.addOrUpdateScene(context, appWidgetId, selectedScene);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            renderWidget(context, appWidgetManager, appWidgetId);
            Scene2 finalSelectedScene = selectedScene;
            // The callback keeps a reference to the scene object captured here and writes its
            // result back through addOrUpdateScene.
            new SceneApi().controlScene(sceneId, new OnHttpCallback() {
                public void onResult(Object o) {
                    handleControlResult((Boolean)o);
                }

                void handleControlResult(Boolean success) {
                    reportEvent("control scene widget_4_1 " + (success ? "success" : "fail"), "control");
                    // The status text replaces the scene name in bindSceneView until clearLoading
                    // empties it.
                    finalSelectedScene.controlResult = success ? "success" : "Failed";
                    finalSelectedScene.showLoading = false;
                    AppWidgetPreferences.addOrUpdateScene(context, appWidgetId, finalSelectedScene);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    renderWidget(context, appWidgetManager, appWidgetId);
                    // Clear the result text again after a second
                    mainHandler.postDelayed(()->{
                        // Waits 1000 ms so the result text stays visible for a second before the
                        // name returns.
                        clearLoading(finalSelectedScene, context, appWidgetId);
                    }, 1000);
                }

                private void clearLoading(Scene2 scene, Context context, int appWidgetId) {
                    // Emptying the status makes bindSceneView fall back to the scene name.
                    // The stored copy is updated so a newer showLoading state is kept.
                    List<Scene2> storedScenes = AppWidgetPreferences.loadWidgetScenes(context, appWidgetId);
                    if (storedScenes != null) {
                        for (Scene2 stored : storedScenes) {
                            if (stored.id == scene.id) {
                                stored.controlResult = "";
                                AppWidgetPreferences.addOrUpdateScene(context, appWidgetId, stored);
                            }
                        }
                    }
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Redraws even when no stored scene matched, so the widget reflects whatever
                    // is stored now.
                    renderWidget(context, appWidgetManager, appWidgetId);
                }
            });

        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Redraws each requested instance from stored data; cloud data is only fetched on the reload
     * broadcast.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            renderWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
