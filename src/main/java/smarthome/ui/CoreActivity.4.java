package smarthome.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.R;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.utils.PhotoPickerHelper;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.CameraService;
import com.garnorex.serviceinterface.UdpService;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.PushCloseActivityEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import smarthome.bean.CountryUrl;
import smarthome.bean.PushMessageBean;
import smarthome.bean.RemoteUrlBean;
import smarthome.utils.AdvertManager;
import smarthome.utils.AssetReader;
import smarthome.utils.AssetUtils;
import timber.log.Timber;

/**
 * 主界面
 * <p>
 */
public class CoreActivity extends BaseActivity implements
        ActivityEventListener, Watcher, WebViewBridgeListener {
    protected SplashView splashView;
    /**
     * Bridge Handler of JavaScript and Native Message Bridge
     */
    private JsBridgeHandler bridgeHandler = new JsBridgeHandler(this, this);
    private WifiManager wifiManager;
    public WebErrorView errorView;
    private String bleDeviceId;
    private String callbackId;
    public WVJBWebView webView;
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;
    /**
     * Set while advert loading must be suppressed; both advert entry points check it.
     */
    private boolean googleFlipPending = false;
    private Intent pendingIntent;
    private String pendingAction;
    private int pendingState = 0;
    private String emptyText = "";
    private String netImageUrl;
    private PhotoPickerHelper fileChooser;
    private AdvertManager advertManager;

    /**
     * 0 for images, 1 for video, 2 for both, as set by applyMediaType.
     */
    private int mediaType = 0;
    private boolean cropEnabled = false;
    /**
     * Holds the selection count passed to applyMediaType.
     */
    private int activeTabIndex = 1;

    private LauncherHelper launcherHelper;

    /**
     * 根据媒体类型和选择项打开对应的选择器
     *
     * @param mediaType 媒体类型 (Image/Video/All)
     * @param index     可选数量，1 为单选
     * @param cropEnable 是否启用裁剪
     */
    private void applyMediaType(int mediaType, int index, boolean cropEnable) {
        // The picker is created on first use, before any launch call below.
        if (fileChooser == null) {
            initPhotoPicker();
        }

        activeTabIndex = index;
        cropEnabled = cropEnable;
        // Video maps to 1 and both kinds to 2; any other type is treated as images (0). A count of
        // 1 opens the single-item picker.
        if (mediaType == PictureMimeType.ofVideo()) {
            this.mediaType = 1;
            if (index == 1) {
                fileChooser.launchSingleVideo();
            } else {
                fileChooser.pickVideos(index);
            }
        } else if (mediaType == PictureMimeType.ofAll()) {
            this.mediaType = 2;
            if (index == 1) {
                fileChooser.launchSingleImageOrVideo();
            } else {
                fileChooser.pickImagesAndVideos(index);
            }
        } else {
            this.mediaType = 0;
            if (index == 1) {
                fileChooser.launchSingleImage();
            } else {
                fileChooser.pickImages(index);
            }
        }
    }

    private void goBack() {
        // With "is_new_protocol" absent or false, the older "appGoBack" event is sent.
        boolean isNewProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
        if (!isNewProtocol) {
            getBridge().sendToH5(webView, "System", "appGoBack", "");
        } else {
            getBridge().sendToH5(webView, "System", "onBack", "");
        }
    }

    private void showErrorPage() {
        Timber.h("CoreActivity").i("loadErrorH5");
        Timber.h("AdvertManager").i("loadErrorH5 gone layoutSplash");
        // The error page hides the splash and shows the web view under the error view; retry goes
        // to onRetryClick.
        splashView.setVisibility(View.GONE);
        webView.setVisible(true);
        errorView.setVisibility(View.VISIBLE);
        errorView.setRetryClickListener(view -> onRetryClick(view));
    }

    private void showAdvertSplash() {
        // While googleFlipPending is set, advert loading is skipped entirely.
        if (googleFlipPending) return;

        // The listener is set before loading starts, so a finish reported during
        // loadLocalAdvertInfo reaches it.
        advertManager.setOnFinishListener(new AdvertManager.OnFinishListener() {
            @Override
            public void onFinish(List list) {
                Timber.h("AdvertManager").n("avdertget onFinish");
                String repositoryName = SharePreferenceUtils.getPrefString(CoreActivity.this, "repositoryName", "");
                // Only these two repository names may show the animated splash, and only when its
                // asset file exists; all others get the default splash.
                if ("M071-AiDot".equals(repositoryName) || "acn-AiDotCN".equals(repositoryName)) {
                    if (AssetUtils.exists(CoreActivity.this, "animatedSplashScreen.json")) {
                        Timber.h("AdvertManager").n("avdertget have animatedSplashScreen show lottie");
                        splashView.showAnimatedSplash();
                    } else {
                        Timber.h("AdvertManager").n("avdertget no animatedSplashScreen show lottie");
                        splashView.showDefaultSplash();
                    }
                } else {
                    Timber.h("AdvertManager").n("avdertget not aidot show lottie");
                    splashView.showDefaultSplash();
                }
            }
        });
        Timber.h("AdvertManager").n("to loadLocalAdvertInfo");
        advertManager.loadLocalAdvertInfo();
    }

    private void checkBackgroundLocationPermission() {
        // Android 10 (API 29) 及以上需要申请后台位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 检查是否已有后台位置权限
            String bgPerm = "android.permission.ACCESS_BACKGROUND_LOCATION";
            boolean hasBgLocation = checkPermissions(new String[]{bgPerm});

            logMessage("checkAndRequestBackgroundLocationPermission hasBackgroundLocation:" + hasBgLocation);

            if (hasBgLocation) {
                // 已有后台权限，返回成功
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    result.put("code", 200);
                    // Status 3 with code 200 is the reply both when the permission is held and
                    // below API 29.
                    data.put("status", 3);
                    result.put("data", data);
                    logMessage("Geofence 场景：已有后台位置权限，返回成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getBridge().callbackToH5(callbackId, result.toString());
            } else {
                showBackgroundLocationDialog();
            }
        } else {
            // Android 10 以下，不需要后台位置权限，直接返回成功
            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                result.put("code", 200);
                data.put("status", 3);
                result.put("data", data);
                logMessage("Android 10 以下，不需要后台位置权限，返回成功");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().callbackToH5(callbackId, result.toString());
        }
    }

    private void startServerIfNeeded() {
        int port = SharePreferenceUtils.getPrefInt(getApplicationContext(), "serverport", 9999);
        // The service is started only while the stored port is still the default 9999.
        if (port == 9999) {
            CoreService.start("loadH5");
        }
        Timber.h("Ghunt-StartUp").i("createPort=" + SharePreferenceUtils.getPrefInt(getApplicationContext(), "serverport", 9999));
        launcherHelper.start();
    }

    private boolean isPermissionGranted() {
        return AppInfoUtils.checkPermission(this);
    }

    /**
     * 加载远程URL
     */
    private void loadRemoteUrlByCountry() {
        RemoteUrlBean remoteUrlBean = GsonUtils.fromJson(AssetReader.read("WebView.json", this), RemoteUrlBean.class);
        if (checkPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})) {
            Location location = getLastKnownLocation();
            if (location != null) {
                Geocoder geocoder = new Geocoder(this);
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses.size() > 0) {
                            Address address = addresses.get(0);
                            String loadUrl = null;
                            List<CountryUrl> countryUrls = remoteUrlBean.getList();
                            // The loop does not stop on a match, so when several entries list the
                            // same country code, the last matching entry wins.
                            for (CountryUrl countryUrl : countryUrls) {
                                for (String country : countryUrl.getCountries()) {
                                    if (address.getCountryCode().equals(country)) {
                                        loadUrl = countryUrl.getUrl();
                                    }
                                }
                            }
                            if (loadUrl != null) {
                                // The country-matched URL is stored under "remoteUrl"; the default
                                // URL is never stored.
                                SharePreferenceUtils.setPrefString(this, "remoteUrl", loadUrl);
                                WVJBWebView wVJBWebView = this.webView;
                                wVJBWebView.loadUrl(loadUrl);
                                JSHookAop.loadUrl(wVJBWebView, loadUrl);
                                return;
                            }
                            WVJBWebView wVJBWebView2 = this.webView;
                            String defaultUrl = remoteUrlBean.getDefaultUrl();
                            wVJBWebView2.loadUrl(defaultUrl);
                            JSHookAop.loadUrl(wVJBWebView2, defaultUrl);
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached when location permission is missing, no location is known or no geocoder is
        // present; only the default URL is loaded here.
        if (remoteUrlBean != null) {
            WVJBWebView wVJBWebView22 = this.webView;
            String defaultUrl2 = remoteUrlBean.getDefaultUrl();
            wVJBWebView22.loadUrl(defaultUrl2);
            JSHookAop.loadUrl(wVJBWebView22, defaultUrl2);
        }
    }

    /**
     * 位置业务场景
     */
    @AfterPermissionGranted(139)
    private void locationBleTask() {
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (checkPermissions(perms)) {
            // The service lookup may return null, in which case the grant is not reported.
            BleMeshService meshService = (BleMeshService) ARouter.c().g(BleMeshService.class);
            if (meshService != null)
                meshService.onPermissionRequestGranted(bleDeviceId, true);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 139, perms)
                    .setTheme(R.style.DialogButton)
                    .setRationale(R.string.rationale_location_ble)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .build());
        }
    }

    /**
     * Request code 125 here must match the PermissionRequest below for the re-invocation after
     * grant.
     */
    @AfterPermissionGranted(125)
    private void locationTask() {
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (checkPermissions(perms)) {
            // Already have permission
            getBridge().onLocationGranted();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 125, perms)
                    .setTheme(R.style.DialogButton)
                    .setRationale(R.string.rationale_location)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .build());
        }
    }

    private void cancelAllNotifications(Context context) {
        try {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception res) {
            res.printStackTrace();
        }
    }

    private void reportServerStatus(String url, String errorMsg) {
        try {
            Timber.h("ServerStatus").a(errorMsg + ",url:" + url);
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            // The formatter stays local because SimpleDateFormat is not thread-safe; the time is
            // in the device's default time zone.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            obj.put("time", fmt.format(new Date()));
            obj.put("service", "Native");
            obj.put("module", "Performance");
            obj.put("message", errorMsg + ",url:" + url);
            list.put(obj);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", list);
            // H5 receives {"data":[{time, service, module, message}]} on Logger.onMessage.
            EventBus.c().l(new JsCallH5ByNativeEvent("Logger", "onMessage", jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void connectWiFi(String ssid) {
        Timber.a("connectWiFi: " + ssid);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // A plain-text SSID must be wrapped in double quotes for WifiConfiguration, so "Home" is
        // stored as "\"Home\"".
        config.SSID = "\"" + ssid + "\"";

        WifiConfiguration configuration = findWifiConfiguration(ssid);
        if (configuration != null) {
            Timber.a("connectWiFi removeNetwork: ");
            wifiManager.removeNetwork(configuration.networkId);
        }

        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        // KeyMgmt.NONE with no key set makes this an open network configuration; the cipher and
        // protocol bits are set alongside it.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        int netId = wifiManager.addNetwork(config);
        Timber.a("connectWiFi: " + netId);
        // addNetwork returns -1 when it cannot add the configuration; the id of a saved
        // configuration with the same SSID is used instead, if one is still present.
        if (netId == -1) {
            WifiConfiguration model = findWifiConfiguration(ssid);
            if (model != null) {
                netId = model.networkId;
            }
        }
        // If no network id could be obtained either way, nothing is sent back to H5 for this
        // request.
        if (netId != -1) {
            wifiManager.disconnect();

            boolean connect = wifiManager.enableNetwork(netId, true);
            prioritizeNetwork(config);
            Timber.a("connectWiFi 3: " + connect);
            if (connect) {
                // The request asks for a trusted Wi-Fi network and drops the internet capability,
                // so an access point with no internet uplink still matches.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                connectivityManager = (ConnectivityManager) CoreActivity.this.getSystemService(CONNECTIVITY_SERVICE);

                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        UdpService service = (UdpService) ARouter.c().g(UdpService.class);
                        if (service != null) {
                            service.setNetWork(network);
                        }
                        // Binding the whole process routes all new sockets over this Wi-Fi
                        // network, not only those of UdpService.
                        connectivityManager.bindProcessToNetwork(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        UdpService service = (UdpService) ARouter.c().g(UdpService.class);
                        if (service != null) {
                            service.removeNetWork();
                        }
                        // The process binding is undone and the callback unregistered on loss, so
                        // each connectWiFi call handles at most one loss.
                        connectivityManager.bindProcessToNetwork(null);
                        unregisterNetworkSafely(connectivityManager, this);
                    }

                    @Override
                    public void onUnavailable() {
                        getBridge().callbackToH5(getBridge().currentCallbackId, "{\"code\":-1}");
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback);
                // The 200 reply goes out as soon as the request is filed, before onAvailable; a
                // later onUnavailable answers whatever currentCallbackId holds at that time.
                getBridge().callbackToH5(getBridge().currentCallbackId, "{\"code\":200}");
            } else {
                getBridge().callbackToH5(getBridge().currentCallbackId, "{\"code\":-1}");
            }
        }
    }

    private void fixFragmentStateBug() {
        try {
            // The fragment manager's noteStateNotSaved is called through reflection; if that
            // fails, the error is only logged.
            Method noteStateNotSaved = getSupportFragmentManager().getClass().getMethod("noteStateNotSaved");
            noteStateNotSaved.setAccessible(true);
            noteStateNotSaved.invoke(getSupportFragmentManager());
        } catch (Exception e) {
            Timber.c("CoreActivity fixBug 解决后台调用的兼容问题fix失败" + e.toString());
        }
    }

    private void loadLocalAdvertInfo(String advertInfo) {
        if (googleFlipPending) {
            return;
        }
        advertManager.loadLocalAdvertInfo();
    }

    /**
     * 处理推送消息
     *
     * @param msg
     */
    private void onPushNotification(String msg) {
        try {
            JSONObject msgObj = new JSONObject(msg);
            // extraData may arrive as a JSON string; it is parsed into an object and msg is
            // rebuilt, so H5 receives it nested, not quoted.
            if (msgObj.has("extraData")) {
                Object extraDataObj = msgObj.get("extraData");
                if (extraDataObj instanceof String) {
                    msgObj.put("extraData", new JSONObject(extraDataObj.toString()));
                    msg = msgObj.toString();
                }
                JSONObject extraData = msgObj.getJSONObject("extraData");
                PushMessageBean messageBean = GsonUtils.fromJson(extraData.toString(), PushMessageBean.class);
                if (messageBean != null) {
                    int code = getBridge().handlePushMessage(messageBean);
                    // A negative code means the push was handled natively, and nothing is
                    // forwarded to H5.
                    if (code < 0) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for every message not stopped above, including ones whose JSON failed to parse.
        EventBus.c().l(new PushCloseActivityEvent());
        // The stored protocol flag selects the H5 event name; with nothing stored, the old name is
        // used.
        boolean isNewProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
        if (!isNewProtocol) {
            getBridge().sendToH5(webView, "System", "pushNotificatoin", msg);
        } else {
            getBridge().sendToH5(webView, "System", "onPushNotification", msg);
        }
    }

    private Location getLastKnownLocation() {
        Location bestLocation = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(CoreActivity.LOCATION_SERVICE);
            List<String> matchingProviders = locationManager.getProviders(true);
            for (String provider : matchingProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // A smaller accuracy value is a smaller radius, so a 10 m fix replaces a 50 m
                    // fix. Only enabled providers are scanned.
                    if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = location;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bestLocation;
    }

    /**
     * 处理启动时的Intent
     */
    private void processPendingIntent() {
        if (pendingIntent == null) return;

        Timber.h("CoreActivity").a("###### process3PAPP ######");

        // The push payload is handled before the intent itself and cleared afterwards, so the same
        // message is not delivered again.
        String msg = AppInfoUtils.getPushMessage(this, pendingIntent);
        if (!TextUtils.isEmpty(msg)) {
            Timber.h("CoreActivity").a("###### process onPushNotification ######");
            onPushNotification(msg);
            AppInfoUtils.clearPushMessage(this);
        }

        processIntent(pendingIntent);
    }

    /**
     * Request code 138 here must match the PermissionRequest below for the re-invocation after
     * grant.
     */
    @AfterPermissionGranted(138)
    private void saveNetImageTask() {
        String[] perms = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (checkPermissions(perms)) {
            ((CameraService) ARouter.c().g(CameraService.class)).saveNetImage(netImageUrl);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 138, perms)
                    .setRationale(R.string.rationale_save_pic)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .build());
        }
    }

    /**
     * 获取文件的 MIME 类型
     *
     * @param fileName 文件名
     * @return MIME 类型
     */
    private String getMimeType(String fileName) {
        // Empty or null names are treated as JPEG images.
        if (TextUtils.isEmpty(fileName)) {
            return "image/jpeg"; // 默认类型
        }

        String extension = "";
        int dotIndex = fileName.lastIndexOf(".");
        // The extension is taken only when the dot is neither first nor last: "clip.MOV" gives
        // "mov", while ".png" and "photo." fall back to image/jpeg.
        if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
            extension = fileName.substring(dotIndex + 1).toLowerCase();
        }

        switch (extension) {
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "avi":
                return "video/x-msvideo";
            case "mov":
                return "video/quicktime";
            case "wmv":
                return "video/x-ms-wmv";
            case "mkv":
                return "video/x-matroska";
            case "rmvb":
                return "video/vnd.rn-realvideo";
            case "3gp":
                return "video/3gpp";
            default:
                return "image/jpeg"; // 默认为图片类型
        }
    }

    /**
     * bridge handler for java script
     */
    final JsBridgeHandler getBridge() {
        // The handler is created again if it is null, so callers never get null.
        if (bridgeHandler == null) {
            bridgeHandler = new JsBridgeHandler(this, this);
        }
        return bridgeHandler;
    }

}
