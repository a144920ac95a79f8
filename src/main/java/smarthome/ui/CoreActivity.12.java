package smarthome.ui;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.R;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.PerformanceTimings;
import com.garnorex.base.utils.PhotoPickerHelper;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.CommonDialog;
import com.garnorex.base.webservice.utils.WebServiceHelper;
import com.garnorex.base.webview.WebViewLoadStatusEvent;
import com.garnorex.newui.MainWebViewShowActivity;
import com.garnorex.serviceimpl.business.capture.DragFloatView;
import com.garnorex.serviceimpl.business.capture.ScreenshotFloatView;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.ThirdPartyService;
import com.garnorex.serviceinterface.WiFiService;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.RestartAppEvent;
import com.garnorex.serviceinterface.event.SetPlayerAreaEvent;
import com.garnorex.serviceinterface.event.SharkChangeEvent;
import com.garnorex.serviceinterface.event.ShowFragmentEvent;
import com.garnorex.serviceinterface.event.ShowToastEvent;
import com.garnorex.serviceinterface.event.SocketMessageResponseEvent;
import com.garnorex.serviceinterface.event.SocketStatusChangeEvent;
import com.garnorex.serviceinterface.event.SwitchToCommunityTabEvent;
import com.garnorex.serviceinterface.event.SystemErrorEvent;
import com.garnorex.serviceinterface.event.TutkStatusEvent;
import com.garnorex.serviceinterface.event.UpdateStatusBarEvent;
import com.garnorex.serviceinterface.event.UrlChangeEvent;
import com.garnorex.serviceinterface.event.UserInfoUpdateEvent;
import com.garnorex.serviceinterface.event.WxResponseEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import java.util.Arrays;

import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import smarthome.manager.AppManager;
import smarthome.service.AppRestartHelper;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.ui.navigationbar.NavigationItem;
import smarthome.utils.ImageCropper;
import smarthome.utils.PictureImageEngine;
import timber.log.Timber;

/**
 * Hosts the main web view and turns bus events (socket, push, login, status bar, restart) into JS
 * bridge calls, dialogs and navigation changes.
 */
public class CoreActivity extends BaseActivity implements Watcher, ActivityEventListener, WebViewBridgeListener {
    private DragFloatView dragFloatView;
    private Uri captureUri;
    private CommonDialog errorDialog;
    private boolean initialized = false;
    private String pendingUrl2;
    private boolean hasPendingIntent = false;
    private LDSNavigationBar navigationBar;
    private String countryMsg = "";
    private String pendingAction;
    private PhotoPickerHelper fileChooser;
    private String pendingPath;
    private int mediaType = 0;
    private boolean isPhotoPickerShown;
    private boolean cropEnabled = false;
    /**
     * 1 is the tab index set whenever the system picker is launched.
     */
    private int activeTabIndex = 1;
    private String callbackId;
    private LoggerService loggerService;
    private boolean isServerReady = false;
    private int brightnessLevel = 0;
    private ThirdPartyService thirdPartyService;
    private boolean isNotificationRegistered = false;
    private boolean gotoWidgetPending = false;
    public WVJBWebView webView;
    /**
     * Default crop settings; photoTask overwrites both on every call.
     */
    private float cropRatio = 1.0F;
    private String cropShape = "circle";

    //接受设置位置信息
    @Subscribe
    public void onSetPlayerAreaEvent(SetPlayerAreaEvent event) {

        Timber.tag("CoreActivity").i("onSetPlayerAreaEvent");
        if (event != null) {
            if (webView != null) {
                webView.setPlayerArea(event.getMinY(), event.getMaxY());
            }
        }
    }

