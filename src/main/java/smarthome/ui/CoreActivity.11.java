package smarthome.ui;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.base.webservice.event.ServerStatusEvent;
import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.base.webservice.utils.CoreSerViceRepairMan;
import com.garnorex.log.tracker.BaseStepBean;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.business.event.ReceiveHttpServerEnvent;
import com.garnorex.serviceinterface.AnalyticsService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.MqttService;
import com.garnorex.serviceinterface.event.AfterLocationPermissionGrantedEvent;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.NotifyMessageEvent;
import com.garnorex.serviceinterface.event.NotifyToMainWebViewTabChangeEvent;
import com.garnorex.serviceinterface.event.OnPermissionsDeniedEvent;
import com.garnorex.serviceinterface.event.PlayerTouchEvent;
import com.garnorex.serviceinterface.event.QRScanResultEvent;
import com.garnorex.serviceinterface.event.RecordStateEvent;
import com.garnorex.serviceinterface.event.TabResendProgressEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import smarthome.reporter.StepReporter;
import smarthome.reporter.beans.ReportStepBean;
import smarthome.ui.navigationbar.LDSNavigationBar;
import timber.log.Timber;

public class CoreActivity extends BaseActivity implements UIOperate, Watcher, WebViewBridgeListener {
    private String houseId;
    Handler handler = new Handler();
    protected SplashView splashView;
    public WVJBWebView webView;
    private boolean googleFlipPending = false;
    private boolean hasPendingIntent = false;
    private LDSNavigationBar navigationBar;
    // 页面状态: 0 = onResume, 2 = onPause
    private int loadState = 0;
    private String countryMsg = "";
    private boolean firstStarted = false;
    private int portErrorCount = 0;
    private boolean isLocationGranted = false;
    private JsBridgeHandler bridgeHandler = new JsBridgeHandler(this, this);
    private boolean isServerReady = false;
    private boolean isRecording = false;
    private boolean isLoadErrorShown = false;
    private String pendingUrl2;
    private String callbackId;
    private String pendingPath;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before onResume, which reads push_data from getIntent() into pendingPath;
        // without this it would keep reading the extras of the launching intent.
        setIntent(intent);
        Timber.tag("CoreActivity").i("onNewIntent:" + intent.getStringExtra("push_data") + "---gotowidget:" + intent.getIntExtra("gotoWidget", 0));
        String pushData = intent.getStringExtra("push_data");
        if (pushData != null && !pushData.isEmpty()){
            onPushNotification(pushData);
        }
        if (intent.getIntExtra("gotoWidget", 0) == 1){
            getBridge().callJsHandler(webView,"iOSExtension","gotoWiget","");
        }
        // Intent processing and the Google auth result are handled only while hasPendingIntent is
        // set.
        if (hasPendingIntent) {
            processIntent(intent);
            sendGoogleAuthResult(intent, webView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRec(NotifyMessageEvent event) { //接收push事件后处理
        onPushNotification(event.getMessage());
        try {
            // 存储houseId
            if (!TextUtils.isEmpty(houseId = event.getHouseId())) {
                SharePreferenceUtils.setPrefString(CoreActivity.this.getApplicationContext(), "notification_house_id", houseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyToMainWebViewTabChangeEvent(NotifyToMainWebViewTabChangeEvent event) {
        if (event != null && this.getBridge() != null) {
            this.getBridge().callJsHandlerWithCallback(webView, event.getService(), event.getAction(), event.getData(), event.getListener(), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.tag("CoreActivity").i("-----WEBRTC onPause-----");
        AnalyticsService analyticsService = (AnalyticsService) ARouter.c().navigation(AnalyticsService.class);
        if (analyticsService != null) {
            analyticsService.onPause(this);
        }
        // Lets the next onResume pass the duplicate-resume guard, and stops the SERVER_STOPPED
        // handler from restarting the service while paused.
        loadState = 2;
        notifyAppStatusChange(2);
        ActivityStackManager.getInstance().foreground = false;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);

        if (135 == requestCode){
            String country = Locale.getDefault().getCountry();
            String displayName = Locale.getDefault().getDisplayName();
            // Replies with code 200 even though permission was denied, passing the device locale
            // so the caller still gets a country.
            EventBus.c().l(new JsBridgeCallbackEvent(countryMsg, "{\"code\":" + 200 + ",\"countryName\":" + "\"" + displayName + "\"" + ",\"countryCode\":" + "\"" + country +"\"" + "}"));
        }
        if (137 == requestCode){
            logMessage("位置请求权限被拒绝");
            SharePreferenceUtils.setPrefBoolean(this,"location_permission_denied",true);
            JSONObject response = new JSONObject();
            JSONObject jsonObjectData = new JSONObject();
            // Kept as separate blocks so that a failure in one put does not skip the others; the
            // callback is always invoked.
            try {
                response.put("code",200);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObjectData.put("status",1);
                response.put("data",jsonObjectData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().invokeCallback(callbackId,response.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionsDeniedHandler(OnPermissionsDeniedEvent event) {
        this.onPermissionsDenied(event.getRequestCode(), event.getPerms());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerTouchEvent(PlayerTouchEvent event) { //播放器  监听 touch
        if (webView != null && event != null) {
            // Tag 1 blocks touches; any other value releases them.
            if (event.getTag() == 1){
                webView.blockTouch();
            }else {
                webView.releaseTouch();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRscanResultEvent(QRScanResultEvent event) {
        getBridge().onQrScanResult(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHttpServerEnvent(ReceiveHttpServerEnvent event) {
        String baseUrl = event.baseUrl;
        // An upgrade check is made only when a non-empty base url is received.
        if (baseUrl != null && !baseUrl.isEmpty()){
            Timber.tag("UpgradeTag").a("onReceiveHttpServerEnvent to getUpgradeInfo");
            requestUpgradeInfo();
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread.
     */
    @Subscribe
    public void onRecordStateEvnet(RecordStateEvent event) {
        isRecording = event.state;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 136) {
            // Checks the permission again instead of reading grantResults.
            if (checkPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE})) {
                getBridge().onReadPhoneStateGranted();
            }
        } else if (requestCode == 141) {
            // Set whatever the result of the request was.
            SharePreferenceUtils.setPrefBoolean(CoreActivity.this.getApplicationContext(), "first_get_per", true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultForLocationPermisions(AfterLocationPermissionGrantedEvent event) {
        logMessage("收到AfterLocationPermissionGrantedEvent事件");
        resultForRequestLocation();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Timber.tag("CoreActivity").i("-----onResume-----");
        // Hides the splash only if the page has rendered and the splash is still showing, after a
        // 250 ms delay.
        if (Constans.isDidRender && (splashView.getVisibility() != View.GONE)) {
            new Handler().postDelayed(() -> hideSplashDelayed(), 250);
        }
        // 已处于onResume状态且服务状态未变时拦截重复触发
        if(loadState == 0 && CoreService.serverState == CoreService.STATE_RUNNING) {
            CoreSerViceRepairMan.getInstance().recordLog("CoreActivity.onResume httpServer 被触发多次，已经是onResume状态了，又触发了一次会导致AndServer 被重复执行（已做拦截）", "");
            Timber.tag("CoreActivity").n("CoreActivity.onResume httpServer 被触发多次，已经是onResume状态了，又触发了一次会导致AndServer 被重复执行（已做拦截）");
            return;
        }
        CoreSerViceRepairMan.getInstance().recordLog("CoreActivity.onResume httpServer 当前页面状态为：" + loadState + ",即将变成 onResume状态", "");
        loadState = 0;
        if (SharePreferenceUtils.getPrefBoolean(this, "haveWebserver", false)) {//需要启动web服务器
            boolean isRunning = CoreSerViceRepairMan.getInstance().isServiceRunning(this,"com.garnorex.base.webservice.server.CoreService");
            StringBuilder tips=new StringBuilder("重新回到首页-开始检测AndServer服务状态");
            tips.append("\n isRunning=" + isRunning + ",firstStarted=" + firstStarted);
            Timber.tag("CoreActivity").i("service is running:" + isRunning + "==firstStarted:" + firstStarted);
            // Restarts only after one SERVER_START has set firstStarted, so a service that has not
            // come up yet is not restarted while it is still starting.
            if (!isRunning && firstStarted) {
                tips.append("开始准备重启AndServer服务....\n");
                CoreSerViceRepairMan.getInstance().restartService(this,false,"首页-页面-onResume "+tips.toString());
            }
            // Sends a verify request only when the service runs and a non-empty local url has been
            // received. Both callbacks run off the main thread and only log or report.
            if (isRunning && pendingUrl2 != null) {
                if (!pendingUrl2.isEmpty()) {
                    Timber.tag("CoreActivity").i("onResume verify: " + CoreSerViceRepairMan.getInstance().getVerifyUrl(pendingUrl2));
                    tips.append("\n  loadUrl="+pendingUrl2+",isRun="+isRunning);
                    CoreSerViceRepairMan.getInstance().requestVerify(this.getApplicationContext(), CoreSerViceRepairMan.getInstance().getVerifyUrl(pendingUrl2), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Timber.tag("CoreActivity").c("onResume verify:onFailure: ");
                            CoreSerViceRepairMan.getInstance().reportError(CoreActivity.this, "CoreActivity.onResume 检测verify日志.onFailure ："+e.toString()+" ,tips="+tips.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            Timber.tag("CoreActivity").c("onResume verify:onResponse: " + response.s());
                            // Any status other than 200 is reported, including redirects.
                            if(response.s() !=200){
                                CoreSerViceRepairMan.getInstance().reportError(CoreActivity.this, "CoreActivity.onResponse 检测verify日志 onResponse  tip="+tips.toString());
                            }
                        }
                    });
                }
            }
        }
            notifyAppStatusChange(0);
        Timber.tag("CoreActivity").i("onResume" + getIntent().getStringExtra("push_data"));
        pendingPath = getIntent().getStringExtra("push_data");
        MqttService mqttService = (MqttService) ARouter.c().navigation(MqttService.class);
        if (mqttService != null) {
            Timber.tag("CoreActivity").i("checkMqttConnect:"+mqttService.checkMqttConnect());
            // Tells the page MQTT is down only when it is disconnected and the load error has
            // already been shown.
            if (!mqttService.checkMqttConnect() && isLoadErrorShown){
                getBridge().callJsHandler(webView, "MQTT", "mqttStatusChange", "{\"status\":" + 0 + "}");
            }
        }
        ActivityStackManager.getInstance().foreground = true;
        onWebViewDetached(webView);
        if (isLocationGranted){
            bridgeHandler.startLocationUpdate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.tag("CoreActivity").i("onSaveInstanceState");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerChangeEvent(ServerStatusEvent event) {
        Timber.tag("CoreActivity").c("2service is running:" + CoreSerViceRepairMan.getInstance().isServiceRunning(this,"com.garnorex.base.webservice.server.CoreService"));
        // The log line above runs even for a null event.
        if (event == null) {
            return;
        }
        switch (event.getServerStatus()) {
            case 1:
                // SERVER_START
                portErrorCount = 0;
                // Keeps the local url for the onResume verify check and for reloads.
                pendingUrl2 = event.getUrl();
                reportServerStatus(pendingUrl2, "onServerChangeEvent: status: SERVER_START");
                SharePreferenceUtils.setPrefString(this, "local_url", pendingUrl2);
                String sharkeUrl = SharePreferenceUtils.getPrefString(this, "url", "");
                String houseId = SharePreferenceUtils.getPrefString(getApplicationContext(), "notification_house_id", "");
                Timber.tag("CoreActivity").c("houseId==" + houseId + ", sharkeUrl=" + sharkeUrl);
                if (!TextUtils.isEmpty(sharkeUrl) && !TextUtils.isEmpty(houseId)) {
                    sharkeUrl = sharkeUrl + "?houseId=" + houseId;
                }
                // A stored url of 4 characters or fewer counts as unset, and the local server url
                // is loaded instead.
                if (!"".equals(sharkeUrl) && sharkeUrl.length() > 4) {
                    loadWebPage(sharkeUrl, "sharkUrl");
                } else {
                    Timber.tag("CoreActivity").c("loadurl==" + pendingUrl2);
                    // The flag is cleared before reporting, so the restart step is reported once
                    // per restart request.
                    if(SharePreferenceUtils.getPrefBoolean(this,"reload_main_webview",false)){
                        SharePreferenceUtils.setPrefBoolean(this,"reload_main_webview",false);
                        long start = StepReporter.getInstance().getStepStartTime("restartHttpServer");
                        BaseStepBean bean = new ReportStepBean("restartHttpServer", 200);
                        // -1 means no start time was recorded; the duration is then left unset
                        // instead of being measured from the epoch.
                        if (start != -1) {
                            bean.setDuration(System.currentTimeMillis() - start);
                        }
                        bean.setResponse("http Server setup success,reload url ="+pendingUrl2);
                        StepReporter.getInstance().addStep(bean);
                        StepReporter.getInstance().report();
                        String currentTabKey = SharePreferenceUtils.getPrefString(this,"resendCurrentActiveKey","");
                        // The tab is told about progress only when a resend tab key is stored.
                        if(!TextUtils.isEmpty(currentTabKey)){
                            EventBus.c().l(new TabResendProgressEvent("restartHttpServer", bean.getDuration(), bean.getCode()));
                        }
                    }
                    // No reload when the page is visible and already rendered; otherwise the local
                    // url is loaded.
                    if (webView.getVisibility() == View.VISIBLE && Constans.isDidRender) {
                        Timber.tag("CoreActivity").n("重启成功、正在加载webview地址 111 (当前webview已处于可见状态，不需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                    } else {
                        Timber.tag("CoreActivity").n("重启成功、正在加载webview地址 111 (当前webview已处于不可见状态，需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                        loadWebPage(pendingUrl2, "appCoreServerStart");
                    }

                }
                // Always cleared, whichever url was loaded, so a later start does not reuse an old
                // notification's house id.
                SharePreferenceUtils.setPrefString(this, "notification_house_id", "");
                // Enables the service restart check in onResume.
                firstStarted=true;
                break;
            case 2:
            case 3:
                //服务被停止  打印停止原因
                reportServerStatus(event.getUrl(), "onServerChangeEvent: status: SERVER_STOPPED"+event.getServerStatus());
                boolean isRunning = CoreSerViceRepairMan.getInstance().isServiceRunning(this,"com.garnorex.base.webservice.server.CoreService");
                Timber.tag("CoreActivity").i("3service is running:" + isRunning);
                // Restarts only while the page is in the resumed state (0). A stop received after
                // onPause is left alone until onResume checks the service again.
                if (!isRunning && loadState == 0){
                    String log = "CoreActivity SERVER_STOPPED/SERVER_ERROR =onServerChangeEvent=" +event.getServerStatus();
                    CoreSerViceRepairMan.getInstance().restartService(this,true,log);
                }
                break;
            case 5:
                //重启成功
                reportServerStatus(event.getUrl(), "onServerChangeEvent: status: SERVER_RESTART");
                portErrorCount = 0;
                pendingUrl2 = event.getUrl();
                SharePreferenceUtils.setPrefString(this, "local_url", pendingUrl2);
                Timber.tag("CoreActivity").n("重启成功、正在加载webview地址  loadUrl=" + pendingUrl2);
                // Stricter than the SERVER_START branch: a restart reloads only when the WebView
                // is hidden and nothing has rendered yet. If either holds, the current page is
                // kept.
                if (webView.getVisibility() != View.VISIBLE && !Constans.isDidRender) {
                    Timber.tag("CoreActivity").n("重启成功、正在加载webview地址  (当前webview已处于不可见状态，需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                    loadWebPage(pendingUrl2, "appCoreServerStart-->SERVER_RESTART");
                }else {
                    Timber.tag("CoreActivity").n("重启成功、正在加载webview地址 (当前webview已处于可见状态，不需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                }
                break;
            case 4:
                // SERVER_PORT_ERROR：次数未超限时修复并延迟重试，否则提示系统错误
                reportServerStatus(event.getUrl(), "onServerChangeEvent: status: SERVER_PORT_ERROR");
                // portErrorCount is reset to 0 only by SERVER_START and SERVER_RESTART. Below 2
                // the splash is turned off after 5 s, at 2 or 3 it comes back after 3 s, and from
                // 4 on the repair stops and a blocking dialog is shown instead.
                if (portErrorCount< 4) {
                    CoreSerViceRepairMan.getInstance().handlePortError(this,"CoreAcvitiy.onServerChangeEvent.SERVER_PORT_ERROR");
                    if (portErrorCount < 2) {
                        handler.postDelayed(() -> showSplashOff(), 5000);
                    } else {
                        handler.postDelayed(() -> hideSplashOn(), 3000);
                    }
                } else {
                    // Terminal state after repeated port errors. Confirming the dialog finishes
                    // the activity, and the empty cancel text leaves confirm as the only choice.
                    isServerReady = true;
                    if(SharePreferenceUtils.getPrefBoolean(this,"reload_main_webview",false)){
                        SharePreferenceUtils.setPrefBoolean(this,"reload_main_webview",false);
                        StepReporter.getInstance().report();
                    }
                    CommonDialog dialog = new CommonDialog(this);
                    dialog.setTitleText("Prompt");
                    dialog.setMessageText("System Error");
                    dialog.setCancelText("");
                    dialog.setConfirmText("Confirm");
                    dialog.setDialogListener(new CommonDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
