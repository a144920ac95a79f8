package smarthome.ui;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.garnorex.base.R;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.views.DownloadProgressDialog;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.http.evnet.DownloadProgressEvent;
import com.garnorex.serviceinterface.JpushService;
import com.garnorex.serviceinterface.ZendeskService;
import com.garnorex.serviceinterface.event.EnterBackgroundEvent;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.SwitchToCommunityTabEvent;
import com.garnorex.serviceinterface.event.SwitchToShopTabEvent;
import com.garnorex.serviceinterface.event.ToPortraitEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.StatusBarUtil;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.SidePattern;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import smarthome.bean.LightBean;
import smarthome.bean.Result;
import smarthome.bean.SmartHomeAppConfig;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.ui.navigationbar.NavigationBarHelper;
import smarthome.utils.AdvertManager;
import smarthome.utils.AssetUtils;
import timber.log.Timber;

/**
 * Hosts the main web view. Bridge requests arrive as EventBus events on the main thread, and most
 * are answered through getBridge().sendCallback with the event's callback key.
 */
public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {


    /**
     * When true, the googleFlipAuth result is broadcast with a delay of 100 instead of 0, and this
     * activity finishes after sending it.
     */
    private boolean googleFlipPending = false;

    private boolean isFirstLaunch = true;

    protected SplashView splashView;
    private LDSNavigationBar navigationBar;
    private boolean initialized = false;

    /**
     * The highest progress value shown in the download dialog. It is reset to 0 once a completed
     * download is handled.
     */
    private int downloadProgress;


    /**
     * H5 下载 dialog
     */
    private DownloadProgressDialog loadingDialog;
    private String pendingAction = "";
    private String pendingUrl;
    private String pendingUrl2;
    /**
     * 下载完成后记录为 h5_last_download_version 的版本号
     */
    private String pendingTitle = null;

    private boolean isLocationGranted = false;
    Dialog dialog = null;
    private EasyFloat.Builder floatViewBuilder;

    private AdvertManager advertManager;
    public WVJBWebView webView;
    public WebErrorView errorView;
    private NavigationBarHelper navigationBarCallback;
    Handler handler = new Handler();


    /**
     * A nonzero code means the download failed. The failure toast is shown only while
     * isFirstLaunch is true, but the dialog is dismissed either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFileChangeEvent(DownloadProgressEvent event) {
        if (event.code != 0) {
            if (isFirstLaunch) {
                Toast.makeText(this, R.string.fail_update, Toast.LENGTH_LONG).show();
            }
            loadingDialog.dismiss();
        }

        // Completion is acted on only while the dialog is still showing. A 100 event that arrives
        // after the dialog was dismissed records no version and triggers no reload.
        if (event.progress == 100) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // The version to record comes from pendingTitle first. If that is absent,
                // preWebVersion is used, but only when silentUpdate is on and preWebVersion is
                // non-empty. Otherwise h5_last_download_version is left unchanged.
                if (pendingTitle != null) {
                    SharePreferenceUtils.setPrefString(this, "h5_last_download_version", pendingTitle);
                } else {
                    boolean silentUpdate = SharePreferenceUtils.getPrefBoolean(this, "silentUpdate", false);
                    String preWebVersion = SharePreferenceUtils.getPrefString(this, "preWebVersion", "");
                    if (silentUpdate && !preWebVersion.isEmpty()) {
                        SharePreferenceUtils.setPrefString(this, "h5_last_download_version", preWebVersion);
                    }
                }
                reloadAfterUnzip();
                // Reset for the next download. If the dialog is still showing, the block below
                // sets it back to this event's progress.
                downloadProgress = 0;
            }
        }


        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Progress only moves forward. For example, an event at 40 arriving after one at 60
            // keeps the bar at 60.
            downloadProgress = downloadProgress < event.progress ? event.progress : downloadProgress;
            loadingDialog.setProgress(downloadProgress);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterBackground(EnterBackgroundEvent event) {
        // Launches the home screen, so the app goes to the background without finishing this
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDisPatcher(Event event) {


        // Events without a key are ignored. For NavigatorEvent, SystemEvent and AdvertEvent,
        // getAction() is used without a null check. SystemEvent also needs non-null data, because
        // toString() is called on it before the action is read.
        if (event == null || TextUtils.isEmpty(event.getKey())) return;

        switch (event.getKey()) {
            case "NavigatorEvent":
                if (event.getAction().equals("info")) {
                    try {
                        JSONObject resultJson = new JSONObject();

                        //成功 code:200
                        resultJson.put("code", 200);

                        //值
                        JSONObject valueJson = new JSONObject();
                        // Reports whether the top page is a web view. The page name is always sent
                        // as an empty string.
                        valueJson.put("type", ActivityStackManager.getInstance().isWebViewPage() ? "webview" : "native");
                        valueJson.put("page", "");

                        resultJson.put("data", valueJson);

                        EventBus.c().l(new JsBridgeCallbackEvent(event.getCallBackKey(), resultJson.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (event.getAction().equals("push")) { //跳转
                    try {
                        JSONObject dataJson = new JSONObject((String) event.getData());
                        // Only push targets whose page contains "web." are forwarded to H5. Other
                        // pages, non-String data and invalid JSON are dropped without a callback.
                        if (dataJson.has("page") && dataJson.optString("page").contains("web.")) {
                            EventBus.c().l(new JsCallH5ByNativeEvent("Navigator", "push", (String) event.getData()));

                            // The tab switch is posted 300 ms after the push event rather than run
                            // in the same pass.
                            handler.postDelayed(CoreActivity::postSwitchToLastMainWebTab, 300);

                        }
                    } catch (Exception e) {
                    }
                } else if (event.getAction().equals("pop")) {
                    String page = "";
                    try {
                        JSONObject dataJson = new JSONObject((String) event.getData());
                        page = dataJson.optString("page");
                        // Only tabBar.Shop, tabBar.Community and AiChat are handled, and any other
                        // page does nothing. The navigation bar key is set before the tab switch
                        // event is posted.
                        if ("tabBar.Shop".equals(page)) {
                            navigationBar.setCurrentActiveKey("Shop");
                            EventBus.c().l(new SwitchToShopTabEvent());
                        } else if ("tabBar.Community".equals(page)) {
                            navigationBar.setCurrentActiveKey("Community");
                            EventBus.c().l(new SwitchToCommunityTabEvent());
                        } else if ("AiChat".equals(page)) {
                            // AiChat opens only when an activity class has been registered for it.
                            if (ActivityStackManager.getInstance().getAiChatActivityClass() != null) {
                                Intent intent = new Intent(this, ActivityStackManager.getInstance().getAiChatActivityClass());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        String message = e.getMessage();
                        StringBuilder builder = new StringBuilder();
                        builder.append("回调exception:")
                                .append(message);
                    }
                }
                break;
            case "TabBarEvent":
                // TabBarEvent is handled entirely by navigationBarCallback, which must already be
                // set.
                navigationBarCallback.onTabBarEvent(event.getCallBackKey(), event.getAction(), event.getData());
                break;
            case "SystemEvent":
                // The data is parsed into a map once and shared by every SystemEvent action below.
                // It is null when the data is not a JSON object.
                LinkedTreeMap data = GsonUtils.jsonToMap(event.getData().toString());
                switch (event.getAction()) {
                    case "setStatusBar":
                        try {
                            if (data != null) {
                                if (data.containsKey("visible")) {
                                    // Gson maps hold numbers as Double, so 0 arrives as 0.0 and is
                                    // parsed and truncated here. 0 enters fullscreen, 1 leaves it,
                                    // and any other value is ignored.
                                    int visible = (int) Double.parseDouble(data.get("visible").toString());
                                    if (visible == 0) {
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    } else if (visible == 1) {
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    }
                                }
                                if (data.containsKey("style")) {
                                    // A style of 1 selects light mode and 0 selects dark mode. Any
                                    // other value is ignored.
                                    int style = (int) Double.parseDouble(data.get("style").toString());
                                    if (style == 1) {
                                        StatusBarUtil.setLightMode(this);
                                    } else if (style == 0) {
                                        StatusBarUtil.setDarkMode(this);
                                    }
                                }
                                if (data.containsKey("backgroundColor")) {
                                    // Color.parseColor accepts forms such as "#RRGGBB" or
                                    // "#AARRGGBB". A bad value throws and is caught below, after
                                    // the visibility and style settings have already been applied.
                                    StatusBarUtil.setColorNoTranslucent(this, Color.parseColor(data.get("backgroundColor").toString()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Code 200 is returned even when parsing or applying the settings failed.
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");
                        break;
                    case "controlKeyboard":
                    // Both actions only hide the keyboard. The callback is sent only if hiding did
                    // not throw.
                    case "closeKeyboard":
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                            getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "getPhoneInfo":
                        JSONObject resultJsonObject = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        try {

                            dataObject.put("name", Build.DEVICE);
                            // Built as brand and model joined by a slash.
                            dataObject.put("modelName", Build.BRAND + "/" + Build.MODEL);
                            dataObject.put("appVersion", AppInfoUtils.getVersionName(this));
                            dataObject.put("buildNumber", AppInfoUtils.getVersionCode(this));
                            dataObject.put("webViewVersion", AppInfoUtils.getWebViewVersion(webView.getSettings().getUserAgentString()));
                            dataObject.put("osVersion", "" + Build.VERSION.RELEASE);
                            dataObject.put("packName", getPackageName());

                            dataObject.put("appId", SharePreferenceUtils.getPrefString(this, "APP_ID", ""));
                            resultJsonObject.put("data", dataObject);
                            resultJsonObject.put("code", 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If a put fails, the partly filled object is still sent and may lack
                        // "code".
                        getBridge().sendCallback(event.getCallBackKey(), resultJsonObject.toString());
                        break;
                    case "startInit":
                    case "initThirdPartyLibraries":
                        Timber.j("initThirdPartyLibraries been invoke");
                        // These actions record consent in hasAgree and start library
                        // initialisation. No callback is sent for them.
                        isLocationGranted = true;
                        SharePreferenceUtils.setPrefBoolean(this, "hasAgree", true);
                        getBridge().initLibraries();
                        break;
                    case "showFloatView":
                        try {
                            // The builder is created once and reused. show() runs only when no
                            // float view is visible, so repeated calls do not add a second one.
                            if (floatViewBuilder == null) {
                                floatViewBuilder = EasyFloat.with(this)
                                        //设置吸附方式
                                        .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                                        .setGravity(Gravity.END, 0, 100)
                                        .setDragEnable(true)
                                        .setLayout(com.garnorex.module_base.R.layout.layout_floatview_right,
                                                new FloatViewInvoker(this));
                            }

                            if (!EasyFloat.isShow())
                                floatViewBuilder.show();
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("code", 200);
                            getBridge().sendCallback(event.getCallBackKey(), resultJson.toString());

                            // The portrait request is posted after the callback has been sent.
                            EventBus.c().l(new ToPortraitEvent());

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        break;
                    case "dismissFloatView":
                        // Dismisses without checking whether a float view is showing. The callback
                        // reports 200 either way.
                        EasyFloat.dismiss();
                        JSONObject dismissResult = new JSONObject();
                        try {
                            dismissResult.put("code", 200);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        getBridge().sendCallback(event.getCallBackKey(), dismissResult.toString());
                        break;
                    case "getAppConfig":
                        SmartHomeAppConfig smartHomeAppConfig = new SmartHomeAppConfig();
                        smartHomeAppConfig.setAppId(SharePreferenceUtils.getPrefString(this, "APP_ID", ""));
                        smartHomeAppConfig.setAppName(AppInfoUtils.getAppName(this));
                        smartHomeAppConfig.setAndroidVersion(AppInfoUtils.getAndroidVersion(this));
                        smartHomeAppConfig.setWebViewVersion("");
                        smartHomeAppConfig.setTenantId(SharePreferenceUtils.getPrefString(this, "TENANT_ID", ""));
                        smartHomeAppConfig.setOsVersion(Build.VERSION.RELEASE);
                        Result<SmartHomeAppConfig> result = new Result<>();
                        result.setData(smartHomeAppConfig);
                        getBridge().sendCallback(event.getCallBackKey(), GsonUtils.toJson(result));
                        break;
                    case "setBrightness":
                    case "setLight":
                        LightBean lightBean = new Gson().fromJson(event.getData().toString(), LightBean.class);
                        // The value returned by setScreenBrightness2 is sent back to H5 as
                        // oldBrightness.
                        float oldBrightness = setScreenBrightness2(lightBean.brightness);
                        JSONObject setBrightnessResult = new JSONObject();
                        try {
                            setBrightnessResult.put("code", 200);
                            JSONObject dateJsonObject = new JSONObject();
                            dateJsonObject.put("oldBrightness", oldBrightness);
                            setBrightnessResult.put("data", dateJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getBridge().sendCallback(event.getCallBackKey(), setBrightnessResult.toString());
                        break;
                    case "setBadgeNumber":
                        LinkedTreeMap badgeNumberMap = GsonUtils.jsonToMap(event.getData().toString());
                        // The badge is updated only when the data parses as a map, but the 200
                        // callback is sent in every case.
                        if (badgeNumberMap != null) {
                            try {
                                JSONObject badgeNumberJsonObject = new JSONObject(event.getData().toString());
                                // The defaults type 3 and value 0 apply when "type" is absent.
                                // When "type" is present, "value" must be present too. A missing
                                // or non-integer value throws, and the catch then applies 3 and 0.
                                int type = 3;
                                int value = 0;
                                if(badgeNumberJsonObject.has("type")){
                                     type = badgeNumberJsonObject.getInt("type");
                                     value = badgeNumberJsonObject.getInt("value");
                                }
                                updateBadgeCount(type,value);
                            } catch (Exception e) {
                                e.toString();
                                updateBadgeCount(3,0);
                            }
                        }
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");
                        break;
                    case "cleanPushNotification":
                        cancelAllNotifications(this);
                        // Besides clearing notifications, this also blanks the stored accessToken.
                        SharePreferenceUtils.setPrefString(this, "accessToken", "");
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");
                        break;
                    case "googleFlipAuth":
                        Intent intentReceive = new Intent("com.google.flip_auth_result");
                        intentReceive.putExtra("data", event.getData().toString());
                        // The callback is sent before the broadcast. When googleFlipPending is
                        // set, the activity finishes right after the broadcast.
                        intentReceive.putExtra("delay", googleFlipPending ? 100 : 0);
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");

                        sendBroadcast(intentReceive);
                        if (googleFlipPending) {
                            logMessage("收到google 技能关联账号结果回调,关闭:" + CoreActivity.this + " 界面");
                            finish();
                        }
                        break;
                    case "getDeviceID":
                        // When the push service is routed, its registration id is returned at
                        // once. Otherwise the Firebase token is fetched asynchronously and the
                        // callback is sent from the completion listener.
                        JpushService jpushService2 = (JpushService) ARouter.getInstance().navigation(JpushService.class);
                        if (jpushService2 != null) {
                            final String regid = jpushService2.getRegId();
                            Timber.h("System").i("ACTION_GET_DEVICE_ID regid:" + regid);
                            StringBuilder builder2 = new StringBuilder();
                            // In this reply "os" is the string "2", while getPhoneIds sends the
                            // number 2 and nests its fields under "data".
                            builder2.append("{\"code\":200,")
                                    .append("\"phoneId\":\"")
                                    .append((regid == null ? "" : regid))
                                    .append("\",")
                                    .append("\"appid\":\"")
                                    .append("appid")
                                    .append("\",")
                                    .append("\"os\":\"")
                                    .append(2)
                                    .append("\"}");
                            getBridge().sendCallback(event.getCallBackKey(), builder2.toString());
                        } else {
                            try {
                                FirebaseMessaging.getInstance().getToken()
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(Task task) {
                                                try {
                                                    String token = null;
                                                    // A failed token task still answers with code 200
                                                    // and an empty phoneId, and the support service then
                                                    // receives a null token.
                                                    if (!task.isSuccessful()) {
                                                        Timber.k("getInstanceId failed" + task.getException());
                                                    } else {
                                                        token = (String) task.getResult();
                                                    }
                                                    Timber.c("token:" + token + ",projectId:" + FirebaseApp.getInstance().getOptions().getProjectId());
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("{\"code\":200,")
                                                            .append("\"phoneId\":\"")
                                                            .append((token != null ? token : ""))
                                                            .append("\",")
                                                            .append("\"appid\":\"")
                                                            .append("appid")
                                                            .append("\",")
                                                            .append("\"os\":\"")
                                                            .append(2)
                                                            .append("\"}");
                                                    getBridge().sendCallback(event.getCallBackKey(), builder.toString());
                                                    // The push token is handed to the support service
                                                    // only after H5 has been answered.
                                                    ZendeskService zendeskService = (ZendeskService) ARouter.getInstance().navigation(ZendeskService.class);
                                                    if (zendeskService != null) {
                                                        zendeskService.updatePushNotificationToken(token);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "getPhoneIds":
                        JpushService jpushService = (JpushService) ARouter.getInstance().navigation(JpushService.class);
                        if (jpushService != null) {
                            final String regid = jpushService.getRegId();
                            Timber.h("System").i("ACTION_GET_DEVICE_ID regid:" + regid);
                            // Unlike getDeviceID, this reply also carries deviceId. The Firebase
                            // branch below adds projectId as well.
                            JSONObject sendObject = new JSONObject();
                            JSONObject dataObj = new JSONObject();
                            try {
                                // 添加 phoneId 字段，确保非空
                                sendObject.put("phoneId", regid != null ? regid : "");
                                // 添加 appid
                                sendObject.put("appid", "appid");
                                // 添加 os 字段，Android 为 2
                                sendObject.put("os", 2);
                                // 添加设备 ID
                                sendObject.put("deviceId", AssetUtils.getDeviceId(getApplicationContext()));

                                // 将处理后的数据放入 data 字段
                                dataObj.put("data", sendObject);
                                dataObj.put("code", 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getBridge().sendCallback(event.getCallBackKey(), dataObj.toString());
                        } else {
                            try {
                                FirebaseMessaging.getInstance().getToken()
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(Task task) {
                                                try {
                                                    String token = null;
                                                    // Same failure handling as getDeviceID: code 200 is
                                                    // sent with an empty phoneId, and the support
                                                    // service receives a null token.
                                                    if (!task.isSuccessful()) {
                                                        Timber.k("getInstanceId failed" + task.getException());
                                                    } else {
                                                        token = (String) task.getResult();
                                                    }
                                                    Timber.c("token:" + token + ",projectId:" + FirebaseApp.getInstance().getOptions().getProjectId());
                                                    JSONObject dataObj = new JSONObject();
                                                    JSONObject sendObject = new JSONObject();
                                                    try {
                                                        // 添加 phoneId 字段，确保非空
                                                        sendObject.put("phoneId", token != null ? token : "");
                                                        // 添加 appid
                                                        sendObject.put("appid", "appid");
                                                        // 添加 os 字段，Android 为 2
                                                        sendObject.put("os", 2);
                                                        // 添加设备 ID
                                                        sendObject.put("deviceId", AssetUtils.getDeviceId(getApplicationContext()));
                                                        // 添加 Firebase 项目 ID
                                                        sendObject.put("projectId", FirebaseApp.getInstance().getOptions().getProjectId());

                                                        // 将处理后的数据放入 data 字段
                                                        dataObj.put("data", sendObject);
                                                        dataObj.put("code", 200);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    getBridge().sendCallback(event.getCallBackKey(), dataObj.toString());
                                                    ZendeskService zendeskService = (ZendeskService) ARouter.getInstance().navigation(ZendeskService.class);
                                                    if (zendeskService != null) {
                                                        zendeskService.updatePushNotificationToken(token);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "dismissDialogs":
                        // Only the dialog held in the dialog field is dismissed. This action falls
                        // through to default and sends no callback.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    default:
                        break;
                }
                break;
            case "AdvertEvent":
                // An empty action means "show the local advert". Nothing happens while an advert
                // is already showing.
                if (TextUtils.isEmpty(event.getAction())) {
                    if (advertManager.isAdvertShowing()) {
                        return;
                    }
                    loadLocalAdvertInfo(SharePreferenceUtils.getPrefString(this, "httpServer", ""));
                } else {
                    String baseUrl = SharePreferenceUtils.getPrefString(this, "local_url", "");
                    String action = event.getAction();
                    // Nothing is loaded when local_url is empty.
                    if (!TextUtils.isEmpty(baseUrl)) {
                        // 完整链接只取最后一段路径拼接到本地地址
                        if (action.startsWith("http")) {
                            // A full URL is reduced to its last path segment and appended to
                            // local_url. For example, an action ending in "/promo/page.html"
                            // becomes "page.html". An action ending in "/" is kept whole, and
                            // non-http actions are appended as they are.
                            String lastSeqment = "/";
                            int index = action.lastIndexOf(lastSeqment);
                            if (index != action.length() - 1) {
                                action = action.substring(index + 1);
                            }
                        }
                        Timber.h("Advert").a("base_url:" + baseUrl + ",action:" + action);

                        webView.loadUrl(baseUrl + action);
                        // The same URL is passed to the analytics SDK's loadUrl hook after the web
                        // view starts loading it.
                        JSHookAop.loadUrl(webView, baseUrl + action);
                    }
                }
                break;
        }
    }


}
