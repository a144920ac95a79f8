package smarthome.ui;
import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;
import com.google.gson.internal.LinkedTreeMap;
import com.garnorex.base.R;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.CommonTipDialog;
import com.garnorex.base.views.DownloadProgressDialog;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.webservice.utils.WebServiceLogger;
import com.garnorex.serviceimpl.business.capture.ScreenshotMonitor;
import com.garnorex.serviceimpl.business.capture.ScreenshotMonitorV2;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.http.WebDownloadManager;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.event.ShowToastEvent;
import com.garnorex.serviceinterface.event.SwitchToLastMainWebTabEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import smarthome.bean.VersionInfo;
import smarthome.manager.AppManager;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.utils.AssetUtils;
import timber.log.Timber;

public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {
    private String emptyText = "";
    private String pendingUrl2;
    public WVJBWebView webView;
    private Uri cameraUri;
    private Uri captureUri;
    private String pendingAction;
    private LDSNavigationBar navigationBar;
    protected SplashView splashView;
    private DownloadProgressDialog loadingDialog;
    private CommonTipDialog errorDialog;
    private String pendingTitle = null;
    private boolean isFirstLaunch = true;

    public WebErrorView errorView;
    private void logActivityDestroyed() {
        WebServiceLogger.getInstance().log(this, "主Activity被销毁 onDestory");
    }

    private void handleVersionInfo(LinkedTreeMap<String, Object> map, String initVersion, String version) {
        //获取每个升级信息中的版本号
        String androidAppupgradeVersion = map.containsKey("latestAndroidVersion")&& map.get("latestAndroidVersion") != null ? map.get("latestAndroidVersion").toString() : null;
        String latestWebVersion = map.containsKey("latestWebVersion")&& map.get("latestWebVersion") != null  ? map.get("latestWebVersion").toString() : null;
        String latestWebDownload = map.containsKey("latestWebDownload")&&  map.get("latestWebDownload") != null ? map.get("latestWebDownload").toString() : null;
        String releaseNote = map.containsKey("releaseNote")&&  map.get("releaseNote") != null ? map.get("releaseNote").toString() : null;
        String nativeUpgradeType = map.containsKey("nativeUpgradeWay") && map.get("nativeUpgradeWay") != null ? map.get("nativeUpgradeWay").toString() : null;
        String webUpgradeType = map.containsKey("webUpgradeWay") && map.get("webUpgradeWay") != null ?map.get("webUpgradeWay").toString() : null;
        String androidUpgradeUrl = map.containsKey("androidAliApk") && map.get("androidAliApk") != null ? map.get("androidAliApk").toString() : null;
        String androidMarketUpgradeUrl = map.containsKey("androidApplictionMarket") && map.get("androidApplictionMarket") != null ? map.get("androidApplictionMarket").toString() : null;
        if (!TextUtils.isEmpty(androidMarketUpgradeUrl)) {
            androidUpgradeUrl = androidMarketUpgradeUrl;
        }
        final String finalUpgradeUrl = androidUpgradeUrl;
        if(nativeUpgradeType == null || webUpgradeType == null){
            return;
        }
        isFirstLaunch = true;
        Timber.tag("UpgradeTag").a( "webUpgradeType " + webUpgradeType);
        Timber.tag("UpgradeTag").a("nativeUpgradeType " + nativeUpgradeType);
        VersionInfo remoteAppVerion = new VersionInfo(androidAppupgradeVersion,nativeUpgradeType);
        VersionInfo remoteWebVersion = new VersionInfo(latestWebVersion,webUpgradeType);

        Timber.tag("UpgradeTag").a("云端配置原生升级信息: "  + remoteAppVerion.getVersion() + ",upgradeWay:" + remoteAppVerion.getWay());
        Timber.tag("UpgradeTag").a("云端配置web升级信息: " + remoteWebVersion.getVersion() + ",upgradeWay:" + remoteWebVersion.getWay());


        VersionInfo localIgnoredAppInfo = AssetUtils.getIgnoredAppVersion(this);
        Timber.tag("UpgradeTag").a("本地忽略的原生升级信息: "  + localIgnoredAppInfo.getVersion() + ",upgradeWay:" + localIgnoredAppInfo.getWay());

        VersionInfo localIgnoredWebInfo = AssetUtils.getIgnoredWebVersion(this);
        Timber.tag("UpgradeTag").a("本地忽略的web升级信息: "  + localIgnoredWebInfo.getVersion() + ",upgradeWay:" + localIgnoredWebInfo.getWay());

        //以下几种情况会跳过升级
        //1.云端web版本不高于本地忽略的web版本，跳过web升级
        boolean canSkipWebUpgrade = !localIgnoredWebInfo.isEmpty() &&  !remoteWebVersion.greatThan(localIgnoredWebInfo);

        //2.云端原生版本不高于本地忽略的原生版本，跳过原生升级
        boolean canSkipAndroidUpgrade = !localIgnoredAppInfo.isEmpty() && !remoteAppVerion.greatThan(localIgnoredAppInfo);


        //无原生升级信息且web升级已忽略
        if (remoteAppVerion.isEmpty() && canSkipWebUpgrade) {
            Timber.tag("UpgradeTag").a( " skip only web upgrade ...skip info is " + localIgnoredWebInfo.toString());
            return;
        }

        //本地无忽略的web信息且原生升级已忽略
        if (localIgnoredWebInfo.isEmpty() && !remoteAppVerion.isEmpty() && canSkipAndroidUpgrade) {
            Timber.tag("UpgradeTag").a( " skip only Android upgrade ...skip info is "+ localIgnoredAppInfo.toString());
            return;
        }

        //跳过web和android升级操作
        if (canSkipWebUpgrade && canSkipAndroidUpgrade) {
            Timber.tag("UpgradeTag").a( " skip web and skip android upgrade ...skip info is "+ localIgnoredWebInfo.toString() + "," + localIgnoredAppInfo.toString());
            return;
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        //原生强更-弹窗
        if (nativeUpgradeType.equals("force")) {
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, null, getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE, null,v -> openNativeUpgradeUrl(finalUpgradeUrl,v));
        } else if (nativeUpgradeType.equals("none") && webUpgradeType.equals("force")) {
            //web强更-弹窗
            Timber.tag("UpgradeTag").a("强升web-弹窗");
            this.pendingTitle = latestWebVersion;
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, null, getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE, null, v ->  downloadNativeUpgrade(latestWebDownload,v));
        } else if (nativeUpgradeType.equals("optional") && (webUpgradeType.equals("force") || webUpgradeType.equals("silent"))) {
            //原生可选升级直接从市场拉,web升级静默处理
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, getResources().getString(R.string.later),
                    getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE,  v -> silentWebUpgrade(androidAppupgradeVersion, nativeUpgradeType, latestWebVersion, latestWebDownload, v),  v -> openMarketUpgrade(finalUpgradeUrl,v));
        } else if (nativeUpgradeType.equals("optional")) {

            //原生可选升级-弹窗
            Timber.tag("UpgradeTag").a("原生可选升级-弹窗");
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, getResources().getString(R.string.later),
                    getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE,  v -> skipAllUpgrades( androidAppupgradeVersion,  nativeUpgradeType,  latestWebVersion,  webUpgradeType,  remoteAppVerion,  remoteWebVersion,v), v->openBrowserUrl(finalUpgradeUrl,v));

        } else if (nativeUpgradeType.equals("none") && webUpgradeType.equals("optional")) {
            //web可选升级-弹窗
            Timber.tag("UpgradeTag").a("web可选升级-弹窗");
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, getResources().getString(R.string.later),
                    getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE,  v -> skipWebVersionUpgrade( remoteWebVersion,  latestWebVersion,  webUpgradeType,v), v -> downloadWebUpgrade(latestWebVersion, latestWebDownload, v));
        } else if (nativeUpgradeType.equals("none") && webUpgradeType.equals("silent")) {

            Timber.tag("UpgradeTag").a("web静默升级");
            isFirstLaunch = false;
            SharePreferenceUtils.setPrefBoolean(this, "silentUpdate", true);
            SharePreferenceUtils.setPrefString(this, "silentUpdateWithAppVersion", AppInfoUtils.getVersionName(this));
            SharePreferenceUtils.setPrefString(this, "preWebVersion", latestWebVersion);
            WebDownloadManager.getInstance().download(this, this, latestWebDownload);

        }

    }

    private void handleDeepLinkParams(Integer integer) {
        if(getIntent().getData() != null && getIntent().getData().getQueryParameter("pbaParams") != null){
            String data = getIntent().getData().getQueryParameter("pbaParams");
            if(!TextUtils.isEmpty(data)){
                getBridge().callJs(webView, "System", "onUserActivityRestoration", data);
                getIntent().putExtra("pbaParams","");
            }
        }
    }

    private void unregisterNetworkSafely(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback) {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    private void unzipAndLoadWeb(Runnable onSuccess, Runnable onFailure) {
        Observable.create( (e) -> unzipWebPackage(e))
                .f0(60L, TimeUnit.SECONDS)
                .h(S())
                .c0(RequestScheduler.WORKER)
                .K(AndroidSchedulers.mainThread())
                .a(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        boolean isSilentUpdate =SharePreferenceUtils.getPrefBoolean(CoreActivity.this, "silentUpdate",false);
                        String preWebVersion = SharePreferenceUtils.getPrefString(CoreActivity.this, "preWebVersion","");
                        if (pendingTitle != null) {
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "webVersion", pendingTitle);

                            Toast.makeText(CoreActivity.this,R.string.update_success,Toast.LENGTH_LONG).show();
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "h5_last_use_version", pendingTitle);                        } else if (isSilentUpdate && !preWebVersion.isEmpty()) {
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "webVersion", preWebVersion);
                            SharePreferenceUtils.setPrefBoolean(CoreActivity.this, "silentUpdate", false);
                            Timber.tag("UpgradeTag").i("web强更或静默升级完成,保存web版本号:" + preWebVersion);
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "WEB_VERSION", preWebVersion);
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "silentUpdateWithAppVersion","");
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "h5_last_use_version", preWebVersion);
                        }
                        // 删除zip文件
                        AppInfoUtils.delete(getFilesDir().getAbsolutePath() + "/build.zip");
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 无文件或解压失败时执行失败回调
                        Timber.tag("CoreActivity").c( "build.zip file not exist or unzip failed: " + e.getMessage());
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void unzipAndReloadWeb() {
        unzipAndLoadWeb(this::reloadWebView, null);
    }

    private void showSplashOff() {
        restartHttpServer(false);
    }

    private void hideSplashOn() {
        restartHttpServer(true);
    }

    private void hideSplashDelayed() {
        Timber.tag("AdvertManager").a("延迟关闭启动页");
        splashView.setVisibility(View.GONE);
    }

    private void loadWebAfterUnzip() {
        unzipAndLoadWeb(
                this::onUnzipSucceeded,
                this::onUnzipFailed
        );
    }

    private void initWebSettings() {
        if (AppInfoUtils.getNetworkType(this) == 0) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.setWebCacheStrategy(1);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        String userAgent = webView.getSettings().getUserAgentString() + " Acmelight";
        Timber.tag("CoreActivity").i("agent:" + userAgent);
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
    }

    private void notifyAppStatusChange(int state) {
        if (!SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
            getBridge().callJs(webView, "System", "applicationStatusChange", "{\"state\":" + state + "}");
        } else {
            getBridge().callJs(webView, "System", "onActiveChange", "{\"status\":" + state + "}");
        }
        if (state == 0) {
            AppManager.getInstance().updateNavigationBar(navigationBar);
        }
    }

    private void reportAddFragment(String method, String tag, int containerId) {
        LoggerService loggerService = getLoggerService();
        if (loggerService != null) {
            loggerService.reportELK(this, "addFragment path:"+method+",message:"+ tag, "info","mainShowVideoContainer");
        }
    }

    private void onUnzipFailed() {
        Timber.tag("CoreActivity").c( "解压失败，降级处理：直接加载H5（使用旧版本）");
        startServerIfNeeded();
    }

    private void onUnzipSucceeded() {
        Timber.tag("CoreActivity").n("解压完成，开始加载H5");
        startServerIfNeeded();
    }

    // ==================== 网页解压和重新加载 ====================

    private void unzipWebPackage(ObservableEmitter emitter) {
        File buildZip = new File(getFilesDir().getAbsolutePath() + "/build.zip");
        if (!buildZip.exists()) {
            emitter.onError(new Exception("Zip file not exist"));
            return;
        }
        Timber.tag("UpgradeType").n("删除旧的站点web资源,并且解压新的build.zip包到web站点目录");

        AppInfoUtils.delete(getFilesDir().getAbsolutePath() + "/web");
        AppInfoUtils.unzip(getFilesDir().getAbsolutePath() + "/build.zip",
                getFilesDir().getAbsolutePath() + "/web");
        emitter.onNext(1);
        emitter.onComplete();
    }

    private void reloadWebView() {
        Timber.tag("UpgradeTag").n("重新加载webview,current url:" + webView.getUrl());
        webView.reload();
    }

    private static void postSwitchToLastMainWebTab() {
        SwitchToLastMainWebTabEvent event = new SwitchToLastMainWebTabEvent();
        EventBus.getDefault().l(event);
    }

    private void onShowToastEvent2(ShowToastEvent event) {
        showImageToast(event.resId);
    }
    private void openBrowserUrl(String url, View view){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    private void skipWebVersionUpgrade(VersionInfo remoteWebVersion,String latestWebVersion,String webUpgradeType,View v) {
        Timber.tag("UpgradeTag").a("save skip web version ..." + remoteWebVersion.toString());

        AssetUtils.saveIgnoredWebVersion(this, latestWebVersion, webUpgradeType);
        errorDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private void downloadWebUpgrade(String latestWebVersion, String latestWebDownload,View v){
        this.pendingTitle = latestWebVersion;
        WebDownloadManager.getInstance().download(this, this, latestWebDownload);
        loadingDialog.show();
        errorDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private void skipAllUpgrades(String androidAppupgradeVersion, String nativeUpgradeWay, String latestWebVersion,  String webUpgradeType,   VersionInfo remoteAppVersion, VersionInfo remoteWebVersion, View v){
            AssetUtils.saveIgnoredAppVersion(this, androidAppupgradeVersion, nativeUpgradeWay);
            AssetUtils.saveIgnoredWebVersion(this, latestWebVersion, webUpgradeType);
            Timber.tag("UpgradeTag").a("save skip Android version ..." + remoteAppVersion.toString());
            Timber.tag("UpgradeTag").a("save skip web version ..." + remoteWebVersion.toString());
            errorDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    private void silentWebUpgrade(String androidAppupgradeVersion, String nativeUpgradeWay, String latestWebVersion, String latestWebDownload,View v ){
            AssetUtils.saveIgnoredAppVersion(this, androidAppupgradeVersion, nativeUpgradeWay);
            errorDialog.dismiss();
            SharePreferenceUtils.setPrefBoolean(this, "silentUpdate", true);
            SharePreferenceUtils.setPrefString(this, "preWebVersion", latestWebVersion);
            SharePreferenceUtils.setPrefString(this, "silentUpdateWithAppVersion", AppInfoUtils.getVersionName(this));
            WebDownloadManager.getInstance().download(this, this, latestWebDownload);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private void openNativeUpgradeUrl(String androidUpgradeUrl,View v){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(androidUpgradeUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    private void downloadNativeUpgrade(String latestWebDownload,View v){
        WebDownloadManager.getInstance().download(this, this, latestWebDownload);
        loadingDialog.show();
        errorDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    private void openMarketUpgrade(String androidUpgradeUrl,View v){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(androidUpgradeUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    private static void killAppProcess(View v) {
        Process.killProcess(Process.myPid());
        System.exit(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @AfterPermissionGranted(135)
    private void getCountryTask() {
        getBridge().fetchCountry();
    }

    @AfterPermissionGranted(246)
    private void getFileWritePer() {
        String[] per = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkPermissions(per)) {
            ScreenshotMonitorV2.get(this).startWatching();
            ScreenshotMonitor.get(this).startWatching();
            ScreenshotMonitorV2.get(this).register(this);
            ScreenshotMonitor.get(this).register(this);
        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 246, per).setTheme(R.style.DialogButton)
                            .setRationale(R.string.rationale_save_pic).setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel).build());
        }
    }
}
