/*
 * Drives a home-screen widget that shows a house's security mode (off, stay or away) and lets the
 * user switch it. updateWidget builds the views from the Security record stored per widget id in
 * AppWidgetPreferences. With no saved access token it shows a sign-in prompt; otherwise it shows
 * three mode buttons, highlights the current mode and marks any pending control with progress bars
 * and result text. A tap broadcasts the CONTROL action back to onReceive, which stores the
 * requested mode, redraws and calls SecurityApi; ControlCallback then stores the outcome, redraws
 * and schedules a reset, while fetchSecurity pulls the current mode from the server.
 */
package com.garnorex.widget.security;

import static android.app.PendingIntent.FLAG_MUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.garnorex.widget.bean.Security;
import com.garnorex.widget.http.SecurityApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import timber.log.Timber;

/**
 * Implementation of App Widget functionality.
 */
public class SecurityWidget extends AppWidgetProvider {

    /**
     * Re-enables network refreshes. ControlCallback posts it 11000 ms after an away request, and
     * cancels any queued copy before handling each result, so only the newest timer takes effect.
     */
    public static Runnable resetRunnable =new Runnable() {
        @Override
        public void run() {
            updateAllowed=true;
        }
    };
    /**
     * Bound to the main looper, so the delayed resets run on the main thread whichever thread
     * delivers the HTTP callback.
     */
    static Handler mainHandler =new Handler(Looper.getMainLooper());
    /**
     * Shared by every widget instance. While it is false, a redraw asked to check the network
     * skips the fetch unless no record is stored yet.
     */
    static boolean updateAllowed=true;


    static void logSecurity(String s) {
        logTimber(s);
    }

    /**
     * Reads houseId from preferences, empty if none is saved, and asks the server for the mode. On
     * the result it loads the stored record, or starts a new one, and replaces only mode, so
     * controlMode, showLoading and controlResult survive. The redraw passes checknet false, and
     * because a record now exists it does not fetch again.
     */
    public static void fetchSecurity(Context context,int appWidgetId) {
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
        new SecurityApi().getSecurity(houseId, new OnHttpCallback() {
            @Override
            public void onResult(Object result) {
                // The callback's result is cast straight to String, so any other type throws here.
                String status = (String) result;
                logSecurity("getSecurity onResult:" + status+" and to save");
                Security info = AppWidgetPreferences.loadSecurityInfo(context, appWidgetId);

                if (info == null) {
                    info = new Security();
                }
                info.mode = status;
                AppWidgetPreferences.saveSecurityInfo(context, appWidgetId, info);
                updateWidget(context, AppWidgetManager.getInstance(context),appWidgetId,false);
            }
        });
    }

