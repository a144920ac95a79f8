/*
 * Runs the main screen: a native navigation bar over a WVJBWebView whose H5 pages come from a
 * local HTTP server (CoreService) or a stored remote URL. onCreate and init prepare the views,
 * unpack a pending web package and start the server; onServerChangeEvent then supplies the local
 * URL that loadWebPage opens, and load errors feed a retry, restart and reschedule loop. EventBus
 * handlers turn H5 requests into native tasks whose answers return through getBridge(), and push
 * native state (MQTT, sockets, network, push) into H5. Many fields hold a request's callback key
 * or settings until a later activity or permission result reads them.
 */
package smarthome.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.garnorex.base.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.manager.InitTaskManager;
import com.garnorex.base.manager.WebManager;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.HexUtils;
import com.garnorex.base.utils.PerfLogger;
import com.garnorex.base.utils.PerformanceTimings;
import com.garnorex.base.utils.PhotoPickerHelper;
import com.garnorex.base.utils.SingleThreadTask;
import com.garnorex.base.utils.TraceLogger;
import com.garnorex.base.utils.TraceUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.BottomListDialog;
import com.garnorex.base.views.CommonTipDialog;
import com.garnorex.base.views.DownloadProgressDialog;
import com.garnorex.base.views.LDSPermissionGuide;
import com.garnorex.base.views.LDSPermissitonGuideFragment;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.base.webservice.event.ServerStatusEvent;
import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.base.webservice.utils.CoreSerViceRepairMan;
import com.garnorex.base.webservice.utils.WebServiceHelper;
import com.garnorex.base.webservice.utils.WebServiceLogger;
import com.garnorex.base.webservice.utils.WebServiceUtil;
import com.garnorex.base.webview.JsBridgeReadyEvent;
import com.garnorex.base.webview.LoadUrlErrorEvent;
import com.garnorex.base.webview.WebViewLoadStatusEvent;
import com.garnorex.http.security.SignatureHelper;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.log.mgr.AppLogManager;
import com.garnorex.log.mgr.LogManager;
import com.garnorex.log.mgr.LogUploadManager;
import com.garnorex.log.sensorsdata.SensorsLogger;
import com.garnorex.log.tracker.BaseStepBean;
import com.garnorex.newui.MainWebViewShowActivity;
import com.garnorex.secret.JNIUtil;
import com.garnorex.serviceimpl.base.OtaTask;
import com.garnorex.serviceimpl.business.capture.DragFloatView;
import com.garnorex.serviceimpl.business.capture.ScreenshotFloatView;
import com.garnorex.serviceimpl.business.capture.ScreenshotMonitor;
import com.garnorex.serviceimpl.business.capture.ScreenshotMonitorV2;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.business.event.ReceiveHttpServerEnvent;
import com.garnorex.serviceimpl.http.HttpManager;
import com.garnorex.serviceimpl.http.WebDownloadManager;
import com.garnorex.serviceimpl.http.evnet.DownloadProgressEvent;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceimpl.map.geo.GeofenceEvent;
import com.garnorex.serviceimpl.system.TabBarState;
import com.garnorex.serviceinterface.AIChatService;
import com.garnorex.serviceinterface.AnalyticsService;
import com.garnorex.serviceinterface.BleC075Service;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.CameraService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.DatabaseService;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.JpushService;
import com.garnorex.serviceinterface.LDSBaseMqttService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.MapService;
import com.garnorex.serviceinterface.MqttService;
import com.garnorex.serviceinterface.ShakeService;
import com.garnorex.serviceinterface.ThirdMapService;
import com.garnorex.serviceinterface.ThirdPartyService;
import com.garnorex.serviceinterface.UdpService;
import com.garnorex.serviceinterface.WiFiService;
import com.garnorex.serviceinterface.ZendeskService;
import com.garnorex.serviceinterface.event.AddLiveEvent;
import com.garnorex.serviceinterface.event.AddPlayCloudEvent;
import com.garnorex.serviceinterface.event.AddPlaySDEvent;
import com.garnorex.serviceinterface.event.AfterLocationPermissionGrantedEvent;
import com.garnorex.serviceinterface.event.AlertEvent;
import com.garnorex.serviceinterface.event.AppLogoutEvent;
import com.garnorex.serviceinterface.event.BackAndFrontChangeEvent;
import com.garnorex.serviceinterface.event.BleDeviceFoundEvent;
import com.garnorex.serviceinterface.event.ClearFragmentEvent;
import com.garnorex.serviceinterface.event.DestoryIpcEvent;
import com.garnorex.serviceinterface.event.DidRenderEvent;
import com.garnorex.serviceinterface.event.EnterBackgroundEvent;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.EventCheckSystemGPSStatue;
import com.garnorex.serviceinterface.event.FcmMessageArrivedEvent;
import com.garnorex.serviceinterface.event.HideFragmentEvent;
import com.garnorex.serviceinterface.event.IBluetoothEnableStatueChange;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.LinkAlexaEvent;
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
import com.garnorex.serviceinterface.event.NotifyMessageEvent;
import com.garnorex.serviceinterface.event.NotifyToMainWebViewTabChangeEvent;
import com.garnorex.serviceinterface.event.OnActivityResultEvent;
import com.garnorex.serviceinterface.event.OnLocationPickChangeEvent;
import com.garnorex.serviceinterface.event.OnPermissionsDeniedEvent;
import com.garnorex.serviceinterface.event.PlayerTouchEvent;
import com.garnorex.serviceinterface.event.PushCloseActivityEvent;
import com.garnorex.serviceinterface.event.QRScanResultEvent;
import com.garnorex.serviceinterface.event.RecordStateEvent;
import com.garnorex.serviceinterface.event.RefreshLdsNavigationBarEvent;
import com.garnorex.serviceinterface.event.RestartAppEvent;
import com.garnorex.serviceinterface.event.SetPlayerAreaEvent;
import com.garnorex.serviceinterface.event.SharkChangeEvent;
import com.garnorex.serviceinterface.event.ShowFragmentEvent;
import com.garnorex.serviceinterface.event.ShowToastEvent;
import com.garnorex.serviceinterface.event.SocketMessageResponseEvent;
import com.garnorex.serviceinterface.event.SocketStatusChangeEvent;
import com.garnorex.serviceinterface.event.SwitchToCommunityTabEvent;
import com.garnorex.serviceinterface.event.SwitchToLastMainWebTabEvent;
import com.garnorex.serviceinterface.event.SwitchToShopTabEvent;
import com.garnorex.serviceinterface.event.SystemErrorEvent;
import com.garnorex.serviceinterface.event.TabResendProgressEvent;
import com.garnorex.serviceinterface.event.ToPortraitEvent;
import com.garnorex.serviceinterface.event.TutkStatusEvent;
import com.garnorex.serviceinterface.event.UpdateStatusBarEvent;
import com.garnorex.serviceinterface.event.UrlChangeEvent;
import com.garnorex.serviceinterface.event.UserInfoUpdateEvent;
import com.garnorex.serviceinterface.event.WxResponseEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.serviceinterface.utils.StatusBarUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.SidePattern;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.telink.ble.mesh.core.Encipher;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

import com.garnorex.bean.AlertDataBean;
import smarthome.bean.CountryUrl;
import smarthome.bean.LightBean;
import smarthome.bean.PushMessageBean;
import smarthome.bean.RemoteUrlBean;
import smarthome.bean.Result;
import smarthome.bean.SmartHomeAppConfig;
import smarthome.bean.VersionInfo;
import smarthome.event.GpsStatusEvent;
import smarthome.manager.AppManager;
import smarthome.receiver.GpsStatusReceiver;
import smarthome.receiver.LDSScreenStatusReceiver;
import smarthome.receiver.NetworkChangeReceiver;
import smarthome.receiver.NotificationReceiver;
import smarthome.reporter.StepReporter;
import smarthome.reporter.beans.ReportStepBean;
import smarthome.reporter.beans.ServerRestartBean;
import smarthome.service.AppRestartHelper;
import smarthome.service.ServiceScheduler;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.ui.navigationbar.NavigationBarHelper;
import smarthome.ui.navigationbar.NavigationItem;
import smarthome.utils.AdvertManager;
import smarthome.utils.AssetReader;
import smarthome.utils.AssetUtils;
import smarthome.utils.DiyVideoProcessor;
import smarthome.utils.ImageCropper;
import smarthome.utils.PictureImageEngine;

import timber.log.Timber;

/**
 * 主界面
 * <p>
 * 智能家居应用的主Activity，继承自BaseActivity，实现了相机和选择图片的逻辑<br />
 * Evenbus实现component通信<br />
 * <p>
 * Hosts the main web view. Bridge requests arrive as EventBus events on the main thread, and most
 * are answered through getBridge().sendCallback with the event's callback key.
 * <p>
 * Main host of the H5 web view. It turns EventBus events from native modules into bridge calls to
 * H5, and permission or media requests from H5 into native tasks.
 * <p>
 * Hosts the main web view and turns bus events (socket, push, login, status bar, restart) into JS
 * bridge calls, dialogs and navigation changes.
 * <p>
 * Hosts the main WVJBWebView and the navigation bar. It receives EventBus events and forwards them
 * to the JS bridge, and it starts camera, photo and video capture once permissions are granted.
 */
@Route(path = "/app/main/")
public class CoreActivity extends BaseActivity implements JsBridgeHost, ActivityEventListener, UIOperate, Watcher, WebViewBridgeListener {
    /**
     * Set while advert loading must be suppressed; both advert entry points check it.
     *
     * When true, the googleFlipAuth result is broadcast with a delay of 100 instead of 0, and this
     * activity finishes after sending it.
     */
    private boolean googleFlipPending = false;
    /**
     * Holds the selection count passed to applyMediaType.
     *
     * 1 is the tab index set whenever the system picker is launched.
     */
    private int activeTabIndex = 1;
    /**
     * Created on the first showFloatView action and then kept, so the float window's side
     * snapping, gravity and layout are set up once; later calls only show it again when EasyFloat
     * reports that none is showing.
     */
    private EasyFloat.Builder floatViewBuilder;

    /**
     * 蓝牙打开回调处理
     */
    private IBluetoothEnableStatueChange bluetoothOpenHandler; // 接收蓝牙开关结果
    /**
     * The last image toast; showImageToast cancels it before making a new one, so quick successive
     * messages replace each other instead of queuing.
     */
    private Toast toast;

    /**
     * Looked up in initView, registered with ActivityStackManager as the main web view and set to
     * null in onDestroy; almost every bridge call below targets it.
     */
    public WVJBWebView webView; //自定义WebView容器

    /**
     * 处理JSBridgeh5方法的回调
     *
     * Bridge Handler of JavaScript and Native Message Bridge
     */
    private JsBridgeHandler bridgeHandler;

    /**
     * Cleared by restartHttpServer and by the re-prepare branch of onWebViewLoadStatusEvent, and
     * set only when SERVER_PORT_ERROR gives up. While it is true, a web load event re-prepares the
     * web service instead of running the one-time startup block.
     */
    private boolean isServerReady = false;
    /**
     * Makes the startup block in onWebViewLoadStatusEvent (root warning, pending push, widget
     * jump) run once per activity instance, however many load events arrive.
     */
    private boolean initialized = false;

    /**
     * Set by the first WebViewLoadStatusEvent and never cleared. Before that, back presses use the
     * double-press exit and onNewIntent skips links; afterwards back is forwarded to H5 and the
     * links of new intents are processed.
     */
    private boolean hasPendingIntent = false;

    /**
     * Callback key of the current SSID request (flag 5); getssidTask and the settings return for
     * request 134 answer it.
     */
    private String emptyText = "";
    /**
     * Callback key of the current country request (flag 8); when permission 135 is denied,
     * onPermissionsDenied answers it from the default locale.
     */
    private String countryMsg = "";

    /**
     * Both keys come from the same flag-24 message. On result 24, bluetoothMsgBackup receives
     * {code:200,data:{status:1 or -1}} while bluetoothMsg receives a bare {code:200} or
     * {code:405}, so either reply shape reaches whoever registered the key. An empty message keeps
     * the keys of the previous request.
     */
    private String bluetoothMsg = "";
    private String bluetoothMsgBackup = "";

    /**
     * H5 下载 dialog
     */
    private DownloadProgressDialog loadingDialog;
    /**
     * Built in initView with the repository name and set not cancelable; handleVersionInfo and
     * onSystemErrorEvent reuse it, and each upgrade button action dismisses it itself.
     */
    private CommonTipDialog errorDialog;
    /**
     * Location-services prompt of getBleperm; the builder is created once and reused, and a prompt
     * already on screen blocks a second one.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    /**
     * Hidden by onDidRenderEvent, onResume, showErrorPage or the end of its own animation; while
     * it animates after a render, the navigation bar is kept hidden.
     */
    protected SplashView splashView; // APP 启动白屏启动页

    /**
     * Intent whose push message and links are handled once H5 has loaded: the launch intent on a
     * normal start, or the externalIntent parcel on a fresh fromGoogleHome start.
     * processPendingIntent reads it from onWebViewLoadStatusEvent.
     */
    private Intent pendingIntent;

    /**
     * Registered in init and unregistered in onDestroy, like the other three receivers below.
     */
    private GpsStatusReceiver gpsStatusReceiver; // GPS状态广播接收器

    private NetworkChangeReceiver networkChangeReceiver;
    private NotificationReceiver notificationReceiver;
    private LDSScreenStatusReceiver screenStatusReceiver;

    /**
     * Shared by both Wi-Fi connect paths together with networkCallback: each new request
     * unregisters the previous callback first, and onDestroy unbinds the process from any network
     * and unregisters the last callback.
     */
    private ConnectivityManager connectivityManager;
    //**安卓10网络发生变化**
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Assigned only in connectWiFi; findWifiConfiguration and prioritizeNetwork read it and so
     * must run after that assignment.
     */
    private WifiManager wifiManager; // Wifi管理器

    /**
     * Kept when a GPS check finds location services off; onGpsStatusEvent answers its handler with
     * 1 once status 1 arrives and then drops it, so a pending check gets at most one late answer.
     */
    private EventCheckSystemGPSStatue gpsStatueEvent;

    /**
     * Request code of the POST_NOTIFICATIONS prompt; its result, granted or not, sets
     * "first_get_per", so the prompt is not shown again.
     */
    private static final int REQ_NOTIFICATION = 141;

    /**
     * Request code of the Android 12 Bluetooth permission request; the annotation on
     * Android12BleTask calls that method again once all requested permissions are granted.
     */
    private static final int REQ_BLE = 140;

    /**
     * Looked up once in onCreate; receives results for request codes 11101 and 10102 and the
     * outcome of the Wx login post, each behind a null check.
     */
    private ThirdPartyService thirdPartyService;
    private LoggerService loggerService;

    /**
     * Highest progress shown for the current download; onDownloadFileChangeEvent never lowers it
     * and sets it back to 0 after unpacking.
     */
    private int downloadProgress;

    /**
     * The single center alert dialog; both dialog builders dismiss the previous one before
     * creating another, and a "dismiss" alert, the dismissDialogs action and onDestroy close it.
     */
    Dialog dialog = null;
    /**
     * push_data of the current intent, read in every onResume and delivered once by the startup
     * block of onWebViewLoadStatusEvent, which then clears it.
     */
    private String pendingPath;
    /**
     * Holds the SSID of the last flag-4 request; connectWiFiTask hands it to connectWifiBySsid on
     * its worker thread.
     */
    private String pendingUrl;
    /**
     * 下载完成后记录为 h5_last_download_version 的版本号
     */
    private String pendingTitle = null;

    /**
     * retryIndex starts at 1 and maxRetryCount is 2, so the first two load errors retry and the
     * third schedules an app restart, as traced in onShowError.
     */
    private int retryIndex = 1;
    private int maxRetryCount = 2;

    private int loadRetryCount = 0;

    /**
     * skinType of the last AddLiveEvent. Values 2 and 4 select the easy live path, keep the web
     * view visible in landscape and make a landscape back press go to H5 instead of forcing
     * portrait.
     */
    private int pendingOrientation;

    /**
     * Set in onDidRenderEvent when the navigation bar was visible at the moment the running splash
     * hid it; the splash completion listener shows the bar again and clears the flag.
     */
    private boolean isDeviceOnline = false;

    /**
     * Callback key of the current location request (flag 71); requestLocationPermission, the
     * disclosure and background dialogs, the denial of code 137 and resultForRequestLocation all
     * answer it.
     */
    private String callbackId; //JavaScript回调id
    /**
     * 0 image, 1 video, 2 image or video, as set by applyMediaType and selectImageAndVideoFile for
     * the system photo picker.
     */
    private int mediaType;
    /**
     * 底部原生栏
     */
    private LDSNavigationBar navigationBar; //lds平台的导航栏
    /**
     * Built in initView over the navigation bar; TabBarEvent events are handed to it with their
     * callback key, action and data.
     */
    private NavigationBarHelper navigationBarCallback;
    /**
     * Last flag-2 picker request; if a crop comes back without RESULT_OK, onActivityResult replays
     * it through onNeedPermissionEvent to reopen the picker.
     */
    private NeedPermissionEvent needPermissionEvent;

    /**
     * Callback key of the last AlertEvent; every button of the center and bottom dialogs answers
     * it through a JsBridgeCallbackEvent.
     */
    private String callbackId2;
    /**
     * True when a picker request allows one item with cropping; the 188 result then crops the
     * first item instead of returning the list.
     */
    private boolean isPhotoPickerShown = false;
    /**
     * Local page URL from the latest SERVER_START or SERVER_RESTART; reused for error retries,
     * shake reloads, onResume verification and the cookie saved after a load.
     */
    private String pendingUrl2;
    /**
     * Crop output Uri built from cropFile before a captured or picked image is cropped.
     */
    private Uri cameraUri;
    private Uri cropUri;
    /**
     * Crop scale from the request's "scale" value, reset to 1 when a request omits it; passed to
     * every ImageCropper.crop call.
     */
    double scale = (double) 1;
    /**
     * Screenshot float window, created on the first watched screenshot and reused; a visible one
     * is dismissed before new data is applied.
     */
    private DragFloatView dragFloatView;
    /**
     * House id from a notification; stored as the notification_house_id preference, which the next
     * SERVER_START appends to the shake URL and then clears.
     */
    private String houseId;

    /**
     * Button background colors of the last AlertEvent that gave no alertsColor; the two- and
     * three-button dialogs only compare its length with the button count before using the text
     * colors in pendingPermissions.
     */
    private String[] requiredPermissions;
    private String[] deniedPermissions;
    /**
     * File name requested by H5 for a capture or pick; when empty the capture tasks generate a
     * timestamped name, while code 23 results use it as the target name as it is.
     */
    private String pendingAction = "";
    /**
     * Device id from flag 9, handed back to BleMeshService once the Bluetooth or location
     * permission is granted.
     */
    private String bleDeviceId;

    /**
     * Created at the end of init; drives the advert splash and is checked before an AdvertEvent
     * reloads it.
     */
    private AdvertManager advertManager;

    /**
     * Kept so a second background-location dialog is not shown while one is visible.
     */
    private CommonDialog backgroundLocationDialog;

    /**
     * Network status of the last change event; failed diagnostic logs are uploaded again only when
     * a new status differs from it.
     */
    private int lastNetworkStatus;

    /**
     * System photo picker helper, created in onCreate and again on demand if it is null.
     */
    private PhotoPickerHelper fileChooser;

    /**
     * Kept so a second disclosure dialog is not shown while one is visible.
     */
    private CommonDialog disclosureDialog; // 隐私声明对话框

    /**
     * Created in onCreate before super.onCreate; loadWebPage checks its webHasReady,
     * startServerIfNeeded starts it and load errors restart it.
     */
    private LauncherHelper launcherHelper;

