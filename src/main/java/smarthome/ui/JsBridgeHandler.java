package smarthome.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.serviceimpl.JsBridgeEventHandler;
import com.garnorex.serviceinterface.AIChatService;
import com.garnorex.serviceinterface.BleC075Service;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.BusinessService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.FacebookService;
import com.garnorex.serviceinterface.JpushService;
import com.garnorex.serviceinterface.LdsCrashEngineReportService;
import com.garnorex.serviceinterface.LightRecognitionService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.MapService;
import com.garnorex.serviceinterface.SecurityService;
import com.garnorex.serviceinterface.TcpService;
import com.garnorex.serviceinterface.ThirdMapService;
import com.garnorex.serviceinterface.WiFiService;
import com.garnorex.serviceinterface.WidgetExtensionService;
import com.garnorex.serviceinterface.ZendeskService;
import com.garnorex.serviceinterface.event.AlertEvent;
import com.garnorex.serviceinterface.event.DidRenderEvent;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.NeedPermissionEvent;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import smarthome.bean.PushMessageBean;
import timber.log.Timber;

/**
 * Native side of the main page's JS bridge. It registers one handler per service on each
 * WVJBWebView it is given and sends every page call to its native server:
 * <ul>
 * <li>System, Navigator, TabBar, Advert: EventBus {@link Event} with key SystemEvent,
 * NavigatorEvent, TabBarEvent, AdvertEvent (CoreActivity.onEventDisPatcher); System.alertView as
 * {@link AlertEvent}; System.requestPhoneStatePermission as NeedPermissionEvent 69.</li>
 * <li>Jobs that need a permission or another screen, as {@link NeedPermissionEvent} (flag):
 * Camera.captureImage (1), Camera.openLocalAlbum (2), Camera.savePic (7),
 * Camera.saveNetImage (201, data {"url"}), Location.getLocation (3), Location.getCountry (8),
 * Location.requestPermission (71), WiFi.connectWiFi (4, data {"ssid"} or the SSID),
 * WiFi.getSSID (5), Ble.openBluetooth (24).</li>
 * <li>WebView.didRender (first render: DidRenderEvent) and WebView.didUnHandleEvents
 * (JsBridgeEventHandler).</li>
 * <li>SIGMesh, AiChat, LightRecognition, WidgetExtension, VoiceRhythm: the ARouter provider's handleData.</li>
 * <li>Tcp and TCP (connect, send, disconnect, getConnectStatus), Security (showAlarm, hideAlarm),
 * the other WiFi actions (getRouterInfo), Bluetooth (generic BLE devices: stopScan, connect,
 * disconnect, addResetStep, reportReset): the provider's handleData; Bluetooth.startScan as
 * NeedPermissionEvent 6 (answered 200 at once, found devices come as Bluetooth.onDeviceFound);
 * Zendesk.openZendesk opens the help.</li>
 * <li>Geolocation (addGeofences, removeGeofences): MapService.handleData.</li>
 * <li>Map: getAddressInfo (data {latitude, longitude}) and locale to ThirdMapService, the others
 * (pickLocation: the map picker) to MapService.handleData.</li>
 * </ul>
 * Other services and actions are answered {"code":-1}. Answers go back through sendCallback;
 * jobs that finish later (permission and activity results) answer the id kept in callbackId and
 * currentCallbackId.
 */
public class JsBridgeHandler {

    private static final String TAG = "JsBridgeHandler";

    /** Callback id of the last page call handed to a permission or activity-result job. */
    public String callbackId;
    /** Same id as callbackId; postResult answers it. */
    public String currentCallbackId;

