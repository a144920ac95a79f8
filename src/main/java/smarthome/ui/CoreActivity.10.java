package smarthome.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.internal.LinkedTreeMap;
import com.garnorex.base.R;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.webview.JsBridgeReadyEvent;
import com.garnorex.base.webview.LoadUrlErrorEvent;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.log.mgr.AppLogManager;
import com.garnorex.log.mgr.LogUploadManager;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.http.HttpManager;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.WiFiService;
import com.garnorex.serviceinterface.event.EventCheckSystemGPSStatue;
import com.garnorex.serviceinterface.event.HideFragmentEvent;
import com.garnorex.serviceinterface.event.IBluetoothEnableStatueChange;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.LoginEvent;
import com.garnorex.serviceinterface.event.MicrophoneStateEvent;
import com.garnorex.serviceinterface.event.MqttConnectEndEvent;
import com.garnorex.serviceinterface.event.MqttMessageArrivedEvent;
import com.garnorex.serviceinterface.event.MqttStatusChangeEvent;
import com.garnorex.serviceinterface.event.MqttStatusEvent;
import com.garnorex.serviceinterface.event.MutiScreenStateEvent;
import com.garnorex.serviceinterface.event.NativeMqttMessageArrivedEvent;
import com.garnorex.serviceinterface.event.NativeMqttStatusChangeEvent;
import com.garnorex.serviceinterface.event.NeedPermissionEvent;
import com.garnorex.serviceinterface.event.NetWorkStatueCheckResultEvent;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;
import com.garnorex.serviceinterface.event.ToPortraitEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import smarthome.event.GpsStatusEvent;
import smarthome.manager.AppManager;
import timber.log.Timber;

/**
 * Main host of the H5 web view. It turns EventBus events from native modules into bridge calls to
 * H5, and permission or media requests from H5 into native tasks.
 */
