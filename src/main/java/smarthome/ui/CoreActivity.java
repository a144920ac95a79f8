package smarthome.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.manager.WebManager;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.utils.PerfLogger;
import com.garnorex.base.utils.PerformanceTimings;
import com.garnorex.base.utils.PhotoPickerHelper;
import com.garnorex.base.utils.SingleThreadTask;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.views.ErrorDialog;
import com.garnorex.base.views.DownloadProgressDialog;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.base.webservice.utils.WebServiceUtil;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.log.tracker.BaseStepBean;
import com.garnorex.secret.JNIUtil;
import com.garnorex.serviceimpl.business.capture.DragFloatView;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceinterface.AIChatService;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.ThirdPartyService;
import com.garnorex.serviceinterface.event.EventCheckSystemGPSStatue;
import com.garnorex.serviceinterface.event.IBluetoothEnableStatueChange;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.NeedPermissionEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.lzf.easyfloat.EasyFloat;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import smarthome.receiver.GpsStatusReceiver;
import smarthome.receiver.LDSScreenStatusReceiver;
import smarthome.receiver.NetworkChangeReceiver;
import smarthome.receiver.NotificationReceiver;
import smarthome.reporter.StepReporter;
import smarthome.reporter.beans.ServerRestartBean;
import smarthome.service.ServiceScheduler;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.ui.navigationbar.NavigationBarHelper;
import smarthome.utils.AdvertManager;
import timber.log.Timber;

public class CoreActivity extends BaseActivity implements JsBridgeHost, Watcher, WebViewBridgeListener {
    private boolean googleFlipPending = false;
    private int activeTabIndex = 1;
    private EasyFloat.Builder floatViewBuilder;

    /**
     * 蓝牙打开回调处理
     */
    private IBluetoothEnableStatueChange bluetoothOpenHandler;
    private Toast toast;

    public WVJBWebView webView;

    /**
     * 处理JSBridgeh5方法的回调
     */
    private JsBridgeHandler bridgeHandler;

    private boolean isServerReady = false;
    private boolean initialized = false;

    private boolean hasPendingIntent = false;

    private String emptyText = "";
    private String countryMsg = "";

    private String bluetoothMsg = "";
    private String bluetoothMsgBackup = "";

    private DownloadProgressDialog loadingDialog;
    private ErrorDialog errorDialog;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    protected SplashView splashView;

    private Intent pendingIntent;

    private GpsStatusReceiver gpsStatusReceiver;

    private NetworkChangeReceiver networkChangeReceiver;
    private NotificationReceiver notificationReceiver;
    private LDSScreenStatusReceiver screenStatusReceiver;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private WifiManager wifiManager;

    private EventCheckSystemGPSStatue gpsStatueEvent;

    private static final int REQ_NOTIFICATION = 141;

    private static final int REQ_BLE = 140;

    private ThirdPartyService thirdPartyService;
    private LoggerService loggerService;

    private int downloadProgress;

    Dialog dialog = null;
    private String pendingPath;
    private String pendingUrl;
    private String pendingTitle = null;

    /**
     * retryIndex counts load-error retries and is checked against maxRetryCount in
     * loadErrorManager.
     */
    private int retryIndex = 1;
    private int maxRetryCount = 2;

    private int loadRetryCount = 0;

    private int pendingOrientation;

    private boolean isDeviceOnline = false;

    private String callbackId;
    private int mediaType;
    private LDSNavigationBar navigationBar;
    private NavigationBarHelper navigationBarCallback;
    private NeedPermissionEvent needPermissionEvent;

    private String callbackId2;
    private boolean isPhotoPickerShown = false;
    private String pendingUrl2;
    private Uri cameraUri;
    private Uri cropUri;
    double scale = (double) 1;
    private DragFloatView dragFloatView;
    private String houseId;

    private String[] requiredPermissions;
    private String[] deniedPermissions;
    private String pendingAction;
    private String bleDeviceId;

    private AdvertManager advertManager;

    private CommonDialog backgroundLocationDialog;

    private int lastNetworkStatus;

    private PhotoPickerHelper fileChooser;

    private CommonDialog disclosureDialog;

    private LauncherHelper launcherHelper;

    private View contentView;
    private File cropFile;
    private List pickedFiles;
    io.reactivex.disposables.b disposable;