    private final Activity activity;
    private final JsBridgeHost host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The main page; native calls without a web view go there. */
    private WVJBWebView webView;
    private final Set<WVJBWebView> registeredViews = Collections.newSetFromMap(new WeakHashMap<>());
    /** Which web view a callback id came from (the latest 100). */
    private final Map<String, WVJBWebView> callbackViews = new LinkedHashMap<String, WVJBWebView>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, WVJBWebView> eldest) {
            return size() > 100;
        }
    };

    private String repositoryName;
    /** Data of the page's Camera.savePic call, saved once the storage permission is there. */
    private String pendingPicture;
    private Location lastLocation;
    private LocationListener locationListener;

    private boolean meshStarted;
    private boolean didRender;

    public JsBridgeHandler(Activity activity, JsBridgeHost host) {
        // Built before the activity is created: nothing here may touch its window or resources.
        this.activity = activity;
        this.host = host;
    }

    /** The page's bridge can take calls: serve it and make it the main page. */
    public void onJsBridgeReady(WVJBWebView view) {
        if (view == null) {
            return;
        }
        webView = view;
        register(view);
        startMesh();
    }

    /** The mesh starts once per main screen, when its page can take calls: SDK, Bluetooth receiver, auto-connect. */
    private void startMesh() {
        BleMeshService service = meshStarted ? null : ARouter.getInstance().navigation(BleMeshService.class);
        if (service != null) {
            meshStarted = true;
            service.initBleMesh(activity);
        }
    }

    public void setRepositoryName(String name) {
        repositoryName = name;
    }

    // ---- answers to the page ----

    /** Answers the page call that carried id. */
    public void sendCallback(String id, String json) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        WVJBWebView view = callbackViews.get(id);
        if (view == null) {
            view = mainWebView();
        }
        if (view != null) {
            Timber.tag(TAG).d("answer %s: %s", id, json);
            view.sendResponse(id, json);
        }
    }

    /** Answers the page call whose job is running now (currentCallbackId). */
    public void postResult(String json) {
        sendCallback(currentCallbackId, json);
    }

    // ---- calls to the page ----

    /** Calls page handler service/action with data on view (the main page when null). */
    public void callH5(WVJBWebView view, String service, String action, String data) {
        callH5WithListener(view, service, action, data, null, true);
    }

    /**
     * Calls page handler service/action with data; listener (may be null) gets each page's answer.
     * With onlyCurrentWebView false every page this bridge serves is called, view first.
     */
    public void callH5WithListener(WVJBWebView view, String service, String action, String data,
                                   OnBridgeRespListener listener, boolean onlyCurrentWebView) {
        WVJBWebView target = view != null ? view : mainWebView();
        if (target == null) {
            Timber.tag(TAG).w("no web view for %s.%s", service, action);
            return;
        }
        register(target);
        List<WVJBWebView> views = new ArrayList<>();
        views.add(target);
        if (!onlyCurrentWebView) {
            for (WVJBWebView other : registeredViews) {
                if (other != target) {
                    views.add(other);
                }
            }
        }
        for (WVJBWebView each : views) {
            each.callHandler(service, action, data, listener == null ? null : result -> listener.onResult(result, each));
        }
    }

    /** Tells the page the app is active (status 0), in the page's protocol. */
    public void notifyResume() {
        if (SharePreferenceUtils.getPrefBoolean(activity, "is_new_protocol", false)) {
            callH5(null, "System", "onActiveChange", "{\"status\":0}");
        } else {
            callH5(null, "System", "applicationStatusChange", "{\"state\":0}");
        }
    }

    /** The location the user picked on the map, for the page. */
    public void onLocationPickChanged(String data) {
        callH5(null, "Location", "onLocationPickChange", data);
    }

    // ---- continuations of jobs started by the page ----

    /** Location permission granted (NeedPermissionEvent 3): answers with the location. */
    public void onLocationGranted() {
        Location location = lastKnownLocation();
        if (location == null) {
            postResult("{\"code\":-1,\"desc\":\"location unavailable\"}");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("latitude", location.getLatitude());
            data.put("longitude", location.getLongitude());
            data.put("accuracy", location.getAccuracy());
            result.put("code", 200);
            result.put("data", data);
        } catch (JSONException e) {
            Timber.tag(TAG).e(e);
        }
        postResult(result.toString());
    }

    /**
     * Country of the device for the pending Location.getCountry call: from the location when a
     * geocoder knows it, else from the locale.
     */
    public void fetchCountry() {
        String id = currentCallbackId;
        Location location = lastKnownLocation();
        new Thread(() -> {
            String code = null;
            String name = null;
            if (location != null && Geocoder.isPresent()) {
                try {
                    List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        code = addresses.get(0).getCountryCode();
                        name = addresses.get(0).getCountryName();
                    }
                } catch (Exception e) {
                    Timber.tag(TAG).w("geocoder: %s", e.getMessage());
                }
            }
            if (TextUtils.isEmpty(code)) {
                code = Locale.getDefault().getCountry();
                name = Locale.getDefault().getDisplayCountry();
            }
            JSONObject result = new JSONObject();
            try {
                result.put("code", 200);
                result.put("countryName", name);
                result.put("countryCode", code);
            } catch (JSONException e) {
                Timber.tag(TAG).e(e);
            }
            mainHandler.post(() -> sendCallback(id, result.toString()));
        }, "fetchCountry").start();
    }

    /** READ_PHONE_STATE granted (NeedPermissionEvent 69). */
    public void onReadPhoneStateGranted() {
        postResult("{\"code\":200,\"data\":{\"status\":4}}");
    }

    /**
     * Saves the picture of the pending Camera.savePic call (data {"base64": image, with or without
     * a data: prefix}) to the gallery.
     */
    public void savePicture() {
        String data = pendingPicture;
        pendingPicture = null;
        String uri = null;
        try {
            String base64 = new JSONObject(data).optString("base64");
            int comma = base64.indexOf(',');
            if (base64.startsWith("data:") && comma > 0) {
                base64 = base64.substring(comma + 1);
            }
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                        "IMG_" + System.currentTimeMillis(), null);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "savePicture");
        }
        postResult(uri != null ? "{\"code\":200}" : "{\"code\":-1,\"desc\":\"picture not saved\"}");
    }

    /** Result of the QR scanner (request 22); the text is in the SCAN_RESULT extra. */
    public void handleQrResult(Intent data) {
        onQrScanResult(data == null ? null : data.getStringExtra("SCAN_RESULT"));
    }

    /** Answers the pending scan call with the scanned text. */
    public void onQrScanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            postResult("{\"code\":-1,\"desc\":\"no scan result\"}");
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("code", 200);
            response.put("data", new JSONObject().put("result", result));
        } catch (JSONException e) {
            Timber.tag(TAG).e(e);
        }
        postResult(response.toString());
    }

    /**
     * A push message that native code handles itself gives a negative code. None is: every push
     * goes on to the page (0).
     */
    public int handlePushMessage(PushMessageBean message) {
        return 0;
    }

    /** Sends again a network diagnosis log whose upload failed, through the log service. */
    public void uploadDiagLog(String data) {
        LoggerService loggerService = host.getLoggerService();
        if (TextUtils.isEmpty(data) || loggerService == null) {
            return;
        }
        loggerService.reportELK(activity, data, "info", "NetDiagLog");
        SharePreferenceUtils.setPrefBoolean(activity, "isUploadNetDiagLogFail", false);
    }

    /** The user agreed to the privacy terms: starts the libraries that wait for that. */
    public void initLibraries() {
        JpushService jpushService = ARouter.getInstance().navigation(JpushService.class);
        if (jpushService != null) {
            jpushService.initJpush(true);
        }
        LdsCrashEngineReportService crashService = ARouter.getInstance().navigation(LdsCrashEngineReportService.class);
        if (crashService != null) {
            crashService.initSdk((AppContextHolder) AppContextHolder.getInstance(), SharePreferenceUtils.getPrefString(activity, "APP_ID", ""));
        }
        FacebookService facebookService = ARouter.getInstance().navigation(FacebookService.class);
        if (facebookService != null) {
            facebookService.setAdDataSharingEnabled(true);
        }
    }

    /** Keeps the last location fresh while the location permission is granted. */
    public void startLocationUpdate() {
        if (locationListener != null || !hasLocationPermission()) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            return;
        }
        try {
            locationListener = location -> lastLocation = location;
            manager.requestLocationUpdates(provider, 60_000L, 50f, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            locationListener = null;
            Timber.tag(TAG).w("location updates: %s", e.getMessage());
        }
    }

    /** Stops the location updates and the mesh. */
    public void release() {
        if (meshStarted) {
            meshStarted = false;
            BleMeshService service = ARouter.getInstance().navigation(BleMeshService.class);
            if (service != null) {
                service.unInit();
            }
        }
        if (locationListener != null) {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(locationListener);
            }
            locationListener = null;
        }
    }

    /** Forgets the pages, callback ids and pending data. */
    public void clear() {
        webView = null;
        registeredViews.clear();
        callbackViews.clear();
        callbackId = null;
        currentCallbackId = null;
        pendingPicture = null;
        lastLocation = null;
    }

    // ---- page calls ----

    private void register(WVJBWebView view) {
        if (!registeredViews.add(view)) {
            return;
        }
        if (webView == null) {
            webView = view;
        }
        register(view, "System", (action, data, id) -> onSystem(action, data, id));
        register(view, "Navigator", (action, data, id) -> post(new Event<>("NavigatorEvent", id, action, data)));
        register(view, "TabBar", (action, data, id) -> post(new Event<>("TabBarEvent", id, action, data)));
        register(view, "Advert", (action, data, id) -> post(new Event<>("AdvertEvent", id, action, data)));
        register(view, "Camera", this::onCamera);
        register(view, "Location", this::onLocation);
        register(view, "WiFi", this::onWiFi);
        register(view, "Ble", this::onBle);
        register(view, "WebView", (action, data, id) -> onWebView(view, action, data, id));
        register(view, "SIGMesh", this::onSigMesh);
        register(view, "Business", this::onBusiness);
        register(view, "AiChat", this::onAiChat);
        register(view, "LightRecognition", this::onLightRecognition);
        register(view, "WidgetExtension", this::onWidgetExtension);
        register(view, "VoiceRhythm", this::onVoiceRhythm);
        register(view, "Tcp", this::onTcp);
        register(view, "TCP", this::onTcp);
        register(view, "Security", this::onSecurity);
        register(view, "Zendesk", this::onZendesk);
        register(view, "Bluetooth", this::onBluetooth);
        register(view, "Geolocation", this::onGeolocation);
        register(view, "Map", this::onMap);
    }

    private void register(WVJBWebView view, String service, WVJBWebView.WVJBHandler handler) {
        view.registerHandler(service, (action, data, id) -> {
            Timber.tag(TAG).i("page call %s.%s id=%s data=%s", service, action, id, data);
            if (!TextUtils.isEmpty(id)) {
                callbackViews.put(id, view);
            }
            handler.handle(action, data, id);
        });
    }

    private void onSystem(String action, String data, String id) {
        switch (action) {
            case "alertView":
                post(new AlertEvent(id, data));
                break;
            case "requestPhoneStatePermission":
                startJob(new NeedPermissionEvent(69, ""), id);
                break;
            default:
                post(new Event<>("SystemEvent", id, action, data));
                break;
        }
    }

    private void onCamera(String action, String data, String id) {
        switch (action) {
            // Action names: H5ActionName (ACTION_CAPTURE, ACTION_OPEN_ALBUM, ACTION_SAVEPIC) and
            // CameraService.saveNetImage.
            case "captureImage":
                startJob(new NeedPermissionEvent(1, data), id);
                break;
            case "openLocalAlbum":
                startJob(new NeedPermissionEvent(2, data, activity), id);
                break;
            case "savePic":
                pendingPicture = data;
                startJob(new NeedPermissionEvent(7, data), id);
                break;
            case "saveNetImage":
                startJob(new NeedPermissionEvent(201, field(data, "url")), id);
                break;
            default:
                unsupported("Camera", action, id);
                break;
        }
    }

    private void onLocation(String action, String data, String id) {
        switch (action) {
            case "getLocation":
                startJob(new NeedPermissionEvent(3, data), id);
                break;
            case "getCountry":
                startJob(new NeedPermissionEvent(8, id), id);
                break;
            case "requestPermission":
                startJob(new NeedPermissionEvent(71, id), id);
                break;
            default:
                unsupported("Location", action, id);
                break;
        }
    }

    private void onWiFi(String action, String data, String id) {
        switch (action) {
            case "connectWiFi":
                startJob(new NeedPermissionEvent(4, field(data, "ssid")), id);
                break;
            case "getSSID":
                startJob(new NeedPermissionEvent(5, id), id);
                break;
            default:
                WiFiService service = ARouter.getInstance().navigation(WiFiService.class);
                if (service == null) {
                    unsupported("WiFi", action, id);
                } else {
                    service.handleData(action, activity, data, id);
                }
                break;
        }
    }

    private void onBle(String action, String data, String id) {
        if ("openBluetooth".equals(action)) {
            startJob(new NeedPermissionEvent(24, id), id);
        } else {
            unsupported("Ble", action, id);
        }
    }

    private void onWebView(WVJBWebView view, String action, String data, String id) {
        switch (action) {
            case "didRender":
                Constans.isDidRender = true;
                if (!didRender) {
                    didRender = true;
                    post(new DidRenderEvent());
                }
                sendCallback(id, "{\"code\":200}");
                break;
            case "didUnHandleEvents":
                new JsBridgeEventHandler().dispatchBridgeAction(view, activity, id, data, action, action);
                break;
            default:
                unsupported("WebView", action, id);
                break;
        }
    }

    private void onSigMesh(String action, String data, String id) {
        BleMeshService service = ARouter.getInstance().navigation(BleMeshService.class);
        if (service == null) {
            unsupported("SIGMesh", action, id);
            return;
        }
        service.handleData(activity, id, action, data);
    }

    private void onBusiness(String action, String data, String id) {
        BusinessService service = ARouter.getInstance().navigation(BusinessService.class);
        if (service == null) {
            unsupported("Business", action, id);
            return;
        }
        service.handleData(action, activity, id, data);
    }

    // The three providers below read (callback id, activity, action, data), whatever their
    // interfaces name the parameters.
    private void onAiChat(String action, String data, String id) {
        AIChatService service = ARouter.getInstance().navigation(AIChatService.class);
        if (service == null) {
            unsupported("AiChat", action, id);
            return;
        }
        service.handleData(id, activity, action, data);
    }

    private void onLightRecognition(String action, String data, String id) {
        LightRecognitionService service = ARouter.getInstance().navigation(LightRecognitionService.class);
        if (service == null) {
            unsupported("LightRecognition", action, id);
            return;
        }
        service.handleData(id, activity, action, data);
    }

    private void onWidgetExtension(String action, String data, String id) {
        WidgetExtensionService service = ARouter.getInstance().navigation(WidgetExtensionService.class);
        if (service == null) {
            unsupported("WidgetExtension", action, id);
            return;
        }
        if ("loginUpdate".equals(action)) {
            // the login state changed: the widgets render again
            service.loginUpdate(activity);
            return;
        }
        service.handleData(id, activity, action, data);
    }

    private void onVoiceRhythm(String action, String data, String id) {
        LightsRhythmService service = ARouter.getInstance().navigation(LightsRhythmService.class);
        if (service == null) {
            unsupported("VoiceRhythm", action, id);
            return;
        }
        service.handleData(id, activity, action, data);
    }

    private void onTcp(String action, String data, String id) {
        TcpService service = ARouter.getInstance().navigation(TcpService.class);
        if (service == null) {
            unsupported("Tcp", action, id);
            return;
        }
        service.handleData(action, activity, data, id);
    }

    private void onSecurity(String action, String data, String id) {
        SecurityService service = ARouter.getInstance().navigation(SecurityService.class);
        if (service == null) {
            unsupported("Security", action, id);
            return;
        }
        service.handleData(action, activity, data, id);
    }

    private void onZendesk(String action, String data, String id) {
        ZendeskService service = ARouter.getInstance().navigation(ZendeskService.class);
        if (service == null || !"openZendesk".equals(action)) {
            unsupported("Zendesk", action, id);
            return;
        }
        service.openZendesk(activity);
        sendCallback(id, "{\"code\":200}");
    }

    private void onBluetooth(String action, String data, String id) {
        BleC075Service service = ARouter.getInstance().navigation(BleC075Service.class);
        if (service == null) {
            unsupported("Bluetooth", action, id);
        } else if ("startScan".equals(action)) {
            post(new NeedPermissionEvent(6, id));
            sendCallback(id, "{\"code\":200}");
        } else {
            service.handleData(action, activity, data, id);
        }
    }

    private void onGeolocation(String action, String data, String id) {
        MapService service = ARouter.getInstance().navigation(MapService.class);
        if (service == null) {
            unsupported("Geolocation", action, id);
            return;
        }
        service.handleData(action, activity, data, id);
    }

    private void onMap(String action, String data, String id) {
        ThirdMapService thirdMap = ARouter.getInstance().navigation(ThirdMapService.class);
        if ("getAddressInfo".equals(action) && thirdMap != null) {
            try {
                JSONObject json = new JSONObject(data);
                thirdMap.getAddressInfo(id, (float) json.getDouble("latitude"), (float) json.getDouble("longitude"));
            } catch (JSONException e) {
                sendCallback(id, "{\"code\":-1,\"desc\":\"bad data\"}");
            }
        } else if ("locale".equals(action) && thirdMap != null) {
            thirdMap.locale(id);
        } else {
            onGeolocation(action, data, id);
        }
    }

    /** Hands a job to CoreActivity; its later answer goes to id. */
    private void startJob(NeedPermissionEvent event, String id) {
        callbackId = id;
        currentCallbackId = id;
        post(event);
    }

    private void unsupported(String service, String action, String id) {
        Timber.tag(TAG).w("unsupported %s.%s", service, action);
        sendCallback(id, "{\"code\":-1,\"desc\":\"unsupported " + service + "." + action + "\"}");
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /** Field name of a JSON object data, or data itself when it is not one. */
    private static String field(String data, String name) {
        try {
            return new JSONObject(data).optString(name);
        } catch (JSONException e) {
            return data;
        }
    }

    // ---- helpers ----

    /** The main page: the one given so far, else the activity's js_bridge_web_view. */
    private WVJBWebView mainWebView() {
        if (webView == null && activity.getWindow() != null) {
            View view = activity.findViewById(R.id.js_bridge_web_view);
            if (view instanceof WVJBWebView) {
                register((WVJBWebView) view);
            }
        }
        return webView;
    }

    private boolean hasLocationPermission() {
        return host.checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION});
    }

    private Location lastKnownLocation() {
        if (lastLocation != null || !hasLocationPermission()) {
            return lastLocation;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Timber.tag(TAG).w("last location: %s", e.getMessage());
        }
        return best;
    }
}