    private View contentView;
    /**
     * Crop output file in the cache directory named after the requested file; the capture tasks
     * set it only when pendingState is 1.
     */
    private File cropFile;
    private List pickedFiles;
    Disposable disposable;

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
        // Created during construction so the bridge exists before onCreate runs; getBridge
        // recreates it if it is ever null.
        bridgeHandler = new JsBridgeHandler(this, this);
    }

    /**
     * 初始化系统照片选择器
     */
    private void initPhotoPicker() {
        // Picked URIs go to handlePhotoPickerResult; a cancel only logs, so H5 receives no answer
        // for a cancelled pick.
        fileChooser = new PhotoPickerHelper(this, new PhotoPickerHelper.PickerCallback() {
            @Override
            public void onPicked(List uris) {
                handlePhotoPickerResult(uris);
            }

            @Override
            public void onCancelled() {
                Timber.tag("CoreActivity").d("Photo Picker cancelled");
            }
        });
    }

    private boolean isFirstStarted = false;

    /**
     * Port errors since the last successful start: restartHttpServer adds one, SERVER_START and
     * SERVER_RESTART reset it, and SERVER_PORT_ERROR compares it with 2 and 4.
     */
    private int portErrorCount = 0;

    /**
     * True while a live view is shown (AddLiveEvent, ShowFragmentEvent) and cleared by
     * HideFragmentEvent; together with fragmentHidden it makes onConfigurationChanged hide or show
     * the web view by orientation.
     */
    private boolean isNotificationRegistered = false;

    /**
     * Runs after each DidRender. On Android 13 and later it asks for POST_NOTIFICATIONS only while
     * "first_get_per" is false; the result for code 141 sets that flag whatever the user chose, so
     * the system prompt appears at most once.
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
     * Android 12 and later path of flag 9. With SCAN and CONNECT granted it reports Bluetooth
     * status 1 to H5 and the grant to BleMeshService; otherwise it requests SCAN, CONNECT and
     * ADVERTISE under REQ_BLE, and the annotation calls it again after all of them are granted.
     */
    @AfterPermissionGranted(REQ_BLE)
    private void Android12BleTask() {

        String[] basePermission = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};


        if (checkPermissions(basePermission)) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("status", 1);
                EventBus.getDefault().post(new JsCallH5ByNativeEvent("Ble", "onBluetoothStatusChange", obj.toString()));
            } catch (Exception e) {
            }

            // The mesh module is optional; without it only H5 is told.
            BleMeshService meshService = (BleMeshService) ARouter.getInstance().navigation(BleMeshService.class);
            if (null != meshService)
                meshService.onPermissionRequestGranted(bleDeviceId, true);

        } else {
            String[] ble12Permission = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQ_BLE, ble12Permission).setTheme(R.style.DialogButton).setRationale(R.string.rationale_nearby_ble).setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel).build());
        }
    }

    /**
     * Image URL from flag 201, saved through CameraService once storage permission is held.
     */
    private String netImageUrl;
    /**
     * Set when launched with gotoWidget=1; the startup block of onWebViewLoadStatusEvent calls
     * H5's gotoWiget once and clears it.
     */
    private boolean gotoWidgetPending = false;
    /**
     * Follows the MQTT status: true after status 1, false after status 0 or a ping exception.
     * onResume sends status 0 to H5 again when it is true but the MQTT service reports no
     * connection.
     */
    private boolean isLoadErrorShown = false;

    /**
     * Default crop settings; photoTask overwrites both on every call.
     */
    // 图片裁剪参数
    private float cropRatio = 1.f;
    private String cropShape = "circle";
    /**
     * File the camera writes to; the request-code-1 result reads its path, so a capture task sets
     * it before the camera starts.
     */
    private File captureFile;
    /**
     * Set true by each upgrade check and false only by the silent-only branch, so a failed package
     * download shows a toast except for a silent upgrade.
     */
    private boolean isFirstLaunch = true;
    private boolean isAppInBackground = false;

    /**
     * The test button is set to GONE here, so its click handler runs only if something makes the
     * button visible again.
     */
    private void initTestButton() {
        Button btn_test = findViewById(R.id.btn_test);
        btn_test.findViewById(R.id.btn_test).setVisibility(View.GONE);
        LightsRhythmService lightsRhythmService = (LightsRhythmService) ARouter.getInstance().navigation(LightsRhythmService.class);
        AIChatService aiChatService = (AIChatService) ARouter.getInstance().navigation(AIChatService.class);

        btn_test.setOnClickListener(v -> {
            logNetworkKeys(v);
        });
    }

    private int retryCount = 0;

    /**
     * 重启本地http服务
     */
    private void restartHttpServer(boolean flagNeedToUpdatePort) {
        // Restarts the local server; with the flag set the port is also changed, which
        // hideSplashOn asks for after repeated port errors. Every call counts one port error and
        // marks the server as not ready.
        WebServiceUtil.getInstance().restartHttpServer(this, false, "CoreActivity.restartAndServer --->flagNeedToUpdatePort=" + flagNeedToUpdatePort);
        if (flagNeedToUpdatePort) {
            CoreService.updatePort("AndServer出现Server_Port_ERROR");
        }
        portErrorCount++;
        isServerReady = false;

        // 上报server restart
        if (SharePreferenceUtils.getPrefBoolean(this, "reload_main_webview", false)) {
            // Only while a main web view reload is pending: the restart step opened by the
            // previous call, if any, is reported as failed (code 400) with its duration, and
            // markStart below opens a new step that SERVER_START closes with code 200.
            long starTime = StepReporter.getInstance().getStepStartTime("restartHttpServer");
            BaseStepBean bean = new ServerRestartBean("restartHttpServer", 400);
            if (starTime != -1L) {
                bean.setDuration(System.currentTimeMillis() - starTime);
            }
            bean.setResponse("http Server setup fail,port error,restart count =" + portErrorCount);
            StepReporter.getInstance().report(bean);
        }
        StepReporter.getInstance().markStart("restartHttpServer");
    }

    /**
     * 加载页面
     *
     * @param url  加载的h5url
     * @param from 调取加载页面被调方法的名称
     */
    private void loadWebPage(String url, String from) {
        // Loads only when the launcher reports the web content ready and the local server is
        // running; otherwise the call is logged and dropped, and a later server event or retry has
        // to call again.
        if (launcherHelper.webHasReady() && WebServiceUtil.getInstance().isHttpServerRunning()) {
            // Other modules read the host of the page being loaded from Constans.hostname.
            Constans.hostname = AppUtils.getUrlHost(url);
            //performance 标记webview html 加载时长
            {
                PerfLogger.mark("CoreActivity#loadH5", "原生静态资源检查+HttpServer init");
                PerfLogger.mark("CoreActivity#onCreate2loadH5", "准备加载H5资源");
                PerfLogger.mark("APP#loadH52DidRender", "标记web.DidRender");
                PerfLogger.mark("WEBVIEW#OnPageStarted", "webview onStarted");
                Timber.tag("CoreActivity").i("lang---->initWebLoad===========" + url + ",ref=" + from);
                /*首页首次加载开始*/
                WebManager.getInstance().setOnLoadErrorListener(loadErrorManager);
                // Load tracking starts before the URL is loaded, so a failure of this load reaches
                // loadErrorManager.
                WebManager.getInstance().startLoad(url);
                // Reapplies the cookie string that onWebViewLoadStatusEvent saved in "cook" after
                // the previous successful load.
                AppInfoUtils.syncCookie(getApplicationContext(), url, SharePreferenceUtils.getPrefString(getApplicationContext(), "cook", ""));
                // Basic Authorization header built from two values of the native library; it is
                // attached only when the "haveWebserver" preference is set.
                String heads = Credentials.basic(JNIUtil.getInstance().getStr(), JNIUtil.getInstance().getStr2());
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Authorization", heads);
                Timber.tag("CoreActivity").i(AppInfoUtils.getTimestamp() + "----WebView navigation URL");
                // Slot 4 of the launch timing array records when navigation began; slots 1 to 3
                // are filled in onCreate and onWindowFocusChanged.
                PerformanceTimings.INSTANCE.timeArray[4] = AppInfoUtils.getTimestamp();
                if (SharePreferenceUtils.getPrefBoolean(CoreActivity.this, "haveWebserver", false)) {
                    Timber.tag("CoreActivity").i("initWebLoad===========url:" + url + "   with Authorization header");
                    webView.loadUrl(url, extraHeaders);
                    // Each webView.loadUrl in this class is followed by JSHookAop.loadUrl with the
                    // same arguments, so the analytics hook sees every navigation.
                    JSHookAop.loadUrl(webView, url, extraHeaders);
                } else {
                    webView.loadUrl(url);
                    JSHookAop.loadUrl(webView, url);
                }
            }
        } else {
            Timber.tag("CoreActivity").i("initWebLoad web or http server has not Ready,return   launcherHelper.webHasReady()=" + launcherHelper.webHasReady() + "  WebServiceUtil.getInstance().isHttpServerRunning()=" + WebServiceUtil.getInstance().isHttpServerRunning());
        }

    }

    /**
     * 截取当前界面，以JPEG保存到 files/web 目录下
     *
     * @return 截图文件路径
     */
    private String captureScreen() {
        // Saves the window's drawing cache as a JPEG at quality 20 to files/web/cap_<millis>.jpg
        // and returns that path for the screenshot float view.
        int containerWidth = getWindow().getDecorView().getRootView().getWidth();
        int containerHeight = getWindow().getDecorView().getRootView().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(containerWidth / 2, containerHeight / 2, Bitmap.Config.RGB_565);
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        bitmap = v.getDrawingCache();
        long ss = System.currentTimeMillis();
        String path = getFilesDir() + "/web/" + "cap_" + ss + ".jpg";
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                fos.flush();
            }
            v.destroyDrawingCache();
        } catch (Exception e) {
            e.toString();
        }
        return path;
    }

    /**
     * True when the current page URL contains the external environment path; a null web view or
     * URL counts as false. It only chooses the disclosure text.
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

    /**
     * True on the geofence page. Besides choosing the disclosure text, it routes granted location
     * requests on to the background-location check.
     */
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
     * True on either the rain automation or the sunrise page; selects the weather disclosure text.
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
     * Sets this window's brightness and returns the previous system brightness scaled from 0..255
     * to 0..1, e.g. 128 gives about 0.502. A brightness set earlier on this window is not what is
     * returned.
     */
    private float setScreenBrightness(float brightness) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float lastBrightness = (float) AppInfoUtils.getSystemBrightness(this) * 1.0f / 255.0f;
        lp.screenBrightness = brightness;
        Timber.tag("CZB").d("lastBrightness:" + lastBrightness + ",brightness:" + brightness);
        getWindow().setAttributes(lp);
        return lastBrightness;
    }

    /**
     * 指定租户首次进入时显示引导页
     */
    private void showGuideIfNeeded() {
        // Only for tenant id "6". The flag is saved before the guide starts, so the guide is shown
        // once even if the user leaves it early.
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

        // Called when the page becomes visible again after an error.
        @Override
        public void onHideError() {
            // 加载恢复可见时，隐藏错误页
            errorView.setVisibility(View.GONE);
        }

        // On a load error: show the error page, verify the web resources and server, then retry or
        // restart, and report the outcome to the ELK log.
        @Override
        public void onShowError(String url) {
            // Read before the error page is shown and used only in the log message.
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
                    // The limit is checked before retryIndex moves: error 1 gives 1>=2 false,
                    // error 2 gives 2>=2 true but still retries, so the third error is the first
                    // to schedule a restart after 500 ms.
                    isMaxRetryReached = retryIndex >= maxRetryCount;
                    retryIndex++;

                    // states true means the local server answered: it is restarted and the page
                    // loaded again from pendingUrl2. Otherwise the launcher is restarted, which
                    // starts the server again.
                    if (states) {
                        Timber.tag("CoreActivity").e("APP load error，httpServer 检测成功，自动刷新h5");
                        WebServiceUtil.getInstance().restartHttpServer(AppContextHolder.getContext(), true, "CoreActivity.LoadErrorManager.onShowError");
                        // The error view is hidden through runOnUiThread so this also works when
                        // the verify callback does not run on the main thread.
                        runOnUiThread(() -> {
                            errorView.setVisibility(View.GONE);
                        });
                        loadWebPage(pendingUrl2, "onShakeChangeEvent");
                    } else {
                        Timber.tag("CoreActivity").e("APP load error，httpServer 检测失败，重新启动httpServer....");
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
                    Timber.tag("CoreActivity").i("-----app冷启动上报 from showerror-----");
                } else {
                    Timber.tag("CoreActivity").i("-----app冷启动,但是标识在后台，不上报-----");
                }
                // Flushes the collected performance marks after each error report.
                PerfLogger.flush();
            });
        }
    };

    /**
     * Created with the activity on the main thread; runs the delayed tab switch, the port-error
     * restarts and the delayed Google restoration call.
     */
    Handler handler = new Handler();
    /**
     * Set when cloud playback is added and cleared on HideFragmentEvent; like
     * isNotificationRegistered it turns on the orientation handling in onConfigurationChanged.
     */
    private boolean fragmentHidden = false;

    /**
     * 连接wifi的单线程任务
     */
    SingleThreadTask singleThreadTask = null;

    /**
     * Holds the request's videoCompress flag (flags 1 and 2). When true, captured or picked videos
     * are compressed through DiyVideoProcessor before the result goes to H5.
     */
    private boolean isDialogShowing = false;

    boolean isWebViewReady;
    /**
     * Error layout shown over the web view by showErrorPage; its retry button calls onRetryClick.
     */
    public WebErrorView errorView; //自定义错误视图

    /**
     * Time of the first back press in the exit window; a second press within 2000 ms finishes the
     * activity.
     */
    long lastBackPressTime = 0;

    /**
     * 是否达到最大重试次数
     */
    private boolean isMaxRetryReached = false;

    /**
     * Connects to the SSID stored in pendingUrl; connectWiFiTask runs this on its single worker
     * thread, so the connect work stays off the main thread.
     */
    private void reloadPendingUrl() {
        connectWifiBySsid(pendingUrl);
    }

    /**
     * Shown on the geofence page when background location is missing. Confirm opens the app's
     * permission settings and sends no answer; cancel answers status 1.
     */
    private void showBackgroundLocationDialog() {
        try {
            // 检查是否有可用的Activity
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            // The dialog is built on the top activity, which may be a pushed screen, so nothing is
            // shown if there is none or it is finishing.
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
            backgroundLocationDialog.setTitle(getString(R.string.location_disclosure_title_background));
            backgroundLocationDialog.setContentText(getString(R.string.location_background_disclosure_content));
            backgroundLocationDialog.setCancelText(getString(R.string.cancel));
            backgroundLocationDialog.setConfirmText(getString(R.string.location_background_disclosure_settings));

            backgroundLocationDialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    try {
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
                    // Replies to the location callback key with {code:200,data:{status:1}}.
                    getBridge().sendCallback(callbackId, obj.toString());
                }
            });

            // 显示弹窗
            backgroundLocationDialog.show();

        } catch (Exception e) {
        }
    }
    private String[] pendingPermissions;

    /**
     * Called once per compressed video. Results collect in the shared array and the count in a
     * one-element array, and the bridge result is posted when the count reaches totalVideos; e.g.
     * with three videos the first two calls only add, and the third posts {code:200,data:[...]} in
     * completion order.
     */
    private void sendCompressedVideos(JSONArray result, int[] videoCount, int totalVideos, JSONObject videoObj) {
        try {
            result.put(videoObj);
            videoCount[0]++;

            if (videoCount[0] >= totalVideos) {
                JSONObject object = new JSONObject();
                object.put("code", 200);
                object.put("data", result);
                logMessage("所有视频压缩完成,返回给前端:" + object.toString());
                getBridge().postResult(object.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Offered when a capture request allows both image and video: item 0 takes a photo, item 1
     * records a video; closing the list starts neither.
     */
    private void showCameraTypeDialog() {
        String[] options = {
                PubUtils.getString(this, com.garnorex.sdk.language.R.string.camera_type_take_photo),
                PubUtils.getString(this, com.garnorex.sdk.language.R.string.camera_type_record_video)
        };

        BottomListDialog lddBottomListDialog = new BottomListDialog(this);
        lddBottomListDialog.build()
                .setItems(options, getResources().getColor(R.color.primary_color),
                        new BottomListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                if (i == 0) {
                                    takephotoTask();
                                } else if (i == 1) {
                                    takevideoTask();
                                }
                            }
                        })
                .display();
    }


    /**
     * Counts like sendCompressedVideos, but the final data array lists all image entries first and
     * then the video entries in completion order.
     */
    private void sendImageAndVideoResult(JSONArray result, int[] videoCount, int totalVideos, JSONArray imageArray, JSONObject videoObj) {
        try {
            result.put(videoObj);
            videoCount[0]++;

            if (videoCount[0] >= totalVideos) {
                JSONArray resultArray = new JSONArray();

                for (int j = 0; j < imageArray.length(); j++) {
                    resultArray.put(imageArray.get(j));
                }

                for (int k = 0; k < result.length(); k++) {
                    resultArray.put(result.get(k));
                }

                JSONObject object = new JSONObject();
                object.put("code", 200);
                object.put("data", resultArray);
                logMessage("图片+视频处理完成,返回给前端:" + object.toString());
                getBridge().postResult(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示隐私声明对话框
     */
    private void showLocationDisclosureDialog(final String[] permissions) {
        try {
            // The dialog uses the top activity as its owner; nothing is shown if there is none or
            // it is finishing, and a call while it is showing is ignored.
            Activity top_activity = ActivityStackManager.getInstance().getTopActivity();
            if (top_activity == null || top_activity.isFinishing()) {
                logMessage("CoreActivity 正在结束，不显示披露声明对话框");
                return;
            }
            if (disclosureDialog != null && disclosureDialog.isShowing()) {
                return;
            }
            disclosureDialog = new CommonDialog(top_activity);
            // The text follows the page URL, checked in this order: geofence, rain or sunrise,
            // external environment, otherwise a generic text.
            disclosureDialog.setTitle(getString(R.string.location_disclosure_title));

            // 根据不同场景显示不同的描述文案
            if (isFromGeofencePage()) {
                disclosureDialog.setContentText(getString(R.string.location_disclosure_content_geo));
            } else if (isFromRain()) {
                disclosureDialog.setContentText(getString(R.string.location_disclosure_content_weather));
            } else if (isFromExternalEnvironment()) {
                disclosureDialog.setContentText(getString(R.string.location_disclosure_content_environment));
            } else {
                disclosureDialog.setContentText(getString(R.string.location_disclosure_content_simple));
            }

            disclosureDialog.setConfirmText(getString(R.string.location_disclosure_agree));
            disclosureDialog.setCancelText(getString(R.string.location_disclosure_decline));
            disclosureDialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    // 用户同意后请求权限
                    logMessage("用户同意披露声明，开始请求位置权限");
                    // Agreeing asks the system directly under code 137; a grant leads to
                    // resultForRequestLocation and a denial to onPermissionsDenied, which both
                    // answer callbackId.
                    PermissionHelper.newInstance(CoreActivity.this).directRequestPermissions(137, permissions);
                }

                @Override
                public void onCancel() {
                    // 用户拒绝后回调前端
                    logMessage("用户拒绝披露声明，不请求权限");
                    // Declining answers {code:200,data:{status:1,precise:1}} without asking the
                    // system.
                    JSONObject object = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        object.put("code", 200);
                        data.put("status", 1);
                        data.put("precise", 1);
                        object.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getBridge().sendCallback(callbackId, object.toString());
                }
            });
            disclosureDialog.show();
        } catch (Exception e) {
            logMessage("showLocationDisclosureDialog exception:" + e.getMessage());
        }
    }

    private void logNetworkKeys(View v) {
        byte[] myNetworkKey = new byte[]{};
        byte[] srcNetworkKey = new byte[]{};

        logMessage("my networkkey:" + HexUtils.toHex(myNetworkKey));
        logMessage("origin networkkey:" + HexUtils.toHex(srcNetworkKey));
        byte[] deviceKeyT = HexUtils.hexToBytes("");
        byte[] devicKey = Encipher.o(deviceKeyT);

        logMessage("origin devicenetworkkey(k3):" + HexUtils.toHex(devicKey));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    /**
     * Center dialog with up to two buttons. When color is -1 and both stored color arrays have two
     * entries, each button gets its stored text color; otherwise both use color. The reply also
     * depends on color: with one, a button sends {action:text,tag:n}; without,
     * {code:200,data:{buttonIndex:n}}; both go to callbackId2.
     */
    private void showTwoButtonDialog(final String titleStr, final String content, final String leftText, final String rightText, int color) {
        final int textColor;
        final int textColor2;
        if (color == -1 && pendingPermissions != null && pendingPermissions.length == 2
                && requiredPermissions != null && requiredPermissions.length == 2) {
            textColor = Color.parseColor(pendingPermissions[0]);
            textColor2 = Color.parseColor(pendingPermissions[1]);
        } else {
            textColor = color;
            textColor2 = textColor;
        }
        // Only one center dialog exists at a time; the previous one is dismissed before a new one
        // is built.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Built on the top activity so it can appear over pushed screens.
        dialog = new Dialog(ActivityStackManager.getInstance().getTopActivity(), R.style.Theme_dialog);
        dialog.setContentView(R.layout.state_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        LDSTextView tipTitleTv = dialog.findViewById(R.id.tip_title_tv);
        if (TextUtils.isEmpty(titleStr)) {
            tipTitleTv.setVisibility(View.GONE);
        } else {
            tipTitleTv.setText(titleStr);
        }
        View viewLine = dialog.findViewById(R.id.view_line);
        LDSTextView tipDialogTv = dialog.findViewById(R.id.tip_dialog_tv);
        tipDialogTv.setText(content);
        final JSONObject obj = new JSONObject();

        LDSTextView laterBtn = dialog.findViewById(R.id.later_btn_tv);
        // An empty button text hides that button and the divider; e.g. a single-entry alert list
        // arrives as ["", text] and shows only the right button.
        if (TextUtils.isEmpty(leftText)) {
            laterBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            laterBtn.setText(leftText);
            laterBtn.setTextColor(textColor);
            laterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        if (color != -1) {
                            obj.put("action", leftText);
                            obj.put("tag", 0);
                        } else {
                            obj.put("code", 200);
                            JSONObject object1 = new JSONObject();
                            object1.put("buttonIndex", 0);
                            obj.put("data", object1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sent through EventBus so onJsBridgeCallBack delivers it on the main thread.
                    JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                    EventBus.getDefault().post(jsBridgeCallbackEvent);

                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        LDSTextView sureBtn = dialog.findViewById(R.id.sure_btn_tv);
        if (TextUtils.isEmpty(rightText)) {
            sureBtn.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            sureBtn.setText(rightText);
            sureBtn.setTextColor(textColor2);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        if (color != -1) {
                            obj.put("action", rightText);
                            obj.put("tag", 1);
                        } else {
                            obj.put("code", 200);
                            JSONObject object1 = new JSONObject();
                            object1.put("buttonIndex", 1);
                            obj.put("data", object1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                    EventBus.getDefault().post(jsBridgeCallbackEvent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        dialog.show();
    }

    /**
     * Hides the error page and loads the last local URL again; loadWebPage drops the call if the
     * server is not running yet.
     */
    private void onRetryClick(View v) {
        errorView.setVisibility(View.GONE);
        loadWebPage(pendingUrl2, "");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same color and reply rules as the two-button dialog, with tags or buttonIndex 0, 1 and 2;
     * btnTexts must hold three entries, which showDialogByStyle checks before calling.
     */
    private void showThreeButtonDialog(final String title, String text, final String[] btnTexts, int color) {
        final int textColor;
        final int textColor2;
        final int textColor3;
        if (color == -1 && pendingPermissions != null && pendingPermissions.length == 3
                && requiredPermissions != null && requiredPermissions.length == 3) {
            textColor = Color.parseColor(pendingPermissions[0]);
            textColor2 = Color.parseColor(pendingPermissions[1]);
            textColor3 = Color.parseColor(pendingPermissions[2]);
        } else {
            textColor = color;
            textColor2 = color;
            textColor3 = color;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(ActivityStackManager.getInstance().getTopActivity(), R.style.Theme_dialog);
        dialog.setContentView(R.layout.threebtn_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        LDSTextView tipTitleTv = dialog.findViewById(R.id.tip_title_tv);
        if (TextUtils.isEmpty(title)) {
            tipTitleTv.setVisibility(View.GONE);
        } else {
            tipTitleTv.setText(title);
        }
        LDSTextView tipDialogTv = dialog.findViewById(R.id.tip_dialog_tv);
        tipDialogTv.setText(text);

        final JSONObject obj = new JSONObject();

        LDSTextView btn1 = dialog.findViewById(R.id.btn_tv0);
        btn1.setText(btnTexts[0]);
        btn1.setTextColor(textColor);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (color != -1) {
                        obj.put("action", btnTexts[0]);
                        obj.put("tag", 0);
                    } else {
                        obj.put("code", 200);
                        JSONObject object1 = new JSONObject();
                        object1.put("buttonIndex", 0);
                        obj.put("data", object1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                EventBus.getDefault().post(jsBridgeCallbackEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        LDSTextView btn2 = dialog.findViewById(R.id.btn_tv1);
        btn2.setText(btnTexts[1]);
        btn2.setTextColor(textColor2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (color != -1) {
                        obj.put("action", btnTexts[1]);
                        obj.put("tag", 1);
                    } else {
                        obj.put("code", 200);
                        JSONObject object1 = new JSONObject();
                        object1.put("buttonIndex", 1);
                        obj.put("data", object1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                EventBus.getDefault().post(jsBridgeCallbackEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        LDSTextView btn3 = dialog.findViewById(R.id.btn_tv2);
        btn3.setText(btnTexts[2]);
        btn3.setTextColor(textColor3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    if (color != -1) {
                        obj.put("action", btnTexts[2]);
                        obj.put("tag", 2);
                    } else {
                        obj.put("code", 200);
                        JSONObject object1 = new JSONObject();
                        object1.put("buttonIndex", 2);
                        obj.put("data", object1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                EventBus.getDefault().post(jsBridgeCallbackEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialog.show();
    }

    /**
     * Wraps one object as {code:200,data:...} and posts it as the current bridge result; used for
     * a single compressed camera video.
     */
    private void sendJsonResponse(JSONObject data) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", 200);
            object.put("data", data);
            getBridge().postResult(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches an alert by style. A missing or unparsable color string becomes -1. "Center"
     * shows the two- or three-button dialog unless one is already showing; the two bottom styles
     * fall back to the first stored button color and show nothing while the color stays -1. Bottom
     * replies choose their format by whether colorstring is empty, the center dialogs by the
     * parsed color.
     */
    private void showDialogByStyle(final String style, final String title, final String text, final String[] btns, final String colorstring) {
        int color;
        try {
            color = Color.parseColor(colorstring);
        } catch (Exception e) {
            e.printStackTrace();
            color = -1;
        }
        String theme = SharePreferenceUtils.getPrefString(this, "themesColor", "");
        Timber.tag("CoreActivity").i("showWhichDialog  style:" + style + " theme：" + theme);

        if (!TextUtils.isEmpty(style)) {
            if (style.equals("Center")) {
                if (dialog == null || !dialog.isShowing()) {
                    if (btns.length == 3) {
                        showThreeButtonDialog(title, text, btns, color);
                    } else {
                        // Any count other than three uses the first two entries, so the list needs
                        // at least two.
                        showTwoButtonDialog(title, text, btns[0], btns[1], color);
                    }
                }

            } else if (style.equals("BottomWithCancel")) {
                if (color == -1 && pendingPermissions != null && pendingPermissions.length > 0) {
                    color = Color.parseColor(pendingPermissions[0]);
                }
                if (color != -1) {
                    BottomListDialog lddBottomListDialog = new BottomListDialog(this);
                    lddBottomListDialog.build().setItems(btns, color, new BottomListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int i) {
                            // Bottom list clicks answer only when the alert carried a callback
                            // key.
                            if (!TextUtils.isEmpty(callbackId2)) {
                                JSONObject obj = new JSONObject();
                                try {
                                    if (!colorstring.isEmpty()) {
                                        obj.put("action", btns[i]);
                                        obj.put("tag", i);
                                    } else {
                                        obj.put("code", 200);
                                        JSONObject object = new JSONObject();
                                        object.put("buttonIndex", i);
                                        obj.put("data", object);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                                EventBus.getDefault().post(jsBridgeCallbackEvent);
                            }
                        }
                    }).showCancel().display();
                }

            } else if (style.equals("Bottom")) {
                if (color == -1 && pendingPermissions != null && pendingPermissions.length > 0) {
                    color = Color.parseColor(pendingPermissions[0]);
                }
                if (color != -1) {
                    BottomListDialog lddBottomListDialog = new BottomListDialog(this);
                    lddBottomListDialog.build().setItems(btns, color, new BottomListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int i) {
                            if (!TextUtils.isEmpty(callbackId2)) {
                                JSONObject obj = new JSONObject();
                                try {
                                    if (!colorstring.isEmpty()) {
                                        obj.put("action", btns[i]);
                                        obj.put("tag", i);
                                    } else {
                                        obj.put("code", 200);
                                        JSONObject object = new JSONObject();
                                        object.put("buttonIndex", i);
                                        obj.put("data", object);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JsBridgeCallbackEvent jsBridgeCallbackEvent = new JsBridgeCallbackEvent(callbackId2, obj.toString());
                                EventBus.getDefault().post(jsBridgeCallbackEvent);
                            }
                        }
                    }).showCancel().display();
                }
            }
        }

    }


    /**
     * Runs on a plain thread started in onCreate. The widget table has a unique key on type,
     * identifier and user; the video time table is created only when the IPC module is present. IF
     * NOT EXISTS keeps later launches from failing on existing tables.
     */
    private static void initDatabaseTables() {
        // 预创建数据库并建表
        DatabaseService service = (DatabaseService) ARouter.getInstance()
                .navigation(DatabaseService.class);
        if (service != null) {
            service.preCreateDb();
            service.execSQL("CREATE TABLE IF NOT EXISTS t_widget ( _id INTEGER PRIMARY KEY , _type text , _identify int , _name text , _nomarlImage text , _selectImage text , _httpPamars text,_userId text,UNIQUE(_type,_identify,_userId) )");
            IpcService ipcService = (IpcService) ARouter.getInstance().navigation(IpcService.class);
            if (null != ipcService) {
                service.execSQL("CREATE TABLE IF NOT EXISTS t_c_video_time ( _id INTEGER PRIMARY KEY , _devId text NOT NULL,_startTime int , _playTime int , _position int )");
            }

        }
    }
    /**
     * Uri given to the camera app for captureFile: a file Uri before Android 7 (API 24) and a
     * FileProvider Uri from then on.
     */
    private Uri captureUri;
    /**
     * Writes the destroy record to the web service log; onDestroy runs it on the request executor
     * so teardown does not wait for it.
     */
    private void logActivityDestroyed() {
        WebServiceLogger.getInstance().log(this, "主Activity被销毁 onDestory");
    }

    /**
     * Chooses an upgrade prompt from the server's upgrade map. Values are read as strings or null,
     * and a market link replaces the APK link when present. Without both upgrade ways it returns.
     * Upgrades whose version is not greatThan a locally ignored one are skipped, then the native
     * way and web way select one of six prompts or a silent download.
     */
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
        // A non-empty market link takes priority over the direct APK link for every native upgrade
        // button.
        if (!TextUtils.isEmpty(androidMarketUpgradeUrl)) {
            androidUpgradeUrl = androidMarketUpgradeUrl;
        }
        final String finalUpgradeUrl = androidUpgradeUrl;
        // Both ways must be present; the branches below test each for "none", "optional", "force"
        // or "silent".
        if(nativeUpgradeType == null || webUpgradeType == null){
            return;
        }
        isFirstLaunch = true;
        Timber.tag("UpgradeTag").d( "webUpgradeType " + webUpgradeType);
        Timber.tag("UpgradeTag").d("nativeUpgradeType " + nativeUpgradeType);
        VersionInfo remoteAppVerion = new VersionInfo(androidAppupgradeVersion,nativeUpgradeType);
        VersionInfo remoteWebVersion = new VersionInfo(latestWebVersion,webUpgradeType);

        Timber.tag("UpgradeTag").d("云端配置原生升级信息: "  + remoteAppVerion.getVersion() + ",upgradeWay:" + remoteAppVerion.getWay());
        Timber.tag("UpgradeTag").d("云端配置web升级信息: " + remoteWebVersion.getVersion() + ",upgradeWay:" + remoteWebVersion.getWay());


        // Versions stored by the skip and silent handlers below; an empty ignored version never
        // allows a skip.
        VersionInfo localIgnoredAppInfo = AssetUtils.getIgnoredAppVersion(this);
        Timber.tag("UpgradeTag").d("本地忽略的原生升级信息: "  + localIgnoredAppInfo.getVersion() + ",upgradeWay:" + localIgnoredAppInfo.getWay());

        VersionInfo localIgnoredWebInfo = AssetUtils.getIgnoredWebVersion(this);
        Timber.tag("UpgradeTag").d("本地忽略的web升级信息: "  + localIgnoredWebInfo.getVersion() + ",upgradeWay:" + localIgnoredWebInfo.getWay());

        //以下几种情况会跳过升级
        //1.云端web版本不高于本地忽略的web版本，跳过web升级
        boolean canSkipWebUpgrade = !localIgnoredWebInfo.isEmpty() &&  !remoteWebVersion.greatThan(localIgnoredWebInfo);

        //2.云端原生版本不高于本地忽略的原生版本，跳过原生升级
        boolean canSkipAndroidUpgrade = !localIgnoredAppInfo.isEmpty() && !remoteAppVerion.greatThan(localIgnoredAppInfo);


        //无原生升级信息且web升级已忽略
        if (remoteAppVerion.isEmpty() && canSkipWebUpgrade) {
            // Reached when there is no native upgrade and the web version is already ignored.
            Timber.tag("UpgradeTag").d( " skip only web upgrade ...skip info is " + localIgnoredWebInfo.toString());
            return;
        }

        //本地无忽略的web信息且原生升级已忽略
        if (localIgnoredWebInfo.isEmpty() && !remoteAppVerion.isEmpty() && canSkipAndroidUpgrade) {
            // Reached when no web version is ignored and the native version is ignored.
            Timber.tag("UpgradeTag").d( " skip only Android upgrade ...skip info is "+ localIgnoredAppInfo.toString());
            return;
        }

        //跳过web和android升级操作
        if (canSkipWebUpgrade && canSkipAndroidUpgrade) {
            // Reached when both the web and the native versions are ignored.
            Timber.tag("UpgradeTag").d( " skip web and skip android upgrade ...skip info is "+ localIgnoredWebInfo.toString() + "," + localIgnoredAppInfo.toString());
            return;
        }

        // Past the skip checks at least one upgrade remains, so any prompt already open is
        // replaced.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        //原生强更-弹窗
        if (nativeUpgradeType.equals("force")) {
            // Native force: one Update button that opens the upgrade link and no later button, so
            // the prompt stays until the user updates.
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, null, getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE, null,v -> openNativeUpgradeUrl(finalUpgradeUrl,v));
        } else if (nativeUpgradeType.equals("none") && webUpgradeType.equals("force")) {
            //web强更-弹窗
            Timber.tag("UpgradeTag").d("强升web-弹窗");
            // Web force with no native upgrade: pendingTitle keeps the target version, which
            // download completion and unpacking store as the current web version; the button
            // downloads with a progress dialog.
            this.pendingTitle = latestWebVersion;
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, null, getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE, null, v ->  downloadNativeUpgrade(latestWebDownload,v));
        } else if (nativeUpgradeType.equals("optional") && (webUpgradeType.equals("force") || webUpgradeType.equals("silent"))) {
            //原生可选升级直接从市场拉,web升级静默处理
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, getResources().getString(R.string.later),
                    getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE,  v -> silentWebUpgrade(androidAppupgradeVersion, nativeUpgradeType, latestWebVersion, latestWebDownload, v),  v -> openMarketUpgrade(finalUpgradeUrl,v));
        } else if (nativeUpgradeType.equals("optional")) {

            //原生可选升级-弹窗
            Timber.tag("UpgradeTag").d("原生可选升级-弹窗");
            // Native optional alone: later saves both versions as ignored and update opens the
            // link in a browser. The branch before this one (native optional with forced or silent
            // web) ignores only the native version on later and still downloads the web package
            // silently.
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, getResources().getString(R.string.later),
                    getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE,  v -> skipAllUpgrades( androidAppupgradeVersion,  nativeUpgradeType,  latestWebVersion,  webUpgradeType,  remoteAppVerion,  remoteWebVersion,v), v->openBrowserUrl(finalUpgradeUrl,v));

        } else if (nativeUpgradeType.equals("none") && webUpgradeType.equals("optional")) {
            //web可选升级-弹窗
            Timber.tag("UpgradeTag").d("web可选升级-弹窗");
            // Web optional with no native upgrade: later saves the web version as ignored, update
            // records pendingTitle and downloads with a progress dialog.
            errorDialog.showDialog(getResources().getString(R.string.discovery_new_version), releaseNote, getResources().getString(R.string.later),
                    getResources().getString(R.string.update), CommonTipDialog.DEFAULT_STYLE,  v -> skipWebVersionUpgrade( remoteWebVersion,  latestWebVersion,  webUpgradeType,v), v -> downloadWebUpgrade(latestWebVersion, latestWebDownload, v));
        } else if (nativeUpgradeType.equals("none") && webUpgradeType.equals("silent")) {

            // Silent web with no native upgrade: no prompt. The flags and the app version they
            // belong to are saved and the download starts without a dialog, so init unpacks the
            // package on the next launch of this same app version.
            Timber.tag("UpgradeTag").d("web静默升级");
            isFirstLaunch = false;
            SharePreferenceUtils.setPrefBoolean(this, "silentUpdate", true);
            SharePreferenceUtils.setPrefString(this, "silentUpdateWithAppVersion", AppInfoUtils.getVersionName(this));
            SharePreferenceUtils.setPrefString(this, "preWebVersion", latestWebVersion);
            WebDownloadManager.getInstance().download(this, this, latestWebDownload);

        }

    }

    /**
     * Runs five seconds after onCreate through a delayed Observable; forwards the link's pbaParams
     * value to H5 and then sets the pbaParams extra to empty.
     */
    private void handleDeepLinkParams(Integer integer) {
        if(getIntent().getData() != null && getIntent().getData().getQueryParameter("pbaParams") != null){
            String data = getIntent().getData().getQueryParameter("pbaParams");
            if(!TextUtils.isEmpty(data)){
                getBridge().callH5(webView, "System", "onUserActivityRestoration", data);
                getIntent().putExtra("pbaParams","");
            }
        }
    }

    /**
     * unregisterNetworkCallback throws for a callback that is not registered; the exception is
     * swallowed so both connect paths and onDestroy can call this without tracking registration.
     */
    private void unregisterNetworkSafely(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback) {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Unpacks files/build.zip into files/web on a worker thread with a 60 s timeout, then
     * continues on the main thread. On success the new web version is stored, the zip deleted and
     * onSuccess run; a missing zip, an unpack error or the timeout runs onFailure and leaves the
     * zip in place.
     */
    private void unzipAndLoadWeb(Runnable onSuccess, Runnable onFailure) {
        Observable.create( (e) -> unzipWebPackage(e))
                .timeout(60L, TimeUnit.SECONDS)
                .compose(S())
                .subscribeOn(RequestScheduler.WORKER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        boolean isSilentUpdate =SharePreferenceUtils.getPrefBoolean(CoreActivity.this, "silentUpdate",false);
                        String preWebVersion = SharePreferenceUtils.getPrefString(CoreActivity.this, "preWebVersion","");
                        // A version from a user-started download (pendingTitle) wins; otherwise a
                        // pending silent update stores preWebVersion and clears the silent flags
                        // so init does not unpack again.
                        if (pendingTitle != null) {
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "webVersion", pendingTitle);
                            SharePreferenceUtils.setPrefString(CoreActivity.this, "WEB_VERSION", pendingTitle);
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
                        Timber.tag("CoreActivity").e( "build.zip file not exist or unzip failed: " + e.getMessage());
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * After a prompted download finishes: unpack and reload the current page; a failure runs
     * nothing.
     */
    private void unzipAndReloadWeb() {
        unzipAndLoadWeb(this::reloadWebView, null);
    }

    /**
     * Restarts the local server on the same port; scheduled 5 s after each of the first two port
     * errors.
     */
    private void showSplashOff() {
        restartHttpServer(false);
    }

    /**
     * Restarts the local server and moves it to another port; scheduled 3 s after the third and
     * fourth port errors.
     */
    private void hideSplashOn() {
        restartHttpServer(true);
    }

    /**
     * Called by onResume 250 ms after a render when the splash is still visible.
     */
    private void hideSplashDelayed() {
        Timber.tag("AdvertManager").d("延迟关闭启动页");
        splashView.setVisibility(View.GONE);
    }

    /**
     * Either outcome starts the server, so a failed unpack still loads H5 from the files already
     * in place.
     */
    private void loadWebAfterUnzip() {
        unzipAndLoadWeb(
                this::onUnzipSucceeded,
                this::onUnzipFailed
        );
    }

    /**
     * Offline (network type 0) prefers cached content, otherwise the default cache mode is used.
     * Text zoom is pinned at 100 so the system font size does not change the page layout, and a
     * fixed suffix is added to the user agent.
     */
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

    /**
     * Tells H5 the lifecycle state: 0 on resume, 2 on pause, 4 on destroy. The old protocol uses
     * applicationStatusChange with "state", the new one onActiveChange with "status"; a resume
     * also refreshes the navigation bar.
     */
    private void notifyAppStatusChange(int state) {
        if (!SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
            getBridge().callH5(webView, "System", "applicationStatusChange", "{\"state\":" + state + "}");
        } else {
            getBridge().callH5(webView, "System", "onActiveChange", "{\"status\":" + state + "}");
        }
        if (state == 0) {
            AppManager.getInstance().updateNavigationBar(navigationBar);
        }
    }

    /**
     * Reports the requested fragment path and the event data to the ELK log.
     */
    private void reportAddFragment(String method, String tag, int containerId) {
        LoggerService loggerService = getLoggerService();
        if (loggerService != null) {
            loggerService.reportELK(this, "addFragment path:"+method+",message:"+ tag, "info","mainShowVideoContainer");
        }
    }

    /**
     * Keeps the web files already on disk and starts the server anyway.
     */
    private void onUnzipFailed() {
        Timber.tag("CoreActivity").e( "解压失败，降级处理：直接加载H5（使用旧版本）");
        startServerIfNeeded();
    }

    private void onUnzipSucceeded() {
        Timber.tag("CoreActivity").i("解压完成，开始加载H5");
        startServerIfNeeded();
    }

    // ==================== 网页解压和重新加载 ====================

    private void unzipWebPackage(ObservableEmitter emitter) {
        // files/web is deleted before unpacking, so afterwards the site holds only the new
        // package's files.
        File buildZip = new File(getFilesDir().getAbsolutePath() + "/build.zip");
        // A missing package is an error, which sends unzipAndLoadWeb to its failure action.
        if (!buildZip.exists()) {
            emitter.onError(new Exception("Zip file not exist"));
            return;
        }
        Timber.tag("UpgradeType").i("删除旧的站点web资源,并且解压新的build.zip包到web站点目录");

        AppInfoUtils.delete(getFilesDir().getAbsolutePath() + "/web");
        AppInfoUtils.unzip(getFilesDir().getAbsolutePath() + "/build.zip",
                getFilesDir().getAbsolutePath() + "/web");
        emitter.onNext(1);
        emitter.onComplete();
    }

    private void reloadWebView() {
        Timber.tag("UpgradeTag").i("重新加载webview,current url:" + webView.getUrl());
        webView.reload();
    }

    /**
     * Posted 300 ms after a web page push is forwarded to H5; switchToLastMainWebTab then hides
     * the shop view and shows the web view again.
     */
    private static void postSwitchToLastMainWebTab() {
        SwitchToLastMainWebTabEvent event = new SwitchToLastMainWebTabEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Shows the event's string resource as an image toast.
     */
    private void onShowToastEvent2(ShowToastEvent event) {
        showImageToast(event.resId);
    }
    /**
     * Opens the upgrade link in an external app as a new task.
     */
    private void openBrowserUrl(String url, View view){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * Later in the web-optional prompt: saving the version makes the next check skip it unless a
     * newer one is offered.
     */
    private void skipWebVersionUpgrade(VersionInfo remoteWebVersion,String latestWebVersion,String webUpgradeType,View v) {
        Timber.tag("UpgradeTag").d("save skip web version ..." + remoteWebVersion.toString());

        AssetUtils.saveIgnoredWebVersion(this, latestWebVersion, webUpgradeType);
        errorDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Update in the web-optional prompt: records the target version and downloads with a progress
     * dialog, whose completion unpacks and reloads.
     */
    private void downloadWebUpgrade(String latestWebVersion, String latestWebDownload,View v){
        this.pendingTitle = latestWebVersion;
        WebDownloadManager.getInstance().download(this, this, latestWebDownload);
        loadingDialog.show();
        errorDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Later in the native-optional prompt: both versions are saved as ignored.
     */
    private void skipAllUpgrades(String androidAppupgradeVersion, String nativeUpgradeWay, String latestWebVersion,  String webUpgradeType,   VersionInfo remoteAppVersion, VersionInfo remoteWebVersion, View v){
            AssetUtils.saveIgnoredAppVersion(this, androidAppupgradeVersion, nativeUpgradeWay);
            AssetUtils.saveIgnoredWebVersion(this, latestWebVersion, webUpgradeType);
            Timber.tag("UpgradeTag").d("save skip Android version ..." + remoteAppVersion.toString());
            Timber.tag("UpgradeTag").d("save skip web version ..." + remoteWebVersion.toString());
            errorDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    /**
     * Later in the native-optional prompt when web is forced or silent: only the native version is
     * ignored. The web package still downloads silently without a progress dialog, so init unpacks
     * it on the next launch of this app version.
     */
    private void silentWebUpgrade(String androidAppupgradeVersion, String nativeUpgradeWay, String latestWebVersion, String latestWebDownload,View v ){
            AssetUtils.saveIgnoredAppVersion(this, androidAppupgradeVersion, nativeUpgradeWay);
            errorDialog.dismiss();
            SharePreferenceUtils.setPrefBoolean(this, "silentUpdate", true);
            SharePreferenceUtils.setPrefString(this, "preWebVersion", latestWebVersion);
            SharePreferenceUtils.setPrefString(this, "silentUpdateWithAppVersion", AppInfoUtils.getVersionName(this));
            WebDownloadManager.getInstance().download(this, this, latestWebDownload);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Update in the native-force prompt: opens the upgrade link as a new task.
     */
    private void openNativeUpgradeUrl(String androidUpgradeUrl,View v){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(androidUpgradeUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    /**
     * Update in the web-force prompt: downloads the web package with a progress dialog;
     * pendingTitle was set before the prompt was shown.
     */
    private void downloadNativeUpgrade(String latestWebDownload,View v){
        WebDownloadManager.getInstance().download(this, this, latestWebDownload);
        loadingDialog.show();
        errorDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    /**
     * Update in the native-optional prompt when web is forced or silent: opens the market or APK
     * link.
     */
    private void openMarketUpgrade(String androidUpgradeUrl,View v){
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(androidUpgradeUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    /**
     * OK action of the system error prompt: ends the app process.
     */
    private static void killAppProcess(View v) {
        Process.killProcess(Process.myPid());
        System.exit(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Flag 8: the bridge fetches the country once location is granted; when it is denied,
     * onPermissionsDenied for 135 answers from the default locale.
     */
    @AfterPermissionGranted(135)
    private void getCountryTask() {
        getBridge().fetchCountry();
    }

    /**
     * Flag 70: with camera and storage granted, both screenshot monitors start and register this
     * activity, so onWatch receives screenshot paths; otherwise the permissions are requested
     * under 246 and the annotation calls this again after the grant.
     */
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
    /**
     * 1 when the request asked for cropping ("isCut" or "cut"); captured and picked images then go
     * through ImageCropper instead of straight to H5.
     */
    private int pendingState = 0;
    private boolean cropEnabled = false;

    /**
     * 根据媒体类型和选择项打开对应的选择器
     *
     * @param mediaType 媒体类型 (Image/Video/All)
     * @param index     可选数量，1 为单选
     * @param cropEnable 是否启用裁剪
     */
    private void applyMediaType(int mediaType, int index, boolean cropEnable) {
        // The picker is created here if it is still null.
        if (fileChooser == null) {
            initPhotoPicker();
        }

        // The count and crop flag are stored before launching, for the picker result path.
        activeTabIndex = index;
        cropEnabled = cropEnable;
        // The PictureMimeType value maps to 1 video, 2 all, anything else 0 image; a count of 1
        // uses the single pick, larger counts a multi pick capped at that count, e.g. 9 lets the
        // user choose up to nine images.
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

    /**
     * Forwards back to H5 as appGoBack on the old protocol or onBack on the new one; the page
     * decides what back does.
     */
    private void goBack() {
        boolean isNewProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
        if (!isNewProtocol) {
            getBridge().callH5(webView, "System", "appGoBack", "");
        } else {
            getBridge().callH5(webView, "System", "onBack", "");
        }
    }

    /**
     * Hides the splash and shows the web view with the error layout over it.
     */
    private void showErrorPage() {
        Timber.tag("CoreActivity").i("loadErrorH5");
        Timber.tag("AdvertManager").i("loadErrorH5 gone layoutSplash");
        splashView.setVisibility(View.GONE);
        webView.setVisible(true);
        errorView.setVisibility(View.VISIBLE);
        errorView.setRetryClickListener(view -> onRetryClick(view));
    }

    /**
     * Skipped in the Google flow. When the advert manager finishes, two specific repository names
     * get the animated splash if its asset exists, everything else the default splash.
     */
    private void showAdvertSplash() {
        if (googleFlipPending) return;

        advertManager.setOnFinishListener(new AdvertManager.OnFinishListener() {
            @Override
            public void onFinish(List list) {
                Timber.tag("AdvertManager").i("avdertget onFinish");
                String repositoryName = SharePreferenceUtils.getPrefString(CoreActivity.this, "repositoryName", "");
                if ("M071-AiDot".equals(repositoryName) || "acn-AiDotCN".equals(repositoryName)) {
                    if (AssetUtils.exists(CoreActivity.this, "animatedSplashScreen.json")) {
                        Timber.tag("AdvertManager").i("avdertget have animatedSplashScreen show lottie");
                        splashView.showAnimatedSplash();
                    } else {
                        Timber.tag("AdvertManager").i("avdertget no animatedSplashScreen show lottie");
                        splashView.showDefaultSplash();
                    }
                } else {
                    Timber.tag("AdvertManager").i("avdertget not aidot show lottie");
                    splashView.showDefaultSplash();
                }
            }
        });
        Timber.tag("AdvertManager").i("to loadLocalAdvertInfo");
        advertManager.loadLocalAdvertInfo();
    }

    /**
     * Status 3 means background location is allowed. Below Android 10 there is no separate
     * background permission, so status 3 is returned at once; from Android 10 a missing permission
     * opens the background-location dialog instead.
     */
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
                    data.put("status", 3);
                    result.put("data", data);
                    logMessage("Geofence 场景：已有后台位置权限，返回成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getBridge().sendCallback(callbackId, result.toString());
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
            getBridge().sendCallback(callbackId, result.toString());
        }
    }

    private void startServerIfNeeded() {
        // 9999 is also the default when no port is stored, and only then is CoreService started
        // here; the launcher is started in every case.
        int port = SharePreferenceUtils.getPrefInt(getApplicationContext(), "serverport", 9999);
        if (port == 9999) {
            CoreService.start("loadH5");
        }
        Timber.tag("Ghunt-StartUp").i("createPort=" + SharePreferenceUtils.getPrefInt(getApplicationContext(), "serverport", 9999));
        launcherHelper.start();
    }

    private boolean isPermissionGranted() {
        // Delegates to AppInfoUtils.checkPermission; callers treat false as location services
        // being unavailable and offer the system location settings.
        return AppInfoUtils.checkPermission(this);
    }

    /**
     * 加载远程URL
     */
    private void loadRemoteUrlByCountry() {
        // With location permission and a last known fix, the geocoder's country code picks a URL
        // from the WebView.json asset and saves it as remoteUrl, so init loads it directly next
        // time; no matching entry loads the asset's default URL. Without permission, a fix or a
        // geocoder, the default URL is loaded at the end.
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
                            // Every entry is scanned, so if a country appears in several entries
                            // the last one wins.
                            for (CountryUrl countryUrl : countryUrls) {
                                for (String country : countryUrl.getCountries()) {
                                    if (address.getCountryCode().equals(country)) {
                                        loadUrl = countryUrl.getUrl();
                                    }
                                }
                            }
                            if (loadUrl != null) {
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
        // Also reached when the geocoder throws, so that case loads the default URL too.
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
        // Flag 9 before Android 12: scanning needs location, and on grant the device id goes to
        // BleMeshService; the annotation calls this again after a 139 grant.
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (checkPermissions(perms)) {
            BleMeshService meshService = (BleMeshService) ARouter.getInstance().navigation(BleMeshService.class);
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
     * Flag 3: with coarse and fine location granted the bridge continues its location request;
     * otherwise both are requested under 125 and this runs again after the grant.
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

    /**
     * Removes every notification this app has posted; failures are only printed.
     */
    private void cancelAllNotifications(Context context) {
        try {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception res) {
            res.printStackTrace();
        }
    }

    /**
     * Sends one log entry to H5's Logger.onMessage as {data:[{time,service,module,message}]},
     * through EventBus so it reaches the bridge on the main thread.
     */
    private void reportServerStatus(String url, String errorMsg) {
        try {
            Timber.tag("ServerStatus").d(errorMsg + ",url:" + url);
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            obj.put("time", fmt.format(new Date()));
            obj.put("service", "Native");
            obj.put("module", "Performance");
            obj.put("message", errorMsg + ",url:" + url);
            list.put(obj);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", list);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Logger", "onMessage", jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connect path before Android 10. Builds an open network config (key management NONE), removes
     * any saved config with the same SSID, adds the new one and falls back to a saved id if adding
     * returns -1. If enabling succeeds it requests a Wi-Fi network without internet capability and
     * binds the process to it when it appears.
     */
    private void connectWiFi(String ssid) {
        Timber.d("connectWiFi: " + ssid);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Saved SSIDs are quoted; findWifiConfiguration compares with the same quoted form.
        config.SSID = "\"" + ssid + "\"";

        WifiConfiguration configuration = findWifiConfiguration(ssid);
        if (configuration != null) {
            Timber.d("connectWiFi removeNetwork: ");
            wifiManager.removeNetwork(configuration.networkId);
        }

        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        int netId = wifiManager.addNetwork(config);
        Timber.d("connectWiFi: " + netId);
        if (netId == -1) {
            WifiConfiguration model = findWifiConfiguration(ssid);
            if (model != null) {
                netId = model.networkId;
            }
        }
        if (netId != -1) {
            wifiManager.disconnect();

            boolean connect = wifiManager.enableNetwork(netId, true);
            prioritizeNetwork(config);
            Timber.d("connectWiFi 3: " + connect);
            if (connect) {
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                connectivityManager = (ConnectivityManager) CoreActivity.this.getSystemService(CONNECTIVITY_SERVICE);
                unregisterNetworkSafely(connectivityManager, networkCallback);

                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        UdpService service = (UdpService) ARouter.getInstance().navigation(UdpService.class);
                        if (service != null) {
                            service.setNetWork(network);
                        }
                        connectivityManager.bindProcessToNetwork(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        UdpService service = (UdpService) ARouter.getInstance().navigation(UdpService.class);
                        if (service != null) {
                            service.removeNetWork();
                        }
                        connectivityManager.bindProcessToNetwork(null);
                        unregisterNetworkSafely(connectivityManager, this);
                    }

                    @Override
                    public void onUnavailable() {
                        getBridge().sendCallback(getBridge().currentCallbackId, "{\"code\":-1}");
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback);
                getBridge().sendCallback(getBridge().currentCallbackId, "{\"code\":200}");
            } else {
                getBridge().sendCallback(getBridge().currentCallbackId, "{\"code\":-1}");
            }
        }
    }

    private void fixFragmentStateBug() {
        try {
            Method noteStateNotSaved = getSupportFragmentManager().getClass().getMethod("noteStateNotSaved");
            noteStateNotSaved.setAccessible(true);
            noteStateNotSaved.invoke(getSupportFragmentManager());
        } catch (Exception e) {
            Timber.e("CoreActivity fixBug 解决后台调用的兼容问题fix失败" + e.toString());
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
                    if (code < 0) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new PushCloseActivityEvent());
        boolean isNewProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
        if (!isNewProtocol) {
            getBridge().callH5(webView, "System", "pushNotificatoin", msg);
        } else {
            getBridge().callH5(webView, "System", "onPushNotification", msg);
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

        Timber.tag("CoreActivity").d("###### process3PAPP ######");

        String msg = AppInfoUtils.getPushMessage(this, pendingIntent);
        if (!TextUtils.isEmpty(msg)) {
            Timber.tag("CoreActivity").d("###### process onPushNotification ######");
            onPushNotification(msg);
            AppInfoUtils.clearPushMessage(this);
        }

        processIntent(pendingIntent);
    }

    @AfterPermissionGranted(138)
    private void saveNetImageTask() {
        String[] perms = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (checkPermissions(perms)) {
            ((CameraService) ARouter.getInstance().navigation(CameraService.class)).saveNetImage(netImageUrl);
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
        if (TextUtils.isEmpty(fileName)) {
            return "image/jpeg"; // 默认类型
        }

        String extension = "";
        int dotIndex = fileName.lastIndexOf(".");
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
        if (bridgeHandler == null) {
            bridgeHandler = new JsBridgeHandler(this, this);
        }
        return bridgeHandler;
    }
    private String cachedValue;
    private boolean isNetworkMonitoring = false;

    private boolean isFinishing = false;

    /**
     * 将图片复制到本地 web 媒体目录，并生成图片信息 JSON 数组
     */
    private JSONArray buildImageJsonArray(List<LocalMedia> imageList) {
        JSONArray imageArray = new JSONArray();
        try {
            int serverport = SharePreferenceUtils.getPrefInt(CoreActivity.this, "serverport", 0);

            for (LocalMedia image : imageList) {
                String fileName = "";

                // Entries without a real path are skipped silently and get no array element. A path
                // that is no regular file (a content Uri of the system photo picker) is read
                // through the media's Uri.
                boolean fromUri = false;
                if (!TextUtils.isEmpty(image.getRealPath())) {
                    File imageFile = new File(image.getRealPath());
                    if (imageFile.isFile()) {
                        fileName = imageFile.getName();
                    } else if (image.getUri() != null) {
                        fileName = baseName(image.getFileName());
                        fromUri = true;
                    }
                }

                if (!TextUtils.isEmpty(fileName)) {
                    String targetPath = getFilesDir().getPath() + "/web/static/media/" + fileName;
                    String webPath = "https://127.0.0.1:" + serverport + "/static/media/" + fileName;
                    String originalPath = image.getRealPath();

                    if (fromUri) {
                        new File(targetPath).getParentFile().mkdirs();
                        try (InputStream in = getContentResolver().openInputStream(Uri.parse(image.getUri()));
                             FileOutputStream out = new FileOutputStream(targetPath)) {
                            byte[] buffer = new byte[4096];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                        originalPath = targetPath;
                    } else {
                        AppInfoUtils.copyFile(CoreActivity.this, originalPath, targetPath, false);
                    }

                    JSONObject imageObj = new JSONObject();
                    imageObj.put("name", fileName);
                    imageObj.put("path", originalPath);
                    imageObj.put("type", "image");
                    imageObj.put("size", image.getSize());
                    imageObj.put("url", webPath);
                    imageArray.put(imageObj);

                    logMessage("处理图片: " + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("processImageList exception:" + e.getMessage());
        }
        return imageArray;
    }

    private void requestUpgradeInfo() {
        String url = SharePreferenceUtils.getPrefString(CoreActivity.this, "httpServer", "");
        Timber.tag("UpgradeTag").d("getUpgradeInfo baseUrl" + url);
        if (!TextUtils.isEmpty(url)) {
            JSONObject headerJson = new JSONObject();
            JSONObject paramsJson = new JSONObject();
            String androidVersion = AppInfoUtils.getVersionName(CoreActivity.this);
            String androidLastVersion=SharePreferenceUtils.getPrefString(CoreActivity.this,"appVersion",androidVersion);
            String androidVersionCompareResult =   AppInfoUtils.compareVersion(androidVersion,androidLastVersion);
            //获取WEB的版本号进行比较，
            String webLastVersion=SharePreferenceUtils.getPrefString(CoreActivity.this,"webVersion",
                    SharePreferenceUtils.getPrefString(CoreActivity.this,"WEB_VERSION",""));
            String webVersion =SharePreferenceUtils.getPrefString(CoreActivity.this,"WEB_VERSION","");
            String webVersionCompareResult =AppInfoUtils.compareVersion(webLastVersion,webVersion);
            //获取系统语言环境
            Locale locale = PubUtils.getCurrentSystemLocal();
            String systemLocale = locale.getLanguage() + "-" + locale.getCountry();
            String matchLocalResult = matchLanguage(systemLocale);
            Timber.tag("UpgradeTag").d("systemLocale===" + systemLocale + "   matchLocalResult=" + matchLocalResult);
            "".equals(matchLocalResult);
            String webAccessToken = SharePreferenceUtils.getPrefString(CoreActivity.this, "accessToken", "");
            try {
                headerJson.put("appId", SharePreferenceUtils.getPrefString(CoreActivity.this, "APP_ID", ""))
                        .put("locale", SharePreferenceUtils.getPrefString(getApplicationContext(), "language", locale.getLanguage()))
                        .put("token", webAccessToken)
                        .put("terminal", "app");
                paramsJson.put("webVersion", webVersionCompareResult).put("androidVersion", androidVersionCompareResult);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Timber.tag("UpgradeTag").d("headerJson===" + headerJson);
            Timber.tag("UpgradeTag").d("paramsJson===" + paramsJson);
            Timber.tag("UpgradeTag").d("url===" + url + "/commons/upgrade");
            RequestManager.getInstance().enqueueDelayedRequest(this, null, url + "/commons/upgrade",
                    headerJson.toString(), paramsJson.toString(), new HttpCallbackObserver() {

                        @Override
                        protected void onStart(Disposable disposable) {
                            Timber.tag("UpgradeTag").d("startGetUpgradeInfo");
                        }

                        @Override
                        protected void onSuccess(Object data) {
                            handleResponse((String) data);
                        }

                        protected void handleResponse(String data) {
                            Timber.tag("UpgradeTag").i("response=" + data);
                            ElkLogBuilder.with(CoreActivity.this)
                                    .module("LdsBase")
                                    .action("getUpgradeInfo")
                                    .message("getUpgradeInfo onSuccess:" + data)
                                    .level("info")
                                    .build().report();
                            if (!data.isEmpty()) {
                                LinkedTreeMap result = GsonUtils.toMap(data);
                                if (result != null) {
                                    handleVersionInfo(result, androidVersionCompareResult,webVersionCompareResult);
                                }

                            }
                        }

                        @Override
                        protected void onError(ApiException error) {
                            Timber.tag("UpgradeTag").e("error=" + error.toString());
                            ElkLogBuilder.with(CoreActivity.this)
                                    .module("LdsBase")
                                    .action("getUpgradeInfo")
                                    .message("getUpgradeInfo err:" + error.getMsg() + ",code:" + error.getCode())
                                    .level("info")
                                    .build().report();
                        }

                    }, 1L);
        }
    }

    /**
     * 处理 Intent 中携带的链接参数，并上报给 Web 端
     */
    private void processIntent(Intent intent) {
        try {
            Uri links = intent.getData();
            if (links != null && links.getQueryParameter("pbaParams") != null) {
                String params = links.getQueryParameter("pbaParams");
                logMessage("processIntent pbaParams:" + params);
                if (!TextUtils.isEmpty(params)) {
                    getBridge().callH5(webView, "System", "onUserActivityRestoration", params);
                    getIntent().putExtra("pbaParams", "");
                }
            } else if (links != null && links.getHost() != null && (links.getHost().contains("iotsolution-scheme")
                    || links.getHost().contains("app.partner-a.example")
                    || links.getHost().contains("www.partner-b.example")
                    || links.getHost().contains("applink.partner-c.example")
                    || links.getHost().contains("applink-alexa.partner-c.example"))) {
                logMessage("onUserActivityRestoration 上报");
                // 获取所有参数
                Set<String> queryParameterNames = links.getQueryParameterNames();
                JSONObject paramsObj = new JSONObject();
                for (String paramName : queryParameterNames) {
                    String paramValue = links.getQueryParameter(paramName);
                    paramsObj.put(paramName, paramValue);
                }
                paramsObj.put("url", links.toString());
                // 上报
                getBridge().callH5(webView, "System", "onUserActivityRestoration", paramsObj.toString());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                Uri links = intent.getData();
                if (intent.getData() != null && intent.getData().getQueryParameter("pbaParams") != null) {
                    String params = intent.getData().getQueryParameter("pbaParams");
                    logMessage("processIntent exception pbaParams:" + params);
                    if (!TextUtils.isEmpty(params)) {
                        getBridge().callH5(webView, "System", "onUserActivityRestoration", params);
                        getIntent().putExtra("pbaParams", "");
                    }
                } else if (links != null && links.getHost() != null && (links.getHost().contains("iotsolution-scheme")
                        || links.getHost().contains("app.partner-a.example")
                        || links.getHost().contains("www.partner-b.example")
                        || links.getHost().contains("applink.partner-c.example")
                        || links.getHost().contains("applink-alexa.partner-c.example"))) {
                    logMessage("onUserActivityRestoration 上报");
                    // 获取所有参数
                    Set<String> queryParameterNames = links.getQueryParameterNames();
                    JSONObject paramsObj = new JSONObject();
                    for (String paramName : queryParameterNames) {
                        String paramValue = links.getQueryParameter(paramName);
                        paramsObj.put(paramName, paramValue);
                    }
                    paramsObj.put("url", links.toString());
                    // 上报
                    getBridge().callH5(webView, "System", "onUserActivityRestoration", paramsObj.toString());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        sendGoogleAuthResult(intent, webView);
    }

    // 在配置好的网络列表中查找指定 SSID 的配置
    private WifiConfiguration findWifiConfiguration(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return null;
        }
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration config = configuredNetworks.get(i);
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    /**
     * 处理图片和视频混选和复选情况
     */
    private void handleImageAndVideoSelection(List<LocalMedia> selectedList) {
        try {
            // 分离图片和视频
            List<LocalMedia> images = new ArrayList<>();
            List<LocalMedia> videos = new ArrayList<>();

            for (LocalMedia media : selectedList) {
                if (media != null) {
                    if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        videos.add(media);
                    } else if (PictureMimeType.isHasImage(media.getMimeType())) {
                        images.add(media);
                    }
                }
            }

            int videoCount = videos.size();
            int imageCount = images.size();

            logMessage("handleImageAndVideoSelection - 图片数量:" + imageCount + ", 视频数量:" + videoCount);

            // 场景1: 只有图片，直接返回
            if (videoCount == 0 && imageCount > 0) {
                logMessage("场景1: 只有图片");
                // 处理图片
                JSONArray imageArray = buildImageJsonArray(images);

                // 直接返回结果
                JSONObject result = new JSONObject();
                result.put("code", 200);
                result.put("data", imageArray);
                getBridge().postResult(result.toString());
                return;
            }

            // 场景2: 只有视频（异步处理）
            if (videoCount > 0 && imageCount == 0) {
                logMessage("场景2: 只有视频");

                JSONArray videoArray = new JSONArray();
                final int[] processedCount = {0}; // 使用数组以便在lambda中计数

                DiyVideoProcessor diyProcessor = new DiyVideoProcessor();
                diyProcessor.processVideos(CoreActivity.this, videos,
                        videoResult -> sendCompressedVideos(videoArray, processedCount, videoCount, videoResult));
                return;
            }

            // 场景3: 图片+视频混选
            if (videoCount > 0 && imageCount > 0) {
                logMessage("场景3: 图片+视频混选");

                // 先处理图片
                JSONArray imageArray = buildImageJsonArray(images);

                // 再处理视频
                JSONArray videoArray = new JSONArray();
                final int[] processedCount = {0};

                DiyVideoProcessor diyProcessor = new DiyVideoProcessor();
                diyProcessor.processVideos(CoreActivity.this, videos,
                        videoResult -> sendImageAndVideoResult(videoArray, processedCount, videoCount, imageArray, videoResult));
                return;
            }

            // 场景4: 没有有效的图片或视频
            logMessage("场景4: 没有有效的图片或视频");
            JSONObject result = new JSONObject();
            result.put("code", -1);
            result.put("data", new JSONArray());
            result.put("message", "没有有效的图片或视频");
            getBridge().postResult(result.toString());

        } catch (Exception e) {
            e.printStackTrace();
            logMessage("handleImageAndVideoSelection exception:" + e.getMessage());
        }

    }


    /**
     * 重置页面状态并移除所有 Fragment
     */
    private void resetActivityState() {
        try {
            if (webView != null) {
                webView.reset();
            }

            // 重置状态标志位
            isFinishing = false;
            isNetworkMonitoring = false;

            // 移除所有片段
            fixFragmentStateBug();
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment fragment : fm.getFragments()) {
                fm.beginTransaction().remove(fragment).commit();
            }

            // 取消屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理照片选择器返回的 URI 列表，转换为 LocalMedia 后交给 onActivityResult 处理
     */
    private void handlePhotoPickerResult(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            Timber.tag("CoreActivity").w("handlePhotoPickerResult: uris is empty");
            return;
        }
        Timber.tag("CoreActivity").d("handlePhotoPickerResult: 收到 " + uris.size() + " 个 Uri");
        ArrayList<LocalMedia> localMediaList = new ArrayList<>();
        for (Uri uri : uris) {
            LocalMedia localMedia = new LocalMedia();
            long size = 0L;
            // 用 contentResolver 查询真实文件名和文件大小
            String displayName = "media_" + System.currentTimeMillis();
            try {
                try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex != -1) {
                            displayName = cursor.getString(nameIndex);
                        }
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
                            size = cursor.getLong(sizeIndex);
                        }
                    }
                }
            } catch (Exception e) {
                Timber.tag("CoreActivity").e(e, "handlePhotoPickerResult: 查询文件信息失败");
            }
            String mimeType = getContentResolver().getType(uri);
            localMedia.setPath(uri.toString());
            localMedia.setRealPath(uri.toString());
            localMedia.setFileName(displayName);
            localMedia.setUri(uri.toString());
            localMedia.setAndroidQToPath(uri.toString());
            localMedia.setSize((int) size);
            if (mimeType != null && mimeType.startsWith("video")) {
                localMedia.setMimeType("video/mp4");
            } else {
                localMedia.setMimeType("image/jpeg");
            }
            Timber.tag("CoreActivity").d("handlePhotoPickerResult: fileName=" + displayName + ", mimeType=" + mimeType + ", size=" + size + ", uri=" + uri);
            localMediaList.add(localMedia);
        }

        Timber.tag("CoreActivity").d("handlePhotoPickerResult: localMediaList.size = " + localMediaList.size());

        // 将 LocalMedia 列表打包到 Intent 中
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_result_media", localMediaList);
        this.onActivityResult(188, android.app.Activity.RESULT_OK, data);
    }

    /**
     * 通过 tag 移除指定的 Fragment
     *
     * @param tag 要移除的 Fragment 的 tag
     */
    private void removeFragmentByTag(String tag) {
        try {
            fixFragmentStateBug();

            isFinishing = false;
            isNetworkMonitoring = false;

            // 获取FragmentManager
            FragmentManager fm = getSupportFragmentManager();
            // 根据tag查找Fragment
            Fragment fragment = fm.findFragmentByTag(tag);

            // 如果找到了Fragment，则移除它
            if (fragment != null) {
                fm.beginTransaction()
                        .remove(fragment)
                        .commit();
                // 重置WebView状态
                if (webView != null) {
                    webView.reset();
                }
            }

            // 取消屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLocationPermission(boolean isForceRequest) {
        logMessage("requestLocationPermission...");
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            result.put("code", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isPermissionGranted()) {
            // 手机服务不支持定位，返回 status -1
            try {
                logMessage("手机服务不支持定位(gps或者基站/wifi定位)");
                data.put("status", -1);
                data.put("precise", 1);
                result.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().sendCallback(callbackId, result.toString());
        } else {
            logMessage("手机服务支持定位1(gps或者基站/wifi定位),检查权限");

            String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (checkPermissions(locationPermissions)) {
                // Geofence场景：已有前台权限，再检查后台权限
                if (isFromGeofencePage()) {
                    logMessage("Geofence 场景：已有前台位置权限，检查后台位置权限");
                    checkBackgroundLocationPermission();
                    return;
                }
                // 普通场景：返回已授权状态 4
                try {
                    logMessage("已授权" + Arrays.toString(locationPermissions));
                    data.put("status", 4);
                    data.put("precise", 1);
                    result.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getBridge().sendCallback(callbackId, result.toString());
            } else {
                // 逐个记录未授权的权限
                for (int i = 0; i < 2; i++) {
                    String[] permission = new String[1];
                    permission[0] = locationPermissions[i];
                    if (!checkPermissions(permission)) {
                        logMessage("未授权:" + permission[0]);
                    }
                }
                // 检查是否拒绝过定位权限
                if (SharePreferenceUtils.getPrefBoolean(this, "location_permission_denied", false)) {
                    logMessage("权限请求被拒绝过");
                    // 用户已选择不再询问，返回 status 2
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        logMessage("ACCESS_COARSE_LOCATION 不再询问");
                        try {
                            data.put("status", 2);
                            data.put("precise", 1);
                            result.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getBridge().sendCallback(callbackId, result.toString());
                    } else {
                        String repositoryName = SharePreferenceUtils.getPrefString(CoreActivity.this, "repositoryName", "");
                        if (!"vendor-Vendor".equals(repositoryName) && !"vendor-NewVendor".equals(repositoryName)) {
                            logMessage("显示醒目披露声明");
                            showLocationDisclosureDialog(locationPermissions);
                            return;
                        }
                        // 直接请求权限
                        PermissionHelper.newInstance(CoreActivity.this)
                                .directRequestPermissions(137, locationPermissions);
                    }
                } else {
                    // 第一次请求权限
                    logMessage("向系统请求权限:" + Arrays.toString(locationPermissions));
                    showLocationDisclosureDialog(locationPermissions);
                }
            }
        }
    }


    /**
     * 更新角标（action 1:减少，2:增加，3:设置为指定值，其他:清零）
     */
    public void updateBadgeCount(int action, int count) {
        int currentCount = SharePreferenceUtils.getPrefInt(this, "shortcut_badge_count", 0);
        int newCount = 0;
        switch (action) {
            case 1:
                newCount = currentCount - count;
                break;
            case 2:
                newCount = currentCount + count;
                break;
            case 3:
                newCount = count;
                break;
        }
        newCount = newCount >= 0 ? newCount : 0;
        ShortcutBadger.applyCount(this, newCount);
        SharePreferenceUtils.setPrefInt(this, "shortcut_badge_count", newCount);
    }

    //切换导航栏主题
    public void updateNavigationBarTheme() {
        try {
            if (AppUtils.getAppThemeMode("setLdsNavigationBarTheme") == 2) {
                navigationBar.setBackgroundResource(R.drawable.bg_lds_navigationbar_night);
            } else {
                navigationBar.setBackgroundResource(R.drawable.bg_lds_navigationbar);
            }
            navigationBar.refresh();
        } catch (Exception e) {

        }
    }

    /**
     * 将亮度限制在 0.0f~1.0f 后设置当前页面屏幕亮度
     */
    public float setScreenBrightness2(float value) {
        // 亮度最大值
        float MAX = 1.0f;
        // 亮度最小值
        float MIN = 0.0f;

        if (value > MAX) {
            value = MAX;
        } else if (value < MIN) {
            value = MIN;
        }
        float brightnessValue = setScreenBrightness(value);
        return brightnessValue;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


    /**
     * 设置指定网络为最高优先级
     * 将其他最高优先级网络降低优先级，然后设置目标网络为最高优先级
     */
    public void prioritizeNetwork(WifiConfiguration targetConfig) {
        if (targetConfig == null) return;

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            configuredNetworks = Collections.emptyList();
        }

        // 将其他高优先级网络降低优先级
        for (WifiConfiguration network : configuredNetworks) {
            if (network.priority >= 99999) {
                network.priority = 99998;
                wifiManager.updateNetwork(network);
            }
        }

        // 设置目标网络为最高优先级
        targetConfig.priority = 99999;
        wifiManager.updateNetwork(targetConfig);
    }
    private String pendingParams = "";
    private int loadCount = 0;
    private final int RC_CONNECT_WIFI = 127;



    public void showImageToast(int resId) {
        View toastView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_toast_image, null);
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
    public void onWebViewDetached(WVJBWebView webView) {
        try {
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
                data.put("status", event.isFrontFlag ? 0 : 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().callH5(webView, "System", "onActiveChange", data.toString());
            //app切换到前台，主动触发一次mqtt连接
            if (event.isFrontFlag) {
                Timber.tag("MqttLog").i("用户重新回到前台-触发重新拉起mqtt服务");
                LDSBaseMqttService ldsMqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
                if (ldsMqttService != null)
                    ldsMqttService.init(AppContextHolder.getInstance(), null, "reconnect");
            }
        } catch (Exception e) {
            Timber.tag("AlarmWindowHelper").e("switchToLastMainWebTab exception:" + e.getMessage());
        }

    }

    @Override
    public void onWebViewAttached(WVJBWebView mWebView) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            RelativeLayout   rl_webview_container = findViewById(R.id.rl_webview_container);
            if (mWebView.getParent() == null || rl_webview_container.hashCode() != mWebView.getParent().hashCode()) {
                onWebViewDetached(mWebView);
                rl_webview_container.addView(mWebView, params);
            }
        } catch (Exception e) {
            Timber.tag("CoreActivity").e("####attachWebView exception:"+e.getMessage());
        }
    }

    @AfterPermissionGranted(RC_CONNECT_WIFI)
    public void connectWiFiTask() {
        String[] perms = {"android.permission.ACCESS_WIFI_STATE"};
        try {
            if (checkPermissions(perms)) {
                if (singleThreadTask == null)
                    singleThreadTask = new SingleThreadTask(SingleThreadTask.ThreadMode.SingleThread, 1, "connectWifiTask");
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
            BleC075Service bleC075Service = (BleC075Service) ARouter.getInstance().navigation(BleC075Service.class);
            if (bleC075Service != null) {
                if (!isPermissionGranted()) {
                    if (alertDialogBuilder == null)
                        alertDialogBuilder = new AlertDialog.Builder(this);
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

    //获取wifi SSID

    @AfterPermissionGranted(128)
    public void getssidTask() {
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        if (checkPermissions(perms)) {
            if (!isPermissionGranted()) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        if (! SharePreferenceUtils.getPrefBoolean(CoreActivity.this.getApplicationContext(), "is_new_protocol", false)) {
                            EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"ssid\":\"" + "" + "\",\"code\":-31}"));
                        } else {
                            EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"name\":\"" + "" + "\",\"code\":-31}"));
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
                    EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"ssid\":\"" + ssid + "\",\"code\":200}"));
                } else {
                    EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"name\":\"" + ssid + "\",\"code\":200}"));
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
        getBridge().setRepositoryName(SharePreferenceUtils.getPrefString(this, "repositoryName", ""));
        initView();
        initWebSettings();

        EventBus.getDefault().register(this);

        Timber.tag("CoreActivity").i("init remoteUrl:"+SharePreferenceUtils.getPrefString(this, "REMOTE_URL", ""));
        //加载远程地址
        String remoteUrl = SharePreferenceUtils.getPrefString(this, "remoteUrl", "");

        boolean HAVE_REMOTE = SharePreferenceUtils.getPrefBoolean(this, "HAVE_REMOTE", false);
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
            if (silentUpdate && silentUpdateWithAppVersion.equals(currentAppVersion)) {
                Timber.tag("UpgradeTag").i("检测到新的build.zip包，先解压后再加载H5");
                loadWebAfterUnzip();
            } else {
                Timber.tag("CoreActivity").i("init loadH5");
                startServerIfNeeded();
            }
        }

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
        if(!TextUtils.isEmpty(themesName)){
            loadingDialog.setThemeColor(themesName);
        }
        String appName = SharePreferenceUtils.getPrefString(this, "repositoryName", "");
        errorDialog = new CommonTipDialog(this, appName);
        errorDialog.setCancelable(false);
    }

    public void logMessage(String msg) {
        Timber.tag("CoreActivity").d(msg);
    }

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
            unregisterNetworkSafely(connectivityManager, networkCallback);

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    UdpService udpService = (UdpService) ARouter.getInstance().navigation(UdpService.class);
                    if (udpService != null) {
                        //绑定Network对象，udp service保持长连接
                        udpService.setNetWork(network);
                    }
                    connectivityManager.bindProcessToNetwork(network);

                    getBridge().sendCallback(getBridge().callbackId, "{\"code\":200}");
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // 移除网络
                    UdpService udpService = (UdpService) ARouter.getInstance().navigation(UdpService.class);
                    if (udpService != null) {
                        udpService.removeNetWork();
                    }
                    connectivityManager.bindProcessToNetwork(null);
                    unregisterNetworkSafely(connectivityManager, this);
                }

                @Override
                public void onUnavailable() {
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

    private boolean isRequestingPermission;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            int prefInt = SharePreferenceUtils.getPrefInt(this, "serverport", 0);
            if(requestCode == 11101 || requestCode == 10102){
              if(thirdPartyService!=null){
                  thirdPartyService.onActivityResultData(requestCode,resultCode,data);
              }
            }


            Timber.tag("CoreActivity").i("onActivityResult: " + resultCode + "---" + requestCode + "=====" + data);
            if (requestCode == 1) {
                // 拍照或录像返回
                if (resultCode == RESULT_OK) {
                    String mimeType = getMimeType(captureFile.getAbsolutePath());
                    boolean isVideo = mimeType != null && mimeType.startsWith("video");
                    if (isDialogShowing && isVideo) {
                        List<LocalMedia> selectList = new ArrayList<>();
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setRealPath(captureFile.getAbsolutePath());
                        File capFile = new File(captureFile.getAbsolutePath());
                        localMedia.setSize(capFile.length());
                        localMedia.setMimeType(mimeType);
                        selectList.add(localMedia);

                        // 处理视频
                        DiyVideoProcessor processor = new DiyVideoProcessor();
                        processor.processVideos(this, selectList, json -> {
                            sendJsonResponse(json);
                        });
                        return;
                    } else {
                        if (pendingState == 1) {
                            cameraUri = Uri.fromFile(cropFile);
                            SharePreferenceUtils.setPrefBoolean(this, "needLocate", true);
                            isRequestingPermission = true;
                            ImageCropper.crop(this, Uri.fromFile(captureFile), cameraUri, 150, 150, 3, cropRatio, cropShape, scale);
                        } else {
                            String fname;
                            if (TextUtils.isEmpty(pendingAction)) {
                                fname = captureFile.getName();
                            } else {
                                fname = pendingAction;
                            }
                            logMessage("fname:" + fname + "," + "fileUri:" + captureFile.getName());
                            String fileResourceDir = getFilesDir().getPath() + "/web/static/media/";
                            String copyFilePath = fileResourceDir + fname;

                            AppInfoUtils.copyFile(this, captureFile.getPath(), copyFilePath, false);
                            JSONObject obj = new JSONObject();
                            JSONObject result = new JSONObject();
                            result.put("code", 200);
                            obj.put("name", fname);
                            obj.put("path", captureFile.getPath());
                            if (isVideo) {
                                obj.put("type", "video");
                            } else {
                                obj.put("type", "image");
                            }
                            obj.put("url", "https://127.0.0.1:" + prefInt + "/static/media/" + fname);
                            result.put("data", obj);
                            getBridge().postResult(result.toString());
                        }
                    }
                }
            } else if (requestCode == 2) {
                // 选择图片返回
                if (resultCode == RESULT_OK && data != null) {
                    logMessage("选择图片返回,isCut=" + pendingState);
                    if (AppInfoUtils.hasSdCard()) {
                        Uri pickUri = Uri.parse(ImageCropper.getRealPathFromUri(this, data.getData()));
                        logMessage("图片data:" + data.getData() + ",uri:" + pickUri.getPath());
                        File pickFile = new File(pickUri.getPath());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", pickFile);
                        }
                        if (pendingState == 1) {
                            cameraUri = Uri.fromFile(cropFile);
                            isRequestingPermission = false;
                            ImageCropper.crop(this, data.getData(), cameraUri, 150, 150,3, 1, "circle", scale);
                        } else {
                            String name;
                            if (TextUtils.isEmpty(pendingAction)) {
                                name = pickFile.getName();
                            } else {
                                name = pendingAction;
                            }
                            String fileResourceDir = getFilesDir().getPath() + "/web/static/media/";
                            String copyFilePath = fileResourceDir + name;
                            String fileUrl = "/android/image" + copyFilePath;
                            AppInfoUtils.copyFile(this, pickFile.getPath(), copyFilePath, false);
                            String data2 = "{\"code\":200,\"desc\":\"\",\"data\":{\"uri\":\"" + name + "\",\"filePath\":\"" + fileUrl + "\",\"absolutePath\":\"" + copyFilePath + "\"}}";
                            getBridge().postResult(data2);
                        }
                    }
                }
            } else if (requestCode == 3) {
                // 裁剪返回
                new StringBuilder().append("data=").append(data);
                if (resultCode == RESULT_OK) {
                    Uri cropUri = data.getData();
                    Bitmap bitmap = ImageCropper.decodeUriAsBitmap(cropUri, this);
                    File file = new File(cropUri.getPath());
                    if (bitmap != null) {
                        AppInfoUtils.saveBitmap(bitmap);
                        String copyFilePath = getFilesDir().getPath() + "/web/static/media/" + file.getName();
                        AppInfoUtils.copyFile(this, cropUri.getPath(), copyFilePath, false);
                    }
                    JSONObject result = new JSONObject();
                    JSONArray array = new JSONArray();
                    String name = file.getName();
                    String path = cropUri.getPath();
                    JSONObject obj = new JSONObject();
                    obj.put("name", name);
                    obj.put("path", path);
                    obj.put("type", "image");
                    obj.put("url", "https://127.0.0.1:" + prefInt + "/static/media/" + file.getName());
                    array.put(obj);
                    if (isRequestingPermission) {
                        result.put("data", obj);
                    } else {
                        result.put("data", array);
                    }
                    result.put("code", 200);
                    getBridge().postResult(result.toString());
                } else {
                    if (needPermissionEvent != null) {
                        onNeedPermissionEvent(needPermissionEvent);
                    }
                }
            } else if (requestCode == 5) {
                if (resultCode == RESULT_OK && data != null) {
                    int result = data.getIntExtra("payResult", 2);
                    getBridge().callH5(webView, "Paypal", "pay", "{\"result\":" + result + "}");
                }
            } else if (requestCode == 111) {
                webView.handleFileChooserResult(resultCode, data);
            } else if (requestCode == 188) {
                //  相册或者拍照回来
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: selectList.size=" + (selectList != null ? selectList.size() : "null"));
                
                //  打印每个图片/视频的详细信息
                if (selectList != null && !selectList.isEmpty()) {
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia media = selectList.get(i);
                        Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: [" + i + "] path=" + media.getPath() 
                            + ", realPath=" + media.getRealPath() 
                            + ", fileName=" + media.getFileName() 
                            + ", uri=" + media.getUri()
                            + ", mimeType=" + media.getMimeType()
                            + ", size=" + media.getSize());
                    }
                }
                
                boolean isVideo = false;
                if (isDialogShowing) {
                    for (LocalMedia media : selectList) {
                        if (media != null && PictureMimeType.isHasVideo(media.getMimeType())) {
                            isVideo = true;
                            break;
                        }
                    }
                }
                if (isDialogShowing && isVideo) {
                    handleImageAndVideoSelection(selectList);
                } else {
                    if (!selectList.isEmpty()) {
                        if (isPhotoPickerShown) {
                            // 处理选中的图片
                            isRequestingPermission = false;
                            LocalMedia localMedia = selectList.get(0);
                            Uri cacheUri = Uri.fromFile(new File(getCacheDir() + "/" + baseName(localMedia.getFileName())));
                            Uri mediaUri = localMedia.getUri() == null ? null : Uri.parse(localMedia.getUri());
                            if (mediaUri == null && !TextUtils.isEmpty(localMedia.getRealPath())) {
                                String realPath = localMedia.getRealPath();
                                if (realPath.startsWith("content://") || realPath.startsWith("file://")) {
                                    mediaUri = Uri.parse(realPath);
                                } else {
                                    mediaUri = Uri.fromFile(new File(realPath));
                                }
                            }
                            logMessage("cacheUri:" + cacheUri + ", sourceUri:" + mediaUri);
                            
                            if (mediaUri != null) {
                                ImageCropper.crop(this, mediaUri, cacheUri, 150, 150,3, cropRatio, cropShape, scale);
                            }
                        } else {
                            //  拼装返回数据
                            JSONObject resultObj = new JSONObject();
                            JSONArray dataArray = new JSONArray();
                            
                            //  遍历选中的媒体文件
                            for (LocalMedia media : selectList) {
                                String fName = baseName(media.getFileName());
                                String realPath = media.getRealPath();
                                Uri mediaUri = media.getUri() == null ? null : Uri.parse(media.getUri());
                                String finalPath = realPath; // 保存实际使用的路径

                                //  判断是否为 content:// 形式的路径
                                boolean isContentUri = realPath != null && realPath.startsWith("content://");
                                //  检查文件是否存在，本地文件不存在时也通过 ContentResolver 读取
                                if (!isContentUri && !TextUtils.isEmpty(realPath)) {
                                    File realFile = new File(realPath);
                                    if (!(realFile.exists() && realFile.isFile())) {
                                        isContentUri = true;
                                    }
                                }
                                
                                Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: fName=" + fName + ", realPath=" + realPath + ", mediaUri=" + mediaUri + ", needContentResolver=" + isContentUri);
                                
                                if (TextUtils.isEmpty(fName)) {
                                    fName = "media_" + System.currentTimeMillis();
                                }
                                
                                if (!TextUtils.isEmpty(fName)) {
                                    int lastDotIndex = fName.lastIndexOf(".");
                                    if (lastDotIndex != -1 && lastDotIndex != fName.length() - 1) {
                                        String fileExt = fName.substring(lastDotIndex + 1).toLowerCase();
                                        String fileNameWithoutExt = fName.substring(0, lastDotIndex);
                                        
                                        String finalFName = fName;
                                        String newFNamePath = getFilesDir().getPath() + "/web/static/media/" + finalFName;
                                        String fUrl = "https://127.0.0.1:" + prefInt + "/static/media/" + finalFName;
                                        
                                        //  判断是否需要使用 ContentResolver
                                        if (isContentUri && mediaUri != null) {
                                            Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 通过 ContentResolver 复制文件到 " + newFNamePath);
                                            try (InputStream inputStream = getContentResolver().openInputStream(mediaUri)) {
                                                if (inputStream != null) {
                                                    File outputFile = new File(newFNamePath);
                                                    File parentDir = outputFile.getParentFile();
                                                    if (parentDir != null && !parentDir.exists()) {
                                                        boolean created = parentDir.mkdirs();
                                                        Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 创建目录 " + parentDir + ", result=" + created);
                                                    }
                                                    try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                                                    
                                                        byte[] buffer = new byte[4096];
                                                        int bytesRead;
                                                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                                                            outputStream.write(buffer, 0, bytesRead);
                                                        }
                                                    }
                                                    finalPath = newFNamePath;
                                                    Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 复制成功，filePath=" + finalPath);
                                                }
                                            } catch (Exception e) {
                                                Timber.tag("CoreActivity").e(e, "onActivityResult CHOOSE_REQUEST: 复制 content Uri 失败");
                                            }

                                            if (fileExt.equals("mp4") || fileExt.equals("3gp") ||
                                                    fileExt.equals("rmvb") || fileExt.equals("avi") ||
                                                    fileExt.equals("mov") || fileExt.equals("wmv") ||
                                                    fileExt.equals("mkv")) {
                                                Bitmap thumbBitmap = !TextUtils.isEmpty(finalPath) ?
                                                    ThumbnailUtils.createVideoThumbnail(finalPath, MediaStore.Images.Thumbnails.MICRO_KIND) : null;
                                                
                                                if (thumbBitmap != null) {
                                                    String savePath = getFilesDir().getPath() +
                                                            "/web/static/media/show_" + fileNameWithoutExt + ".png";
                                                    AppInfoUtils.saveBitmapToFile(thumbBitmap, savePath);
                                                    //  更新预览 URL
                                                    fUrl = "https://127.0.0.1:" + prefInt + "/static/media/show_" + fileNameWithoutExt + ".png";
                                                } else {
                                                    //  视频文件无法生成缩略图，跳过此文件
                                                    Timber.tag("CoreActivity").w("onActivityResult CHOOSE_REQUEST: 视频缩略图生成失败，跳过: " + media.getRealPath());
                                                    continue;
                                                }
                                            }
                                        } else {
                                            //  直接复制文件
                                            Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 直接复制文件 " + realPath + " 到 " + newFNamePath);
                                            AppInfoUtils.copyFile(this, realPath, newFNamePath, false);
                                            finalPath = realPath;
                                        }
                                        
                                        JSONObject obj = new JSONObject();
                                        obj.put("name", finalFName);
                                        obj.put("path", finalPath);
                                        String mimetype = media.getMimeType();
                                        if (!TextUtils.isEmpty(mimetype) && mimetype.contains("image")) {
                                            obj.put("type", "image");
                                        } else {
                                            obj.put("type", "video");
                                        }
                                        obj.put("size", media.getSize());
                                        obj.put("url", fUrl);
                                        dataArray.put(obj);
                                        
                                        Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 添加结果 - " + obj.toString());
                                    } else {
                                        Timber.tag("CoreActivity").w("onActivityResult CHOOSE_REQUEST: 文件名无效或无扩展名，跳过: " + fName);
                                    }
                                }
                            }
                            
                            //  返回结果给 H5
                            resultObj.put("code", 200);
                            resultObj.put("data", dataArray);
                            Timber.tag("CoreActivity").d("onActivityResult CHOOSE_REQUEST: 最终返回 - " + resultObj.toString());
                            getBridge().postResult(resultObj.toString());
                        }
                    }
                }
            } else if (requestCode == 688) {
                if (resultCode == RESULT_OK && data != null) {
                    getBridge().handleQrResult(data);
                } else {
                    getBridge().handleQrResult(null);
                }
            } else if (requestCode == 1000) {
                // 处理选择结果
                if (data != null) {
                    processIntent(data);
                }
            } else if (requestCode == 22) {
                if (resultCode == RESULT_OK && data != null) {
                    getBridge().handleQrResult(data);
                }else{
                    getBridge().handleQrResult(null);
                }
            } else if (requestCode == 23) {
                // 选择图片或视频返回
                if (resultCode == RESULT_OK && data != null) {
                    Uri pickUri = Uri.parse(ImageCropper.getRealPathFromUri(this, data.getData()));
                    File pickFile = new File(pickUri.getPath());
                    String fileExt = pickFile.getName().substring(pickFile.getName().lastIndexOf(".") + 1, pickFile.getName().length()).toLowerCase();
                    Timber.tag("CoreActivity").i("select pic video: " + pickFile.getPath() + "--" + pickFile.length() + "--" + fileExt);
                    if (fileExt.equals("mp4") || fileExt.equals("3gp") ||
                            fileExt.equals("rmvb") || fileExt.equals("avi") ||
                            fileExt.equals("mov") || fileExt.equals("wmv") ||
                            fileExt.equals("mkv")) {
                        // 视频：生成缩略图后返回，临时缩略图文件随后删除
                        Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(pickFile.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                        String thumbPath = getFilesDir().getPath() + "/web/" + pendingAction;
                        AppInfoUtils.saveBitmapToFile(thumbBitmap, thumbPath);
                        String fileUrl = AssetUtils.getFileUrl(thumbPath);
                        getBridge().postResult("{\"code\":200,\"desc\":\"\",\"data\":{\"uri\":\"" + pendingAction + "\",\"absolutePath\":\"" + pickFile.getPath() + "\",\"fileUrl\":\"" + fileUrl + "\",\"size\":" + pickFile.length() + ",\"type\":\"video\"}}");
                        File thumbFile = new File(thumbPath);
                        if (thumbFile.exists()) {
                            thumbFile.delete();
                        }
                    } else if (fileExt.equals("jpg") || fileExt.equals("png") || fileExt.equals("jpeg")) {
                        String copyFilePath = getFilesDir().getPath() + "/web/static/media/" + pendingAction;
                        String fileUrl = "/android/image" + pickFile.getPath();
                        AppInfoUtils.copyFile(this, pickFile.getPath(), copyFilePath, false);
                        getBridge().postResult("{\"code\":200,\"desc\":\"\",\"data\":{\"uri\":\"" + pendingAction + "\",\"fileUrl\":\"" + fileUrl + "\",\"absolutePath\":\"" + pickFile.getPath() + "\",\"size\":" + pickFile.length() + ",\"type\":\"image\"}}");
                    } else {
                        getBridge().postResult("{\"code\":-1,\"desc\":\"The selected file is not a supported file format\"}");
                    }
                }
            } else if (requestCode == 24) {
                // 请求打开蓝牙返回
                JSONObject result = new JSONObject();
                JSONObject statusObj = new JSONObject();
                try {
                    result.put("code", 200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Timber.tag("CoreActivity").i("onActivityResult: ble " + requestCode + " data" + resultCode + " bleCallbackey=" + bluetoothMsg);
                if (resultCode == RESULT_OK) {
                    if (bluetoothOpenHandler != null) {
                        bluetoothOpenHandler.onOpenSuccess();
                    }
                    statusObj.put("status", 1);
                    result.put("data", statusObj);
                    getBridge().sendCallback(bluetoothMsgBackup, result.toString());
                    getBridge().sendCallback(bluetoothMsg, "{\"code\":200}");
                } else {
                    if (bluetoothOpenHandler != null) {
                        bluetoothOpenHandler.onOpenFail();
                    }
                    statusObj.put("status", -1);
                    result.put("data", statusObj);
                    getBridge().sendCallback(bluetoothMsgBackup, result.toString());
                    SharePreferenceUtils.setPrefBoolean(this, "ble_open_denied", true);
                    getBridge().sendCallback(bluetoothMsg, "{\"code\":405}");
                }
                bluetoothOpenHandler = null;
            } else if (requestCode == 133) {
                if (isPermissionGranted()){
                    BleC075Service bleService = ARouter.getInstance().navigation(BleC075Service.class);
                    if (bleService!=null){
                        bleService.scan(false);
                    }
                }
            } else if (requestCode == 134) {
                if (isPermissionGranted()) {
                    String ssid = AppInfoUtils.getCurrentSsid(this);
                    boolean firstUseNewProtocol = SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false);
                    if (!firstUseNewProtocol) {
                        EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"ssid\":\"" + ssid + "\"}"));
                    } else {
                        EventBus.getDefault().post(new JsBridgeCallbackEvent(emptyText, "{\"name\":\"" + ssid + "\"}"));
                    }
                }
            } else if (requestCode == 135) {
                if (isPermissionGranted()) {
                    getBridge().onLocationGranted();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }
    /**
     * onDidRenderEvent reacts to the splash only while this is 0, and onDestroy sets it to 4.
     */
    // 页面状态: 0 = onResume, 2 = onPause
    private int loadState = 0;
    private boolean isSplashShown = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddLiveEvent(AddLiveEvent event) {
        if (!ActivityStackManager.getInstance().isActive()) {
            return;
        }
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        isNotificationRegistered = true;
        if (event != null) {
            try {
                JSONObject jsonObject = new JSONObject(event.getData());
                if(jsonObject.has("skinType")){
                    pendingOrientation = jsonObject.getInt("skinType");
                }
                int isBuyLivePlan = 0;
                if(jsonObject.has("type")){
                    isBuyLivePlan = jsonObject.getInt("type");
                }
                // skinType 为 2 或 4 时使用简易直播页
                if(isBuyLivePlan == 0 && (pendingOrientation == 2 || pendingOrientation == 4)){
                    Timber.tag("CoreActivity").i("首页显示video_container-EASY_LIVE_PATH_TAG,ref onAddLiveEvent");
                    reportAddFragment("/ipc/easy_live/", event.getData(), R.id.video_container );
                }else{
                    Timber.tag("CoreActivity").i("首页显示video_container-LIVE_PATH_TAG,ref onAddLiveEvent");
                    reportAddFragment("/ipc/live/", event.getData(), R.id.video_container );
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Timber.tag("CoreActivity").i("首页显示video_container-LIVE_PATH_TAG,ref onAddLiveEvent");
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
        fragmentHidden = true;
        if (event != null) {
            Timber.tag("CoreActivity").i("首页显示video_container-CLOUD_PATH_TAG,ref onAddPlayCloudEvent");
            reportAddFragment("/ipc/cloud/", event.getData(), R.id.video_container);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddPlaySDEvent(AddPlaySDEvent event) {
        if (event != null) {
            Timber.tag("CoreActivity").i("首页显示video_container-SDCARD_PATH_TAG,ref onAddPlaySDEvent");
            reportAddFragment("/ipc/sdcard/", event.getData(), R.id.video_container);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertDialog(AlertEvent alertEvent) {
        try {
            if (alertEvent == null || TextUtils.isEmpty(alertEvent.data)) {
                return;
            }
            if (isSplashShown) {
                return;
            }
            callbackId2 = alertEvent.callback;
            Timber.tag("CoreActivity").i(alertEvent.data + "+onAlertDialog:" + callbackId2);
            AlertDataBean alertData = new Gson().fromJson(alertEvent.data, AlertDataBean.class);
            if (alertData != null) {
                if (!alertData.getStyle().isEmpty() && alertData.getStyle().equals("dismiss")) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                } else {
                    String[] alert = {"", ""};
                    if (alertData.getAlerts().length == 1) {
                        alert[0] = "";
                        alert[1] = alertData.getAlerts()[0];
                    } else {
                        alert = alertData.getAlerts();
                    }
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
        int code = ota.errorCode;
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
                getBridge().callH5(webView, "Location", "showOpenSystemGPSGuideDialog", "{}");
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
        if(isNotificationRegistered||fragmentHidden){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

        Constans.userName = SharePreferenceUtils.getPrefString(this, "username", "");
        Constans.userId = SharePreferenceUtils.getPrefString(this, "userId", "");
        launcherHelper = new LauncherHelper(this);
        Intent externalIntent = this.getIntent();
        int method = externalIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        boolean isLaunchedFromGoogleFlip = false;
        if (method == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            isLaunchedFromGoogleFlip = true;
        }
        if (externalIntent != null) {
            final Bundle extras = externalIntent.getExtras();
            if (extras != null && extras.getBoolean("fromGoogleHome")) {
                if (isLaunchedFromGoogleFlip == false) {
                    logMessage("非历史记录启动homeapp");
                    googleFlipPending = true;
                    pendingIntent = extras.getParcelable("externalIntent");
                    logMessage("fromGoogleHome externalIntent:" + pendingIntent.toString());
                } else {
                    logMessage("历史记录启动homeapp, fromGoogleHome,不处理");
                }

            } else {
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        new StringBuilder().append(AppInfoUtils.currentTime()).append("----App launch end");
        new StringBuilder().append(AppInfoUtils.currentTime()).append("----WebView component render start");

        PerformanceTimings timings = PerformanceTimings.INSTANCE;
        timings.timeArray[1] = AppInfoUtils.currentTime();
        timings.timeArray[2] = AppInfoUtils.currentTime();
        houseId = getIntent().getStringExtra("notification_houseId");
        if (!TextUtils.isEmpty(houseId)) {
            SharePreferenceUtils.setPrefString(getApplicationContext(), "notification_house_id", houseId);
        }
        SharePreferenceUtils.setPrefString(this, "nextTimeVersion", "");

        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null && action.equals("com.google.flip")) {
                logMessage("from googleflip action: com.google.flip");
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
        SignatureHelper.init(getApplicationContext(), httpUrl);
        logMessage("gotoWidget-----" + getIntent().getIntExtra("gotoWidget", 0));

        if (getIntent().getIntExtra("gotoWidget", 0) == 1) {
            gotoWidgetPending = true;
        }

        //网络状态检测
        try {
            TraceLogger.mark("CoreActivity#onCreate#networkCheck", "网络状态检测");
            int networkType = AppInfoUtils.getNetworkType(CoreActivity.this);
            EventBus.getDefault().post(new NetWorkStatusEvent(networkType));
            TraceLogger.mark("CoreActivity#onCreate#networkCheck", "网络状态检测");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(() -> initDatabaseTables()).start();

        if (AppContextHolder.getInstance().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
            Timber.tag("CoreActivity").i(" 开启webViewDebug模式(成功)  BuildConfig.DEBUG= true ,Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKATtrue");
        } else {
            Timber.tag("CoreActivity").i(" 开启webViewDebug模式(失败)  BuildConfig.DEBUG=" + AppContextHolder.getInstance().isDebug() + " ,Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKATtrue");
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
        if (mapService != null && googleMapService != null) {
            mapService.setSupportGoogle(false);
        }
        thirdPartyService = ((ThirdPartyService) ARouter.getInstance().navigation(ThirdPartyService.class));
        Observable.just(1)
                .delay(5L, TimeUnit.SECONDS)
                .subscribe(value -> handleDeepLinkParams(value));
        TraceLogger.mark("CoreActivity#onCreate", "CoreActivity.onCreate");

        String repositoryName = SharePreferenceUtils.getPrefString(this, "repositoryName", "");
        if (!"garnorex-Garnorex".equals(repositoryName) && !"garnorex-NewGarnorex".equals(repositoryName)) {
            getBridge().notifyResume();
        }

    }

    // 暗黑模式原生底部tab栏适配&状态栏适配
    @Subscribe
    public void onDarkModeChangeRefreshNavigationBar(RefreshLdsNavigationBarEvent event){

        String repositoryName = SharePreferenceUtils.getPrefString(this, "repositoryName", "");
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
        Timber.tag("AppUiMode").i("onConfiguration uimode改变，刷新原生底部tab栏,当前原生底部tab栏显示?" + (navigationBar.getVisibility() == View.VISIBLE));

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

        loadState = 4;
        RequestScheduler.EXECUTOR.execute(this::logActivityDestroyed);
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        notifyAppStatusChange(4);
        webView = null;
        Timber.tag("CoreActivity").d("WEBRTC CoreActvity onDestroy");
        EventBus.getDefault().unregister(this);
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                connectivityManager.bindProcessToNetwork(null);

            unregisterNetworkSafely(connectivityManager, networkCallback);
        }

        googleFlipPending = false;
        System.exit(0);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDidRenderEvent(DidRenderEvent event) {
        Timber.tag("CoreActivity").i("onDidRenderEvent remove timeout task11");

        webView.setVisible(true);
        try {
            String build = AppContextHolder.getInstance().getBuildNumber();
            webView.evaluateScript("window.localStorage.setItem('appBuildNumber','" + build + "');");
        } catch (Exception e) {

        }
        if (this.loadState == 0) {
            Timber.tag("CoreActivity").d("onDidrender activityStatus =ONRESUME");

            if (splashView.isAnimating()) {
                Timber.tag("CoreActivity").d("onDidrender activityStatus =ONRESUME,还没动画完成");
                if (navigationBar.getVisibility() == View.VISIBLE) {
                    this.isDeviceOnline = true;
                }
                navigationBar.setVisibility(View.GONE);
            } else {
                splashView.setVisibility(View.GONE);

            }

        }
        InitTaskManager.getInstance().runTasks();
        if (AppContextHolder.isBackgroundLaunch) {
            Timber.tag("CoreActivity").i("-----app冷启动,但是在后台不上报-----");
        }
        TraceLogger.report();
        onPickerDismissed();
        requestNotificationPermission();
    }

    private boolean isLocationGranted = false;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFileChangeEvent(DownloadProgressEvent event) {
        if (event.code != 0) {
            if (isFirstLaunch) {
                Toast.makeText(this, R.string.fail_update, Toast.LENGTH_LONG).show();
            }
            loadingDialog.dismiss();
        }

        if (event.progress == 100) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                if (pendingTitle != null) {
                    SharePreferenceUtils.setPrefString(this, "h5_last_download_version", pendingTitle);
                } else {
                    boolean silentUpdate = SharePreferenceUtils.getPrefBoolean(this, "silentUpdate", false);
                    String preWebVersion = SharePreferenceUtils.getPrefString(this, "preWebVersion", "");
                    if (silentUpdate && !preWebVersion.isEmpty()) {
                        SharePreferenceUtils.setPrefString(this, "h5_last_download_version", preWebVersion);
                    }
                }
                unzipAndReloadWeb();
                downloadProgress = 0;
            }
        }


        if (loadingDialog != null && loadingDialog.isShowing()) {
            downloadProgress = downloadProgress < event.progress ? event.progress : downloadProgress;
            loadingDialog.setProgress(downloadProgress);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterBackground(EnterBackgroundEvent event) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDisPatcher(Event event) {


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
                        valueJson.put("type", ActivityStackManager.getInstance().isWebViewPage() ? "webview" : "native");
                        valueJson.put("page", "");

                        resultJson.put("data", valueJson);

                        EventBus.getDefault().post(new JsBridgeCallbackEvent(event.getCallBackKey(), resultJson.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (event.getAction().equals("push")) { //跳转
                    try {
                        JSONObject dataJson = new JSONObject((String) event.getData());
                        if (dataJson.has("page") && dataJson.optString("page").contains("web.")) {
                            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", (String) event.getData()));

                            handler.postDelayed(CoreActivity::postSwitchToLastMainWebTab, 300);

                        }
                    } catch (Exception e) {
                    }
                } else if (event.getAction().equals("pop")) {
                    String page = "";
                    try {
                        JSONObject dataJson = new JSONObject((String) event.getData());
                        page = dataJson.optString("page");
                        if ("tabBar.Shop".equals(page)) {
                            navigationBar.setCurrentActiveKey("Shop");
                            EventBus.getDefault().post(new SwitchToShopTabEvent());
                        } else if ("tabBar.Community".equals(page)) {
                            navigationBar.setCurrentActiveKey("Community");
                            EventBus.getDefault().post(new SwitchToCommunityTabEvent());
                        } else if ("AiChat".equals(page)) {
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
            case "ToMainNavigatorEvent":
                // a native screen pushed a page: the main screen comes to the front to show it
                startActivity(new Intent(this, CoreActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case "TabBarEvent":
                navigationBarCallback.onTabBarEvent(event.getCallBackKey(), event.getAction(), event.getData());
                break;
            case "SystemEvent":
                LinkedTreeMap data = GsonUtils.jsonToMap(event.getData().toString());
                switch (event.getAction()) {
                    case "setStatusBar":
                        try {
                            if (data != null) {
                                if (data.containsKey("visible")) {
                                    int visible = (int) Double.parseDouble(data.get("visible").toString());
                                    if (visible == 0) {
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    } else if (visible == 1) {
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    }
                                }
                                if (data.containsKey("style")) {
                                    int style = (int) Double.parseDouble(data.get("style").toString());
                                    if (style == 1) {
                                        StatusBarUtil.setLightMode(this);
                                    } else if (style == 0) {
                                        StatusBarUtil.setDarkMode(this);
                                    }
                                }
                                if (data.containsKey("backgroundColor")) {
                                    StatusBarUtil.setColorNoTranslucent(this, Color.parseColor(data.get("backgroundColor").toString()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");
                        break;
                    case "controlKeyboard":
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
                        getBridge().sendCallback(event.getCallBackKey(), resultJsonObject.toString());
                        break;
                    case "startInit":
                    case "initThirdPartyLibraries":
                        Timber.i("initThirdPartyLibraries been invoke");
                        isLocationGranted = true;
                        SharePreferenceUtils.setPrefBoolean(this, "hasAgree", true);
                        getBridge().initLibraries();
                        break;
                    case "showFloatView":
                        try {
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

                            EventBus.getDefault().post(new ToPortraitEvent());

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        break;
                    case "dismissFloatView":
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
                        if (badgeNumberMap != null) {
                            try {
                                JSONObject badgeNumberJsonObject = new JSONObject(event.getData().toString());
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
                        SharePreferenceUtils.setPrefString(this, "accessToken", "");
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");
                        break;
                    case "googleFlipAuth":
                        Intent intentReceive = new Intent("com.google.flip_auth_result");
                        intentReceive.putExtra("data", event.getData().toString());
                        intentReceive.putExtra("delay", googleFlipPending ? 100 : 0);
                        getBridge().sendCallback(event.getCallBackKey(), "{\"code\":200}");

                        sendBroadcast(intentReceive);
                        if (googleFlipPending) {
                            logMessage("收到google 技能关联账号结果回调,关闭:" + CoreActivity.this + " 界面");
                            finish();
                        }
                        break;
                    case "getDeviceID":
                        JpushService jpushService2 = (JpushService) ARouter.getInstance().navigation(JpushService.class);
                        if (jpushService2 != null) {
                            final String regid = jpushService2.getRegId();
                            Timber.tag("System").i("ACTION_GET_DEVICE_ID regid:" + regid);
                            StringBuilder builder2 = new StringBuilder();
                            builder2.append("{\"code\":200,")
                                    .append("\"phoneId\":\"")
                                    .append((regid == null ? "" : regid))
                                    .append("\",")
                                    .append("\"appid\":\"")
                                    .append(SharePreferenceUtils.getPrefString(this, "APP_ID", ""))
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
                                                    if (!task.isSuccessful()) {
                                                        Timber.e("getInstanceId failed" + task.getException());
                                                    } else {
                                                        token = (String) task.getResult();
                                                    }
                                                    Timber.d("token:" + token + ",projectId:" + FirebaseApp.getInstance().getOptions().getProjectId());
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("{\"code\":200,")
                                                            .append("\"phoneId\":\"")
                                                            .append((token != null ? token : ""))
                                                            .append("\",")
                                                            .append("\"appid\":\"")
                                                            .append(SharePreferenceUtils.getPrefString(CoreActivity.this, "APP_ID", ""))
                                                            .append("\",")
                                                            .append("\"os\":\"")
                                                            .append(2)
                                                            .append("\"}");
                                                    getBridge().sendCallback(event.getCallBackKey(), builder.toString());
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
                            Timber.tag("System").i("ACTION_GET_DEVICE_ID regid:" + regid);
                            JSONObject sendObject = new JSONObject();
                            JSONObject dataObj = new JSONObject();
                            try {
                                // 添加 phoneId 字段，确保非空
                                sendObject.put("phoneId", regid != null ? regid : "");
                                // 添加 appid
                                sendObject.put("appid", SharePreferenceUtils.getPrefString(this, "APP_ID", ""));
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
                                                    if (!task.isSuccessful()) {
                                                        Timber.e("getInstanceId failed" + task.getException());
                                                    } else {
                                                        token = (String) task.getResult();
                                                    }
                                                    Timber.d("token:" + token + ",projectId:" + FirebaseApp.getInstance().getOptions().getProjectId());
                                                    JSONObject dataObj = new JSONObject();
                                                    JSONObject sendObject = new JSONObject();
                                                    try {
                                                        // 添加 phoneId 字段，确保非空
                                                        sendObject.put("phoneId", token != null ? token : "");
                                                        // 添加 appid
                                                        sendObject.put("appid", SharePreferenceUtils.getPrefString(CoreActivity.this, "APP_ID", ""));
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
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    default:
                        break;
                }
                break;
            case "AdvertEvent":
                if (TextUtils.isEmpty(event.getAction())) {
                    if (advertManager.isAdvertShowing()) {
                        return;
                    }
                    loadLocalAdvertInfo(SharePreferenceUtils.getPrefString(this, "httpServer", ""));
                } else {
                    String baseUrl = SharePreferenceUtils.getPrefString(this, "local_url", "");
                    String action = event.getAction();
                    if (!TextUtils.isEmpty(baseUrl)) {
                        // 完整链接只取最后一段路径拼接到本地地址
                        if (action.startsWith("http")) {
                            String lastSeqment = "/";
                            int index = action.lastIndexOf(lastSeqment);
                            if (index != action.length() - 1) {
                                action = action.substring(index + 1);
                            }
                        }
                        Timber.tag("Advert").d("base_url:" + baseUrl + ",action:" + action);

                        webView.loadUrl(baseUrl + action);
                        JSHookAop.loadUrl(webView, baseUrl + action);
                    }
                }
                break;
        }
    }

    private List mediaTypes;
    private int cameraRequestCode;

    /**
     * H5中所有界面统一回调在这里
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsBridgeCallBack(JsBridgeCallbackEvent event) {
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
            if (AppManager.getInstance().consumeBackPress()) {
                return true;
            }
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStackImmediate();
            } else {
                if (googleFlipPending) {
                    Intent intent = new Intent();
                    intent.putExtra("AUTHORIZATION_CODE", "");
                    setResult(RESULT_CANCELED, intent);
                    exitApp(this);
                }
                if (!hasPendingIntent) {// 退出App
                    long currentTime = System.currentTimeMillis();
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMutiScreenState(MutiScreenStateEvent event) {
        if (event != null) {
            isSplashShown = event.state;
        }
    }

    @Subscribe
    public void onMicrophoneStateEvnet(MicrophoneStateEvent event) {

        isNetworkMonitoring = event.state;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStatusChange(MqttStatusChangeEvent event) { // 接收MQTT服务连接状态变化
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
        try {
            result.put("topic", event.getTopic());
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkStatusEvent event) {
        if (event != null) {
            Timber.tag("CoreActivity").i("WEBRTC onNetWorkChangeEvent: " + event.toString() + " | " + event.getNetWorkStatus());
            IpcService service = (IpcService) ARouter.getInstance().navigation(IpcService.class);
            if (service != null) {
                service.onNetWorkChange(event);
            }
            JSONObject jsonObject = new JSONObject();
            int netWorkStatus = event.getNetWorkStatus();
            if (netWorkStatus > 0) {
                HttpManager.getInstance().onNetworkAvailable(this, this);
            }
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

            if (netWorkStatus > 0 && SharePreferenceUtils.getPrefBoolean(this, "needRetryUpload", false)) {
                LoggerService logserver = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
                if (logserver != null) {
                    logserver.uploadLogger1();
                }
            }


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
            eventContent.put("message", new JSONObject(event.getMessage()));
            result.put("data", eventContent);
            getBridge().callH5(webView, "Mqtt", "onMessage", result.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Timber.e("onNativeMqttStatusChange  error=" + e.toString());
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
            Timber.e("onNativeMqttStatusChange  error=" + e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStatusEvent(MqttStatusEvent event) {
        SharePreferenceUtils.setPrefBoolean(this, "mqtt_connected", event.connected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SourceLockedOrientationActivity")
    public void onHiddenEvent(HideFragmentEvent event) {
        if (getResources().getConfiguration().orientation == 2) {
            this.setRequestedOrientation(1);
            getWindow().clearFlags(1024);
            webView.setVisibility(View.VISIBLE);
        }
        this.getWindow().clearFlags(128);
        isNotificationRegistered = false;
        fragmentHidden = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedPermissionEvent(NeedPermissionEvent event) {
        Timber.tag("CoreActivity").i("onNeedPermissionEvent: " + event.getFlag());
        Intent intent;
        switch (event.getFlag()) {
            case 24:
                if (!TextUtils.isEmpty(event.getMsg())) {
                    bluetoothMsg = event.getMsg();
                    bluetoothMsgBackup = event.getMsg();
                }
                bluetoothOpenHandler = event.mBluetoothOpenHandler;
                intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(intent, 24);
                break;
            case 1:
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
                    if (paramss.containsKey("cut")) {
                        pendingState = (boolean) paramss.get(
                                "cut") ? 1 : 0;
                    }
                    if (paramss.containsKey("scale")) {
                        scale = (double) paramss.get("scale");
                    } else {
                        scale = 1;
                    }
                    if (paramss.containsKey("cutRatio")) {
                        String cutRatio = (String) paramss.get("cutRatio");
                        try {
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
                needPermissionEvent = event;
                JSONObject params = null;
                try {
                    params = new JSONObject(event.getMsg());
                    boolean isCut = false;
                    if (params.has("cut")) {
                        isCut = params.getBoolean("cut");
                    }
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
                        SharePreferenceUtils.setPrefBoolean(this, "needLocate", false);
                    }
                    selectImageAndVideoFile();
                }
                break;
            case 69:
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
    private boolean firstStarted = false;
    private boolean isRecording = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Timber.tag("CoreActivity").i("onNewIntent:" + intent.getStringExtra("push_data") + "---gotowidget:" + intent.getIntExtra("gotoWidget", 0));
        String pushData = intent.getStringExtra("push_data");
        if (pushData != null && !pushData.isEmpty()){
            onPushNotification(pushData);
        }
        if (intent.getIntExtra("gotoWidget", 0) == 1){
            getBridge().callH5(webView,"iOSExtension","gotoWiget","");
        }
        if (hasPendingIntent) {
            processIntent(intent);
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
            this.getBridge().callH5WithListener(webView, event.getService(), event.getAction(), event.getData(), event.getListener(), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.tag("CoreActivity").i("-----WEBRTC onPause-----");
        AnalyticsService analyticsService = (AnalyticsService) ARouter.getInstance().navigation(AnalyticsService.class);
        if (analyticsService != null) {
            analyticsService.onPause(this);
        }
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
            EventBus.getDefault().post(new JsBridgeCallbackEvent(countryMsg, "{\"code\":" + 200 + ",\"countryName\":" + "\"" + displayName + "\"" + ",\"countryCode\":" + "\"" + country +"\"" + "}"));
        }
        if (137 == requestCode){
            logMessage("位置请求权限被拒绝");
            SharePreferenceUtils.setPrefBoolean(this,"location_permission_denied",true);
            JSONObject response = new JSONObject();
            JSONObject jsonObjectData = new JSONObject();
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
            getBridge().sendCallback(callbackId,response.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionsDeniedHandler(OnPermissionsDeniedEvent event) {
        this.onPermissionsDenied(event.getRequestCode(), event.getPerms());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerTouchEvent(PlayerTouchEvent event) { //播放器  监听 touch
        if (webView != null && event != null) {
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
        if (baseUrl != null && !baseUrl.isEmpty()){
            Timber.tag("UpgradeTag").d("onReceiveHttpServerEnvent to getUpgradeInfo");
            requestUpgradeInfo();
        }
    }

    @Subscribe
    public void onRecordStateEvnet(RecordStateEvent event) {
        // onKeyDown reads the recording state as isFinishing.
        isFinishing = event.state;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 136) {
            if (checkPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE})) {
                getBridge().onReadPhoneStateGranted();
            }
        } else if (requestCode == 141) {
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
        if (Constans.isDidRender && (splashView.getVisibility() != View.GONE)) {
            new Handler().postDelayed(() -> hideSplashDelayed(), 250);
        }
        // 已处于onResume状态且服务状态未变时拦截重复触发
        if(loadState == 0 && CoreService.serverState == CoreService.STATE_RUNNING) {
            CoreSerViceRepairMan.getInstance().recordLog("CoreActivity.onResume httpServer 被触发多次，已经是onResume状态了，又触发了一次会导致AndServer 被重复执行（已做拦截）", "");
            Timber.tag("CoreActivity").i("CoreActivity.onResume httpServer 被触发多次，已经是onResume状态了，又触发了一次会导致AndServer 被重复执行（已做拦截）");
            return;
        }
        CoreSerViceRepairMan.getInstance().recordLog("CoreActivity.onResume httpServer 当前页面状态为：" + loadState + ",即将变成 onResume状态", "");
        loadState = 0;
        if (SharePreferenceUtils.getPrefBoolean(this, "haveWebserver", false)) {//需要启动web服务器
            boolean isRunning = CoreSerViceRepairMan.getInstance().isServiceRunning(this,"com.garnorex.base.webservice.server.CoreService");
            StringBuilder tips=new StringBuilder("重新回到首页-开始检测AndServer服务状态");
            tips.append("\n isRunning=" + isRunning + ",firstStarted=" + firstStarted);
            Timber.tag("CoreActivity").i("service is running:" + isRunning + "==firstStarted:" + firstStarted);
            if (!isRunning && firstStarted) {
                tips.append("开始准备重启AndServer服务....\n");
                CoreSerViceRepairMan.getInstance().restartService(this,false,"首页-页面-onResume "+tips.toString());
            }
            if (isRunning && pendingUrl2 != null) {
                if (!pendingUrl2.isEmpty()) {
                    Timber.tag("CoreActivity").i("onResume verify: " + CoreSerViceRepairMan.getInstance().getVerifyUrl(pendingUrl2));
                    tips.append("\n  loadUrl="+pendingUrl2+",isRun="+isRunning);
                    CoreSerViceRepairMan.getInstance().requestVerify(this.getApplicationContext(), CoreSerViceRepairMan.getInstance().getVerifyUrl(pendingUrl2), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Timber.tag("CoreActivity").e("onResume verify:onFailure: ");
                            CoreSerViceRepairMan.getInstance().reportError(CoreActivity.this, "CoreActivity.onResume 检测verify日志.onFailure ："+e.toString()+" ,tips="+tips.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            Timber.tag("CoreActivity").d("onResume verify:onResponse: " + response.code());
                            if(response.code() !=200){
                                CoreSerViceRepairMan.getInstance().reportError(CoreActivity.this, "CoreActivity.onResponse 检测verify日志 onResponse  tip="+tips.toString());
                            }
                            response.close();
                        }
                    });
                }
            }
        }
            notifyAppStatusChange(0);
        Timber.tag("CoreActivity").i("onResume" + getIntent().getStringExtra("push_data"));
        pendingPath = getIntent().getStringExtra("push_data");
        MqttService mqttService = (MqttService) ARouter.getInstance().navigation(MqttService.class);
        if (mqttService != null) {
            Timber.tag("CoreActivity").i("checkMqttConnect:"+mqttService.checkMqttConnect());
            if (!mqttService.checkMqttConnect() && isLoadErrorShown){
                getBridge().callH5(webView, "MQTT", "mqttStatusChange", "{\"status\":" + 0 + "}");
            }
        }
        ActivityStackManager.getInstance().foreground = true;
        onWebViewAttached(webView);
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
        Timber.tag("CoreActivity").d("2service is running:" + CoreSerViceRepairMan.getInstance().isServiceRunning(this,"com.garnorex.base.webservice.server.CoreService"));
        if (event == null) {
            return;
        }
        switch (event.getServerStatus()) {
            case 1:
                // SERVER_START
                portErrorCount = 0;
                pendingUrl2 = event.getUrl();
                reportServerStatus(pendingUrl2, "onServerChangeEvent: status: SERVER_START");
                SharePreferenceUtils.setPrefString(this, "local_url", pendingUrl2);
                String sharkeUrl = SharePreferenceUtils.getPrefString(this, "url", "");
                String houseId = SharePreferenceUtils.getPrefString(getApplicationContext(), "notification_house_id", "");
                Timber.tag("CoreActivity").d("houseId==" + houseId + ", sharkeUrl=" + sharkeUrl);
                if (!TextUtils.isEmpty(sharkeUrl) && !TextUtils.isEmpty(houseId)) {
                    sharkeUrl = sharkeUrl + "?houseId=" + houseId;
                }
                if (!"".equals(sharkeUrl) && sharkeUrl.length() > 4) {
                    loadWebPage(sharkeUrl, "sharkUrl");
                } else {
                    Timber.tag("CoreActivity").d("loadurl==" + pendingUrl2);
                    if(SharePreferenceUtils.getPrefBoolean(this,"reload_main_webview",false)){
                        SharePreferenceUtils.setPrefBoolean(this,"reload_main_webview",false);
                        long start = StepReporter.getInstance().getStepStartTime("restartHttpServer");
                        BaseStepBean bean = new ReportStepBean("restartHttpServer", 200);
                        if (start != -1) {
                            bean.setDuration(System.currentTimeMillis() - start);
                        }
                        bean.setResponse("http Server setup success,reload url ="+pendingUrl2);
                        StepReporter.getInstance().addStep(bean);
                        StepReporter.getInstance().report();
                        String currentTabKey = SharePreferenceUtils.getPrefString(this,"resendCurrentActiveKey","");
                        if(!TextUtils.isEmpty(currentTabKey)){
                            EventBus.getDefault().post(new TabResendProgressEvent("restartHttpServer", bean.getDuration(), bean.getCode()));
                        }
                    }
                    if (webView.getVisibility() == View.VISIBLE && Constans.isDidRender) {
                        Timber.tag("CoreActivity").i("重启成功、正在加载webview地址 111 (当前webview已处于可见状态，不需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                    } else {
                        Timber.tag("CoreActivity").i("重启成功、正在加载webview地址 111 (当前webview已处于不可见状态，需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                        loadWebPage(pendingUrl2, "appCoreServerStart");
                    }

                }
                SharePreferenceUtils.setPrefString(this, "notification_house_id", "");
                firstStarted=true;
                break;
            case 2:
            case 3:
                //服务被停止  打印停止原因
                reportServerStatus(event.getUrl(), "onServerChangeEvent: status: SERVER_STOPPED"+event.getServerStatus());
                boolean isRunning = CoreSerViceRepairMan.getInstance().isServiceRunning(this,"com.garnorex.base.webservice.server.CoreService");
                Timber.tag("CoreActivity").i("3service is running:" + isRunning);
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
                Timber.tag("CoreActivity").i("重启成功、正在加载webview地址  loadUrl=" + pendingUrl2);
                if (webView.getVisibility() != View.VISIBLE && !Constans.isDidRender) {
                    Timber.tag("CoreActivity").i("重启成功、正在加载webview地址  (当前webview已处于不可见状态，需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                    loadWebPage(pendingUrl2, "appCoreServerStart-->SERVER_RESTART");
                }else {
                    Timber.tag("CoreActivity").i("重启成功、正在加载webview地址 (当前webview已处于可见状态，不需要重新加载)   loadUrl=" + pendingUrl2 + "  _mainJsWebView.getVisibility()=" + webView.getVisibility());
                }
                break;
            case 4:
                // SERVER_PORT_ERROR：次数未超限时修复并延迟重试，否则提示系统错误
                reportServerStatus(event.getUrl(), "onServerChangeEvent: status: SERVER_PORT_ERROR");
                if (portErrorCount< 4) {
                    CoreSerViceRepairMan.getInstance().handlePortError(this,"CoreAcvitiy.onServerChangeEvent.SERVER_PORT_ERROR");
                    if (portErrorCount < 2) {
                        handler.postDelayed(() -> showSplashOff(), 5000);
                    } else {
                        handler.postDelayed(() -> hideSplashOn(), 3000);
                    }
                } else {
                    isServerReady = true;
                    if(SharePreferenceUtils.getPrefBoolean(this,"reload_main_webview",false)){
                        SharePreferenceUtils.setPrefBoolean(this,"reload_main_webview",false);
                        StepReporter.getInstance().report();
                    }
                    CommonDialog dialog = new CommonDialog(this);
                    dialog.setTitle("Prompt");
                    dialog.setContentText("System Error");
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
    private int brightnessLevel = 0;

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
            if (GsonUtils.isJson(message)) {
                response.put("message", new JSONObject(message));
            } else {
                response.put("message", message);
            }

            if (message.contains("pingresp")) {//是心跳包
                response.put("isHeartBeat", 1);
            } else {
                response.put("isHeartBeat", 0);
            }
            response.put("sessionId", event.getSessionId());
            if (!SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
                getBridge().callH5(webView, "TCP", "pushMessage", response.toString());
            } else {
                getBridge().callH5(webView, "Tcp", "onMessage", response.toString());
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
        if (!SharePreferenceUtils.getPrefBoolean(getApplicationContext(), "is_new_protocol", false)) {
            callbackName = "TCP";
            methodName = "tcpStatusChange";
        } else {
            callbackName = "Tcp";
            methodName = "onConnect";
        }
        if (event.getStatusCode() == 1) {
            responseStr = "{\"status\":1,\"sessionId\":\"" + event.getSessionId() + "\"}";
            getBridge().callH5(webView, callbackName, methodName, responseStr);
        } else {
            responseStr = "{\"status\":0,\"sessionId\":\"" + event.getSessionId() + "\"}";
            getBridge().callH5(webView, callbackName, methodName, responseStr);
        }
        Intent intent = new Intent("com.garnorex.SocketStatusChangeEvent");
        intent.putExtra("ipKey", event.getIpKey());						//Socket 服务标识
        intent.putExtra("statusCode", event.getStatusCode());			//Socket 状态码  （1：已连接）
        intent.putExtra("sessionId", event.getSessionId());				//id
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    //系统出现错误的事件,弹出对应的dialog
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemErrorEvent(SystemErrorEvent event) {
        errorDialog.showDialog(getResources().getString(com.garnorex.module_base.R.string.system_error), null, null, getResources().getString(com.garnorex.module_base.R.string.ok), CommonTipDialog.DEFAULT_STYLE, null, view -> killAppProcess(view));
    }


    @Subscribe
    public void onTutkStatusEvnet(TutkStatusEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject camera_status = new JSONObject();
                try {
                    camera_status.put("state", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new JsCallH5ByNativeEvent("LiveAndPlayBack", "connectState", camera_status.toString()));

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStatusBarEvent(UpdateStatusBarEvent event) {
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
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        String feedbackConfig = SharePreferenceUtils.getPrefString(this, "feedback_buttons", "");
        if (TextUtils.isEmpty(feedbackConfig)) {
            return;
        }
        if (null == dragFloatView) {
            dragFloatView = new ScreenshotFloatView(this);
        }
        String path = captureScreen();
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
        if (navigationBar.hasPendingRefresh()) {
            navigationBar.applyPendingRefresh();
        }
        hasPendingIntent = true;
        showGuideIfNeeded();
        processPendingIntent();
        String params0 = getIntent().getStringExtra("pbaParams");
        Timber.tag("PBA").i("params0=" + params0);
        if (!TextUtils.isEmpty(params0)) {
            getBridge().callH5(webView, "System", "onUserActivityRestoration", params0);
            getIntent().putExtra("pbaParams", "");
        }
        //webview 加载成功
        if (null != event) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                if (cookieManager != null) {
                    String cookieString = cookieManager.getCookie(pendingUrl2);
                    SharePreferenceUtils.setPrefString(getApplicationContext(), "cook", cookieString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (brightnessLevel > 3 || !isServerReady) {
                if (!initialized) {
                    initialized = true;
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

                                        if (pendingPath != null && !pendingPath.isEmpty()) {
                                            CoreActivity.this.onPushNotification(pendingPath);
                                            pendingPath = null;
                                        }
                                        Timber.tag("CoreActivity").i("isGotoWidget:" + gotoWidgetPending);
                                        if (gotoWidgetPending) {
                                            getBridge().callH5(webView, "iOSExtension", "gotoWiget", "");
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
        PerformanceTimings.INSTANCE.timeArray[3] = AppInfoUtils.getCurrentTime();
        if (hasFocus) {
            Timber.tag("UpgradeTag").d(getClass().getSimpleName() + " onWindowFocusChanged hasFocus to getUpgradeInfo");
            requestUpgradeInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxResponseEvent(WxResponseEvent event) {
        RequestManager.getInstance().postFormDefault(this, null, event.getUrl(), null, null,
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException e) {
                        if (thirdPartyService != null) {
                            thirdPartyService.onWxLoginError(e.getMsg(), e.getCode());
                        }
                    }

                    @Override
                    protected void onStart(Disposable d) {

                    }

                    @Override
                    protected void onSuccess(Object t) {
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
        isPhotoPickerShown = mediaType == 1 && cropEnabled;
        this.cropRatio = cropRatio;
        this.cropShape = cropShape;
        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            applyMediaType(fileType, mediaType, cropEnabled);
        } else {
            String lang = SharePreferenceUtils.getPrefString(getApplicationContext(), "language", "");
            boolean isCamera = false;
            if (activity == null) {
                activity = this;
            }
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
            getBridge().sendCallback(callbackId, qrRequest.toString());
        } else {
            try {
                logMessage("未授权权限:" + Arrays.toString(perms));
                resResultData.put("status", 1);
                qrRequest.put("data", resResultData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().sendCallback(callbackId, qrRequest.toString());
        }

    }

    public LoggerService getLoggerService() {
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
            if (AppInfoUtils.canSavePicture()) {
                getBridge().savePicture();
            }
        } else {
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
            ImageCropper.openFileChooser(this, 23);
        } else {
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
            webView.setVisibility(View.GONE);
            AppManager.getInstance().switchToCommunity();
            Timber.tag("CoreActivity").i("lastMainwebKey:" + navigationBar.getLastMainWebTabKey() + ",当前显示的tabcurrentKey:" + navigationBar.getCurrentActiveKey());
            Timber.tag("CoreActivity").i("设置:" + navigationBar.getCurrentActiveKey() + "未为选中状态");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(false);
            navigationBar.setCurrentActiveKey("Community");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(true);
            navigationBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Timber.tag("AlarmWindowHelper").e("switchToLastMainWebTab exception:" + e.getMessage());
        }
    }

    private static final String TAG = "CoreActivity";

    @Subscribe
    public void showShop(SwitchToShopTabEvent _e) {
        try {
            webView.setVisibility(8);
            AppManager.getInstance().showShopView();
            Timber.tag(TAG).i("lastMainwebKey:" + navigationBar.getLastMainWebTabKey() + ",当前显示的tabcurrentKey:" + navigationBar.getCurrentActiveKey());
            Timber.tag(TAG).i("设置:" + navigationBar.getCurrentActiveKey() + "未为选中状态");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(false);
            navigationBar.setCurrentActiveKey("Shop");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(true);
            navigationBar.setVisibility(0);
        } catch (Exception e) {
            Timber.tag("AlarmWindowHelper").e("switchToLastMainWebTab exception:" + e.getMessage());
        }
    }

    @Subscribe
    public void switchToLastMainWebTab(SwitchToLastMainWebTabEvent _e) {
        try {
            Timber.tag("AlarmWindowHelper").i("switchToLastMainWebTab invoke");
            AppManager.getInstance().hideShopView();
            webView.setVisibility(0);
            Timber.tag("AlarmWindowHelper").i("lastMainwebKey:" + navigationBar.getLastMainWebTabKey() + ",设置之前currentKey:" + navigationBar.getCurrentActiveKey());
            Timber.tag("AlarmWindowHelper").i("设置:" + navigationBar.getCurrentActiveKey() + "未为选中状态");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(false);
            LDSNavigationBar lDSNavigationBar = this.navigationBar;
            lDSNavigationBar.setCurrentActiveKey(lDSNavigationBar.getLastMainWebTabKey());
            this.navigationBar.setVisibility(8);
        } catch (Exception e) {
            Timber.tag("AlarmWindowHelper").e("switchToLastMainWebTab exception:" + e.getMessage());
        }
    }

    public void sendGoogleAuthResult(Intent data, WVJBWebView bridgeObj) {
        try {
            logMessage("####### processGoogleFilp #######");
            getApplicationContext();
            getCallingActivity();
            if (data != null && data.hasExtra("CLIENT_ID")) {
                data.getExtras();
                Timber.tag(TAG).i("intent extras= " + data.getExtras().toString() + ",data:" + data.getData());

                String clientID = data.getExtras().getString("CLIENT_ID");
                data.getExtras().getStringArray("SCOPE");
                String redirectUri = data.getExtras().getString("REDIRECT_URI");

                final JSONObject jsonParam = new JSONObject();
                jsonParam.put("action", "google");
                jsonParam.put("client_id", clientID);
                jsonParam.put("scope", "basic");
                jsonParam.put("redirect_uri", redirectUri);
                jsonParam.put("state", "google");

                logMessage("processGoogleFilp 555-1 onUserActivityRestoration isLoadfromGoogle:" + googleFlipPending);
                if (googleFlipPending) {
                    logMessage("processGoogleFilp 555-2 onUserActivityRestoration isLoadfromGoogle:" + googleFlipPending);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CoreActivity.this.getBridge().callH5(bridgeObj, "System", "onUserActivityRestoration", jsonParam.toString());
                        }
                    }, 2000L);
                } else {
                    getBridge().callH5(bridgeObj, "System", "onUserActivityRestoration", jsonParam.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag(TAG).e("### exception processGoogleFilp:" + e);
        }
    }

    @Deprecated
    @AfterPermissionGranted(123)
    public void takeCameraTask() {
        String fileName;
        final String[] cameraPerms = {"android.permission.CAMERA"};
        final String[] storagePerms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (TextUtils.isEmpty(this.pendingAction)) {
            fileName = "camera_" + System.currentTimeMillis();
        } else {
            fileName = this.pendingAction;
        }
        if (checkPermissions(cameraPerms)) {
            if (AppInfoUtils.hasStoragePermission()) {
                if (this.pendingState == 1) {
                    this.captureFile = new File(getCacheDir(), "camera_temp");
                    this.cropFile = new File(getCacheDir(), fileName);
                } else {
                    this.captureFile = new File(getCacheDir(), fileName);
                }
                this.captureUri = Uri.fromFile(this.captureFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    this.captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", this.captureFile);
                }
                ImageCropper.openCamera(this, this.captureUri, this.cameraRequestCode, 1);
                return;
            }
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(PubUtils.getString(this, com.garnorex.sdk.language.R.string.storage_permission_title));
            dialog.setContentText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.rationale_photo));
            dialog.setConfirmText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_gosetting));
            dialog.setCancelText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_cancel));
            dialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, storagePerms, "camera_deny", () -> {
                        CoreActivity.this.takeCameraTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!"garnorex-Garnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))
            && !"garnorex-NewGarnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))) {
            LDSPermissionGuide.showGuide(this, new LDSPermissionGuide.CameraGuideParam(this), new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        fragment.dismiss();
                        LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                            CoreActivity.this.takeCameraTask();
                        });
                    }
                });
        } else {
            final CommonDialog dialog2 = new CommonDialog(this);
            dialog2.setTitle(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_title));
            dialog2.setContentText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_content));
            dialog2.setConfirmText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_gosetting));
            dialog2.setCancelText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_cancel));
            dialog2.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                        CoreActivity.this.takeCameraTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog2.show();
        }
    }

    @AfterPermissionGranted(123)
    public void takephotoTask() {
        String fileName;
        final String[] cameraPerms = {"android.permission.CAMERA"};
        final String[] storagePerms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (TextUtils.isEmpty(this.pendingAction)) {
            fileName = "photo" + System.currentTimeMillis() + ".png";
        } else {
            fileName = this.pendingAction;
        }
        if (checkPermissions(cameraPerms)) {
            if (AppInfoUtils.hasStoragePermission()) {
                if (this.pendingState == 1) {
                    this.captureFile = new File(getCacheDir(), "photo.jpg");
                    this.cropFile = new File(getCacheDir(), fileName);
                } else {
                    this.captureFile = new File(getCacheDir(), fileName);
                }
                this.captureUri = Uri.fromFile(this.captureFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    this.captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", this.captureFile);
                }
                ImageCropper.takePhoto(this, this.captureUri, 1);
                return;
            }
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(PubUtils.getString(this, com.garnorex.sdk.language.R.string.storage_permission_title));
            dialog.setContentText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.rationale_photo));
            dialog.setConfirmText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_gosetting));
            dialog.setCancelText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_cancel));
            dialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, storagePerms, "camera_deny", () -> {
                        CoreActivity.this.takephotoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!"garnorex-Garnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))
            && !"garnorex-NewGarnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))) {
            LDSPermissionGuide.showGuide(this, new LDSPermissionGuide.CameraGuideParam(this), new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        fragment.dismiss();
                        LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                            CoreActivity.this.takephotoTask();
                        });
                    }
                });
        } else {
            final CommonDialog dialog2 = new CommonDialog(this);
            dialog2.setTitle(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_title));
            dialog2.setContentText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_content));
            dialog2.setConfirmText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_gosetting));
            dialog2.setCancelText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_cancel));
            dialog2.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                        CoreActivity.this.takephotoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog2.show();
        }
    }

    @AfterPermissionGranted(123)
    public void takevideoTask() {
        String fileName;
        final String[] cameraPerms = {"android.permission.CAMERA"};
        final String[] storagePerms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (TextUtils.isEmpty(this.pendingAction)) {
            fileName = "video" + System.currentTimeMillis() + ".mp4";
        } else {
            fileName = this.pendingAction;
        }
        if (checkPermissions(cameraPerms)) {
            if (AppInfoUtils.hasStoragePermission()) {
                if (this.pendingState == 1) {
                    this.captureFile = new File(getCacheDir(), "video.mp4");
                    this.cropFile = new File(getCacheDir(), fileName);
                } else {
                    this.captureFile = new File(getCacheDir(), fileName);
                }
                this.captureUri = Uri.fromFile(this.captureFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    this.captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", this.captureFile);
                }
                ImageCropper.recordVideo(this, this.captureUri, this.cameraRequestCode, 1);
                return;
            }
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(PubUtils.getString(this, com.garnorex.sdk.language.R.string.storage_permission_title));
            dialog.setContentText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.rationale_photo));
            dialog.setConfirmText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_gosetting));
            dialog.setCancelText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_cancel));
            dialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, storagePerms, "camera_deny", () -> {
                        CoreActivity.this.takevideoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!"garnorex-Garnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))
            && !"garnorex-NewGarnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))) {
            LDSPermissionGuide.showGuide(this, new LDSPermissionGuide.CameraGuideParam(this), new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        fragment.dismiss();
                        LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                            CoreActivity.this.takevideoTask();
                        });
                    }
                });
        } else {
            final CommonDialog dialog2 = new CommonDialog(this);
            dialog2.setTitle(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_title));
            dialog2.setContentText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_content));
            dialog2.setConfirmText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_gosetting));
            dialog2.setCancelText(PubUtils.getString(this, com.garnorex.sdk.language.R.string.garnorex_camera_permission_cancel));
            dialog2.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                        CoreActivity.this.takevideoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog2.show();
        }
    }

    public void exitApp(Activity activity) {
        activity.finishAndRemoveTask();
        System.exit(0);
    }

    public boolean checkPermissions(String[] perms) {
        return EasyPermissions.hasPermissions(this, perms);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUrlError(LoadUrlErrorEvent _e) {
        this.webView.showLoadError();
    }

    @Subscribe
    @SuppressLint({"TimberArgCount"})
    public void onRecordStateEvnet(LinkAlexaEvent _e) throws JSONException {
        if (_e != null) {
            if ("WebView".equals(_e.getModule())) {
                JSONObject data = _e.getData();
                JSONObject out = new JSONObject();
                out.put("event", _e.getEvent());
                out.put("data", data);
                if (_e.onBridgeRespListener != null) {
                    JsBridgeHandler bridge = getBridge();
                    WVJBWebView wVJBWebView = _e.target;
                    bridge.callH5WithListener(wVJBWebView == null ? this.webView : wVJBWebView, "WebView", "onMessage", out.toString(), _e.onBridgeRespListener, _e.flagOnlyNotifyCurrentWebView);
                } else {
                    JsBridgeHandler bridge2 = getBridge();
                    WVJBWebView wVJBWebView2 = _e.target;
                    bridge2.callH5(wVJBWebView2 == null ? this.webView : wVJBWebView2, "WebView", "onMessage", out.toString());
                }
                return;
            }
            String out2 = new Gson().toJson(_e);
            JsBridgeHandler bridge3 = getBridge();
            WVJBWebView wVJBWebView3 = _e.target;
            bridge3.callH5(wVJBWebView3 == null ? this.webView : wVJBWebView3, "System", "onUserActivityRestoration", out2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFcmMessageArrived(FcmMessageArrivedEvent _e) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeoTriggerEvent(GeofenceEvent _e) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultForLocationPermisions(OnActivityResultEvent _e) {
        onActivityResult(_e.getRequestCode(), _e.getResultCode(), _e.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNativeMqttStatusChange(OnLocationPickChangeEvent _e) {
        this.getBridge().onLocationPickChanged(_e.data);
    }

    @AfterPermissionGranted(131)
    public void afterGetBlePerm() {
    }

    @Subscribe
    public void onBleDeviceFoundEvent(BleDeviceFoundEvent _e) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
