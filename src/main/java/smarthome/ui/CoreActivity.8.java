package smarthome.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.garnorex.base.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.manager.InitTaskManager;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.utils.PerformanceTimings;
import com.garnorex.base.utils.SingleThreadTask;
import com.garnorex.base.utils.TraceLogger;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.log.mgr.LogManager;
import com.garnorex.log.sensorsdata.SensorsLogger;
import com.garnorex.serviceimpl.base.OtaTask;
import com.garnorex.serviceimpl.business.capture.DragFloatView;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.system.TabBarState;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.MapService;
import com.garnorex.serviceinterface.ShakeService;
import com.garnorex.serviceinterface.ThirdMapService;
import com.garnorex.serviceinterface.ThirdPartyService;
import com.garnorex.serviceinterface.event.AddLiveEvent;
import com.garnorex.serviceinterface.event.AddPlayCloudEvent;
import com.garnorex.serviceinterface.event.AddPlaySDEvent;
import com.garnorex.serviceinterface.event.AlertEvent;
import com.garnorex.serviceinterface.event.AppLogoutEvent;
import com.garnorex.serviceinterface.event.ClearFragmentEvent;
import com.garnorex.serviceinterface.event.DestoryIpcEvent;
import com.garnorex.serviceinterface.event.DidRenderEvent;
import com.garnorex.serviceinterface.event.EventCheckSystemGPSStatue;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;
import com.garnorex.serviceinterface.event.RefreshLdsNavigationBarEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.StatusBarUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import smarthome.bean.AlertDataBean;
import smarthome.manager.AppManager;
import smarthome.receiver.GpsStatusReceiver;
import smarthome.receiver.LDSScreenStatusReceiver;
import smarthome.receiver.NetworkChangeReceiver;
import smarthome.receiver.NotificationReceiver;
import smarthome.ui.navigationbar.LDSNavigationBar;
import timber.log.Timber;