public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {
    private boolean googleFlipPending = false;
    private boolean hasPendingIntent = false;

    private List mediaTypes;
    private int pendingState = 0;
    private String pendingAction;
    private boolean isDialogShowing;
    private int cameraRequestCode;
    private String emptyText = "";
    private String countryMsg = "";
    private String bluetoothMsg = "";
    private String bluetoothMsgBackup = "";
    private String bleDeviceId;
    private IBluetoothEnableStatueChange bluetoothOpenHandler;// 接收蓝牙开关结果
    private String netImageUrl;
    private String pendingUrl;

    private boolean isSplashShown = false;

    private boolean isNetworkMonitoring = false;
    private boolean isFinishing = false;
    private boolean isNotificationRegistered = false;
    private boolean fragmentHidden = false;

    private EventCheckSystemGPSStatue gpsStatueEvent;
    private boolean isLoadErrorShown = false;
    private NeedPermissionEvent needPermissionEvent;
    private String callbackId;

    public WVJBWebView webView;

    private float cropRatio = (float) 1.0;
    private String cropShape = "circle";
    double scale = 1;
    long lastBackPressTime = 0L;

    /**
     * H5中所有界面统一回调在这里
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsBridgeCallBack(JsBridgeCallbackEvent event) {
        // Callbacks are dropped when the event or the bridge is null.
        if (event != null && getBridge() != null) {

            String message = event.getMessage();
            getBridge().sendCallback(event.getCallbackKey(), message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsCallH5ByNative(JsCallH5ByNativeEvent event) {
        if (event != null && getBridge() != null) {
            getBridge().callH5WithListener(webView,
                    event.getService(),
                    event.getAction(),
                    event.getData(),
                    event.getListener(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsbridgeCanUse(JsBridgeReadyEvent event) {
        Timber.tag("CoreActivity").i("onJsbridgeCanUse");
        getBridge().onJsBridgeReady(webView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGpsStatusEvent(GpsStatusEvent event) {
        Timber.tag("CoreActivity").i("系统GPS开关监听  onGpsStatusEvent.Event" + event.getStatus());
        getBridge().callH5(webView, "System", "onGPSStatusChange", "{\"status\":" + event.getStatus() + "}");
        // The pending GPS callback fires once, only when GPS turns on, and is then cleared so a
        // later event cannot call it again.
        if (event.getStatus() == 1) {
            if (gpsStatueEvent != null) {
                gpsStatueEvent.mHandler.onGPSStatueCallBack(1);
                gpsStatueEvent = null;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onLoginEvent(LoginEvent event) {
        new StringBuilder().append("LoginEvent=").append(event.getLoginType());
        event.getLoginType();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Order matters: AppManager gets the first chance to consume back, then the fragment
            // back stack, and only then the app-level exit or landscape handling.
            if (AppManager.getInstance().consumeBackPress()) {
                return true;
            }
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStackImmediate();
            } else {
                if (googleFlipPending) {
                    // The caller gets RESULT_CANCELED with an empty AUTHORIZATION_CODE, set before
                    // exitApp so the result is in place when the app exits.
                    Intent intent = new Intent();
                    intent.putExtra("AUTHORIZATION_CODE", "");
                    setResult(RESULT_CANCELED, intent);
                    exitApp(this);
                }
                if (!hasPendingIntent) {// 退出App
                    long currentTime = System.currentTimeMillis();
                    // Back exits only on a second press within 2000 ms of the first. A press at
                    // 10000 ms is recorded; one at 11500 ms (1500 apart) finishes; one at 12500 ms
                    // (2500 apart) just records a new start.
                    if ((currentTime - lastBackPressTime) >= 2000) {
                        lastBackPressTime = currentTime;
                    } else {
                        finish();
                    }
                } else {
                    if (Integer.valueOf(getResources().getConfiguration().orientation) == Configuration.ORIENTATION_LANDSCAPE) {
                        if (isNetworkMonitoring) {
                            showImageToast(R.string.close_microphone);
                        } else {
                            if (!isFinishing) {
                                if (isNotificationRegistered) {
                                    if (pendingOrientation == 2
                                            || pendingOrientation == 4) {
                                        goBack();
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                        EventBus.getDefault().post(new ToPortraitEvent());
                                    }
                                } else {
                                    goBack();
                                }
                            }
                        }
                    } else {
                        if (isNetworkMonitoring) {
                            showImageToast(R.string.close_microphone);
                        } else {
                            if (isFinishing) {
                                showImageToast(R.string.close_record);
                            } else {
                                goBack();
                            }
                        }
                    }
                }
            }
            // Back is always consumed here once past the checks above, so the default back
            // handling never runs for KEYCODE_BACK.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUrlError(LoadUrlErrorEvent event) {}


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMutiScreenState(MutiScreenStateEvent event) {
        if (event != null) {
            isSplashShown = event.state;
        }
    }

    /**
     * No threadMode, so this runs on the posting thread. It only sets the flag that onKeyDown
     * reads to block back while it is true.
     */
    @Subscribe
    public void onMicrophoneStateEvnet(MicrophoneStateEvent event) {

        isNetworkMonitoring = event.state;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStatusChange(MqttStatusChangeEvent event) { // 接收MQTT服务连接状态变化
        // Only states 1 and 0 reach H5; any other state is ignored. isLoadErrorShown follows the
        // last reported state.
        if (event != null && event.getState() == 1) {
            isLoadErrorShown = true;
            getBridge().callH5(webView, "MQTT", "mqttStatusChange",
                    "{\"status\":1}");
        } else if (event != null && event.getState() == 0) {
            isLoadErrorShown = false;
            getBridge().callH5(webView, "MQTT", "mqttStatusChange",
                    "{\"status\":0}");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttConnectEndChange(MqttConnectEndEvent event) {//退出
        getBridge().callH5(webView, "MQTT", "forceQuit", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttMessageArrived(MqttMessageArrivedEvent event) {
        Timber.tag("CoreActivity").i(event.getMessage() + "onMqttMessageArrived  event  = " + event.getTopic());
        org.json.JSONObject result = new org.json.JSONObject();
        JSONObject message = null;
        // Topic is added in its own try so a failure there does not stop the message from being
        // added.
        try {
            result.put("topic", event.getTopic());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the message parses as a JSON object it is nested as an object. Otherwise the raw
        // string is sent, so H5 gets the push either way.
        try {
            message = new JSONObject(event.getMessage());
            result.put("message", message);
        } catch (Exception e) {
            try {
                result.put("message", event.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Timber.tag("CoreActivity").i("onMqttMessageArrived  message  = " + result.toString());
        getBridge().callH5(webView, "MQTT", "pushMessage", result.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttPingExc(String message) {
        Timber.tag("CoreActivity").i("onMqttPingExc: ");
        if (message != null && message.equals("MqttException")) {
            isLoadErrorShown = false;
            getBridge().callH5(webView, "MQTT", "mqttStatusChange", "{\"status\":0}");
        }
    }

    private int lastNetworkStatus;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkStatusEvent event) {
        if (event != null) {
            Timber.tag("CoreActivity").i("WEBRTC onNetWorkChangeEvent: " + event.toString() + " | " + event.getNetWorkStatus());
            // The IPC module is told about network changes whether or not it is present; a missing
            // service is skipped.
            IpcService service = (IpcService) ARouter.getInstance().navigation(IpcService.class);
            if (service != null) {
                service.onNetWorkChange(event);
            }
            JSONObject jsonObject = new JSONObject();
            int netWorkStatus = event.getNetWorkStatus();
            // Only a positive status counts as available: it wakes HttpManager and, for the old
            // protocol, sets state 1.
            if (netWorkStatus > 0) {
                HttpManager.getInstance().onNetworkAvailable(this, this);
            }
            // is_new_protocol selects the payload H5 gets. Old: {"type":n,"state":0|1} on
            // networkStatus. New: {"status":n} on onNetworkChange. With status 2 the old shape is
            // {"type":2,"state":1}.
            boolean newProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
            try {
                if (!newProtocol) {
                    jsonObject.put("type", netWorkStatus);
                    jsonObject.put("state", netWorkStatus > 0 ? 1 : 0);
                } else {
                    jsonObject.put("status", netWorkStatus);
                    logMessage("status:" + netWorkStatus);
                }
                jsonObject.put("preNetworkName", event.getPreNetworkName());
                jsonObject.put("curNetworkName", event.getCurNetworkName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!newProtocol) {
                getBridge().callH5(webView, "System", "networkStatus", jsonObject.toString());
            } else {
                getBridge().callH5(webView, "System",
                        "onNetworkChange", jsonObject.toString());
            }

            // 网络状态变化时重新上传之前失败的诊断日志
            if (this.lastNetworkStatus != netWorkStatus) {
                boolean isUploadNetDiagLogFaile = SharePreferenceUtils.getPrefBoolean(this, "isUploadNetDiagLogFail", false);
                if (isUploadNetDiagLogFaile) {
                    String uploadData = SharePreferenceUtils.getPrefString(this, "uploadDiagLogData","");
                    getBridge().uploadDiagLog(uploadData);
                }
                lastNetworkStatus = netWorkStatus;
            }

            // Pending log uploads are retried only once the network is available again.
            if (netWorkStatus > 0 && SharePreferenceUtils.getPrefBoolean(this, "needRetryUpload", false)) {
                LoggerService logserver = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
                if (logserver != null) {
                    logserver.uploadLogger1();
                }
            }


            // Log collection and router info start only after login, or when a stored access token
            // exists.
            if (Constans.appLogin || !TextUtils.isEmpty(SharePreferenceUtils.getPrefString(this, "accessToken", ""))) {
                AppLogManager.getInstance().start("Coreactivity");
                WiFiService wiFiService = (WiFiService) ARouter.getInstance().navigation(WiFiService.class);
                if (wiFiService != null)
                    wiFiService.getRouterInfo("", "");
            }
            AppLogManager.getInstance().onNetworkChange(this);
            LogUploadManager.getInstance().onNetworkChange();
        }
    }

    /**
     * BACKGROUND keeps the report off the main thread; nothing here may touch views or the bridge.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkStatueCheckResultReport(NetWorkStatueCheckResultEvent event) {
        ElkLogBuilder.with(this).setModule("LdsSystem").setEvent("AppNetworkInfoReport")
                .setMessage(event.localFileContent + "\n" + event.callParams).setLevel("info").build().report();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNativeMqttMessageArrived(NativeMqttMessageArrivedEvent event) {//原生:接收到MQTT消息
        JSONObject result = new JSONObject();
        JSONObject eventContent = new JSONObject();
        try
        {
            eventContent.put("topic", event.getTopic());
            // The message must be a JSON object. Any other text throws JSONException, and nothing
            // is sent to H5 for it.
            eventContent.put("message", new JSONObject(event.getMessage()));
            result.put("data", eventContent);
            getBridge().callH5(webView, "Mqtt", "onMessage", result.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Timber.c("onNativeMqttStatusChange  error=" + e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNativeMqttStatusChange(NativeMqttStatusChangeEvent event) {//原生:MQTT连接状态变化
        JSONObject json = new JSONObject();
        try
        {
            json.put("connected", event.getState() == 1);
            JSONObject result = new JSONObject();
            result.put("data", json);
            getBridge().callH5(webView, "Mqtt", "onStatusChange", result.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Timber.c("onNativeMqttStatusChange  error=" + e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStatusEvent(MqttStatusEvent event) {
        // Stored so the connection state can be read later from preferences.
        SharePreferenceUtils.setPrefBoolean(this, "mqtt_connected", event.connected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SourceLockedOrientationActivity")
    public void onHiddenEvent(HideFragmentEvent event) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE. Like the portrait switch in onKeyDown, this
        // returns to portrait, drops fullscreen and shows the web view again.
        if (getResources().getConfiguration().orientation == 2) {
            this.setRequestedOrientation(1);
            getWindow().clearFlags(1024);
            webView.setVisibility(View.VISIBLE);
        }
        // Cleared on every hide, whatever the orientation.
        this.getWindow().clearFlags(128);
        isNotificationRegistered = false;
        fragmentHidden = false;
    }

    private int pendingOrientation;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedPermissionEvent(NeedPermissionEvent event) {
        Timber.tag("CoreActivity").i("onNeedPermissionEvent: " + event.getFlag());
        Intent intent;
        switch (event.getFlag()) {
            // The flag is reused as the request code, so the bluetooth result comes back with 24;
            // the handler is kept for that result.
            case 24:
                // An empty message keeps the previous bluetooth texts instead of blanking them.
                if (!TextUtils.isEmpty(event.getMsg())) {
                    bluetoothMsg = event.getMsg();
                    bluetoothMsgBackup = event.getMsg();
                }
                bluetoothOpenHandler = event.mBluetoothOpenHandler;
                intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(intent, 24);
                break;
            case 1:
                // Gson maps every JSON number to Double, so isCut is read through parseDouble (1.0
                // becomes 1) and maxVideoDuration through a Double cast.
                LinkedTreeMap<String, Object> paramss = GsonUtils.jsonToMap(event.getMsg());
                if (paramss != null) {
                    if (paramss.containsKey("fileName")) {
                        pendingAction = paramss.get("fileName").toString();
                    }
                    if (paramss.containsKey("isCut")) {
                        pendingState = (int) Double.parseDouble(paramss.get(
                                "isCut").toString());
                        SharePreferenceUtils.setPrefBoolean(this, "needLocate", true);
                    }
                    // Checked after isCut, so a boolean "cut" overrides "isCut" when both are
                    // present.
                    if (paramss.containsKey("cut")) {
                        pendingState = (boolean) paramss.get(
                                "cut") ? 1 : 0;
                    }
                    // scale falls back to 1 when absent. cropRatio, cropShape and mediaTypes keep
                    // their previous values when their keys are missing.
                    if (paramss.containsKey("scale")) {
                        scale = (double) paramss.get("scale");
                    } else {
                        scale = 1;
                    }
                    if (paramss.containsKey("cutRatio")) {
                        String cutRatio = (String) paramss.get("cutRatio");
                        try {
                            // "16:9" gives 16/9 ≈ 1.78. A ratio without ':' or with a non-number
                            // leaves cropRatio unchanged.
                            String[] s = cutRatio.split(":");
                            cropRatio = Float.valueOf(s[0]) / Float.valueOf(s[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (paramss.containsKey("cutShape")) {
                        cropShape = (String) paramss.get("cutShape");
                    }

                    if (paramss.containsKey("type")) {
                        mediaTypes = (ArrayList) paramss.get("type");

                    }
                    if (paramss.containsKey("maxVideoDuration")) {
                        cameraRequestCode = ((Double) paramss.get("maxVideoDuration")).intValue();
                    }

                    if (paramss.containsKey("videoCompress")) {
                        isDialogShowing = (Boolean) paramss.get("videoCompress");
                    } else {
                        isDialogShowing = false;
                    }
                    // Image plus video offers a choice; video alone records video. Anything else,
                    // including an empty or absent list, takes a photo.
                    if (mediaTypes != null && mediaTypes.size() > 0) {

                        boolean isImageCapture = false;
                        boolean isVideoCapture = false;
                        for (Object typeObjct : mediaTypes) {
                            if ("image".equals(typeObjct)) {
                                isImageCapture = true;
                            } else if ("video".equals(typeObjct)) {
                                isVideoCapture = true;
                            }
                        }

                        if (isImageCapture && isVideoCapture) {
                            showCameraTypeDialog();
                        } else if (isVideoCapture) {
                            takevideoTask();
                        } else {
                            takephotoTask();
                        }

                    } else {
                        takephotoTask();
                    }

                }
                break;
            case 2:
                // Kept before parsing, so it is set even if the message is not valid JSON.
                needPermissionEvent = event;
                JSONObject params = null;
                try {
                    params = new JSONObject(event.getMsg());
                    boolean isCut = false;
                    if (params.has("cut")) {
                        isCut = params.getBoolean("cut");
                    }
                    // Defaults: one picture, no crop, no type filter. optInt and optBoolean give 0
                    // and false when the keys are absent.
                    int maxNum = 1;
                    if (params.has("max")) {
                        maxNum = params.getInt("max");
                    }
                    if (params.has("scale")) {
                        scale = params.getDouble("scale");
                    } else {
                        scale = 1;
                    }
                    JSONArray jsonArray = new JSONArray();
                    if (params.has("type")) {
                        jsonArray = params.getJSONArray("type");
                    }
                    if (params.has("cutRatio")) {
                        String cutRatio = params.getString("cutRatio");
                        try {
                            String[] s = cutRatio.split(":");
                            cropRatio = Float.valueOf(s[0]) / Float.valueOf(s[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (params.has("cutShape")) {
                        cropShape = params.getString("cutShape");
                    }
                    int cameraDuration = params.optInt("maxVideoDuration");
                    boolean isVideoCompress = params.optBoolean("videoCompress");
                    this.isDialogShowing = isVideoCompress;
                    photoTask(maxNum, scale, isCut, jsonArray, cropRatio, cropShape, 0, cameraDuration, event.getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                locationTask();
                break;
            case 4:// 链接wifi
                pendingUrl = event.getMsg();
                connectWiFiTask();
                break;
            case 5:// 获取设备wi-fi信息
                emptyText = event.getMsg();
                getssidTask();
                break;
            case 6:
                getBleperm();
                break;
            case 7:
                savePicTask();
                break;

            case 8:
                countryMsg = event.getMsg();
                getCountryTask();
                break;
            case 9:
                bleDeviceId = event.getMsg();
                // Android 12 and above takes its own bluetooth permission path; older versions go
                // through location.
                if (AppInfoUtils.isAndroid12OrAbove()) {
                    Android12BleTask();
                } else {
                    locationBleTask();
                }
                break;
            case 11:
                LinkedTreeMap<String, Object> params11 = GsonUtils.jsonToMap(event.getMsg());
                if (params11 != null) {
                    if (params11.containsKey("fileName")) {
                        pendingAction = params11.get("fileName").toString();
                    }
                    if (params11.containsKey("isCut")) {
                        pendingState = (int) Double.parseDouble(params11.get(
                                "isCut").toString());
                        // Same parsing as flag 1 for fileName and isCut, but needLocate is set
                        // false here and true there.
                        SharePreferenceUtils.setPrefBoolean(this, "needLocate", false);
                    }
                    selectImageAndVideoFile();
                }
                break;
            case 69:
                // Whatever handles permission results must match request code 136.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        },
                        136);
                break;
            case 70:
                getFileWritePer();
                break;
            case 71:
                callbackId = event.getMsg();
                requestLocationPermission(false);
                break;
            case 201:
                netImageUrl = event.getMsg();
                saveNetImageTask();
                break;
        }
    }

}