    private int pageLoadCount = 0;
    private int backPressCount = 0;
    private int permissionRequestCount = 0;
    private boolean isPermissionRequesting = false;
    private boolean isScreenOff = false;
    private boolean isReloading = false;
    private boolean isPageFinished;
    private boolean isNetworkConnected;
    private boolean isLocationRequested;

    {
        // The bridge handler exists before onCreate runs. The activity is passed for both
        // arguments.
        bridgeHandler = new JsBridgeHandler(this, this);
    }

    /**
     * 初始化系统照片选择器
     */
    private void initPhotoPicker() {
        // Picked items go to handlePhotoPickerResult. A cancel is only logged, and the page gets
        // no callback.
        fileChooser = new PhotoPickerHelper(this, new PhotoPickerHelper.PickerCallback() {
            @Override
            public void onPicked(List uris) {
                handlePhotoPickerResult(uris);
            }

            @Override
            public void onCancelled() {
                Timber.h("CoreActivity").a("Photo Picker cancelled");
            }
        });
    }

    private boolean isFirstStarted = false;

    private int portErrorCount = 0;

    private boolean isNotificationRegistered = false;

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that nothing
     * is asked. The prompt is skipped once the pref first_get_per is true, and the result arrives
     * under code 141.
     */
    private void requestNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};

            if (!checkPermissions(permissions)) {
                boolean isFirst = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "first_get_per", false);
                if (!isFirst) {
                    ActivityCompat.requestPermissions(this, permissions, REQ_NOTIFICATION);
                }
            }
        }
    }

    /**
     * EasyPermissions calls this method again once every permission asked under REQ_BLE is
     * granted, so it serves as both the check and the request. The check needs only SCAN and
     * CONNECT, while the request also asks for ADVERTISE, so a denied ADVERTISE still counts as
     * granted on the next call.
     */
    @AfterPermissionGranted(REQ_BLE)
    private void Android12BleTask() {

        String[] basePermission = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};


        if (checkPermissions(basePermission)) {

            try {
                JSONObject obj = new JSONObject();
                // The page gets status 1 through Ble.onBluetoothStatusChange as soon as the base
                // permissions are held.
                obj.put("status", 1);
                EventBus.c().l(new JsCallH5ByNativeEvent("Ble", "onBluetoothStatusChange", obj.toString()));
            } catch (Exception e) {
            }

            BleMeshService meshService = (BleMeshService) ARouter.c().g(BleMeshService.class);
            // With no mesh service available, only the page is told about the grant.
            if (null != meshService)
                meshService.onPermissionRequestGranted(bleDeviceId, true);

        } else {
            String[] ble12Permission = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
            // The result comes back under request code 140, which routes it to this method through
            // the annotation above.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQ_BLE, ble12Permission).setTheme(R.style.DialogButton).setRationale(R.string.rationale_nearby_ble).setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel).build());
        }
    }

    private String netImageUrl;
    private boolean gotoWidgetPending = false;
    private boolean isLoadErrorShown = false;

    private float cropRatio = 1.f;
    private String cropShape = "circle";
    private File captureFile;
    private boolean isFirstLaunch = true;
    private boolean isAppInBackground = false;

    private void initTestButton() {
        Button btn_test = findViewById(R.id.btn_test);
        btn_test.findViewById(R.id.btn_test).setVisibility(View.GONE);
        LightsRhythmService lightsRhythmService = (LightsRhythmService) ARouter.c().g(LightsRhythmService.class);
        AIChatService aiChatService = (AIChatService) ARouter.c().g(AIChatService.class);

        btn_test.setOnClickListener(v -> {
            logNetworkKeys(v);
        });
    }

    private int retryCount = 0;

    /**
     * 重启本地http服务
     */
    private void restartHttpServer(boolean flagNeedToUpdatePort) {
        // When flagNeedToUpdatePort is true, CoreService is also asked to move to a new port.
        // portErrorCount counts every restart for the life of the activity, and isServerReady
        // stays false until something sets it back.
        WebServiceUtil.getInstance().restartHttpServer(this, false, "CoreActivity.restartAndServer --->flagNeedToUpdatePort=" + flagNeedToUpdatePort);
        if (flagNeedToUpdatePort) {
            CoreService.updatePort("AndServer出现Server_Port_ERROR");
        }
        portErrorCount++;
        isServerReady = false;

        // 上报server restart
        if (SharePreferenceUtils.getPrefBoolean(this, "reload_main_webview", false)) {
            // The duration runs from the markStart of the previous restart. -1 means no start was
            // recorded, so the first report has no duration. For example, a second restart 3000 ms
            // after the first reports 3000.
            long starTime = StepReporter.getInstance().getStartTime("restartHttpServer");
            BaseStepBean bean = new ServerRestartBean("restartHttpServer", 400);
            if (starTime != -1L) {
                bean.setDuration(System.currentTimeMillis() - starTime);
            }
            bean.setResponse("http Server setup fail,port error,restart count =" + portErrorCount);
            StepReporter.getInstance().report(bean);
        }
        // The mark is set after the report so that the next restart measures the time since this
        // one.
        StepReporter.getInstance().markStart("restartHttpServer");
    }

    /**
     * 加载页面
     *
     * @param url  加载的h5url
     * @param from 调取加载页面被调方法的名称
     */
    private void loadWebPage(String url, String from) {
        // Both the web resources and the local http server must be ready. Otherwise this only logs
        // and loads nothing, so the caller has to trigger the load again later.
        if (launcherHelper.webHasReady() && WebServiceUtil.getInstance().isHttpServerRunning()) {
            Constans.hostname = AppUtils.getUrlHost(url);
            //performance 标记webview html 加载时长
            {
                PerfLogger.mark("CoreActivity#loadH5", "原生静态资源检查+HttpServer init");
                PerfLogger.mark("CoreActivity#onCreate2loadH5", "准备加载H5资源");
                PerfLogger.mark("APP#loadH52DidRender", "标记web.DidRender");
                PerfLogger.mark("WEBVIEW#OnPageStarted", "webview onStarted");
                Timber.h("CoreActivity").i("lang---->initWebLoad===========" + url + ",ref=" + from);
                /*首页首次加载开始*/
                WebManager.getInstance().setOnLoadErrorListener(loadErrorManager);
                WebManager.getInstance().startLoad(url);
                AppInfoUtils.syncCookie(getApplicationContext(), url, SharePreferenceUtils.getPrefString(getApplicationContext(), "cook", ""));
                // Credentials.basic builds "Basic " plus base64 of "user:password" from the two
                // native strings.
                String heads = Credentials.basic(JNIUtil.getInstance().getStr(), JNIUtil.getInstance().getStr2());
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Authorization", heads);
                Timber.h("CoreActivity").n(AppInfoUtils.getTimestamp() + "----WebView navigation URL");
                // Slot 4 of the timing array holds the moment the WebView navigation starts.
                PerformanceTimings.INSTANCE.timeArray[4] = AppInfoUtils.getTimestamp();
                // The Authorization header is sent only when the pref haveWebserver is true.
                // Otherwise the page loads with no extra headers.
                if (SharePreferenceUtils.getPrefBoolean(CoreActivity.this, "haveWebserver", false)) {
                    Timber.h("CoreActivity").i("initWebLoad===========url:" + url + "   with Authorization header");
                    webView.loadUrl(url, extraHeaders);
                    // The analytics hook gets the same arguments as the real load, so the two
                    // calls must stay in step.
                    JSHookAop.loadUrl(webView, url, extraHeaders);
                } else {
                    webView.loadUrl(url);
                    JSHookAop.loadUrl(webView, url);
                }
            }
        } else {
            Timber.h("CoreActivity").i("initWebLoad web or http server has not Ready,return   launcherHelper.webHasReady()=" + launcherHelper.webHasReady() + "  WebServiceUtil.getInstance().isHttpServerRunning()=" + WebServiceUtil.getInstance().isHttpServerRunning());
        }

    }

    /**
     * 截取当前界面，以JPEG保存到 files/web 目录下
     *
     * @return 截图文件路径
     */
    private String captureScreen() {
        int containerWidth = getWindow().getDecorView().getRootView().getWidth();
        int containerHeight = getWindow().getDecorView().getRootView().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(containerWidth / 2, containerHeight / 2, Bitmap.Config.RGB_565);
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        bitmap = v.getDrawingCache();
        long ss = System.currentTimeMillis();
        // The file name carries the capture time in milliseconds, so captures made in separate
        // milliseconds do not collide.
        String path = getFilesDir() + "/web/" + "cap_" + ss + ".jpg";
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality 20 out of 100 keeps the file small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();
            v.destroyDrawingCache();
        } catch (Exception e) {
            e.toString();
        }
        return path;
    }

    /**
     * This is a substring match, so any URL containing the path counts, query included. It is
     * false when the WebView or its URL is null.
     */
    private boolean isFromExternalEnvironment() {
        String url = "";
        if (webView != null) {
            url = webView.getUrl();
        }
        boolean result = url != null && url.contains("/Smart/ExternalEnvironment");
        logMessage("isFromExternalEnvironment url:" + url + ", result:" + result + ",isMainActivity:" + ActivityStackManager.getInstance().isMainActivity());
        return result;
    }

    private boolean isFromGeofencePage() {
        String url = "";
        if (webView != null) {
            url = webView.getUrl();
        }
        boolean result = url != null && url.contains("/Smart/Geofence");
        logMessage("isFromGeofencePage url:" + url + ", result:" + result + ",isMainActivity:" + ActivityStackManager.getInstance().isMainActivity());
        return result;
    }

    /**
     * Either of the two paths counts as a match.
     */
    private boolean isFromRain() {
        String url = "";
        if (webView != null) {
            url = webView.getUrl();
        }
        boolean result = url != null && (url.contains("/Automations/Rain") || url.contains("/Smart/Sunrise"));
        logMessage("isFromRain url:" + url + ", result:" + result + ",isMainActivity:" + ActivityStackManager.getInstance().isMainActivity());
        return result;
    }

    /**
     * Returns the previous system brightness mapped from 0..255 to 0..1, for example 128 gives
     * about 0.502. Only this window changes, not the system setting. A value below 0 tells the
     * window to use the preferred brightness.
     */
    private float setScreenBrightness(float brightness) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float lastBrightness = (float) AppInfoUtils.getSystemBrightness(this) * 1.0f / 255.0f;
        lp.screenBrightness = brightness;
        Timber.h("CZB").a("lastBrightness:" + lastBrightness + ",brightness:" + brightness);
        getWindow().setAttributes(lp);
        return lastBrightness;
    }

    /**
     * 指定租户首次进入时显示引导页
     */
    private void showGuideIfNeeded() {
        // The flag is stored before the guide opens, so the guide shows at most once even if the
        // user leaves it early.
        final String LS_APP_LANGUAGE_GUID_STATUS = "isGuide";
        if ("6".equals(SharePreferenceUtils.getPrefString(CoreActivity.this, "TENANT_ID", ""))) {
            boolean isGuide = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), LS_APP_LANGUAGE_GUID_STATUS, false);
            if (!isGuide) {
                SharePreferenceUtils.setPrefBoolean(getApplicationContext(), LS_APP_LANGUAGE_GUID_STATUS, true);
                Intent intent = new Intent(CoreActivity.this, GuidePagerActivity.class);
                intent.putExtra("firstIn", true);
                startActivity(intent);
            }
        }
    }

    /**
     * 页面加载出错时检测本地资源与httpServer，按次数重试或重启
     */
    private WebManager.LoadErrorListener loadErrorManager = new WebManager.LoadErrorListener() {

        @Override
        public void onHideError() {
            // 加载恢复可见时，隐藏错误页
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void onShowError(String url) {
            // The service state is read once, before verification, so the log shows it as it was
            // when the error came in.
            boolean httpStatue = WebServiceUtil.getInstance().isServiceRunning(
                    AppContextHolder.getContext(), "com.garnorex.base.webservice.server.CoreService");
            String logLevel = url.contains("127.0.0.1") ? "warn" : "silly";

            // 1. 显示错误页面
            showErrorPage();

            // 2. 验证资源
            WebManager.getInstance().verifyWebSource(CoreActivity.this, (result, states, checkCode) -> {
                String logMsg = "APP load error page,error url is:" + url
                        + ",isHttpServerRunning:" + httpStatue
                        + "," + WebManager.getInstance().getServerState()
                        + ",verify result:" + result
                        + ",verify code:" + checkCode
                        + ",currentPort=" + SharePreferenceUtils.getPrefInt(getApplicationContext(), "serverport", 9999)
                        + " successStatue=" + states + "   retryIndex=" + retryIndex;

                // 如果未达到最大重试次数
                if (!isMaxRetryReached) {
                    // Retry rule: the flag is computed before the index moves on. With retryIndex
                    // starting at 1 and maxRetryCount 2, the first error gives 1>=2 false and the
                    // second gives 2>=2 true, but both still retry. Only a third error falls to
                    // the scheduled restart. Nothing here resets either counter.
                    isMaxRetryReached = retryIndex >= maxRetryCount;
                    retryIndex++;

                    // states true means the server check passed. The server is still restarted
                    // before the pending page reloads.
                    if (states) {
                        Timber.h("CoreActivity").c("APP load error，httpServer 检测成功，自动刷新h5");
                        WebServiceUtil.getInstance().restartHttpServer(AppContextHolder.getContext(), true, "CoreActivity.LoadErrorManager.onShowError");
                        // The hide is posted to the UI thread because the verify callback is not
                        // assumed to run on it.
                        runOnUiThread(() -> {
                            errorView.setVisibility(View.GONE);
                        });
                        loadWebPage(pendingUrl2, "onShakeChangeEvent");
                    } else {
                        Timber.h("CoreActivity").c("APP load error，httpServer 检测失败，重新启动httpServer....");
                        launcherHelper.restart();
                    }
                } else {
                    // 已达到最大重试次数
                    ServiceScheduler.scheduleRestart(CoreActivity.this, 500L);
                }

                // 发送监控日志
                ElkLogBuilder.with(CoreActivity.this)
                        .level(logLevel)
                        .module("LdsBase")
                        .category("APPLaunch")
                        .action("detectWebSource")
                        .message(logMsg + WebManager.getInstance().getLoadDetail())
                        .build()
                        .report();
                if (!AppContextHolder.isInBackground) {
                    Timber.h("CoreActivity").i("-----app冷启动上报 from showerror-----");
                } else {
                    Timber.h("CoreActivity").i("-----app冷启动,但是标识在后台，不上报-----");
                }
                PerfLogger.flush();
            });
        }
    };

    Handler handler = new Handler();
    private boolean fragmentHidden = false;

    SingleThreadTask singleThreadTask = null;

    private boolean isDialogShowing = false;

    boolean isWebViewReady;
    public WebErrorView errorView;

    long lastBackPressTime = 0;

    /**
     * 是否达到最大重试次数
     */
    private boolean isMaxRetryReached = false;

    private void reloadPendingUrl() {
        connectWifiBySsid(pendingUrl);
    }

    /**
     * The dialog attaches to the top activity on the stack, which may not be this one. Nothing is
     * shown if that activity is missing or finishing, or if the dialog is already up.
     */
    private void showBackgroundLocationDialog() {
        try {
            // 检查是否有可用的Activity
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing()) {
                logMessage("CoreActivity 正在结束，不显示后台位置权限对话框");
                return;
            }

            // 检查对话框是否已经显示
            if (backgroundLocationDialog != null && backgroundLocationDialog.isShowing()) {
                logMessage("CoreActivity 显示后台位置权限对话框中，不重复显示");
                return;
            }

            backgroundLocationDialog = new CommonDialog(activity);
            backgroundLocationDialog.setTitleText(getString(R.string.location_disclosure_title_background));
            backgroundLocationDialog.setContentText(getString(R.string.location_background_disclosure_content));
            backgroundLocationDialog.setCancelText(getString(R.string.cancel));
            backgroundLocationDialog.setConfirmText(getString(R.string.location_background_disclosure_settings));

            backgroundLocationDialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    try {
                        // The dialog closes before leaving for the settings page.
                        backgroundLocationDialog.dismiss();
                        // 跳转应用设置页面
                        logMessage("用户点击确认，跳转到应用设置页面");
                        AppInfoUtils.goToSettingPermissionPage(CoreActivity.this);
                    } catch (Exception e) {
                        logMessage("goToSettingPermissionPage fail:" + e.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel answers the page with code 200 and data.status 1. Confirm only opens
                    // settings and sends no callback.
                    logMessage("用户取消后台位置权限请求");
                    // 发送JS事件返回用户取消状态
                    JSONObject obj = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        obj.put("code", 200);
                        data.put("status", 1); // 用户取消
                        obj.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // callbackId must still hold the id of the request that opened this dialog.
                    getBridge().sendCallback(callbackId, obj.toString());
                }
            });

            // 显示弹窗
            backgroundLocationDialog.show();

        } catch (Exception e) {
        }
    }
}