    private static void logTimber(String s) {
            Timber.tag("SecurityWidget").i(s);
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId,boolean checknet) {
        PubUtils.setLanguage(context);
        Security info = AppWidgetPreferences.loadSecurityInfo(context, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.security_widget);
        views.setTextViewText(R.id.sign_in_tv,context.getString(R.string.widget_sign_in_tip));
        // The edit button is hidden in every state.
        views.setViewVisibility(R.id.edit_btn,View.GONE);
        String accessToken = SharePreferenceUtils.getPrefString(context, "accessToken", "");
        logTimber("updateAppWidget appWidgetId:" + appWidgetId+",token "+(TextUtils.isEmpty(accessToken)?"empty":"exist")+",security:"+info);
        // Without a token only the sign-in view shows, and the stored record is ignored.
        if (TextUtils.isEmpty(accessToken)) {
            views.setViewVisibility(R.id.sign_in_view,View.VISIBLE);
            views.setViewVisibility(R.id.security_info_layout,View.GONE);
        } else {
            views.setViewVisibility(R.id.sign_in_view,View.GONE);
            views.setViewVisibility(R.id.security_info_layout,View.VISIBLE);
            views.setTextViewText(R.id.widget_title_tv,context.getString(R.string.widget_security_title));
            views.setTextViewText(R.id.security_disarm_tv,context.getString(R.string.widget_security_disarm));
            views.setTextViewText(R.id.security_stay_tv,context.getString(R.string.widget_security_Stay));
            views.setTextViewText(R.id.security_away_tv,context.getString(R.string.widget_security_Away));

            // All three icons start unhighlighted. Only the one matching info.mode is swapped, so
            // an unknown mode leaves none highlighted.
            views.setImageViewResource(R.id.security_off_image_iv,R.drawable.security_off_n);
            views.setImageViewResource(R.id.security_stay_image_iv,R.drawable.security_stay_n);
            views.setImageViewResource(R.id.security_away_image_iv,R.drawable.security_away_n);
            if(info!=null) {
                // Each mode's progress bar follows showLoading, which ControlCallback sets true
                // after a successful change.
                if ("off".equals(info.mode)) {
                    views.setImageViewResource(R.id.security_off_image_iv, R.drawable.security_off);
                    views.setViewVisibility(R.id.progressBar1, info.showLoading ? View.VISIBLE : View.GONE);
                } else if ("stay".equals(info.mode)) {
                    views.setImageViewResource(R.id.security_stay_image_iv, R.drawable.security_stay);
                    views.setViewVisibility(R.id.progressBar2, info.showLoading ? View.VISIBLE : View.GONE);
                } else if ("away".equals(info.mode)) {
                    views.setImageViewResource(R.id.security_away_image_iv, R.drawable.security_away);
                    views.setViewVisibility(R.id.progressBar3, info.showLoading ? View.VISIBLE : View.GONE);
                }

                // controlMode is applied after the mode block and can override it. Example: mode
                // "off", showLoading true and controlMode "" hide bar 1 again; with controlMode
                // "away", bar 3 shows as well.
                if(TextUtils.isEmpty(info.controlMode)){
                    views.setViewVisibility(R.id.progressBar1,View.GONE);
                    views.setViewVisibility(R.id.progressBar2,View.GONE);
                    views.setViewVisibility(R.id.progressBar3,View.GONE);
                }else if ("off".equals(info.controlMode)) {
                    views.setViewVisibility(R.id.progressBar1, View.VISIBLE );
                } else if ("stay".equals(info.controlMode)) {
                    views.setViewVisibility(R.id.progressBar2, View.VISIBLE );
                } else if ("away".equals(info.controlMode)) {
                    views.setViewVisibility(R.id.progressBar3, View.VISIBLE );
                }
                // A control outcome replaces the label of the button that was requested. Example:
                // controlMode "away" with controlResult "Failed" shows "Failed" under Away until
                // the reset clears it.
                if(!TextUtils.isEmpty(info.controlResult)) {
                    if ("off".equals(info.controlMode)) {
                        views.setTextViewText( R.id.security_disarm_tv,info.controlResult );
                    } else if ("stay".equals(info.controlMode)) {
                        views.setTextViewText( R.id.security_stay_tv,info.controlResult );
                    } else if ("away".equals(info.controlMode)) {
                        views.setTextViewText( R.id.security_away_tv,info.controlResult );
                    }
                }
            }
        }

        // Each PendingIntent gets a fresh request code. The three broadcasts share action and
        // component, and extras are not compared when matching, so one code would let
        // FLAG_UPDATE_CURRENT overwrite the earlier "mode" extras.
        int sid = IdSequence.nextId();
        Intent intent = new Intent(context, SecurityWidget.class)
                .setAction("com.garnorex.widget.security4_1.action.CONTROL").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).putExtra("mode","off");
        // The tracking helper calls surround each PendingIntent creation and use the same context,
        // code, intent and flags.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.disarm_item_layout, pendingIntent);
        sid = IdSequence.nextId();
        intent = new Intent(context, SecurityWidget.class)
                .setAction("com.garnorex.widget.security4_1.action.CONTROL").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).putExtra("mode","stay");
        PushAutoTrackHelper.hookIntentGetBroadcast(context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        pendingIntent = PendingIntent.getBroadcast(context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.stay_item_layout, pendingIntent);
        sid = IdSequence.nextId();
        intent = new Intent(context, SecurityWidget.class)
                .setAction("com.garnorex.widget.security4_1.action.CONTROL").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).putExtra("mode","away");
        PushAutoTrackHelper.hookIntentGetBroadcast(context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        pendingIntent = PendingIntent.getBroadcast(context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, sid, intent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.Away_item_layout, pendingIntent);

        // Tapping the widget outside the three mode items opens the app's launcher activity in a
        // new task.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = R.id.security_widget;
        sid = IdSequence.nextId();
        PushAutoTrackHelper.hookIntentGetActivity(context, sid, launchIntent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        pendingIntent = PendingIntent.getActivity(context, sid, launchIntent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, sid, launchIntent, FLAG_UPDATE_CURRENT|FLAG_MUTABLE);
        views.setOnClickPendingIntent(id, pendingIntent);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        if(!updateAllowed){
        logTimber("不立即更新");
        }
        // The view is pushed before any fetch, so stale data shows at once. Example: a stored
        // record with checknet true and updateAllowed false skips the fetch; with no stored record
        // it fetches anyway.
        if (info == null || (checknet&&updateAllowed)) {
            fetchSecurity(context,appWidgetId);
        }


    }

    /**
     * Looks up the logging service through ARouter on first use and keeps it. If the lookup
     * returns null, it is retried on the next call.
     */
    public LoggerService getLogger() {
        if(logger == null){
            logger = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return logger;
    }

    private LoggerService logger;

    /**
     * Logs locally and reports to the remote log only when the logger service is available;
     * otherwise nothing is logged.
     */
    public void reportEvent(String msg,String event){
        if(getLogger()!=null) {
            logTimber(msg);
            getLogger().reportELK(SecurityWidget.this, msg, "info", event, "widget");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // One delete event is reported for each removed widget id.
        for (int j = 0; j < appWidgetIds.length; j++) {
            reportEvent("delete security_widget widgetid:"+appWidgetIds[j],"delete");
        }
    }

    @Override
    public void onDisabled(Context context) {
        reportEvent("delete all security_widget","alldelete");
    }

    @Override
    public void onEnabled(Context context) {
        reportEvent("create security_widget","create");
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Login changes and network reload requests redraw every instance of this widget with
        // checknet true. That fetches fresh data unless an away command has just paused refreshes.
        if ("com.garnorex.widget.action.LOGIN_UPDATE".equals(intent.getAction())
                ||"com.garnorex.widget.action.RELOAD_NETWORK_DATA".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new
                    ComponentName(context, SecurityWidget.class));
            if (appWidgetIds != null) {
                for (int i: appWidgetIds) {
                    logTimber(intent.getAction()+" updateAppWidget:" + i+" reloadNetwork");
                    updateWidget(context, appWidgetManager, i,true);
                }
            }
        }

        // Handles taps on the mode buttons. A missing widget id falls back to -1.
        if ("com.garnorex.widget.security4_1.action.CONTROL".equals(intent.getAction())) {

            SecurityApi securityApi = new SecurityApi();

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            Security security = AppWidgetPreferences.loadSecurityInfo(context, appWidgetId);
            if(security==null)
            security = new Security();
            String intentMode = intent.getStringExtra("mode");
            String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");

            // controlMode is saved and drawn before the request is sent, so the requested mode's
            // progress bar appears immediately.
            security.controlMode = intentMode;
            AppWidgetPreferences.saveSecurityInfo(context, appWidgetId, security);
            updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, false);
            securityApi.controlSecurity(intentMode, houseId, new ControlCallback(this,intentMode,security,context,appWidgetId));
        }



    }

    /**
     * Holds the Security object loaded in onReceive and writes the request's outcome into it. It
     * refers to the widget only to report the event.
     */
    class ControlCallback extends OnHttpCallback{
        final SecurityWidget widget;
        final String mode;
        final Security security;
        final Context context;
        final int appWidgetId;

        ControlCallback(SecurityWidget securityWidget,final String intentMode,final Security info,final Context context, final int appWidgetId){
            widget = securityWidget;
            mode = intentMode;
            security = info;
            this.context = context;
            this.appWidgetId = appWidgetId;
        }
        /**
         * Example: an away request that succeeds sets mode to "away", showLoading true and
         * controlResult "success", then blocks network refreshes for 11 seconds. A failed request
         * keeps the old mode and shows "Failed".
         */
        public void onControlResult(Boolean success){
            widget.reportEvent("control security widget mode:"+mode+(success?" success":" fail"),"control");
            // The flag is reset and any earlier timer is cancelled first, so a later off or stay
            // result lifts a block left by a previous away request.
            updateAllowed = true;
            mainHandler.removeCallbacks(widget.resetRunnable);
            if("away".equals(mode)){
                updateAllowed = false;
                mainHandler.postDelayed(widget.resetRunnable,11000);
            }
            if (success) {
                    security.mode = mode;
            }
            // The spinner stays only on success; on failure only the result text marks the
            // outcome.
            security.showLoading = success;
            security.controlResult = success ? "success" : "Failed";
            AppWidgetPreferences.saveSecurityInfo(context, appWidgetId, security);
            updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, false);
            // The in-memory object is cleared only after it has been saved and drawn, so the
            // stored record keeps controlMode until ResetRunnable runs.
            security.controlMode = "";
            // After 1000 ms the loading state, result text and controlMode are cleared and the
            // widget is redrawn, whatever the outcome.
            mainHandler.postDelayed(new ResetRunnable(this),1000);
        }

        @Override
        public void onResult(Object result) {
            onControlResult((Boolean)result);
        }

        /**
         * Runs on the main handler one second after a control result and puts the widget back to
         * its idle look.
         */
        class ResetRunnable implements Runnable{
            final ControlCallback controlCallback;

            ResetRunnable(ControlCallback controlCallback) {
                this.controlCallback = controlCallback;
            }

            @Override
            public void run() {
                // The stored record is reloaded so newer changes are kept. controlMode is cleared
                // only while it still holds this request's mode.
                Security current = AppWidgetPreferences.loadSecurityInfo(controlCallback.context, controlCallback.appWidgetId);
                // With no stored record it falls back to the callback's own object, whose
                // controlMode is already empty.
                if (current == null) {
                    current = controlCallback.security;
                }
                current.showLoading = false;
                current.controlResult = "";
                // Example: if a stay tap arrived after this away request, the stored controlMode
                // is "stay", which is kept and still drives its progress bar.
                if (TextUtils.equals(controlCallback.mode, current.controlMode)) {
                    current.controlMode = "";
                }
                AppWidgetPreferences.saveSecurityInfo(controlCallback.context, controlCallback.appWidgetId, current);
                updateWidget(controlCallback.context, AppWidgetManager.getInstance(controlCallback.context), controlCallback.appWidgetId, false);
            }
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every instance the system asks to update is redrawn with checknet true, so each one may
        // fetch the current mode.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId,true);
        }
    }
}
