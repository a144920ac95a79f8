package smarthome.ui;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.garnorex.base.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.TaskExecutor;
import com.garnorex.base.utils.TraceUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.DownloadProgressDialog;
import com.garnorex.base.views.ErrorTipDialog;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceinterface.BleC075Service;
import com.garnorex.serviceinterface.LDSBaseMqttService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.UdpService;
import com.garnorex.serviceinterface.event.BackAndFrontChangeEvent;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.StatusBarUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import java.util.Locale;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import smarthome.manager.AppManager;
import smarthome.receiver.GpsStatusReceiver;
import smarthome.receiver.LDSScreenStatusReceiver;
import smarthome.receiver.NetworkChangeReceiver;
import smarthome.receiver.NotificationReceiver;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.ui.navigationbar.NavigationBarHelper;
import smarthome.utils.AdvertManager;
import timber.log.Timber;

public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {
    public WebErrorView errorView;
    private NetworkChangeReceiver networkChangeReceiver;
    private NotificationReceiver notificationReceiver;
    private GpsStatusReceiver gpsStatusReceiver;
    private DownloadProgressDialog loadingDialog;
    private ErrorTipDialog errorDialog;
    private LDSScreenStatusReceiver screenStatusReceiver;
    private NavigationBarHelper navigationBarCallback;
    private LDSNavigationBar navigationBar;
    private Toast toast;
    private View contentView;
    protected SplashView splashView; // APP 启动白屏启动页
    public WVJBWebView webView;
    private String emptyText = "";
    private String pendingParams = "";
    private int loadCount = 0;
    private boolean isDeviceOnline = false;
    /**
     * Request code for the Wi-Fi permission flow. It is kept distinct from 128 and 131, which the
     * other permission methods use, because EasyPermissions chooses the method to re-run by this
     * code.
     */
    private final int RC_CONNECT_WIFI = 127;



    public void showImageToast(int resId) {
        View toastView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_toast_image, null);
        // The previous toast is cancelled so image toasts replace each other instead of queueing.
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        LDSTextView textView = ((LDSTextView) toastView.findViewById(R.id.toast_notice));
        textView.setText(getString(resId));
        toast.show();
    }


    @Override
    public void detachWebView(WVJBWebView webView) {
        try {
            // Also drops the view from AppManager's bookkeeping, not only from its parent layout.
            AppManager.getInstance().removeWebView(webView);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void backAndFrontSwitch(BackAndFrontChangeEvent event) {
        try {
            JSONObject data = new JSONObject();
            try {
                // 0 means the app came to the front and 2 means it went to the back. If the put
                // fails, the event is still sent without a status.
                data.put("status", event.isFrontFlag ? 0 : 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().sendEvent(webView, "System", "onActiveChange", data.toString());
            //app切换到前台，主动触发一次mqtt连接
            if (event.isFrontFlag) {
                Timber.tag("MqttLog").i("用户重新回到前台-触发重新拉起mqtt服务");
                LDSBaseMqttService ldsMqttService = (LDSBaseMqttService) ARouter.c().navigation(LDSBaseMqttService.class);
                if (ldsMqttService != null)
                    ldsMqttService.init(AppContextHolder.getInstance(), null, "reconnect");
            }
        } catch (Exception e) {
            Timber.tag("AlarmWindowHelper").n("switchToLastMainWebTab exception:" + e.getMessage());
        }

    }

    @Override
    public void attachWebView(WVJBWebView mWebView) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            RelativeLayout   rl_webview_container = findViewById(R.id.rl_webview_container);
            // Comparing the hash codes checks whether the web view already sits in this container.
            // It is only moved when it has no parent or a different one. It must be detached first
            // because a view with a parent cannot be added to another ViewGroup.
            if (mWebView.getParent() == null || rl_webview_container.hashCode() != mWebView.getParent().hashCode()) {
                detachWebView(mWebView);
                rl_webview_container.addView(mWebView, params);
            }
        } catch (Exception e) {
            Timber.tag("CoreActivity").c("####attachWebView exception:"+e.getMessage());
        }
    }




    /**
     * 连接wifi的单线程任务
     */
    TaskExecutor singleThreadTask = null;

    @AfterPermissionGranted(RC_CONNECT_WIFI)
    public void connectWiFiTask() {
        String[] perms = {"android.permission.ACCESS_WIFI_STATE"};
        try {
            if (checkPermissions(perms)) {
                if (singleThreadTask == null)
                    singleThreadTask = new TaskExecutor(TaskExecutor.ThreadMode.SingleThread, 1, "connectWifiTask");
                if (!singleThreadTask.isShutdown()) {
                    singleThreadTask.execute(() ->
                            CoreActivity.this.reloadPendingUrl()
                    );
                }
            } else {
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, RC_CONNECT_WIFI, perms)
                                .setTheme(R.style.DialogButton)
                                .setRationale(R.string.rationale_connect)
                                .setPositiveButtonText(R.string.ok)
                                .setNegativeButtonText(R.string.cancel)
                                .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @AfterPermissionGranted(131)
    public void getBleperm() {
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (checkPermissions(perms)) {
            BleC075Service bleC075Service = (BleC075Service) ARouter.c().navigation(BleC075Service.class);
            if (bleC075Service != null) {
                if (!isPermissionGranted()) {
                    if (alertDialogBuilder == null)
                        alertDialogBuilder = new AlertDialog.Builder(this);
                    // The builder and dialog are kept in fields so repeated calls do not stack a
                    // second dialog on top of a visible one.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        return;
                    }

                    alertDialogBuilder.setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, 133);
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                                        }
                                    })
                            .setCancelable(false);

                    // 显示 Dialog
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else bleC075Service.scan(false);
            }
        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 131, perms)
                            .setTheme(R.style.DialogButton)
                            .setRationale(R.string.rationale_blescan)
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .build());
        }
    }


    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    //获取wifi SSID

    @AfterPermissionGranted(128)
    public void getssidTask() {
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (checkPermissions(perms)) {
            if (!isPermissionGranted()) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Cancelling sends code -31 with an empty SSID. Choosing settings sends
                        // nothing from here and opens location settings with request code 134.
                        if (! SharePreferenceUtils.getPrefBoolean(CoreActivity.this.getApplicationContext(), "is_new_protocol", false)) {
                            EventBus.c().l(new JsBridgeCallbackEvent(emptyText, "{\"ssid\":\"" + "" + "\",\"code\":-31}"));
                        } else {
                            EventBus.c().l(new JsBridgeCallbackEvent(emptyText, "{\"name\":\"" + "" + "\",\"code\":-31}"));
                        }
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, i);
                    }

                };

                new android.app.AlertDialog.Builder(this).setMessage(R.string.gpsNotifyMsg_ssid)
                        .setNegativeButton(R.string.cancel,
                                listener)
                        .setPositiveButton(R.string.setting,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 134);
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                                    }
                                })
                        .setCancelable(false).show();
            } else {
                String ssid = AppInfoUtils.getWifiSsid(this);
                if (! SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
                    EventBus.c().l(new JsBridgeCallbackEvent(emptyText, "{\"ssid\":\"" + ssid + "\",\"code\":200}"));
                } else {
                    EventBus.c().l(new JsBridgeCallbackEvent(emptyText, "{\"name\":\"" + ssid + "\",\"code\":200}"));
                }
            }
        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 128, perms)
                            .setTheme(R.style.DialogButton)
                            .setRationale(R.string.rationale_ssid)
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .build());
        }
    }

    @Override
    protected void init() {
        TraceUtils.trace("CoreActivity#init", "CoreActivity.init");
        resetActivityState();

        // 把项目背景设置为全屏
        StatusBarUtil.setStatusBarFullTransparent(this);
        // The repository name is given to the bridge before any page is loaded.
        getBridge().setRepositoryName(SharePreferenceUtils.getPrefString(this, "repositoryName", ""));
        // initView assigns webView, so it must run before configureWebView and before any loadUrl
        // below.
        initView();
        configureWebView();

        // Registers this activity for @Subscribe methods such as backAndFrontSwitch.
        EventBus.c().p(this);

        Timber.tag("CoreActivity").i("init remoteUrl:"+SharePreferenceUtils.getPrefString(this, "REMOTE_URL", ""));
        //加载远程地址
        String remoteUrl = SharePreferenceUtils.getPrefString(this, "remoteUrl", "");

        boolean HAVE_REMOTE = SharePreferenceUtils.getPrefBoolean(this, "HAVE_REMOTE", false);
        // With HAVE_REMOTE a stored remote URL is loaded directly, and when it is empty the URL is
        // chosen by country. Without it the local H5 is used.
        if (HAVE_REMOTE) {
            if (!TextUtils.isEmpty(remoteUrl)) {
                webView.loadUrl(remoteUrl);
                JSHookAop.loadUrl(webView, remoteUrl);
            } else {
                loadRemoteUrlByCountry();
            }
        } else {
            //App启动如果检测到壳有新版本的build.zip包，先解压再加载H5
            boolean silentUpdate = SharePreferenceUtils.getPrefBoolean(this, "silentUpdate", false);
            String silentUpdateWithAppVersion = SharePreferenceUtils.getPrefString(this, "silentUpdateWithAppVersion", "");
            String currentAppVersion = AppInfoUtils.getVersionName(this);
            // Unzipping first happens only when the silentUpdate flag was recorded for the same
            // version name as the running app. A flag left from another version leads to the
            // normal start path.
            if (silentUpdate && silentUpdateWithAppVersion.equals(currentAppVersion)) {
                Timber.tag("UpgradeTag").n("检测到新的build.zip包，先解压后再加载H5");
                loadWebAfterUnzip();
            } else {
                Timber.tag("CoreActivity").n("init loadH5");
                startServerIfNeeded();
            }
        }

        // AppManager gets the same container that attachWebView adds views to.
        AppManager.getInstance().init((ViewGroup) findViewById(R.id.rl_webview_container), this);

        //注册网络监听广播
        networkChangeReceiver = NetworkChangeReceiver.register(this);
        //注册事件通知广播
        notificationReceiver = NotificationReceiver.register(this);
        //注册gps状态监听广播
        gpsStatusReceiver = GpsStatusReceiver.register(this);
        //注册屏幕状态监听广播
        screenStatusReceiver = LDSScreenStatusReceiver.register(this);

        initTestButton();

        //获取开屏广告
        advertManager = new AdvertManager(this);
        showAdvertSplash();
        TraceUtils.trace("CoreActivity#init", "CoreActivity.init");
    }

    private String pendingAction;

    protected void initView() {
        /** -----  底部栏和web  ----*/
        navigationBar = (LDSNavigationBar) findViewById(R.id.ldsNavigationBar);
        webView = (WVJBWebView) findViewById(R.id.js_bridge_web_view);
        ViewCompat.setOnApplyWindowInsetsListener(navigationBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                LoggerService loggerService = getLoggerService();
                try {
                    Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                    String msg = "ldsNavigationBar navigationBars.bottom:" + navigationBars.bottom;
                    logMessage(msg);
                    // The bottom margin is set to the system navigation bar inset, so with a 48 px
                    // inset the bar sits 48 px above the screen bottom. The other margins are
                    // kept. The cast needs a FrameLayout parent, and a failure is only reported.
                    params.setMargins(params.leftMargin,params.topMargin, params.rightMargin, navigationBars.bottom);
                    //必须要更新下，否则没效果
                    navigationBar.setLayoutParams(params);
                    if (loggerService != null) {
                        loggerService.reportELK(CoreActivity.this, msg, "info", "NavigationBarEvent");
                    }
                } catch (Exception e) {
                    if (loggerService != null) {
                        loggerService.reportELK(CoreActivity.this, "ldsNavigationBar onApplyWindowInsets exception:" + e.getMessage(), "info", "NavigationBarEvent");
                    }
                }

                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener(webView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                LoggerService loggerService = getLoggerService();
                try {
                    Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    String msg = "_mainJsWebView navigationBars.bottom:" + navigationBars.bottom;
                    logMessage(msg);
                    //暂存导航栏bottom高度
                    AppManager.getInstance().setNavigationBarBottom(navigationBars.bottom);
                    params.setMargins(params.leftMargin,params.topMargin, params.rightMargin, navigationBars.bottom);
                    //必须要更新下，否则没效果
                    webView.setLayoutParams(params);
                    if (loggerService != null) {
                        loggerService.reportELK(CoreActivity.this, msg, "info", "NavigationBarEvent");
                        loggerService.reportELK(CoreActivity.this, msg, "info", "NewNavigationBarEvent");
                    }
                } catch (Exception e) {
                    if (loggerService != null) {
                        loggerService.reportELK(CoreActivity.this, "_mainJsWebView onApplyWindowInsets exception:" + e.getMessage(), "info", "NavigationBarEvent");
                    }
                }
                return insets;
            }
        });
        updateNavigationBarTheme();
        navigationBarCallback = new NavigationBarHelper(this, navigationBar);

        contentView = (View) findViewById(R.id.frame_layout);
        /** -----  APP 启动白屏启动页  ----*/
        splashView = (SplashView) findViewById(R.id.splash_view);
        splashView.setAnimationCompleteListener(new SplashView.AnimationCompleteListener() {
            @Override
            public void onComplete() {
                // The navigation bar is shown only if isDeviceOnline was set before the splash
                // ends. The flag is then cleared, so this happens once per set.
                if (isDeviceOnline) {
                    navigationBar.setVisibility(View.VISIBLE);
                    isDeviceOnline = false;
                }
                splashView.dismiss();
            }
        });
        errorView = (WebErrorView) findViewById(R.id.errorLayout);
        ActivityStackManager.getInstance().setMainWebView(this.webView);
        loadingDialog = new DownloadProgressDialog(this);
        String themesName = SharePreferenceUtils.getPrefString(this,"themesColor", "");
        // The theme colour is applied only when one was saved.
        if(!TextUtils.isEmpty(themesName)){
            loadingDialog.setThemeColor(themesName);
        }
        String appName = SharePreferenceUtils.getPrefString(this, "repositoryName", "");
        errorDialog = new ErrorTipDialog(this, appName);
        // The error dialog cannot be dismissed with back or an outside tap.
        errorDialog.setCancelable(false);
    }



    private ConnectivityManager connectivityManager;

    public void logMessage(String msg) {
        Timber.tag("CoreActivity").a(msg);
    }

    //**安卓10网络发生变化**
    private ConnectivityManager.NetworkCallback networkCallback;

    //安卓10及以上
    public void connectWifiBySsid(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder().setSsid(ssid).build();

            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();
            connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    UdpService udpService = (UdpService) ARouter.c().navigation(UdpService.class);
                    if (udpService != null) {
                        //绑定Network对象，udp service保持长连接
                        udpService.setNetWork(network);
                    }
                    // Binding the process sends all later sockets of the app through this Wi-Fi
                    // network. The UDP service also keeps the Network object for its own long
                    // connection. The page is told code 200 only after both are set.
                    connectivityManager.bindProcessToNetwork(network);

                    getBridge().sendCallback(getBridge().callbackId, "{\"code\":200}");
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // 移除网络
                    UdpService udpService = (UdpService) ARouter.c().navigation(UdpService.class);
                    if (udpService != null) {
                        udpService.removeNetWork();
                    }
                    // Passing null undoes the process binding, so traffic goes back to the default
                    // network. The callback then unregisters itself, so a lost network is not
                    // reported twice.
                    connectivityManager.bindProcessToNetwork(null);
                    unregisterNetworkSafely(connectivityManager, this);
                }

                @Override
                public void onUnavailable() {
                    // Reached when the system cannot provide the requested network. The page gets
                    // code -1 on the same callback id as a success.
                    getBridge().sendCallback(getBridge().callbackId, "{\"code\":-1}");
                }
            };
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        } else {
            try {
                connectWiFi(ssid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private AdvertManager advertManager;

    /**
     * 通过检查本地缓存的语言列表，来匹配传入语言代码最对应的那条缓存语言。
     * 如果未匹配到，则返回缓存的语言设置，若无缓存，则返回应用默认语言。
     *
     * @param identifierLanguages 传入的语言代码
     * @return 语言
     */
    public String matchLanguage(String identifierLanguages) {
        String cacheLanguage = SharePreferenceUtils.getPrefString(this, "language", "");
        try {
            String str = SharePreferenceUtils.getPrefString(this, "LANGUAGES", "");
            if ("".equals(str))
                return TextUtils.isEmpty(cacheLanguage) ? AppContextHolder.getInstance().getDefaultLanguage() : cacheLanguage;
            if (str.startsWith("{") && str.endsWith("}")) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
                Set<String> keySet = jsonObject.keySet();
                for (String key : keySet) {
                    if (identifierLanguages.toLowerCase(Locale.US).equals(key.toLowerCase(Locale.US)))
                        return key;
                }
                for (String key : keySet) {
                    if (identifierLanguages.split("-")[0].toLowerCase(Locale.US).equals(key.split("-")[0].toLowerCase(Locale.US))) {
                        return key;
                    }
                }

                // "in" and "id" are treated as the same language here, so "id-ID" can match a key
                // "in". The prefix is compared as given, not lowercased, and the first matching
                // key in keySet order is returned.
                String split = identifierLanguages.split("-")[0];
                if (split.equals("in") || split.equals("id")) {
                    for (String key : keySet) {
                        if (key.split("-")[0].toLowerCase(Locale.US).equals("in")) {
                            return key;
                        } else if (key.split("-")[0].toLowerCase(Locale.US).equals("id")) {
                            return key;
                        }
                    }
                }

                return TextUtils.isEmpty(cacheLanguage) ? AppContextHolder.getInstance().getDefaultLanguage() : cacheLanguage;
            } else
                return TextUtils.isEmpty(cacheLanguage) ? AppContextHolder.getInstance().getDefaultLanguage() : cacheLanguage;
        } catch (Exception e) {
            return TextUtils.isEmpty(cacheLanguage) ? AppContextHolder.getInstance().getDefaultLanguage() : cacheLanguage;
        }
    }
}