public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {

    protected SplashView splashView;
    private File cropFile;
    public WVJBWebView webView;
    private NetworkChangeReceiver networkChangeReceiver;
    private NotificationReceiver notificationReceiver;
    private GpsStatusReceiver gpsStatusReceiver;
    private LDSScreenStatusReceiver screenStatusReceiver;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private DragFloatView dragFloatView;
    private AlertDialog alertDialog;
    private boolean googleFlipPending = false;
    private String houseId;
    private boolean initialized = false;
    private Intent pendingIntent;
    private LauncherHelper launcherHelper;
    private EventCheckSystemGPSStatue gpsStatueEvent;
    /**
     * onDidRenderEvent reacts to the splash only while this is 0, and onDestroy sets it to 4.
     */
    private int loadState = 0;
    /**
     * Holds the last skinType received. The values 2 and 4 select the easy live route and keep the
     * web view visible in landscape.
     */
    private int pendingOrientation;
    private String countryMsg = "";
    private String bluetoothMsg = "";
    private String bluetoothMsgBackup = "";
    Dialog dialog = null;
    private String[] pendingPermissions;
    private String[] requiredPermissions;
    private boolean isSplashShown = false;
    private ThirdPartyService thirdPartyService;
    private String callbackId2;
    private boolean isNotificationRegistered = false;
    private boolean fragmentHidden = false;
    private String pendingAction;
    private boolean gotoWidgetPending = false;
    private boolean isDeviceOnline = false;
    /** 底部原生栏*/
    private LDSNavigationBar navigationBar;

    SingleThreadTask singleThreadTask = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddLiveEvent(AddLiveEvent event) {
        // Events that arrive while the stack is inactive are dropped rather than queued.
        if (!ActivityStackManager.getInstance().isActive()) {
            return;
        }
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Once this is set, orientation changes hide or show the web view.
        isNotificationRegistered = true;
        if (event != null) {
            try {
                JSONObject jsonObject = new JSONObject(event.getData());
                // When skinType is absent, the value from an earlier event stays, and it can still
                // select the easy route.
                if(jsonObject.has("skinType")){
                    pendingOrientation = jsonObject.getInt("skinType");
                }
                // A missing "type" counts as 0.
                int isBuyLivePlan = 0;
                if(jsonObject.has("type")){
                    isBuyLivePlan = jsonObject.getInt("type");
                }
                // skinType 为 2 或 4 时使用简易直播页
                if(isBuyLivePlan == 0 && (pendingOrientation == 2 || pendingOrientation == 4)){
                    Timber.tag("CoreActivity").n("首页显示video_container-EASY_LIVE_PATH_TAG,ref onAddLiveEvent");
                    // The easy route needs both type 0 and skinType 2 or 4. Any other combination
                    // falls through to the standard live route.
                    reportAddFragment("/ipc/easy_live/", event.getData(), R.id.video_container );
                }else{
                    Timber.tag("CoreActivity").n("首页显示video_container-LIVE_PATH_TAG,ref onAddLiveEvent");
                    reportAddFragment("/ipc/live/", event.getData(), R.id.video_container );
                }
            } catch (JSONException e) {
                // Malformed JSON falls back to the standard live route with the same data.
                e.printStackTrace();
                Timber.tag("CoreActivity").n("首页显示video_container-LIVE_PATH_TAG,ref onAddLiveEvent");
                reportAddFragment("/ipc/live/", event.getData(), R.id.video_container );
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddPlayCloudEvent(AddPlayCloudEvent event) {
        Timber.tag("CoreActivity").i("onAddPlayCloudEvent");
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Like the live flag, this makes configuration changes toggle the web view.
        fragmentHidden = true;
        if (event != null) {
            Timber.tag("CoreActivity").n("首页显示video_container-CLOUD_PATH_TAG,ref onAddPlayCloudEvent");
            reportAddFragment("/ipc/cloud/", event.getData(), R.id.video_container);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddPlaySDEvent(AddPlaySDEvent event) {
        if (event != null) {
            Timber.tag("CoreActivity").n("首页显示video_container-SDCARD_PATH_TAG,ref onAddPlaySDEvent");
            reportAddFragment("/ipc/sdcard/", event.getData(), R.id.video_container);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertDialog(AlertEvent alertEvent) {
        try {
            if (alertEvent == null || TextUtils.isEmpty(alertEvent.data)) {
                return;
            }
            // Alerts that arrive while the splash is showing are dropped, not deferred.
            if (isSplashShown) {
                return;
            }
            // The callback id is kept so a later button reply can refer to it.
            callbackId2 = alertEvent.callback;
            Timber.tag("CoreActivity").i(alertEvent.data + "+onAlertDialog:" + callbackId2);
            AlertDataBean alertData = new Gson().fromJson(alertEvent.data, AlertDataBean.class);
            if (alertData != null) {
                // The "dismiss" style only closes the current dialog and shows nothing new.
                if (!alertData.getStyle().isEmpty() && alertData.getStyle().equals("dismiss")) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                } else {
                    // A single alert goes into the second slot with the first left empty, for
                    // example ["OK"] becomes ["", "OK"]. Any other length is used as given.
                    String[] alert = {"", ""};
                    if (alertData.getAlerts().length == 1) {
                        alert[0] = "";
                        alert[1] = alertData.getAlerts()[0];
                    } else {
                        alert = alertData.getAlerts();
                    }
                    // The two button arrays are kept only when no alert colour is given and both
                    // arrays are non-empty.
                    if (alertData.getAlertsColor().isEmpty() && alertData.getButtonColor().length > 0 && alertData.getButtonBackgroundColor().length > 0) {
                        pendingPermissions = alertData.getButtonColor();
                        requiredPermissions = alertData.getButtonBackgroundColor();
                    }
                    showDialogByStyle(alertData.getStyle(), alertData.getTitle(), alertData.getMsg(), alert, alertData.getAlertsColor());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onAppLogout(AppLogoutEvent event) {
        AppManager.getInstance().onLogout();
        TabBarState.setLoggedOut(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleScanFailed(OtaTask ota) {
        int code = ota.code;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckGpsEvent(EventCheckSystemGPSStatue mEvent) {
        Timber.tag("CoreActivity").i("onCheckGpsEvent");
        if (mEvent.mHandler != null) {
            int result = 0;
            //未开启时显示打开系统定位的引导窗口
            boolean isCommissioned = isPermissionGranted();
            if (!isCommissioned) {
                gpsStatueEvent = mEvent;
                getBridge().callHandler(webView, "Location", "showOpenSystemGPSGuideDialog", "{}");
            } else {
                gpsStatueEvent = null;
            }
            result = isCommissioned ? 1 : 0;
            mEvent.mHandler.onGPSStatueCallBack(result);

        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearFragmentEvent(ClearFragmentEvent event) {
        if (!ActivityStackManager.getInstance().isActive()) {
            return;
        }
        if (event != null) {
            //回到正常竖屏
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // A device id removes only the fragment with that tag. An empty id resets the whole
            // activity state.
            if (!TextUtils.isEmpty(event.getDeviceId())) {
                removeFragmentByTag(event.getDeviceId());
            } else {
                resetActivityState();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only takes effect after a live or cloud fragment has been added.
        if(isNotificationRegistered||fragmentHidden){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Skin types 2 and 4 keep the web view visible in landscape. Returning to portrait
                // always shows it again.
                if(pendingOrientation == 2 || pendingOrientation == 4){
                    // 切换到横屏
                }else {
                    webView.setVisibility(View.GONE);
                }
            } else {
                // 切换到竖屏
                webView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("Main");

        // Both fields default to an empty string, so they are never null after this point.
        Constans.userName = SharePreferenceUtils.getPrefString(this, "username", "");
        Constans.userId = SharePreferenceUtils.getPrefString(this, "userId", "");
        launcherHelper = new LauncherHelper(this);
        Intent externalIntent = this.getIntent();
        // The mask keeps only the launched-from-history bit, so the comparison is true only when
        // that bit is set.
        int method = externalIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        boolean isLaunchedFromGoogleFlip = false;
        if (method == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            isLaunchedFromGoogleFlip = true;
        }
        if (externalIntent != null) {
            final Bundle extras = externalIntent.getExtras();
            if (extras != null && extras.getBoolean("fromGoogleHome")) {
                // A launch flagged fromGoogleHome hands over its nested "externalIntent" extra.
                // When the launch comes from history, that extra is ignored, so reopening from
                // recents does not replay it.
                if (isLaunchedFromGoogleFlip == false) {
                    logMessage("非历史记录启动homeapp");
                    googleFlipPending = true;
                    pendingIntent = extras.getParcelable("externalIntent");
                    logMessage("fromGoogleHome externalIntent:" + pendingIntent.toString());
                } else {
                    logMessage("历史记录启动homeapp, fromGoogleHome,不处理");
                }

            } else {
                // For any other launch, the activity's own intent becomes the pending intent.
                pendingIntent = this.getIntent();
                logMessage("冷启动 externalIntent:" + externalIntent.toString());
                String msg = "冷启动 externalIntent:" + externalIntent.toString();
                Bundle bundle = pendingIntent.getExtras();
                if(bundle != null){
                    msg = msg + ",extras:" + bundle.toString();
                    msg = msg + ",push_data:" + bundle.getString("push_data");
                }
                logMessage(msg);
            }

        }
        TraceLogger.mark("CoreActivity#onCreate2loadH5", "准备H5加载页面");
        TraceLogger.mark("CoreActivity#onCreate", "CoreActivity.onCreate");

        super.onCreate(savedInstanceState);

        initPhotoPicker();

        // The cutout mode field exists only from API 28. Short-edges mode lets content draw into
        // the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        new StringBuilder().append(AppInfoUtils.currentTime()).append("----App launch end");
        new StringBuilder().append(AppInfoUtils.currentTime()).append("----WebView component render start");

        PerformanceTimings timings = PerformanceTimings.INSTANCE;
        // Slots 1 and 2 get the same timestamp here.
        timings.timeArray[1] = AppInfoUtils.currentTime();
        timings.timeArray[2] = AppInfoUtils.currentTime();
        houseId = getIntent().getStringExtra("notification_houseId");
        // Only a non-empty house id is saved, so a launch without one keeps the previously stored
        // id.
        if (!TextUtils.isEmpty(houseId)) {
            SharePreferenceUtils.setPrefString(getApplicationContext(), "notification_house_id", houseId);
        }
        SharePreferenceUtils.setPrefString(this, "nextTimeVersion", "");

        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null && action.equals("com.google.flip")) {
                logMessage("from googleflip action: com.google.flip");
                // If webView is still null at this point, the user agent is left unchanged.
                if (webView != null) {
                    String agent = webView.getSettings().getUserAgentString() + " Acme GoogleHome";
                    logMessage("agent:" + agent);
                    webView.getSettings().setUserAgentString(agent);
                    logMessage("from googleflip action: com.google.flip setUserAgent");
                }
            }

        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        String httpUrl = SharePreferenceUtils.getPrefString(this, "httpServer", "");
        logMessage("gotoWidget-----" + getIntent().getIntExtra("gotoWidget", 0));

        // The extra defaults to 0, and only the value 1 sets the flag.
        if (getIntent().getIntExtra("gotoWidget", 0) == 1) {
            gotoWidgetPending = true;
        }

        //网络状态检测
        try {
            // A failure while reading the network type is caught, so onCreate continues.
            TraceLogger.mark("CoreActivity#onCreate#networkCheck", "网络状态检测");
            int networkType = AppInfoUtils.getNetworkType(CoreActivity.this);
            EventBus.getDefault().l(new NetWorkStatusEvent(networkType));
            TraceLogger.mark("CoreActivity#onCreate#networkCheck", "网络状态检测");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tables are created on a separate thread that onCreate does not wait for.
        new Thread(() -> initDatabaseTables()).start();

        if (AppContextHolder.getInstance().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
            Timber.tag("CoreActivity").n(" 开启webViewDebug模式(成功)  BuildConfig.DEBUG= true ,Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKATtrue");
        } else {
            Timber.tag("CoreActivity").n(" 开启webViewDebug模式(失败)  BuildConfig.DEBUG=" + AppContextHolder.getInstance().isDebug() + " ,Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKATtrue");
        }

        ShakeService shakeService = (ShakeService) ARouter.getInstance().navigation(ShakeService.class);
        if (shakeService != null) {
            shakeService.handleShake(this);
            if (AppContextHolder.getInstance().isDebugToolsEnabled()) {
                shakeService.setJumpShake(true);
                LoggerService loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
                if (loggerService != null) {
                    loggerService.debugMode();
                }
            }
        }

        MapService mapService = (MapService) ARouter.getInstance().navigation(MapService.class);
        ThirdMapService googleMapService = (ThirdMapService) ARouter.getInstance().navigation(ThirdMapService.class);
        // Support is switched off only when both services resolve. If either is missing, the
        // setting is not touched.
        if (mapService != null && googleMapService != null) {
            mapService.setSupportGoogle(false);
        }
        thirdPartyService = ((ThirdPartyService) ARouter.getInstance().navigation(ThirdPartyService.class));
        Observable.just(1)
                .l(5L, TimeUnit.SECONDS)
                .Y(value -> handleDelayedLaunch(this, value));
        TraceLogger.mark("CoreActivity#onCreate", "CoreActivity.onCreate");

        String repositoryName = SharePreferenceUtils.getPrefString(this, "repositoryName", "");
        // Every repository except the two names listed gets the bridge resume notification.
        if (!"garnorex-Garnorex".equals(repositoryName) && !"garnorex-NewGarnorex".equals(repositoryName)) {
            getBridge().notifyResume();
        }

    }

    // 暗黑模式原生底部tab栏适配&状态栏适配
    @Subscribe
    public void onDarkModeChangeRefreshNavigationBar(RefreshLdsNavigationBarEvent event){

        String repositoryName = SharePreferenceUtils.getPrefString(this, "repositoryName", "");
        // Every other repository returns here without touching the status bar or the tab bar.
        if(!"M071-AiDot".equals(repositoryName)){
            return;
        }
        StatusBarUtil.setStatusBarFullTransparent(this);
        if(AppUtils.isDarkMode()){
            StatusBarUtil.setDarkMode(this);
        }else {
            StatusBarUtil.setLightMode(this);
        }
        updateNavigationBarTheme();
        Timber.tag("AppUiMode").n("onConfiguration uimode改变，刷新原生底部tab栏,当前原生底部tab栏显示?" + (navigationBar.getVisibility() == View.VISIBLE));

    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Subscribe
    public void onDestoryEvent(DestoryIpcEvent event) {
        Timber.tag("CoreActivity").i("onDestoryEvent");
        //回到正常竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        resetActivityState();

        // IPC connections are dropped after the local state reset, and only if the service
        // resolves.
        IpcService ipcService = (IpcService) ARouter.getInstance().navigation(IpcService.class);
        if (ipcService != null) {
            ipcService.disconnectAll();
        }

    }

    @Override
    protected void onDestroy() {
        LogManager.getInstance().stop();
        SensorsLogger.getInstance().flush();
        if(navigationBar != null){
            navigationBar.destroy();
        }

        AppManager.getInstance().release();
        resetActivityState();

        // The same status value 4 is passed to notifyAppStatusChange below.
        loadState = 4;
        // The destroy log is written on a background executor.
        RequestScheduler.EXECUTOR.execute(this::logActivityDestroyed);
        // Exceptions from dismissing a dialog whose window is already gone are swallowed.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        notifyAppStatusChange(4);
        webView = null;
        Timber.tag("CoreActivity").a("WEBRTC CoreActvity onDestroy");
        EventBus.getDefault().r(this);
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(gpsStatusReceiver);
        LDSScreenStatusReceiver.unregister(this, screenStatusReceiver);
        AppInfoUtils.release();
        getBridge().release();
        getBridge().clear();
        LoggerService loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        if (loggerService != null) {
            loggerService.release();
        }
        if (singleThreadTask != null) {
            singleThreadTask.stop();
            singleThreadTask = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (null != connectivityManager) {
            // The process is unbound from any specific network only on Q and later. The callback
            // is unregistered on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                connectivityManager.bindProcessToNetwork(null);

            unregisterNetworkSafely(connectivityManager, networkCallback);
        }

        googleFlipPending = false;
        // This ends the whole process, so any cleanup added to onDestroy must come before this
        // call.
        System.exit(0);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDidRenderEvent(DidRenderEvent event) {
        Timber.tag("CoreActivity").i("onDidRenderEvent remove timeout task11");

        // This dereferences webView without a null check.
        webView.setVisible(true);
        try {
            String build = AppContextHolder.getInstance().getBuildNumber();
            // Write failures are ignored, and the page simply lacks the build number.
            webView.evaluateScript("window.localStorage.setItem('appBuildNumber','" + build + "');");
        } catch (Exception e) {

        }
        if (this.loadState == 0) {
            Timber.tag("CoreActivity").a("onDidrender activityStatus =ONRESUME");

            // While the splash is still animating, the tab bar is hidden, and isDeviceOnline
            // records that it had been visible. Otherwise the splash is hidden right away.
            if (splashView.isAnimating()) {
                Timber.tag("CoreActivity").a("onDidrender activityStatus =ONRESUME,还没动画完成");
                if (navigationBar.getVisibility() == View.VISIBLE) {
                    this.isDeviceOnline = true;
                }
                navigationBar.setVisibility(View.GONE);
            } else {
                splashView.setVisibility(View.GONE);

            }

        }
        // This runs on every render event, not only the first.
        InitTaskManager.getInstance().runTasks();
        if (AppContextHolder.isBackgroundLaunch) {
            Timber.tag("CoreActivity").i("-----app冷启动,但是在后台不上报-----");
        }
        TraceLogger.report();
        onPickerDismissed();
        requestNotificationPermission();
    }
}