    //主线程调用此方法,加载本地页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShakeChange(SharkChangeEvent event) {
        int port_main = SharePreferenceUtils.getPrefInt(this, "serverport", 0);
        String url_main = SharePreferenceUtils.getPrefString(this, "url", pendingUrl2);
        if (url_main.equals("")) {
            url_main = "https://127.0.0.1" + ":" + port_main;
            loadWebPage(url_main, "onShakeChange");
        } else {
            loadWebPage(url_main, "onShakeChange");
        }

    }


    //*接收打开系统屏幕相关的通知EvetBus*
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLiveEvent(ShowFragmentEvent event) {
        isNotificationRegistered = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    //接受需要显示Toast的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastEvent(ShowToastEvent event) {
        try {
            runOnUiThread(() -> onShowToastEvent2(event));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //接受socket相关性的消息Eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageResponseEvent(SocketMessageResponseEvent event) {
        try {
            String message = event.getMessage();
            JSONObject response = new JSONObject();
            // A JSON payload is embedded as an object and anything else as a plain string, so the
            // page gets one "message" field either way.
            if (GsonUtils.isJson(message)) {
                response.put("message", new JSONObject(message));
            } else {
                response.put("message", message);
            }

            // Any message containing "pingresp" is flagged as a heartbeat (1), and every other
            // message as 0.
            if (message.contains("pingresp")) {//是心跳包
                response.put("isHeartBeat", 1);
            } else {
                response.put("isHeartBeat", 0);
            }
            response.put("sessionId", event.getSessionId());
            // is_new_protocol (default false) picks the JS namespace: "TCP"/"pushMessage" for the
            // old protocol, "Tcp"/"onMessage" for the new one.
            if (!SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
                getBridge().callJs(webView, "TCP", "pushMessage", response.toString());
            } else {
                getBridge().callJs(webView, "Tcp", "onMessage", response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //接受socket状态变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketStatusChange(SocketStatusChangeEvent event) {
        String callbackName = "";
        String methodName = "";
        String responseStr = "";
        new StringBuilder().append("onSocketStatusChange: ").append(event.getIpKey()).append("==").append(event.getStatusCode());
        // The same is_new_protocol switch chooses between "TCP"/"tcpStatusChange" and
        // "Tcp"/"onConnect".
        if (!SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
            callbackName = "TCP";
            methodName = "tcpStatusChange";
        } else {
            callbackName = "Tcp";
            methodName = "onConnect";
        }
        // Only status code 1 is reported to the page as connected; every other code becomes status
        // 0.
        if (event.getStatusCode() == 1) {
            responseStr = "{\"status\":1,\"sessionId\":\"" + event.getSessionId() + "\"}";
            getBridge().callJs(webView, callbackName, methodName, responseStr);
        } else {
            responseStr = "{\"status\":0,\"sessionId\":\"" + event.getSessionId() + "\"}";
            getBridge().callJs(webView, callbackName, methodName, responseStr);
        }
        // Native listeners get the raw status code through a local broadcast, besides the
        // simplified status sent to the page.
        Intent intent = new Intent("com.garnorex.SocketStatusChangeEvent");
        intent.putExtra("ipKey", event.getIpKey());						//Socket 服务标识
        intent.putExtra("statusCode", event.getStatusCode());			//Socket 状态码  （1：已连接）
        intent.putExtra("sessionId", event.getSessionId());				//id
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    //系统出现错误的事件,弹出对应的dialog
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemErrorEvent(SystemErrorEvent event) {
        // Pressing OK kills the app process.
        errorDialog.showDialog(getResources().getString(com.garnorex.module_base.R.string.system_error), null, null, getResources().getString(com.garnorex.module_base.R.string.ok), CommonDialog.DEFAULT_TYPE, null, view -> killAppProcess(view));
    }


    @Subscribe
    public void onTutkStatusEvnet(TutkStatusEvent event) {
        // A plain @Subscribe runs on the poster's thread, so the work is moved to the UI thread.
        // The page always gets state 0, whatever the event holds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject camera_status = new JSONObject();
                try {
                    camera_status.put("state", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().l(new JsCallH5ByNativeEvent("LiveAndPlayBack", "connectState", camera_status.toString()));

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarEvent(UpdateStatusBarEvent event) {
        // The event's own web view takes priority; the main web view is the fallback.
        if (event.targetwebView != null) {
            AppManager.getInstance().updateStatusBar(event.targetwebView);
        } else {
            AppManager.getInstance().updateStatusBar(webView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUrlChangeEvent(UrlChangeEvent event) {
        WVJBWebView wvjbWebView = webView;
        String url = event.url;
        wvjbWebView.loadUrl(url);
        // The analytics JS hook is given the same URL right after it is loaded.
        JSHookAop.loadUrl(wvjbWebView, url);
    }


    //接受用户个人中心信息Eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoUpdateEvent event) {
        onUserInfoRefreshed();
    }

    //截屏回调：已登录且配置了反馈按钮时显示截图悬浮窗
    @Override
    public void onWatch(String savePath) {
        new StringBuilder().append("savePath=").append(savePath);
        String accessToken = SharePreferenceUtils.getPrefString(this, "accessToken", "");
        // The screenshot overlay appears only for a logged-in user (non-empty accessToken) who has
        // feedback buttons configured.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        String feedbackConfig = SharePreferenceUtils.getPrefString(this, "feedback_buttons", "");
        if (TextUtils.isEmpty(feedbackConfig)) {
            return;
        }
        // The float view is created once and reused for later screenshots.
        if (null == dragFloatView) {
            dragFloatView = new ScreenshotFloatView(this);
        }
        // The overlay shows the activity's own capture, not savePath.
        String path = captureScreen();
        // Any overlay already on screen is dismissed before it is refilled, so only one is ever
        // shown.
        if (dragFloatView.isAdded()) {
            dragFloatView.dismiss();
        }
        dragFloatView.applyData(path);
        dragFloatView.setButtons(feedbackConfig);
        dragFloatView.create();
    }

    // 接受wenview加载的状态(首次、进行web缓存加载---成功、失败)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewLoadStatusEvent(WebViewLoadStatusEvent event) {
        Timber.tag("CoreActivity").i("onWebViewLoadStatusEvent");
        // A navigation bar refresh that was held back is applied only once the web view has
        // reported its load status.
        if (navigationBar.hasPendingRefresh()) {
            navigationBar.applyPendingRefresh();
        }
        // This flag must be set before processPendingIntent runs.
        hasPendingIntent = true;
        showGuideIfNeeded();
        processPendingIntent();
        String params0 = getIntent().getStringExtra("pbaParams");
        Timber.tag("PBA").i("params0=" + params0);
        if (!TextUtils.isEmpty(params0)) {
            getBridge().callJs(webView, "System", "onUserActivityRestoration", params0);
            // The extra is blanked after it is forwarded, so a later load event on the same intent
            // does not replay the restoration.
            getIntent().putExtra("pbaParams", "");
        }
        //webview 加载成功
        if (null != event) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                if (cookieManager != null) {
                    // The cookies for pendingUrl2 are stored under "cook" after each load event.
                    String cookieString = cookieManager.getCookie(pendingUrl2);
                    SharePreferenceUtils.setPrefString(getApplicationContext(), "cook", cookieString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A load event takes this branch when the server is not ready or after more than three
            // retries; otherwise it counts a retry, clears isServerReady and re-prepares the web
            // service, so the next load event ends up here.
            if (brightnessLevel > 3 || !isServerReady) {
                // initialized makes the root warning, the pending push and the widget jump run at
                // most once per activity instance, however many load events arrive.
                if (!initialized) {
                    initialized = true;
                    // The thread only posts back to the UI thread; the dialog and bridge calls
                    // below run on the main thread.
                    Thread splashThread = new Thread() {
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (AppInfoUtils.isRooted()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CoreActivity.this);
                                            builder.setMessage(R.string.root_warning).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                // 点击"确认"按钮之后的响应事件
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            });
                                            builder.create();
                                            builder.show();
                                        }

                                        // pendingPath is cleared after it is handled, so a stored
                                        // push path is delivered only once.
                                        if (pendingPath != null && !pendingPath.isEmpty()) {
                                            CoreActivity.this.onPushNotification(pendingPath);
                                            pendingPath = null;
                                        }
                                        Timber.tag("CoreActivity").i("isGotoWidget:" + gotoWidgetPending);
                                        // Cleared after the call so the widget jump is sent to the
                                        // page only once.
                                        if (gotoWidgetPending) {
                                            getBridge().callJs(webView, "iOSExtension", "gotoWiget", "");
                                            gotoWidgetPending = false;
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    splashThread.start();
                }
            } else {
                brightnessLevel++;
                isServerReady = false;
                WebServiceHelper.getInstance().reset(this, "CoreActivity.onWebViewLoadStatusEvent.WebViewLoadStatusEvent");
                WebServiceHelper.getInstance().prepare(this, false, "WebViewLoadStatusEvent 可以准备加载中...");
            }


        }

        WiFiService wiFiService = (WiFiService) ARouter.getInstance().navigation(WiFiService.class);
        if (wiFiService != null) {
            wiFiService.getRouterInfo("", "");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String message = AppInfoUtils.getCurrentTime() + "----WebView component render end";
        new StringBuilder().append(message);
        // Slot 3 of the timing array records when the window gained or lost focus, as the
        // render-end mark.
        PerformanceTimings.INSTANCE.timeArray[3] = AppInfoUtils.getCurrentTime();
        // Upgrade info is requested every time the window regains focus, not just once.
        if (hasFocus) {
            Timber.tag("UpgradeTag").a(getClass().getSimpleName() + " onWindowFocusChanged hasFocus to getUpgradeInfo");
            requestUpgradeInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxResponseEvent(WxResponseEvent event) {
        RequestManager.getInstance().postFormDefault(this, null, event.getUrl(), null, null,
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException e) {
                        // Without a ThirdPartyService the login result is dropped.
                        if (thirdPartyService != null) {
                            thirdPartyService.onWxLoginError(e.getMsg(), e.getCode());
                        }
                    }

                    @Override
                    protected void onSubscribe(Disposable d) {

                    }

                    @Override
                    protected void onSuccess(Object t) {
                        // The success payload is expected to be a String.
                        handleResult((String) t);
                    }

                    protected void handleResult(String s) {
                        if (thirdPartyService != null) {
                            thirdPartyService.onWxLoginSuccess(s);
                        }
                    }
                });
    }


    public void onPickerDismissed() {
    }

    @AfterPermissionGranted(124)
    public void photoTask(int mediaType, double TimeMin, boolean cropEnabled, JSONArray permissions, float cropRatio, String cropShape, int mini, int maxSec, Activity activity) {
        int fileType = PictureMimeType.ofImage();
        try {
            // Two entries select images and videos. A single "image" or "video" entry narrows the
            // choice. Anything else, or a read error, keeps the image default.
            if (permissions.length() == 2) {
                fileType = PictureMimeType.ofAll();
            } else if (permissions.length() == 1 && permissions.get(0).toString().equals("image")) {
                fileType = PictureMimeType.ofImage();
            } else if (permissions.length() == 1 && permissions.get(0).toString().equals("video")) {
                fileType = PictureMimeType.ofVideo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when mediaType is 1 with cropping requested. In that case the fallback picker
        // opens in single-select mode with direct return.
        isPhotoPickerShown = mediaType == 1 && cropEnabled;
        this.cropRatio = cropRatio;
        this.cropShape = cropShape;
        // With the system photo picker available, storage permission is not needed here.
        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            applyMediaType(fileType, mediaType, cropEnabled);
        } else {
            String lang = SharePreferenceUtils.getPrefString(getApplicationContext(), "language", "");
            boolean isCamera = false;
            if (activity == null) {
                activity = this;
            }
            // When a MainWebViewShowActivity is on top, it hosts the picker so the result returns
            // to that screen.
            Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
            if (topActivity instanceof MainWebViewShowActivity) {
                activity = topActivity;
            }
            if (isPhotoPickerShown) {
                PictureSelector.create(activity)
                        .openGallery(fileType)
                        .setLanguageStr(lang)
                        .isCamera(isCamera)
                        .selectionMode(PictureConfig.SINGLE)
                        .isSingleDirectReturn(true)
                        .isPageStrategy(false)
                        .isEnableCrop(false)
                        .imageEngine(PictureImageEngine.getInstance())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else {
                // mediaType doubles as the maximum number of items that can be picked.
                PictureSelectionModel model = PictureSelector.create(activity)
                        .openGallery(fileType)
                        .setLanguageStr(lang)
                        .isCamera(false)
                        .videoMinSecond(mini)
                        .videoMaxSecond(maxSec)
                        .maxSelectNum(mediaType)
                        .isPageStrategy(false)
                        .isEnableCrop(false)
                        .imageEngine(PictureImageEngine.getInstance());
                // Mixed selection is allowed only for the image-and-video type, with the same cap
                // applied to videos.
                if (fileType == PictureMimeType.ofAll()) {
                    model.isWithVideoImage(true);
                    model.maxVideoSelectNum(mediaType);
                }
                model.forResult(PictureConfig.CHOOSE_REQUEST);
            }
        }
    }

    //更新用户个人中心信息
    public void onUserInfoRefreshed() {
    }

    //接收需要重启App的Event
    @Subscribe
    public void restartApp(RestartAppEvent event) {
        // The restart is delayed by 500 ms.
        AppRestartHelper.restart(this, 500L);
    }

    @AfterPermissionGranted(137)
    public void resultForRequestLocation() {
        logMessage("resultForRequestLocation");
        JSONObject qrRequest = new JSONObject();
        JSONObject resResultData = new JSONObject();
        try {
            qrRequest.put("code", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String perms[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        boolean hasStoragePermission = checkPermissions(perms);

        // 申请权限时是否是围栏场景
        if (hasStoragePermission && isFromGeofencePage()) {
            logMessage("Geofence 场景：已有前台位置权限，检查后台位置权限");
            checkBackgroundLocationPermission();
            return;
        }

        //授权状态（4：已授权  1：未授权）
        if (hasStoragePermission) {
            try {
                resResultData.put("status", 4);
                qrRequest.put("data", resResultData);
                logMessage("已授权权限11:" + Arrays.toString(perms) + ",response:" + resResultData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().callbackToJs(callbackId, qrRequest.toString());
        } else {
            try {
                logMessage("未授权权限:" + Arrays.toString(perms));
                resResultData.put("status", 1);
                qrRequest.put("data", resResultData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().callbackToJs(callbackId, qrRequest.toString());
        }

    }

    public LoggerService getLoggerService() {
        // The service is looked up lazily and cached; while the lookup returns null it is retried
        // on every call.
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    @AfterPermissionGranted(132)
    public void savePicTask() {
        String perms[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasStoragePermission = checkPermissions(perms);
        if (hasStoragePermission) {
            // Even with permission, nothing is saved unless AppInfoUtils.canSavePicture() allows
            // it.
            if (AppInfoUtils.canSavePicture()) {
                getBridge().savePicture();
            }
        } else {
            // The request uses code 132, the same one on this method's annotation, so the method
            // runs again after the user grants access.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 132, perms)
                            .setTheme(R.style.DialogButton)
                            .setRationale(R.string.rationale_save_pic)
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .build());
        }
    }

    @AfterPermissionGranted(129)
    public void selectImageAndVideoFile() {
        // 系统照片选择器可用时直接使用
        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            if (fileChooser == null) {
                initPhotoPicker();
            }
            mediaType = 2;
            activeTabIndex = 1;
            cropEnabled = false;
            fileChooser.launchSingleImageOrVideo();
            return;
        }

        // 否则申请存储权限后使用旧的文件选择器
        String perms[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasStoragePermission = checkPermissions(perms);
        if (hasStoragePermission) {
            // 23 is the request code the file chooser result comes back with.
            ImageCropper.openFileChooser(this, 23);
        } else {
            // Code 129 matches the annotation, so this method runs again once access is granted.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 129, perms)
                            .setTheme(R.style.DialogButton)
                            .setRationale(R.string.rationale_photo)
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .build());
        }
    }

    @Override
    public void setRequestedOrientation(int screenOrientation) {
        super.setRequestedOrientation(screenOrientation);
    }

    @Subscribe
    public void showCommunity(SwitchToCommunityTabEvent event) {
        try {
            // The main web view is hidden before switching so the community view is the one shown.
            webView.setVisibility(View.GONE);
            AppManager.getInstance().switchToCommunity();
            Timber.tag("CoreActivity").n("lastMainwebKey:" + navigationBar.getLastMainWebTabKey() + ",当前显示的tabcurrentKey:" + navigationBar.getCurrentActiveKey());
            Timber.tag("CoreActivity").n("设置:" + navigationBar.getCurrentActiveKey() + "未为选中状态");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(false);
            navigationBar.setCurrentActiveKey("Community");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(true);
            navigationBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Timber.tag("AlarmWindowHelper").n("switchToLastMainWebTab exception:" + e.getMessage());
        }
    }
}
