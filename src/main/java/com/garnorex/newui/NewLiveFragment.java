/*
 * Shows the live stream of one camera and drives everything around it: the player surface, the PTZ
 * pads, the operation menu, the radar overlay, dialogs and promo banners. initData picks the plain
 * surface or the WebRTC surface from props.liveType. The presenter, made lazily by getPresenter,
 * receives user actions and calls back through the LiveControlView methods to change the views.
 * The grid, vertical and horizontal controllers all observe one IPCLiveAction, so each state
 * change is written there and then published with notifyChangeObservers. onCreate builds
 * liveAction and the headset receiver; initViews then runs initViews2, initDeviceInfo and initData
 * in that order, and onPause, onStop and onDestroy stop talk, radar and the stream. Device
 * property changes arrive as EventBus events and are written into deviceBean before the views are
 * refreshed.
 */
package com.garnorex.newui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.http.observer.RetryWithDelay;
import com.garnorex.base.logger.AppLogger;
import com.garnorex.base.logger.Logger;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.utils.ClickThrottleUtils;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.base.utils.TimeUtils;
import com.garnorex.base.utils.networkutil.BaseNetworkTool;
import com.garnorex.base.views.ConfirmDialog;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.UpgradeDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.PackageExpireRemindBean;
import com.garnorex.bean.ProductRecommend;
import com.garnorex.bean.PropsBean;
import com.garnorex.bean.PushBean;
import com.garnorex.bean.Sku;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.log.LogHelper;
import com.garnorex.log.LogManager;
import com.garnorex.log.sensorsdata.SensorsLogger;
import com.garnorex.manager.LiveManager;
import com.garnorex.newui.callback.LiveCallback;
import com.garnorex.newui.cloud_play_back.repos.beans.LDSBaseBean;
import com.garnorex.newui.multiview.MultiViewActivity;
import com.garnorex.newui.receiver.HeadsetPlugReceiver;
import com.garnorex.newui.repos.DeviceWakeUpRepos;
import com.garnorex.newui.repos.LoadingStepsRepository;
import com.garnorex.newui.repos.beans.AbnormalVersionBean;
import com.garnorex.newui.repoter.FirstFrameReporter;
import com.garnorex.newui.repoter.IPCReconnectReporter;
import com.garnorex.newui.repoter.LiveReporter;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.MiniWebRtcSurfaceViewContainer;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.newui.view.radar.RadarTipDialog;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.newui.widgets.DeleteConfirmDialog;
import com.garnorex.repos.LiveRepository;
import com.garnorex.serviceimpl.ipcservice.DevUnbindTracker;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.ZendeskService;
import com.garnorex.serviceinterface.event.BackAndFrontChangeImmediatelyEvent;
import com.garnorex.serviceinterface.event.DeleteRadarMapEvent;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.MqttStatusEvent;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;
import com.garnorex.serviceinterface.event.PartialUpdateEvent;
import com.garnorex.serviceinterface.event.ShowToastEvent;
import com.garnorex.serviceinterface.event.ToPortraitEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarFrame;
import com.garnorex.smartcamera.kvswebrtc.utils.WebrtcUtils;
import com.garnorex.smartcamera.listener.RadarDataCallback;
import com.garnorex.smartcamera.listener.RadarStartCallback;
import com.garnorex.smartcamera.listener.RadarStopCallback;
import com.garnorex.smartcamera.reporters.StatusReporter;
import com.garnorex.smartcamera.utils.LogUtils;
import com.garnorex.ui.SnapAnimaFragment;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.base.utils.DateFormatUtils;
import com.garnorex.utils.LiveEventTracker;
import com.garnorex.utils.LiveControlListener;
import com.garnorex.utils.OnboardingState;
import com.garnorex.utils.OrientationUtils;
import com.garnorex.view.FlingView;
import com.garnorex.view.FloatPlayerMapWindow;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.RoundBackground;
import com.garnorex.view.dialogs.CommonDialog;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.view.easypopup.EasyPopup;
import com.garnorex.view.rangeseekbar.OnRangeChangedListener;
import com.garnorex.view.rangeseekbar.RangeSeekBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Live-view screen for one camera. It turns control taps into presenter calls and keeps the
 * landscape and portrait controls in step with the stream state.
 *
 * Touch bookkeeping is kept in static fields, so every instance of this fragment shares the last
 * click time and the last touch offsets.
 *
 * Live page fragment that wires the plain and WebRTC surfaces, the PTZ controls, the radar view,
 * the mini player and the promo banners.
 *
 * Live view screen for one camera. It places the player, PTZ controls, menu and promo banners in
 * the space left on screen, and reacts to presenter callbacks.
 *
 * 直播页面fragment
 *
 * Live view fragment for one camera. It acts as its own click listener, live control view and
 * listener holder, and passes itself to the presenter-facing bindListener, attachListener,
 * detachListener and replaceListener calls.
 */
public class NewLiveFragment extends BaseFragment
        implements View.OnClickListener, LiveControlView, ListenerHolder {

    /**
     * Runs the delayed talk start for hold-to-speak. onSpeakStart posts msgTypeSpeak 320 ms after
     * the press. onSpeakEnd removes it when a touch press lasted under 315 ms, so only a real hold
     * reaches checkTalkPermission and opens the microphone.
     */
    private class SpeakHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is msgTypeSpeak; the class handles no other message.
            if (msg.what == 1) {
                logDebug("onSpeak HALF_SPEAK: ");
                NewLiveFragment fragment = NewLiveFragment.this;
                // The outer fragment is passed as the ListenerHolder, so a missing RECORD_AUDIO
                // permission is requested from the activity on its behalf.
                fragment.checkTalkPermission(fragment);
            }
        }
    }

    /**
     * Worked values: with 8 cores the pool size is max(2, min(7, 4)) = 4; with 2 cores it is
     * max(2, min(1, 4)) = 2.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // Between 2 and 4 threads, one less than the number of cores.
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(NewLiveFragment.CPU_COUNT - 1, 4));
    /**
     * Stamped on ACTION_DOWN in handleTouchEvent. On ACTION_UP the press length is measured from
     * it, and a press of 200 ms or less with little movement counts as a tap that toggles the
     * controls.
     */
    private static long lastClickTime = 0L;
    /**
     * Absolute horizontal distance in pixels from the down point to the latest move. With
     * lastTouchY it decides between a PTZ swipe (over 30 px) and a tap (under 20 px); both are
     * reset to 0 on ACTION_UP.
     */
    private static float lastTouchX = 0.0F;
    private static float lastTouchY = 0.0F;
    private LDSTextView durationText;
    /**
     * Made anew in showStatusText for each saved snapshot or recording. It connects, scans the one
     * path, and disconnects itself when the scan completes.
     */
    MediaScannerConnection mediaScanner;
    /**
     * Despite its name it holds the signaling address handed to showNetworkState, which then goes
     * to initWebrtcSignaling.
     */
    public String recordFilePath;
    private LDSTextView alarmDeviceNameText;
    /**
     * Lazily built by showUpgradingDialog and reused after that; its OK button opens the OTA page.
     * It is shown by showTipsDialog and setTitle and closed by hideDialogsAndTimers.
     */
    CommonDialog hintDialog;
    private LDSTextView alarmTypeText;
    private FrameLayout videoContainer;//播放器容器
    /**
     * Built once by showDeviceDeletedDialog; showAlertIfNeeded shows it when the device has been
     * unbound, and its OK finishes the activity.
     */
    CommonDialog alertDialog;
    private LDSTextView countdownText;
    private ImageView fullscreenButton;
    /**
     * The non-WebRTC player. initData hides it when isWebrtc is set, and onDestroy sets it to
     * null, so later code has to check for null.
     */
    public IpcSurfaceView surfaceView;//播放器
    private LDSTextView disarmText;
    private ImageView backImageView;
    /**
     * Ptz 控制器
     */
    private GradientPTZCtrlView ptzControl;
    private ImageView controlImageView;
    private ImageView playIconView;
    /**
     * Display width and height in pixels, read in initData. updatePlayerSize uses the width as the
     * portrait container height when isInit is true (a square player); adjustLayoutHeight uses it
     * the same way when hintShown.
     */
    private int screenWidth;
    private GradientPTZCtrlView ptzControlView;
    Disposable disposable;
    private int screenHeight;
    int surfaceWidth;
    /**
     * Landscape control bar. It also gets the title and link views, so toLandscape and
     * toPortraitLayout both reconfigure it.
     */
    public HorLiveController horLiveController; //底部横向功能入口
    /**
     * WebRTC renderer. initData initialises it with the shared EGL context; miniWebRtcContainer
     * can take it away and onRestore puts it back at child index 0.
     */
    private IpcWebrtcSurfaceView webrtcSurfaceView;//用于webrtc播放视频
    private boolean isLandscape;
    int surfaceHeight;
    private FlingView flingSurfaceView;
    /**
     * Portrait signal strength bar. The landscape one, landscapeRssiTips, belongs to the activity
     * and is fetched at the end of initViews2, so it is null before that.
     */
    private NetworkRssiTips networkRssiTips;//竖屏状态栏
    private FlingView flingRemoteView;
    private NetworkRssiTips landscapeRssiTips;//横屏状态栏
    private VerLiveController verController;
    /**
     * Cast from getActivity in onCreate; many paths check it for null because the fragment can
     * outlive or precede its activity.
     */
    private IpcLiveActivity liveActivity;
    /**
     * Stream parameters from configureStream; later passed to startWebrtc and startPlay.
     */
    public KVSParamBean kvsParam;
    /**
     * The enquire_layout panel. hideControlPanel hides it, and while it is visible a tap on the
     * video does not toggle the control bar.
     */
    private View controlPanel;
    private LinearLayout controlLayout;
    private LDSTextView batteryText;
    private LinearLayout bottomMainLayout;
    /**
     * Made by getPresenter on first use. Code that reads this field directly relies on
     * getPresenter having run before it.
     */
    private NewLivePresenter presenter;
    public Button actionButton;
    private ImageView alarmCloseView;
    private RangeSeekBar brightnessSeekBar;
    private ImageView alarmImage;
    private View lightLayout;
    public VerLightController verLightController;
    private LDSTextView contentText;
    private ImageView lightIcon;
    /**
     * Items shown in the operation grid, in order. setupOperationItems rebuilds the list;
     * setCapturing and refreshOwnerItems add or remove OpItem.ai and push the list to gridView
     * again.
     */
    private ArrayList opItems;
    /**
     * 直播菜单
     */
    private LinearLayout menuLayout;
    private ImageView lightOnOffView;
    private LinearLayout bottomLayout;
    private TextView deviceNameText;
    private LDSTextView brightnessText;
    private LDSTextView statusText;
    /**
     * Shows a cached frame while the stream is stopped (showSnapshotImage). playStart hides it
     * once playback is running.
     */
    private ImageView cacheImage;
    private LDSTextView exitTipsText;
    /**
     *直播base页面
     */
    private LiveStateController liveStateController;
    private LDSTextView descTextView;
    private ProductRecommend productRecommend;
    private LDSTextView cancelText;
    private LDSTextView confirmText;
    /**
     * First SKU of the last product recommendation from showSubtitle. A click on the banner opens
     * its URL with tracking parameters, and nothing happens while it is null.
     */
    private Sku sku;
    private ImageView lightCloseView;
    private boolean isPaused;
    /**
     * True when the device's PushBean enables privacy config and props.PrivacyNo is above 0; set
     * in loadPrivacyConfig and passed to getPrivacyZoneState and getZoneMessage.
     */
    private boolean hasLoaded;
    private LinearLayout upgradeLayout;//升级tip的view
    DeleteConfirmDialog deleteConfirmDialog;
    private RelativeLayout joinGroupLayout; //商城加群提示
    private com.garnorex.base.views.CommonTipDialog commonDialog;
    private View contentView;
    /**
     * 宽高比，默认16:9
     */
    private float aspectRatio = 1.7777778F;
    private UpgradeInfoBean upgradeInfo; //升级bean
    private LiveRepository liveRepository;
    /**
     * Holds the PushBean JSON text read from preferences under the product id. While it is empty,
     * the first matching ThingUpdateEvent fills it and rebuilds the layout and the menu.
     */
    private String deviceSn;
    /**
     * Scale factors computed in the portrait branch of updatePlayerSize. The X value is the zoom
     * used in wide mode (hintShown); the Y value is used for fill mode 1. updateSurfaceLayout,
     * updateSurfaceSize and onResume read them.
     */
    private float touchStartX = 0.0F;
    private com.garnorex.view.easypopup.EasyPopup actionPopup;
    private float touchStartY = 0.0F;
    private com.garnorex.view.easypopup.EasyPopup morePopup;
    public com.garnorex.newui.callback.LiveCallback liveCallback;
    private float lastMoveX;
    private LdsWaveView waveView;
    private RelativeLayout bottomBarLayout;
    private float lastMoveY;
    private FrameLayout playerContainer;
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate. Besides the speak message it carries onlineChangeTask and the delayed
     * navigator event from openOtaPage, and onDestroy clears all of them.
     */
    private SpeakHandler speakHandler;
    private LdsWaveView leftWaveView;
    private LinearLayout productRecommendLayout; //商品推荐页
    /**
     * Sample rate for the plain player; parseAudioCodecSet replaces the 8000 default with the
     * "rate" field of props.audioCodec.
     */
    private int audioRate = 8000;
    /**
     * 订阅过期弹窗
     */
    private LinearLayout bottomPanelLayout;
    /**
     * Cleared together with pendingAction by updateSurfaceSize after each zoom reset.
     */
    private int pendingMode;
    private ScrollView scrollView;
    /**
     * Time of the last speak press, compared in onSpeakEnd against 315 ms to tell a tap from a
     * hold.
     */
    private long lastSpeakPressTime;
    /**
     * Bottom sheet with brightness and on/off for multi-light devices; built by
     * initLightControlDialog only when isMultiLightControl() holds, so other devices keep it null.
     */
    private com.garnorex.view.dialogs.ProgressDialog2 lightDialog;
    private ShrinkGridRecyclerView gridRecyclerView;
    /**
     * Cleared in onStop.
     */
    public String currentLiveType;
    /**
     * Bottom sheet shown while the device is auto-alarming; built by initAlarmDialog only for
     * devices with a siren.
     */
    private com.garnorex.view.dialogs.ProgressDialog2 alarmDialog;
    /**
     * Listens for wired and Bluetooth headset changes and updates the speakerphone route. It is
     * registered at the end of onCreate and unregistered in onDestroy.
     */
    private HeadsetPlugReceiver headsetReceiver;
    private OnboardingState onboardingState;
    private FloatPlayerMapWindow floatMapWindow;//播放器悬浮地图
    /**
     * Picked in setDeviceList as the entry flagged isCurrentDevice. initViews does nothing while
     * it is null; most later code reads it and its props without a check.
     */
    public IpcDeviceBean deviceBean; // 当前ipc对象
    /**
     * Shared UI state observed by gridView, verController and horLiveController (added in
     * initViews2). Changes reach them only after notifyChangeObservers is called.
     */
    private IPCLiveAction liveAction;
    private ImageView snapshotView;
    /**
     * The radar overlay's original parent, and its child index there, recorded in initViews2 so
     * attachRadarView can put the radar back exactly where the layout had it.
     */
    private ViewGroup radarParent;
    private RadarViewLayout radarView; // 雷达追踪浮层视图
    private ImageView recordImageView;
    private int radarIndex;
    /**
     * Small floating player that shows the WebRTC surface while the radar is minimized; onRestore
     * moves the surface back.
     */
    private MiniWebRtcSurfaceViewContainer miniWebRtcContainer;
    private final String logTag = "WebRTCNewLiveFragment";
    /**
     * Every camera of the user's list, restored in onCreate from the preference saved in
     * onSaveInstanceState and handed to MultiViewActivity.
     */
    private ArrayList deviceList = new ArrayList<>();
    private float videoRatio;
    /**
     * True from construction and again in onResume, false after onStop. isLiveReady returns it,
     * and both playStart and onNetWorkChangeEvent do nothing while it is false.
     */
    private boolean isInitialized = true;
    public boolean isFocused = false;
    /**
     * True while a Bluetooth headset is connected, as read in onCreate and updated by the headset
     * receiver. Together with isAutoRetry it turns the speakerphone off.
     */
    private boolean cameraOff = false; // 蓝牙耳机
    private boolean hintShown;
    /**
     * Set in initData from props.liveType and changed again by onPartialUpdateEvent when the live
     * type changes; most stream and scale calls branch on it.
     */
    public boolean isWebrtc = false;//是否使用webrtc（包含kvs || webrtc_lds）
    /**
     * Allows a rightward swipe to start PTZ move 3. setupOperationItems clears it when the device
     * has a PTZDirection list without 3.
     */
    private boolean autoRefresh = true;
    private boolean hasProductRecommend = false;
    private Dialog confirmDialog = null;
    private Dialog cancelDialog = null;
    /**
     * Set by showCodec when one of the brand codes matches; it decides whether the join-group
     * banner may take space in toPortraitLayout.
     */
    private boolean isRecording = false;
    private boolean isMuted;
    private Dialog exitDialog;
    public final String liveTypeKvs;
    public final String liveTypeWebrtc;
    int pendingAction;
    /**
     * True while a wired headset is plugged in, from isWiredHeadsetOn in onCreate and later from
     * onHeadsetPlug.
     */
    public boolean isAutoRetry; // 3.5mm线耳机
    // Set only while a zoom reset settles (resetZoom clears it after 800 ms); set from the start, the
    // camera's crop region would not be zoomed to until the orientation changed.
    private boolean isFirstLoad = false;
    /**
     * Carries hideRunnable from updateZoom and delayedRunnable from resetZoom.
     */
    private Handler uiHandler = new Handler();
    /**
     * Height of the WebRTC surface recorded by updatePlayerSize; onRestore applies it, with
     * lastState as the width, when the surface returns from the mini player.
     */
    private int retryCount;
    /**
     * Counts parameter retries in pauseStream. It is reset to 0 before each fresh KVS connect, and
     * more than 3 shows an error tip.
     */
    private int retryTimes = 0;
    private Dialog tipsDialog;
    private AudioManager audioManager = null;
    private boolean hasActivityZone;
    private boolean audioReady;
    /**
     * 判断当前是否已经打开了雷达控制模式
     */
    private boolean isRadarOn = false;
    /**
     * Whether the product recommendation may be shown. initViews2 sets it when the saved country
     * code is "US" and the banner was last closed more than 30 days ago; closing the banner clears
     * it.
     */
    private boolean recommendVisible = false;//是否显示产品推荐弹窗
    /**
     * Per user, read from preferences in initDeviceInfo and set when the join-group tip is
     * dismissed.
     */
    private boolean isJoinGroupTipHidden;
    private float startX;
    private float startY;
    public boolean isSpeaking;
    /**
     * Carries autoHideRunnable, posted for 10 minutes by showTipsDialog; hideDialogsAndTimers and
     * onDestroy clear every callback on it.
     */
    private Handler timeoutHandler = new Handler();
    private Handler delayHandler;
    private boolean isCallReady;
    /**
     * Set by showLiveError, which onStop calls. onResume then rebuilds the page state and clears
     * it, and handleSpeakTap refuses to talk while it is set.
     */
    private boolean hasPaused = false; //是否onPause
    /**
     * Set by updateWifiStrength, together with lastCommandTag, to show a weak or poor Wi-Fi hint
     * on the state view.
     */
    private boolean isDisconnected;
    private Runnable autoHideRunnable;
    /**
     * Posted 3 s after each crop update in updateZoom; reposting cancels the older one, so the
     * controls hide 3 s after the last update.
     */
    private Runnable hideRunnable = () -> runHideControls();
    /**
     * Portrait PTZ pad. A press maps its direction through onPTZDirection, and a release stops the
     * movement.
     */
    private GradientPTZCtrlView.OnPtzListener ptzListener = new GradientPTZCtrlView.OnPtzListener() {
        @Override
        public void onRelease() {
            onPTZTapRelease();
        }

        @Override
        public void onMove(int dir) {

        }

        @Override
        public void onDirection(int dir) {
            onPTZDirection(dir);
        }
    };
    private GradientPTZCtrlView.OnPtzListener landscapePtzListener;
    /**
     * Buttons on the state overlay (reload, standby, reconnect, upgrade, help, exit full screen,
     * tap to live).
     */
    private LiveStateController.StateListener stateListener = new LiveStateController.StateListener() {
        @Override
        public void onHide() {

        }

        @Override
        public void onBackClick() {
            if (liveActivity != null) {
                liveActivity.goBack();
            }
        }

        @Override
        public void onReloadClick() {
            presenter.reload();
        }

        @Override
        public void onStandbyClick() {
            logDebug("onStandbyClick");
            enableStandby();
        }

        @Override
        public void onOpenSettingsClick() {
            AppInfoUtils.openAppSettings(getContext(), AppInfoUtils.getPackageName(getContext()));
        }

        @Override
        public void onOfflineClick() {
            // Reconnect from the offline state. WebRTC drops the old session first and then
            // connects LDS or KVS again; plain devices are woken, as shared or owned.
            timber.log.Timber.tag("WebRTCNewLiveFragment").d("WebRTC 尝试断线重连 isWebRTC: " + isWebrtc + " deviceBean.props.liveType: " + deviceBean.props.liveType);
            if (isActivityAlive() == false) {
                return;
            }

            if (isWebrtc) {
                try {
                    getPresenter().disconnect(null, false, "onOfflineClick");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                liveStateController.showLoading();
                // LDS reconnects with the same surface. The KVS path instead resets retryTimes so
                // pauseStream gets its full retry budget again.
                if (Constans.IPC_LIVE_TYPE_LDS.equals(deviceBean.props.liveType)) {
                    getPresenter().connectLdsWebrtc(deviceBean, null, webrtcSurfaceView, false, "onOfflineClick 触发重新连接");
                } else {
                    retryTimes = 0;
                    getPresenter().connectWebrtc(deviceBean, "onOfflineClick");
                }
            } else if (deviceBean.share) {
                getPresenter().wakeUpSharedDevice(deviceBean.id);
            } else {
                getPresenter().wakeUpDevice();
            }
        }

        @Override
        public void onUpgradeClick() {
            openOtaPage();
        }

        @Override
        public void onHelpClick() {
            ZendeskService zendeskService = (ZendeskService) ARouter.getInstance().navigation(ZendeskService.class);
            if (zendeskService != null && getActivity() != null) {
                zendeskService.openZendesk(getActivity());
            }
        }

        @Override
        public void onExitFullScreenClick() {
            if (liveActivity != null && liveActivity.isFullScreen()) {
                liveActivity.goBack();
            }
        }

        @Override
        public void onTapToLiveClick() {
            logDebug("tapToLiveClick");
            getPresenter().tapToLive(deviceBean.id);
        }
    };
    /**
     * True once a swipe has started a PTZ move, so ACTION_UP knows to send stopPtzMove instead of
     * treating the release as a tap.
     */
    boolean isPtzMoving = false;
    /**
     * 是否第二个手指触屏
     */
    private boolean hasMultiTouch = false;
    /**
     * Width of the WebRTC surface recorded by updatePlayerSize, used with retryCount by onRestore.
     */
    private int lastState;
    /**
     * Allows a downward swipe to start PTZ move 1; setupOperationItems clears it unless the
     * PTZDirection list contains 1.
     */
    private boolean downSwipeEnabled = true;
    private SurfaceHolder.Callback surfaceCallback = null;
    /**
     * Queued on mainHandler; onSleepClick, applySleep, showOffline and showLiveError remove it so
     * the controls are not hidden over the state overlay.
     */
    private Runnable hideControlsTask = () -> runHideControls();
    private final int maxRetryCount;
    private final int retryInterval;
    /**
     * Carries hideControlsTask, sleepRunnable (the low-power sleep timer) and the delayed
     * initDeviceInfo from refreshDelayed.
     */
    private Handler mainHandler = new Handler();
    private boolean isGestureEnabled;
    float deltaX;
    float deltaY;
    float scaleFactor;
    public boolean isPtzEnabled;
    long lastTapTime;
    float currentTranslationY;
    int fingerCount;
    private AnimationUtils.AnimationCallback animationListener;
    /**
     * Posted by showLoadingDelayed; it lets the presenter react to the new online value with the
     * current WebRTC surface.
     */
    private Runnable onlineChangeTask = new Runnable() {
        @Override
        public void run() {
            getPresenter().onOnlineChange("onPartialUpdateEvent.online change: current=" + deviceBean.online, deviceBean, webrtcSurfaceView);
        }
    };
    /**
     * Used by wakeUpLowPowerDevice to send the wake request outside the presenter.
     */
    DeviceWakeUpRepos wakeUpRepos = new DeviceWakeUpRepos();
    String wakeUpSn;
    boolean isShortcutExempted;
    public boolean isTouchPtzEnabled;
    private Runnable timeoutRunnable;
    io.reactivex.processors.PublishProcessor debounceProcessor;

    private TextView tipText;

    /**
     * The user id from preferences, prepended to per-user keys such as the join-group flag and the
     * per-device focusing flag.
     */
    private String deviceKeyPrefix;

    /**
     * Landscape wave popup built in initPopups; it shows the talk amplitude next to the grid.
     */
    private EasyPopup popup;

    /**
     * Host callback; onNavigate(3) before the SD card page and onAction(2) before the OTA page;
     * onLoadingCountChanged reads its state.
     */
    public LiveCallback callback;

    private LdsWaveView horWaveView;

    private int pendingCounter = 1;

    private ShrinkGridRecyclerView gridView;

    private boolean isFirstResume = true;

    private boolean isFirstShow = true;

    private boolean isFirstConnect = true;

    private Dialog tipDialog = null;

    public final String keyOutExtraDataLive = "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE";

    public final String keyHideFacebookGroupTip = "IS_HIDE_JOIN_FACEBOOK_GROUP_TIP";

    /**
     * Text of the Wi-Fi strength hint, empty when the signal is good or cannot be parsed.
     */
    private String lastCommandTag = "";

    public boolean isFullScreenPending = false;

    private Dialog stateDialog = null;

    private boolean isStarted = false;

    private boolean isWaiting = false;

    private boolean flingActive = false;

    /**
     * Toggled by onWideClick and passed to updatePlayerSize as isInit, which gives a square
     * portrait player when true.
     */
    private boolean isWide = false;

    /**
     * Tracking-focus state. It is restored in playStart and written in onFocusClick under
     * deviceKeyPrefix + device id + "isFocusing", and updateRecordSpeakStates(false) clears it.
     */
    public boolean isFocusing = false;

    private boolean isDeviceRequestPending = false;

    private boolean hasStartFocusCommand = false;

    private boolean isSurfaceCreated = false;

    private Runnable animatorRunnable = () -> runAnimatorTask();

    /**
     * Landscape PTZ pad. It stops the control bar's auto hide while a direction is held and
     * restarts it on release, so the bar stays visible during control.
     */
    private GradientPTZCtrlView.OnPtzListener horPtzListener = new GradientPTZCtrlView.OnPtzListener() {
        @Override
        public void onRelease() {
            if (horLiveController != null) {
                horLiveController.startAutoHide();
            }
            onPTZTapRelease();
        }

        @Override
        public void onMove(int dir) {

        }

        @Override
        public void onDirection(int dir) {
            if (horLiveController != null) {
                horLiveController.stopAutoHide();
            }
            onPTZDirection(dir);
        }
    };

    /**
     * Both touch listeners pass the surface's float and the event to handleTouchEvent, which
     * treats swipes as PTZ only when that float is exactly 1.0; they return false.
     */
    private IpcSurfaceView.OnSurfaceTouchListener surfaceTouchListener = new IpcSurfaceView.OnSurfaceTouchListener() {
        @Override
        public boolean onTouch(float end, MotionEvent event) {
            logDebug("onTouch");
            handleTouchEvent(end, event);
            return false;
        }
    };

    private IpcWebrtcSurfaceView.OnSurfaceTouchListener webrtcTouchListener = new IpcWebrtcSurfaceView.OnSurfaceTouchListener() {
        @Override
        public boolean onTouch(float end, MotionEvent event) {
            LogManager.log("onTouch");
            handleTouchEvent(end, event);
            return false;
        }
    };

    private int touchCount = 0;

    private boolean speakEnded = false;

    io.reactivex.processors.PublishProcessor talkClickProcessor = io.reactivex.processors.PublishProcessor.create();

    /**
     * One callback object shared by gridView, horLiveController and verController, so every
     * control behaves the same in portrait and landscape.
     */
    private LiveControlListener muteListener = new LiveControlListener() {
        @Override
        public void onBackClick() {
        }

        @Override
        public void onMuteChange(boolean mute) {
            // With the microphone disabled (micEnable 0), muting reaches the presenter only during
            // talk; otherwise a hint is shown. With it enabled the presenter is called unless
            // talkMode is null or "1" while talking, e.g. half duplex mode "1" during talk changes
            // only the icon.
            logDebug("onMuteChange:" + mute + "==" + deviceBean.props.micEnable);
            PropsBean props = deviceBean.props;
            if (props.micEnable == 0) {
                if (liveAction != null && liveAction.isTalking()) {
                    getPresenter().setMute(mute);
                    if (liveAction != null) {
                        liveAction.setMute(mute);
                        liveAction.notifyChangeObservers();
                    }
                } else {
                    showToast(R.string.mic_enable_tips);
                }
            } else {
                String talkMode = props.talkMode;
                if (talkMode != null && talkMode.equals("1") == false || liveAction == null || liveAction.isTalking() == false) {
                    getPresenter().setMute(mute);
                }

                if (liveAction != null) {
                    liveAction.setMute(mute);
                    liveAction.notifyChangeObservers();
                }
            }
        }

        @Override
        public void onRecordClick() {
            SensorsLogger.getInstance().track("IPCLiveClickRecord");
            logDebug("onRecordClick");
            resetLowPowerTimer();

            if (liveAction != null) {
                if (liveAction.isRecording() == true) {
                    getPresenter().stopRecord(liveAction);
                } else {
                    bindListener(NewLiveFragment.this);
                }
            }
        }

        @Override
        public void onMoreClick() {

        }

        // Toggles orientation based on the activity's full screen flag; the layout work itself
        // happens in toPortraitLayout or toLandscape and again in onConfigurationChanged.
        @Override
        public void onFullScreenClick() {
            SensorsLogger.getInstance().track("IPCLiveClickHorizontalScreen");
            if (liveActivity != null) {
                if (liveActivity.isFullScreen()) {
                    toPortraitLayout();
                } else {
                    toLandscape();
                }
            }
        }

        @Override
        public void onAreaClick() {
            logDebug("onAreaClick");
            if (verLightController.getVisibility() != View.VISIBLE) {
                if (horLiveController != null) {
                    horLiveController.toggleVisibility();
                }
            }
        }

        // Flips focusing, saves it per user and device, and lets applyFocusState tell the
        // presenter and reset zoom.
        @Override
        public void onFocusClick() {
            SensorsLogger.getInstance().track("IPCLiveClickTrack");
            isFocusing ^= true;
            SharePreferenceUtils.setPrefBoolean(AppContextHolder.getContext(), deviceKeyPrefix + deviceBean.id + "isFocusing", isFocusing);
            applyFocusState();
        }

        // Ignored within 1500 ms of the previous click. WebRTC sessions are left and paused before
        // MultiViewActivity starts, so the device list screen can open its own streams.
        @Override
        public void onMultiCamClick() {
            logDebug("onMultiCamClick");
            if (ClickThrottleUtils.isWithinInterval(1500)) {
                return;
            }
            Intent intent = new Intent(getActivity(), MultiViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("devices", deviceList);
            bundle.putParcelable("current_device", deviceBean);
            intent.putExtras(bundle);
            if (isWebrtc) {
                getPresenter().leaveLive("用户离开直播页-->MultiView页面");
                getPresenter().pauseLive(true, false);
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.ipc_slide_in_right, R.anim.ipc_slide_out_left);
        }

        @Override
        public void onAIClick() {
            logDebug("onAIClick");
            SensorsLogger.getInstance().track("IPCLiveClickCloudServiceSubscribe");
            if (liveActivity != null) {
                liveActivity.showCloudService(true);
            }
        }

        @Override
        public void onSpeakEnd(boolean isTouch) {
            logDebug("onItemTouchListener onSpeakEnd");
            if (OrientationUtils.isLandscape(getContext())) {
                if (horLiveController != null) {
                    horLiveController.startAutoHide();
                }
            }

            // 按下时间过短时提示长按说话
            if (System.currentTimeMillis() - lastSpeakPressTime < 315L && isTouch) {
                if (liveActivity != null) {
                    liveActivity.showToast(R.string.hold_and_speak);
                    speakHandler.removeMessages(msgTypeSpeak);
                }
                return;
            }

            // onFirstFrame here only dismisses the talk wave popup.
            onFirstFrame();

            speakEnded = true;

            // Talk stops only when liveAction says it is active; with a microphone enabled the
            // mute state the user chose is restored afterwards.
            if (liveAction != null && liveAction.isTalking()) {
                getPresenter().stopTalk();
                if (deviceBean.props.micEnable != 0 && liveAction != null) {
                    getPresenter().setMute(liveAction.isMute());
                }
            }
        }

        @Override
        public void onTrackingClick() {
            String modelId = deviceBean.modelId;
            if (modelId != null && (modelId.contains("IPC.A001359") || deviceBean.modelId.contains("LK.IPC.A001454"))) {
                SensorsLogger.getInstance().track("IPCLiveClickMotionTracking");
            } else {
                SensorsLogger.getInstance().track("IPCLiveClickHumanTracking");
            }
            if (liveAction != null) {
                loadPrivacyConfig(liveAction.isTrackingMode());
            }
        }

        @Override
        public void onQualityChange(int quality) {
            // For the plain player, quality changes when the model id matches or nothing is
            // recording, and a running recording is then stopped. Example: recording on another
            // model leaves quality alone but still stops the recording.
            if (!isWebrtc) {
                String modelId = deviceBean.modelId;
                if (modelId != null && modelId.contains("IPC.A001058") || liveAction.isRecording() == false) {
                    getPresenter().setQuality(quality, true);
                }
            } else {
                getPresenter().setQuality(quality, true);
            }
            if (!isWebrtc && liveAction != null && liveAction.isRecording() == true) {
                getPresenter().stopRecord(liveAction);
            }
        }

        @Override
        public void onSpeakStart(boolean isTouch) {
            logDebug("onSpeakStart");
            SensorsLogger.getInstance().track("IPCLiveClickSpeak");
            if (OrientationUtils.isLandscape(getContext())) {
                if (horLiveController != null) {
                    horLiveController.stopAutoHide();
                }
            }

            // speakEnded is cleared here and set again by onSpeakEnd; the delayed message starts
            // talk only if onSpeakEnd has not removed it.
            speakEnded = false;
            lastSpeakPressTime = System.currentTimeMillis();
            speakHandler.sendEmptyMessageDelayed(msgTypeSpeak, 320L);
            if (isTouch) {
                doNothing();
            }
        }

        @Override
        public void onSleepClick() {
            logDebug("onSleepClick");
            // Cancels the pending auto hide so the standby overlay is not covered, then puts the
            // camera to sleep and shows the offline tip with code 100.
            mainHandler.removeCallbacks(hideControlsTask);
            liveStateController.setVisibility(View.VISIBLE);
            liveStateController.showStandby();

            controlPanel.setVisibility(View.GONE);
            getPresenter().sleepCamera("用户休眠摄像头（onSleepClick）");
            showTip(100, "sleepClick 主动关闭");
        }

        @Override
        public void onAlarmClick() {
            SensorsLogger.getInstance().track("IPCLiveClickAlarmButton");
            if (liveAction != null) {
                if (liveAction.isAlarm() == true) {
                    getPresenter().stopAlarm(deviceBean.id);
                } else {
                    showStateDialog("alarm");
                }
            }
        }

        @Override
        public void onPathClick() {
            SensorsLogger.getInstance().track("IPCLiveClickPath");
            // A second click stops tracking. Starting needs the tip dialog's confirm, which calls
            // startRadarTrack.
            if (isRadarOn) {
                stopRadarTrack("点击关闭雷达");
            } else {
                LogUtil.debug("isLandscape:" + isLandscape());

                new RadarTipDialog(getContext(), new RadarTipDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startRadarTrack();
                    }
                }).show();
            }
        }

        @Override
        public void onPowerClick() {
            try {
                // A camera that is on goes through disableStandby and one that is off through
                // enableStandby; both need the owner role.
                if (deviceBean.props.TurnOnOff) {
                    disableStandby();
                } else {
                    enableStandby();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWideClick() {
            // Gesture mode is reset before toggling wide mode, then the player is resized and the
            // layout height recomputed.
            resetSurfaceMode();
            isWide = !isWide;

            if (liveAction != null) {
                liveAction.setWide(isWide);
                liveAction.notifyChangeObservers();
            }

            LogUtil.info("setPlaySize onCOnfigurationChanged");
            updatePlayerSize(isWide);
            adjustLayoutHeight();
        }

        @Override
        public void onLightClick() {
            SensorsLogger.getInstance().track("IPCLiveClickLight");
            if (liveAction != null) {
                // Multi-light devices open a control panel: in landscape the vertical light panel
                // replaces the control bar and the stream view is stopped; in portrait the bottom
                // sheet opens. Single lights just toggle.
                if (deviceBean.isMultiLightControl() == true) {
                    if (isLandscape() == true) {
                        horLiveController.stopAutoHide();
                        horLiveController.hideControls();
                        verLightController.setVisibility(View.VISIBLE);
                        stopStream();
                    } else {
                        lightDialog.show();
                    }
                } else if (liveAction.isLightOn() == true) {
                    getPresenter().turnOffLight(deviceBean.id);
                } else {
                    getPresenter().turnOnLight(deviceBean.id);
                }
            }
        }

        @Override
        public void onSdcardClick() {
            SensorsLogger.getInstance().track("IPCLiveClickSDCard");
            logDebug("onSdcardClick");
            // A snapshot is taken first so a current frame exists before the SD card page opens;
            // WebRTC sessions are left.
            startSnap();
            if (liveActivity != null) {
                if (callback != null) {
                    callback.onNavigate(3);
                }

                if (isWebrtc) {
                    getPresenter().leaveLive("用户离开直播页-->SD卡页面");
                }

                liveActivity.openSdcardPage(true);
            }
        }

        @Override
        public void onAlbumClick() {
            SensorsLogger.getInstance().track("IPCLiveClickAlbum");
            logDebug("onAlbumClick");
            startSnap();
            detachListener(NewLiveFragment.this);
        }

        @Override
        public void onSnapShot() {
            SensorsLogger.getInstance().track("IPCLiveClickSnap");
            logDebug("onSnapShot");
            resetLowPowerTimer();
            // replaceListener does the permission check and takes the snapshot through the WebRTC
            // surface.
            replaceListener(NewLiveFragment.this);
        }

        @Override
        public void onTalkClick() {
            SensorsLogger.getInstance().track("IPCLiveClickSpeak");
            resetLowPowerTimer();
            // Talk is refused while the camera is auto-alarming.
            if (deviceBean != null && deviceBean.props.isAutoAlarming()) {
                showToast(R.string.lds_turn_off_alarm);
                return;
            }
            // 非webrtc下延迟处理
            if (isWebrtc == false) {
                // Plain streams send the tap through debounceSubject: taps within 800 ms collapse
                // into one, which handleSpeakTap receives on the main thread.
                debounceSubject.onNext(Boolean.TRUE);
            } else if (liveAction != null) {
                if (!liveAction.isTalking()) {
                    attachListener(NewLiveFragment.this);
                } else {
                    getPresenter().stopTalk();
                }
            }
        }
    };

    /**
     * Speak message code sent 320 ms after a press and matched in SpeakHandler.
     */
    private final int msgTypeSpeak = 1;

    private final int msgTypeUpdate = 2;

    /**
     * mainlooper主线程
     */
    Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    private boolean isFirstFrame = true;

    /**
     * Zoom bookkeeping used by updateZoom and resetZoom. isAnimating is driven by zoomListener and
     * lastAnimTime rate-limits large jumps during an animation.
     */
    float scale = 1.0F;

    float translateX = 0.0F;

    float translateY = 0.0F;

    public boolean isAnimating = false;

    long lastAnimTime = 0L;

    float lastDistance = 0.0F;

    /**
     * 横竖屏切换时间(UI切换所需)
     */
    int animDuration = 900;

    /**
     * Passed to every zoomTo and setScale call so updateZoom knows when a zoom animation is still
     * running.
     */
    private AnimationUtils.AnimationCallback zoomListener = new AnimationUtils.AnimationCallback() {
        @Override
        public void onAnimationStart() {
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd() {
            isAnimating = false;
        }
    };

    /**
     * Posted 800 ms after resetZoom to end the quiet period in which crop updates are ignored.
     */
    private Runnable delayedRunnable = () -> clearFirstLoad();

    String wakeUpTag = "";

    boolean isWakingUp = false;

    public boolean isSurfaceViewAvailable = false;

    private Runnable wakeUpTask = () -> runWakeUpCheck();

    /**
     * Final fields are assigned here; the tag and key fields get the same literals as logTag and
     * the two key constants.
     */
    public NewLiveFragment() {
        Logger.debug("this", "NewLiveFragment 被重建了.........");
        liveTypeKvs = Constans.IPC_LIVE_TYPE_KVS;
        liveTypeWebrtc = Constans.IPC_LIVE_TYPE_LDS;
        maxRetryCount = 2;
        maxRetry = 2;
        retryInterval = 1000;
        liveTag = logTag;
        pageTag = logTag;
        extraKeyLive = keyOutExtraDataLive;
        extraKeyHideFacebookTip = keyHideFacebookGroupTip;
        hideFacebookTipKey = keyHideFacebookGroupTip;
    }
    private LDSTextView tipTextView;
    private LDSTextView stateTextView;
    private LDSTextView hintTextView;
    private LDSTextView infoTextView;
    private ImageView joinGroupCloseView;
    private ImageView exitTipsImage;
    private ImageView playerImageView;
    /**
     * The video frame's aspect ratio from deviceBean.getAspectRatio(); compared with aspectRatio
     * to choose letterbox or pillarbox sizing in updatePlayerSize.
     */
    private float aspectRatio2;
    /**
     * Portrait wave popup built in initPopups and anchored above the half-duplex speak button.
     */
    private EasyPopup actionPopupA;
    private LoadingDialog loadingView;
    /**
     * Trial banner progress for one device, built in setMuteState; onClick on the close button
     * reads and updates it, so it must exist before that button is tapped.
     */
    private OnboardingState deviceProgress;
    private boolean lightIsOpen;
    public boolean isMqttConnected;
    public final String liveTag;
    public final String pageTag;

    private void initDeviceInfo() {
        // Device info, owner data and the join-group state are requested first; their answers come
        // back later through the LiveControlView callbacks.
        reloadDeviceInfo();
        if (deviceBean != null && deviceBean.isOwner()) {
            NewLivePresenter presenter = getPresenter();
            presenter.loadOwnerInfo(deviceBean.id, deviceBean.houseId);
        }
        isJoinGroupTipHidden = SharePreferenceUtils.getPrefBoolean(getHostContext(),
                deviceKeyPrefix + "IS_HIDE_JOIN_FACEBOOK_GROUP_TIP", false);
        if (isJoinGroupTipHidden) {
            joinGroupLayout.setVisibility(View.GONE);
            logDebug3("view_join_group 弹窗2 gone00");
        } else if (deviceBean != null) {
            getPresenter().loadJoinGroupInfo(deviceBean.id);
        }
        if (deviceBean != null) {
            liveStateController.setTitleText(deviceBean.name);
        }
        isMqttConnected = SharePreferenceUtils.getPrefBoolean(getContext(), "mqtt_connected", false);
        refreshStandbyState();
        // OpItem entries are static, so these labels and enabled flags are shared by every live
        // screen of the process.
        OpItem.record.setDescName(PubUtils.getString(getContext(), R.string.record));
        OpItem.snap.setDescName(PubUtils.getString(getContext(), R.string.snap));
        OpItem.speakHalf.setDescName(PubUtils.getString(getContext(), R.string.speak));
        OpItem.speakFull.setDescName(PubUtils.getString(getContext(), R.string.speak));
        OpItem.alarm.setDescName(PubUtils.getString(getContext(), R.string.alarm));
        OpItem.light.setDescName(PubUtils.getString(getContext(), R.string.light));
        OpItem.sdcard.setDescName(PubUtils.getString(getContext(), R.string.sd_card));
        OpItem.multiView.setDescName(PubUtils.getString(getContext(), R.string.multi_view));
        OpItem.multiView.setStateEnabled(true);
        OpItem.album.setDescName(PubUtils.getString(getContext(), R.string.ipc_album));
        OpItem.album.setStateEnabled(true);
        OpItem.path.setDescName(PubUtils.getString(getContext(), R.string.path));
        OpItem.sdcard.setStateEnabled(true);
        String modelId = deviceBean.modelId;
        // Two model ids label tracking as motion tracking; every other model gets human tracking.
        if (modelId != null && (modelId.contains("IPC.A001359") || deviceBean.modelId.contains("LK.IPC.A001454"))) {
            OpItem.tracking.setDescName(PubUtils.getString(getContext(), R.string.motion_tracking));
        } else {
            OpItem.tracking.setDescName(PubUtils.getString(getContext(), R.string.human_tracking));
        }
        if (deviceBean.isLS101()) {
            OpItem.sdcard.setDescName(PubUtils.getString(getContext(), R.string.storage));
        } else {
            OpItem.sdcard.setDescName(PubUtils.getString(getContext(), R.string.sd_card));
        }
        OpItem.ai.setDescName(PubUtils.getString(getContext(), R.string.lds_ai_protection));
        OpItem.ai.setStateEnabled(true);
        PropsBean props = deviceBean.props;
        if (props != null && !TextUtils.isEmpty(props.networkRssi)) {
            networkRssiTips.setNetworkRssiTipState(deviceBean.props.networkRssi);
            landscapeRssiTips.setNetworkRssiTipState(deviceBean.props.networkRssi);
        }
        // The menu is built last, after labels and signal state, because setupOperationItems reads
        // them and may call showCameraOff.
        setupOperationItems();
    }

    /**
     * Error sink for the StreamType throttle in subscribeTimer; the error is dropped.
     */
    public static void onIgnoredError(Throwable throwable) {
        ignoreThrowable(throwable);
    }

    // The cached OTA value is "status_sn_timestamp"; an upgrade counts as running for 600 seconds
    private boolean isOtaInProgress(String deviceId) {
        // Example: "3_x_T" with T five minutes ago counts as running; with T twenty minutes ago
        // the cache entry is cleared and false is returned.
        try {
            String otaInfo = AppContextHolder.getInstance().getCacheValue(deviceId + "_deviceOTA");
            if (TextUtils.isEmpty(otaInfo)) {
                return false;
            }
            String[] otaArr = otaInfo.split("_");
            String status = otaArr[0];
            String sn = otaArr[1];
            // Statuses 0, 5, 6 and 7 count as finished or idle.
            if ("0".equals(status) || "5".equals(status) || "6".equals(status) || "7".equals(status)) {
                return false;
            }
            long startTime = Long.parseLong(otaArr[2]);
            if ((System.currentTimeMillis() - startTime) / 1000L < 600L) {
                return true;
            }
            AppContextHolder.getInstance().setCacheValue(deviceId + "_deviceOTA", "");
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Same cache as isOtaInProgress, but the second part must equal sn, and only statuses 0 and 6
     * count as finished. setTitle passes the new version as sn.
     */
    private boolean isOtaInProgressForSn(String sn, String deviceId) {
        try {
            if (TextUtils.isEmpty(sn)) {
                return false;
            }
            String otaInfo = AppContextHolder.getInstance().getCacheValue(deviceId + "_deviceOTA");
            if (TextUtils.isEmpty(otaInfo)) {
                return false;
            }
            String[] otaArr = otaInfo.split("_");
            String status = otaArr[0];
            if (!sn.equals(otaArr[1])) {
                return false;
            }
            if ("0".equals(status) || "6".equals(status)) {
                return false;
            }
            long startTime = Long.parseLong(otaArr[2]);
            if ((System.currentTimeMillis() - startTime) / 1000L < 600L) {
                return true;
            }
            AppContextHolder.getInstance().setCacheValue(deviceId + "_deviceOTA", "");
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    private void updateOpItemStates(boolean statusUpdated) {
        // The five device-control items follow OpItem.snap, so updateRecordSpeakStates must run
        // first for them to reflect the current playback state.
        if (OpItem.snap.isStateEnabled()) {
            OpItem.alarm.setStateEnabled(true);
            OpItem.light.setStateEnabled(true);
            OpItem.tracking.setStateEnabled(true);
            OpItem.onoff.setStateEnabled(true);
            OpItem.path.setStateEnabled(true);
        } else {
            OpItem.alarm.setStateEnabled(false);
            OpItem.light.setStateEnabled(false);
            OpItem.tracking.setStateEnabled(false);
            OpItem.onoff.setStateEnabled(false);
            OpItem.path.setStateEnabled(false);
        }
        if (liveAction != null) {
            liveAction.notifyChangeObservers();
        }
    }

    private void updateRecordSpeakStates(boolean showPopupOnError) {
        // Enables or disables record, snap, both speak items and focus together; disabling also
        // turns off focusing.
        OpItem.record.setStateEnabled(showPopupOnError);
        OpItem.snap.setStateEnabled(showPopupOnError);
        OpItem.speakHalf.setStateEnabled(showPopupOnError);
        OpItem.speakFull.setStateEnabled(showPopupOnError);
        OpItem.focus.setStateEnabled(showPopupOnError);
        if (!showPopupOnError) {
            if (isFocusing) {
                isFocusing = false;
                applyFocusState();
            }
        }
        if (liveAction != null) {
            liveAction.notifyChangeObservers();
        }
        // Standby state is pushed after the items so observers see both together.
        refreshStandbyState();
    }

    private String getZoneMessage(Boolean type, Boolean start) {
        // Example: (true, true) gives the combined privacy and activity zone text, (false, false)
        // an empty string, which onCheckInfoNext treats as nothing to confirm.
        String msg = "";
        if (type && start) {
            msg = PubUtils.getString(getContext(), R.string.lds_privacy_activity_zone_msg);
        } else if (type) {
            msg = PubUtils.getString(getContext(), R.string.lds_activity_zone_msg);
        } else if (start) {
            msg = PubUtils.getString(getContext(), R.string.lds_privacy_zone_msg);
        }
        return msg;
    }

    /**
     * Static bridges such as this let the Rx chains in loadPrivacyConfig and subscribeTimer reach
     * private methods.
     */
    public static String getZoneMessageFor(NewLiveFragment fragment, Boolean type, Boolean start) {
        return fragment.getZoneMessage(type, start);
    }

    /**
     * An empty message means no zone applies, so the refresh runs at once; otherwise the user
     * confirms in showConfirmDialog.
     */
    private void onCheckInfoNext(boolean b, String s) {
        logDebug("checkInfoForSwitchTrackingState - onNext:" + s);
        hideLoading();
        if (TextUtils.isEmpty(s)) {
            postRefresh(b);
        } else {
            updateStatusOnUi(b, s);
        }
    }

    private void updateWifiStrength(String rssi) {
        isDisconnected = false;
        lastCommandTag = "";
        try {
            int rssiVal = Integer.parseInt(rssi);
            // Positive readings are taken as 0..100 strength and shifted to dBm. Example: "30"
            // becomes -70 (no hint), "15" becomes -85 (poor), "-75" stays -75 (weak).
            if (rssiVal>0){
                rssiVal = rssiVal-100;
            }
            if (rssiVal <= -80) {
                //太差
                isDisconnected = true;
                lastCommandTag = PubUtils.getString(AppContextHolder.getInstance(), R.string.lds_wifi_strength_tips_title_poor);
            } else if (rssiVal <= -72) {
                //较差
                isDisconnected = true;
                lastCommandTag = PubUtils.getString(AppContextHolder.getInstance(), R.string.lds_wifi_strength_tips_title_weak);
            } else {
                isDisconnected = false;
                lastCommandTag = "";
            }
        } catch (Exception e) {
            isDisconnected = false;
            lastCommandTag = "";
        }
        // Called from event and callback threads, so the state view is updated on the main looper.
        mainLooperHandler.post(() -> updateStateView());

    }

    private void onCheckInfoError(Throwable throwable) {
        logDebug("checkInfoForSwitchTrackingState - onError:" + throwable.getMessage());
        hideLoading();
    }

    private void updateSurfaceLayout() {
        try {
            // Landscape keeps the scale chosen by updatePlayerSize.
            if (isLandscape()) {
                return;
            }
            // Wide mode zooms to touchStartX, animated when focusing; fill mode 1 scales by
            // touchStartY; otherwise the scale is reset.
            if (hintShown) {
                if (isFocusing) {
                    surfaceView.animateScale(touchStartX, zoomListener, 100);
                    webrtcSurfaceView.animateScale(touchStartX, zoomListener, 100);
                } else {
                    webrtcSurfaceView.applyScale(webrtcSurfaceView, touchStartX);
                    surfaceView.applyScale(surfaceView, touchStartX);
                }
            } else {
                if (deviceBean.getPlayerFillMode() == 1) {
                    webrtcSurfaceView.applyScale(webrtcSurfaceView, touchStartY);
                    surfaceView.applyScale(surfaceView, touchStartY);
                } else {
                    webrtcSurfaceView.resetScale();
                    surfaceView.resetScale();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMoreDialogClick(View view) {
        alarmDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Sizes the player container, the video surface and, for WebRTC, the radar overlay for the
     * current orientation, then applies the matching scale. In portrait it also computes the
     * touchStartX and touchStartY scale factors the rest of the class reads.
     */
    private void updatePlayerSize(boolean isInit) {
        try {
            if (radarView != null) {
                radarView.setInitState(isInit);
                radarView.setDeviceRatio(deviceBean.getAspectRatio());
                radarView.setPlayerAspectRatio(deviceBean.getPlayerAspectRatio());
            }
            updateImageScaleType();

            LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
            // Landscape: the container takes the remaining weight and the video is fitted inside
            // the window by aspectRatio2. Example 2400x1080 with 16:9: ceil(1080 x 1.7778) = 1920
            // <= 2400, so width 1920, full height, and the control panel 32 dp narrower.
            if (isLandscape()) {
                bottomLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomMainLayout.requestLayout();

                frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                frameLayoutParams.height = 0;
                frameLayoutParams.weight = 1.0f;
                playerContainer.requestLayout();
                int winWidth = getResources().getDisplayMetrics().widthPixels;
                int winHeight = getResources().getDisplayMetrics().heightPixels;

                try {
                    if (deviceBean != null) {
                        if (isWebrtc) {//横屏
                            ViewGroup.LayoutParams layoutParams = webrtcSurfaceView.getLayoutParams();
                            if ((int) Math.ceil(winHeight * aspectRatio2) <= winWidth) {
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.width = (int) (winHeight * aspectRatio2);
                                controlPanel.getLayoutParams().width = (int) (winHeight * aspectRatio2) - AppUtils.dpToPx(getContext(), 32.0F);
                                controlPanel.requestLayout();
                            } else {
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = (int) (winWidth / aspectRatio2);
                            }
                            // Recorded so onRestore can give the surface its size back when it
                            // returns from the mini player.
                            lastState = webrtcSurfaceView.getLayoutParams().width;
                            retryCount = webrtcSurfaceView.getLayoutParams().height;
                            if (radarView != null) {
                                Timber.tag("RadarView").i("播放器外边框比例:" + deviceBean.getPlayerAspectRatio() + ",视频分辨率比例:" + deviceBean.getAspectRatio() + ",webrtcSurfaceViewWidth:" + lastState + ",webrtcSurfaceViewHeight:" + retryCount + ",videoContainerWidth:" + videoContainer.getLayoutParams().width + ",videoContainerHeight:" + videoContainer.getLayoutParams().height + ",screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);
                                radarView.setLandscapeMode(true);
                                radarView.setContainerSize(frameLayoutParams.width, winHeight);
                                logDebug3("setPlayerSize 横屏 floatRadarViewLayout show");
                                // Mode 2 keeps the radar in place but draggable over the landscape
                                // player.
                                attachRadarView(2, true);
                            }
                            webrtcSurfaceView.requestLayout();

                        } else {
                            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                            if ((int) Math.ceil(winHeight * aspectRatio2) <= winWidth) {
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.width = (int) (winHeight * aspectRatio2);
                            } else {
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = (int) (winWidth / aspectRatio2);
                            }
                            surfaceView.requestLayout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                controlPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                controlPanel.requestLayout();
                bottomLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomMainLayout.requestLayout();
                float winWidth = getResources().getDisplayMetrics().widthPixels;
                // Portrait height from the player ratio. Example: width 1080, ratio 16:9 gives
                // ceil(607.5) = 608; wide mode (isInit) uses the screen width instead, making the
                // frame square.
                int height = (int) Math.ceil(winWidth / aspectRatio);
                frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (isInit) {
                    frameLayoutParams.height = screenWidth;
                } else {
                    frameLayoutParams.height = height;
                }
                int containerHeight = frameLayoutParams.height;
                frameLayoutParams.weight = 0.0f;
                playerContainer.requestLayout();
                float computeHeight;
                float computeWidth;
                try {
                    if (deviceBean != null) {
                        if (isWebrtc) {
                            if (aspectRatio2 != aspectRatio) {
                                ViewGroup.LayoutParams frameParmars = webrtcSurfaceView.getLayoutParams();
                                // Video wider than the frame: full width, height winWidth /
                                // aspectRatio2. Example 1080 px and 2:1 gives 540, touchStartX =
                                // 1080 / 540 = 2.0 and touchStartY = 608 / 540, about 1.13.
                                if (aspectRatio2 > aspectRatio) {
                                    frameParmars.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    computeWidth = (int) (winWidth / aspectRatio2);
                                    frameParmars.height = (int) computeWidth;
                                    touchStartX = ((float) screenWidth) / computeWidth;
                                    touchStartY = ((float) height) / computeWidth;
                                    Timber.tag("RadarView").d(" 高缩放：webrtcSurfaceView width:" + frameParmars.width + "," + frameParmars.height);
                                } else {
                                    // Video narrower than the frame: full height, width height x
                                    // aspectRatio2, and the scale factors are taken against the
                                    // frame height.
                                    frameParmars.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    computeHeight = (int) (height * aspectRatio2);
                                    frameParmars.width = (int) computeHeight;
                                    touchStartX = ((float) screenWidth) / height;
                                    touchStartY = ((float) screenWidth) / computeHeight;
                                    Timber.tag("RadarView").d(" 宽缩放: webrtcSurfaceView width:" + frameParmars.width + "," + frameParmars.height);
                                }
                                webrtcSurfaceView.requestLayout();
                            } else {
                                ViewGroup.LayoutParams frameParmars = webrtcSurfaceView.getLayoutParams();
                                frameParmars.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                frameParmars.height = height;
                                touchStartX = ((float) screenWidth) / height;
                                webrtcSurfaceView.requestLayout();
                            }
                            lastState = webrtcSurfaceView.getLayoutParams().width;
                            retryCount = webrtcSurfaceView.getLayoutParams().height;
                            Timber.tag("RadarView").d(" 播放器外框height=" + frameLayoutParams.height + ",webrtcSurfaceViewWidth:" + lastState + ",webrtcSurfaceViewHeight:" + retryCount);
                            if (radarView != null) {

                                radarView.setLandscapeMode(false);
                                radarView.setContainerSize(playerContainer.getLayoutParams().width, containerHeight);
                                logDebug3("setPlayerSize 竖屏 floatRadarViewLayout show");
                                // Mode 1 puts the radar back into its original parent in portrait.
                                attachRadarView(1, false);
                            }
                        } else {
                            // The plain surface gets the full frame size; only the scale factors
                            // change with the video ratio.
                            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                            layoutParams.width = screenWidth;
                            layoutParams.height = height;
                            if (aspectRatio2 != aspectRatio) {
                                if (aspectRatio2 > aspectRatio) {
                                    computeWidth = (int) (winWidth / aspectRatio2);
                                    touchStartX = ((float) screenWidth) / computeWidth;
                                    touchStartY = ((float) height) / computeWidth;
                                } else {
                                    computeHeight = (int) (height * aspectRatio2);
                                    touchStartX = ((float) screenWidth) / height;
                                    touchStartY = ((float) screenWidth) / computeHeight;
                                }
                            } else {
                                touchStartX = ((float) screenWidth) / height;
                            }
                            surfaceView.requestLayout();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Scale is applied after the layout params so it matches the new size.
            updateSurfaceLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOperationClick(View view) {
        // The tip is shown before the request so it appears even if the request fails.
        showDisarmTipIfNeeded();
        getPresenter().requestOperation(deviceBean.id);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateSpeakerphone() {
        // Any headset, wired or Bluetooth, routes audio away from the loudspeaker.
        if (isAutoRetry || cameraOff) {
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
        } else {
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(true);
            }
        }

    }

    /**
     * Subscriber for the throttled StreamType messages published by onPartialUpdateEvent.
     */
    public static void checkSpeakAvailableFor(NewLiveFragment fragment, String sn) {
        fragment.checkSpeakAvailable(sn);
    }

    private void onJoinGroupDialogClick(View view) {
        lightDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateImageScaleType() {
        try {
            // Landscape fits the cached frame; portrait crops it in fill mode 1 or wide mode so it
            // matches the live video's scaling.
            if (isLandscape()) {
                cacheImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                liveStateController.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                if (deviceBean.getPlayerFillMode() == 1 || hintShown) {
                    cacheImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    liveStateController.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    cacheImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    liveStateController.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLightClick(View view) {
        // Light toggle inside the multi-light sheet; the state comes back later through a device
        // property update.
        if (liveAction.isLightOn()) {
            getPresenter().turnLightOff(deviceBean.id);
        } else {
            getPresenter().turnLightOn(deviceBean.id);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    private LDSTextView cancelButton;
    private LDSTextView confirmButton;
    Disposable subscription;
    private FlingView flingView;
    private FlingView smallFlingView;
    private View coverView;
    private LinearLayout tipsLayout;
    private UpgradeDialog upgradeDialog;
    private LiveRepository repository;
    private EasyPopup speakPopup;
    private EasyPopup speakHalfPopup;
    private Dialog confirmDialog2;
    private Dialog confirmDialog4;
    private int viewWidth;
    private int viewHeight;
    private float downX;
    private float downY;
    private boolean isStopped;
    private Runnable sleepRunnable;
    float lastRatio = 1.0F;
    float offsetY;
    float pinchLastDistance;
    float scrollOffset;

    private void showStateDialog(String type) {
        // Reuses the single confirmDialog: each type resets the texts and binds a new confirm
        // listener, so the last call decides what the confirm button does.
        cancelButton.setOnClickListener(v -> NewLiveFragment.this.onOfflineDialogCancel(v));
        switch (type) {
            case "turn_on":
                descTextView.setVisibility(View.VISIBLE);
                descTextView.setText(PubUtils.getString(getContext(), R.string.turnon_tips_title));
                contentText.setText(PubUtils.getString(getContext(), R.string.turnon_tips_content));
                cancelButton.setText(PubUtils.getString(getContext(), R.string.cancel));
                confirmButton.setText(PubUtils.getString(getContext(), R.string.confirm));
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewLiveFragment.this.confirmDialog.dismiss();
                        getPresenter().setCameraSwitch(NewLiveFragment.this.deviceBean.id, true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
            case "reboot":
                descTextView.setVisibility(View.GONE);
                contentText.setText(PubUtils.getString(getContext(), R.string.reboot_tips_content));
                cancelButton.setText(PubUtils.getString(getContext(), R.string.later));
                confirmButton.setText(PubUtils.getString(getContext(), R.string.reboot));
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewLiveFragment.this.confirmDialog.dismiss();
                        getPresenter().rebootDevice(NewLiveFragment.this.deviceBean.id);
                        if (NewLiveFragment.this.liveActivity != null) {
                            NewLiveFragment.this.liveActivity.finish();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
            case "auto_alarm":
                descTextView.setVisibility(View.VISIBLE);
                descTextView.setText(PubUtils.getString(getContext(), R.string.lds_attention));
                contentText.setText(PubUtils.getString(getContext(), R.string.lds_auto_alarm_tips));
                cancelButton.setText(PubUtils.getString(getContext(), R.string.cancel));
                confirmButton.setText(PubUtils.getString(getContext(), R.string.lds_ipc_disarm));
                // The auto alarm confirm disarms the camera.
                confirmButton.setOnClickListener(v -> NewLiveFragment.this.onDeleteDeviceClick(v));
                break;
            case "alarm":
                descTextView.setVisibility(View.VISIBLE);
                descTextView.setText(PubUtils.getString(getContext(), R.string.alarmon_tips_title));
                contentText.setText(PubUtils.getString(getContext(), R.string.alarmon_tips_content));
                cancelButton.setText(PubUtils.getString(getContext(), R.string.cancel));
                confirmButton.setText(PubUtils.getString(getContext(), R.string.turn_on));
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewLiveFragment.this.confirmDialog.dismiss();
                        getPresenter().turnOnAlarm(NewLiveFragment.this.deviceBean.id);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
        }
        confirmDialog.show();
    }

    /**
     * Zooms the player to a crop region. setCropRegion supplies the arguments, ratio = current /
     * max. Large jumps during an animation are rate-limited and the controls hide 3 s after the
     * last update.
     */
    private void updateZoom(int current, int max, int progressWidth, int deltaW, int offsetX, int deltaH) {
        synchronized (this) {
            uiHandler.removeCallbacks(hideRunnable);
            uiHandler.postDelayed(hideRunnable, 3000L);
            float ratio = (float) current / (float) max;
            // While resetZoom's 800 ms quiet period runs, crop updates only restart the hide
            // timer.
            if (isFirstLoad) {
                return;
            }
            // Ratios above 8 arriving within 300 ms of the previous one are dropped while an
            // animation runs.
            if (isAnimating && ratio > 8) {
                if (System.currentTimeMillis() - lastAnimTime < 300) {
                    return;
                }
            }
            lastAnimTime = System.currentTimeMillis();
            // Example: lastRatio 1.0 and ratio 3.0 differ by 2, so the animation takes 900 ms; 1.0
            // to 1.8 takes 500 ms.
            if (Math.abs(ratio - lastRatio) > 1) {
                animDuration = 900; // larger jumps get a longer animation
            } else {
                animDuration = 500;
            }
            lastRatio = ratio;
            scrollOffset = 0f;
            // Checked again after lastRatio is updated, so skipped updates still move the baseline
            // for the next duration choice.
            if (isFirstLoad || isAnimating) {
                return;
            }
            // translation that keeps the selected area centred at the new scale
            offsetY = ((progressWidth / 2f) - deltaW - (offsetX / 2f)) * ratio;
            // Example: progressWidth 1000, deltaW 300, offsetX 200 and ratio 2 give offsetY = (500
            // - 300 - 100) x 2 = 200.
            pinchLastDistance = ((current / 2f) - deltaH - (max / 2f)) * ratio;

            if (isWebrtc) {
                if (webrtcSurfaceView != null) {
                    webrtcSurfaceView.zoomTo(animDuration, progressWidth, current, ratio, offsetY, pinchLastDistance, zoomListener);
                }
            } else {
                if (surfaceView != null)
                    surfaceView.zoomTo(animDuration, progressWidth, current, ratio, offsetY, pinchLastDistance, zoomListener);
            }
        }
    }

    private void showTipsDialog() {
        // The upgrading hint appears in portrait only and closes by itself after ten minutes
        // through timeoutHandler.
        try {
            if (isLandscape()) {
                return;
            }
            if (hintDialog == null) {
                showUpgradingDialog();
            }
            hintDialog.show();
            if (confirmDialog4 != null) {
                confirmDialog4.dismiss();
            }
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
            long delay = 10 * 60 * 1000L;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(autoHideRunnable);
                timeoutHandler.postDelayed(autoHideRunnable, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        loadingView.dismissLoading();
    }

    private void updateStatusOnUi(boolean flag, String str) {
        if (getActivity() != null)
            runOnMainThread(() -> showConfirmDialog(flag, str));
    }

    public static void onZoneConfigError(NewLiveFragment fragment, Throwable error) {
        fragment.onCheckInfoError(error);
    }

    /**
     * Receives the debounced talk taps of plain streams. A true value while the page is not paused
     * toggles talk.
     */
    private void handleSpeakTap(Boolean canPlay) {
        AppLogger.info("speaktap", "ORVIN. SpeakTap===hasPause=" + hasPaused + "  canPlay=" + canPlay);
        // A false value only replaces a pending tap when the page stops, so nothing is shown.
        if (!canPlay) {
            return;
        }
        if (!hasPaused && canPlay) {
            IPCLiveAction action = this.liveAction;
            if (action != null) {
                if (!action.isTalking()) {
                    checkTalkPermission(this);
                } else {
                    getPresenter().stopTalk();
                }
            }
            return;
        }
        handleSpeakUnavailable();
    }

    /**
     * Mode 1 takes the radar out of its current parent: into the player at index 2 for full
     * screen, else back to its recorded parent and index. Other modes leave it in place and attach
     * the drag helper.
     */
    private void attachRadarView(int mode, boolean fullScreen) {
        if (mode == 1) {
            radarView.getDragHelper().release();
            ((ViewGroup) radarView.getParent()).removeView(radarView);
            if (fullScreen) {
                playerContainer.addView(radarView, 2);
                LogUtil.log("\u663e\u793a\u6a2a\u5c4f\u5168\u5c4f\u96f7\u8fbe\u754c\u9762,\u6dfb\u52a0\u5230\u64ad\u653e\u5668\u5c42\u7ea7 index:"
                        + radarIndex);
            } else if (radarParent != null) {
                radarView.resetPosition();
                radarParent.addView(radarView, radarIndex);
            }
        } else {
            LogUtil.log("\u663e\u793a\u53ef\u62d6\u52a8\u96f7\u8fbe\u754c\u9762");
            radarView.getDragHelper().attach(getActivity(), fullScreen, playerContainer, radarView);
        }
    }

    private static void ignoreThrowable(Throwable throwable) {
    }

    /**
     * Auto hide: covers the video and hides every bar; landscape also hides the side controls and
     * the activity title bar.
     */
    private void hideLiveControls() {
        coverView.setVisibility(View.VISIBLE);
        networkRssiTips.setVisibility(View.GONE);
        landscapeRssiTips.setVisibility(View.GONE);
        horLiveController.setVisibility(View.GONE);
        if (isLandscape()) {
            verController.setVisibility(View.GONE);
            verLightController.setVisibility(View.GONE);
            IpcLiveActivity activity = liveActivity;
            if (activity != null) {
                activity.getTitleBar().setVisibility(View.GONE);
            }
        }
        getPresenter().onControlsHidden();
    }

    public static void onSpeakPermissionResult(NewLiveFragment fragment, Boolean canPlay) {
        fragment.handleSpeakTap(canPlay);
    }

    /**
     * Runs from the WebRTC surface's frame listener: reports the first frame, stamps its time for
     * the play stats and refreshes the grid so items that depend on the video update.
     */
    private void onFirstFrameRendered() {
        logDebug("\u76f4\u64ad\u95f4 - \u9996\u5e27\u6e32\u67d3\u6210\u529f - \u6210\u529f\u56de\u8c03");
        LiveReporter reporter = new FirstFrameReporter();
        IpcDeviceBean device = this.deviceBean;
        if (device != null && !TextUtils.isEmpty(device.id)) {
            reporter.report(this.deviceBean.id);
        }
        getPresenter().playStats.firstFrameReceiveTime = System.currentTimeMillis();
        hideLoading();
        getPresenter().onFirstFrame();
        gridView.refreshItems();
    }

    private void showSpeakWavePop() {
        logDebug("onSpeak showSpeakWavePop");
        try {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The portrait popup anchors above the half-duplex speak button and the
                    // landscape one beside the grid; either exists only after initPopups.
                    if (NewLiveFragment.this.liveActivity.isPortrait()) {
                        if (NewLiveFragment.this.actionPopupA != null) {
                            NewLiveFragment.this.actionPopupA.showAtAnchorView(NewLiveFragment.this.verController.getSpeakHalfView(), 0, 1, 0, 0);
                        }
                    } else if (NewLiveFragment.this.popup != null) {
                        NewLiveFragment.this.popup.showAtAnchorView(NewLiveFragment.this.gridView, 1, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives StreamType values at most once per 2 s through subscribeTimer and checks them
     * against the control bar's actions while playing.
     */
    private void checkSpeakAvailable(String action) {
        if (horLiveController.containsAction(action) && presenter.isPlaying()) {
            isResumed();
        }
    }

    private void showRenewalDialog(String serviceId) {
        // Confirm renews the service with the given id through the presenter.
        cancelButton.setOnClickListener(v -> NewLiveFragment.this.onRenewalCancel(v));
        descTextView.setVisibility(View.VISIBLE);
        descTextView.setText(PubUtils.getString(getContext(), R.string.renewal_tips_title));
        contentText.setText(PubUtils.getString(getContext(), R.string.renewal_tips_content));
        cancelButton.setText(PubUtils.getString(getContext(), R.string.cancel));
        confirmButton.setText(PubUtils.getString(getContext(), R.string.ok));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewLiveFragment.this.confirmDialog.dismiss();
                getPresenter().renewService(serviceId);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        confirmDialog.show();
    }

    private static void ignoreError(Throwable e) {
    }

    private void showUpgradeInfoDialog() {
        UpgradeInfoBean info = this.upgradeInfo;
        // Only shown when the upgrade info says open; the dialog is created once and cannot be
        // cancelled, so one of its buttons must close it.
        if (info != null && info.isOpen()) {
            String repositoryName = SharePreferenceUtils.getPrefString(getContext(), "repositoryName", "");
            if (upgradeDialog == null) {
                upgradeDialog = new UpgradeDialog(getContext(), repositoryName);
            }
            upgradeDialog.showUpgrade(upgradeInfo.getTitle(), upgradeInfo.getContext(),
                    getResources().getString(R.string.lds_do_it_later),
                    getResources().getString(R.string.lds_update_now), upgradeInfo.getPartSplit(),
                    view -> onUpgradeLaterClick(view), view -> onUpgradeNowClick(view));
            upgradeDialog.setCancelable(false);
        }
    }

    private void onTipsDialogConfirm(View view) {
        confirmDialog2.dismiss();
        getPresenter().handleTipsConfirm();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Three buttons: update now (low-power devices through the presenter, others through the OTA
     * page), remind next time (global key nextTimeVersion) and skip (per device key). setTitle
     * reads both keys before showing it again.
     */
    private void showFirmwareUpdateDialog(String version) {
        if (confirmDialog4 != null) {
            confirmDialog4.dismiss();
        }
        (confirmDialog4 = new Dialog(getContext(), R.style.Theme_dialog)).setContentView(R.layout.update_dialog_layout);
        confirmDialog4.setCanceledOnTouchOutside(false);
        ((LDSTextView) confirmDialog4.findViewById(R.id.btn_tv0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewLiveFragment.this.confirmDialog4.dismiss();
                if (NewLiveFragment.this.deviceBean.isLowPowerDevice()) {
                    getPresenter().upgradeLowPowerDevice(NewLiveFragment.this.deviceBean.id);
                } else {
                    NewLiveFragment.this.startUpgrade();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ((LDSTextView) confirmDialog4.findViewById(R.id.btn_tv1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewLiveFragment.this.confirmDialog4.dismiss();
                SharePreferenceUtils.setPrefString(NewLiveFragment.this.getContext(), "nextTimeVersion", version);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ((LDSTextView) confirmDialog4.findViewById(R.id.btn_tv2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewLiveFragment.this.confirmDialog4.dismiss();
                SharePreferenceUtils.setPrefString(NewLiveFragment.this.getContext(),
                        NewLiveFragment.this.deviceBean.id + "skipVersion", version);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        confirmDialog4.show();
    }

    private void runHideControls() {
        logDebug("hideRunnable");
        hideLiveControls();
    }

    /**
     * Low-power cameras only: each user action restarts a two-minute (120000 ms) timer that calls
     * sleepLowPowerDevice.
     */
    private void resetLowPowerTimer() {
        if (deviceBean.isLowPowerDevice()) {
            prepareLowPowerTimer();
            mainHandler.removeCallbacks(sleepRunnable);
            mainHandler.postDelayed(sleepRunnable, 120000L);
        }
    }

    /**
     * Checks the OTA cache and then reloads the device info one second later.
     */
    private void onOtaWaitTimeout() {
        logDebug("otaWaitRunnable");
        checkOtaProgress();
        refreshDelayed(1000L);
    }

    private void refreshStateSoon() {
        scheduleRefresh(500);
    }

    private void onCameraTurnOn() {
        liveStateController.showTurnOn();
        updateSwitchState();
    }

    /**
     * Ends the zoom quiet period started by resetZoom.
     */
    private void clearFirstLoad() {
        isFirstLoad = false;
    }

    public static void onZoneConfigResult(NewLiveFragment fragment, boolean refreshOnly, String result) {
        fragment.onCheckInfoNext(refreshOnly, result);
    }

    private void onCameraTurnOff() {
        liveStateController.showTurnOff();
        updateSwitchState();
        reportLiveState("\u76f4\u64adTurnOff");
    }

    /**
     * Brings the page into the playing state once the presenter reports playback; disableTalk
     * routes it onto the main thread. It does nothing while the activity is not playable or the
     * page is stopped.
     */
    private void playStart() {
        if (liveActivity != null) {
            if (!liveActivity.isPlayable) {
                return;
            }
        }
        if (!isLiveReady()) {
            return;
        }
        updateSurfaceLayout();
        // WebRTC switches audio to communication mode; the plain player starts muted with talk
        // off.
        if (isWebrtc) {
            enterCallMode();
        } else {
            getPresenter().setMute(true);
            if (liveAction != null) {
                liveAction.setMute(true);
                liveAction.setTalking(false);
                liveAction.notifyChangeObservers();
            }
        }
        if (verLightController.getVisibility() != View.VISIBLE && horLiveController != null) {
            horLiveController.showControls();
            if (isLandscape()) {
                landscapeRssiTips.refresh();
            }
        }
        resetLowPowerTimer();
        cacheImage.setVisibility(View.GONE);
        // A camera that is on gets gestures, a kept-on screen, enabled controls and the stored
        // focus state; one that is off lets the screen sleep again.
        if (deviceBean.props.TurnOnOff) {
            enableScale();
            if (liveActivity != null) {
                liveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            liveStateController.stopLoading();
            liveStateController.setVisibility(View.GONE);
            if (isLandscape()) {
                landscapeRssiTips.refresh();
            } else {
                networkRssiTips.refresh();
            }
            horLiveController.setVisibility(View.VISIBLE);
            if (ptzControlView.getVisibility() == View.VISIBLE) {
                ptzControlView.setEnable(true);
            }
            // Record and speak items first, then the device items, since the latter copy
            // OpItem.snap.
            updateRecordSpeakStates(true);
            updateOpItemStates(isCallReady);
            if (!isWebrtc) {
                getPresenter().onPlayStarted();
            }
            updateAlarmDialog();
            isFocusing = SharePreferenceUtils.getPrefBoolean(AppContextHolder.getContext(),
                    deviceKeyPrefix + deviceBean.id + "isFocusing", isFocusing);
            applyFocusState();
        } else {
            if (liveActivity != null) {
                liveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            getPresenter().logEvent("摄像头当前处于关闭状态(playStart)");
        }
    }

    private void showAlertIfNeeded() {
        if (deviceBean != null) {
            // Shown at once when the device was unbound elsewhere; OK leaves the screen.
            if (DevUnbindTracker.isUnbound(deviceBean.id)) {
                if (alertDialog == null) {
                    showDeviceDeletedDialog();
                }
                alertDialog.show();
            }
        }
    }

    private void updateStateView() {
        liveStateController.updateState(isDisconnected, lastCommandTag);
    }

    /**
     * Starts tracking after checking zones. The flag is the current tracking mode; when tracking
     * is off and an activity or privacy zone applies, both zone states are fetched in parallel and
     * zipped into one message, else the refresh runs directly.
     */
    private void loadPrivacyConfig(boolean b) {
        boolean motionEnabled = deviceBean != null && deviceBean.props != null && "1".equals(deviceBean.props.MotionDetection_Enable);
        hasActivityZone = deviceBean.pushBean != null && deviceBean.pushBean.activityZoneConfig && motionEnabled;
        hasLoaded = deviceBean.pushBean != null && deviceBean.pushBean.privacyConfig && deviceBean.props != null && deviceBean.props.PrivacyNo > 0;
        // zone settings are only fetched when at least one of them applies
        if (!b && (hasActivityZone || hasLoaded)) {
            onPlayStart();
            addDisposable(repository.getActivityZoneState(this.hasActivityZone, this.deviceBean.id, this.deviceBean.password)
                    .zipWith(repository.getPrivacyZoneState(this.hasLoaded),
                            (given0, given1) -> getZoneMessageFor(this, (Boolean) given0, (Boolean) given1))
                    .subscribe(given0 -> onZoneConfigResult(this, b, (String) given0),
                            given0 -> onZoneConfigError(this, (Throwable) given0)));
        } else {
            postRefresh(b);
        }
    }

    private void setLoadingStep(int step) {
        networkRssiTips.setVisibility(View.GONE);
        liveStateController.setLoadingStepPosition(step);
    }
    private ConfirmDialog confirmDialog3;
    private LiveEventTracker eventTracker = new LiveEventTracker();
    private boolean hasRight = true;
    private boolean hasDown = true;
    public final String extraKeyLive;
    public final String extraKeyHideFacebookTip;
    private boolean isGestureStart;
    private GradientPTZCtrlView.OnPtzListener ptzDirectionListener;
    private GradientPTZCtrlView.OnPtzListener landscapeDirectionListener;
    private LiveStateController.StateListener stateActionListener;
    private int pendingSeek;

    /**
     * Puts the page into its offline state: reports the reconnect, stops record and talk, hides
     * the controls, and shows sleep (low-power) or the failed-reconnect view. WebRTC cameras that
     * are off show the camera-off view instead.
     */
    private void showOffline(int errorCode, String msg, boolean silentOffline) {
        Timber.e("jdoe.data 0000000  NewLiveFragment.showOffline  code=" + errorCode + "   message=" + msg + " visable:" + this.isLiveReady());
        if (horLiveController != null) {
            horLiveController.resetState();
        }
        IPCReconnectReporter mReporter = new IPCReconnectReporter();
        mReporter.report(deviceBean.id, errorCode, msg, getPresenter().liveSession);

        if (liveActivity != null) {
            try {
                getPresenter().setLiveStopped(true);
                setSleepMode();
                if (liveAction != null) {
                    liveAction.setMute(true);
                    liveAction.setTalking(false);
                    liveAction.notifyChangeObservers();
                }

                logDebug("showOffline:" + isWebrtc + " TurnOnOff==" + deviceBean.props.TurnOnOff);
                // A camera turned off is shown as off, not as failed.
                if (isWebrtc && !deviceBean.props.TurnOnOff) {
                    showCameraOff();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (surfaceView != null)
                surfaceView.setHasScale(false);
            networkRssiTips.setVisibility(View.GONE);
            landscapeRssiTips.setVisibility(View.GONE);
            horLiveController.setVisibility(View.GONE);
            if (ptzControlView.getVisibility() == View.VISIBLE) {
                ptzControlView.setEnable(false);
            }
            verController.setVisibility(View.GONE);
            ptzControl.setVisibility(View.GONE);
            verLightController.setVisibility(View.GONE);
            liveStateController.setVisibility(View.VISIBLE);

            if (deviceBean.isLowPowerDevice()) {
                mainHandler.removeCallbacks(hideControlsTask);
                // A silent offline (AppContextHolder.offlineFlag when showTip ran) keeps the state
                // view as it is.
                if (!silentOffline) {
                    liveStateController.changeToSleep();
                    logDebug("jdoe.data  --> changeToSleep 111111");
                }
                hideControlPanel();
            } else if (!silentOffline) {
                logDebug("jdoe.data  --> showFailedReconnect  1111 ");
                liveStateController.showFailedReconnect(errorCode);
                stopRadarTrack("直播离线");
            }

            updateRecordSpeakStates(false);
            updateOpItemStates(false);
            getPresenter().stopLive();
            liveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (liveActivity.isFullScreen()) {
                liveActivity.getTitleBar().setVisibility(View.VISIBLE);
                liveActivity.getTitleBar().setAlpha(1.0f);
            }
            if (lightDialog != null && lightDialog.isShowing()) {
                lightDialog.dismiss();
            }
            updateAlarmDialog();
            unlockScreen();
        }
    }

    private void showLoadingDelayed(long delayTime) {
        // Shows loading and re-posts onlineChangeTask; a later call cancels the earlier one so
        // only the last delay counts.
        liveStateController.showLoading();
        if (speakHandler != null) {
            speakHandler.removeCallbacks(onlineChangeTask);
            speakHandler.postDelayed(onlineChangeTask, delayTime);
        }
    }

    /**
     * Built once, with texts and buttons; updateAlarmDialog later fills the alarm type and shows
     * it.
     */
    private void initAlarmDialog() {
        if (alarmDialog == null) {
            alarmDialog = new ProgressDialog2(getAttachedActivity(), R.style.BottomDialog);
            alarmDialog.setContentLayout(R.layout.layout_ipc_alarm);
            alarmDeviceNameText = alarmDialog.findViewById(R.id.tv_ipc_name);
            alarmTypeText = alarmDialog.findViewById(R.id.tv_alarm_type);
            disarmText = alarmDialog.findViewById(R.id.tv_disarm);
            alarmDeviceNameText.setText(deviceBean != null ? deviceBean.name : "");
            alarmCloseView = alarmDialog.findViewById(R.id.img_alarm_close);
            alarmCloseView.setOnClickListener(view -> {
                onMoreDialogClick(view);
            });
            disarmText.setOnClickListener(view -> onOperationClick(view));
            alarmDialog.getWindow().setGravity(Gravity.BOTTOM);
            alarmDialog.getWindow().setWindowAnimations(R.style.LDSBottomDialog_DownToTop);
        }
    }

    private void dismissPopups() {
        try {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (liveActivity.isFullScreen()) {
                        if (!(popup == null)) {
                            popup.dismiss();
                        }
                    } else {
                        if (!(actionPopupA == null)) {
                            actionPopupA.dismiss();
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopStream() {
        if (isWebrtc) {
            if (webrtcSurfaceView != null)
                webrtcSurfaceView.stop();
        } else {
            if (surfaceView != null)
                surfaceView.stop();
        }
    }

    private void enableStandby() {
        // Only owners may change standby; others get a toast.
        if (deviceBean == null || !deviceBean.isOwner()) {
            showToastByResId(R.string.video_standby_no_permision);
        } else {
            getPresenter().setStandby(deviceBean.id, true);
        }
    }

    private void disableStandby() {
        if (deviceBean == null || !deviceBean.isOwner()) {
            showToastByResId(R.string.video_standby_no_permision);
        } else {
            getPresenter().setStandby(deviceBean.id, false);
        }
    }

    /**
     * Turns raw touches on the player into PTZ swipes or taps. Swipes need a single pointer, the
     * float equal to 1.0 and the PushBean PTZ flag; taps toggle the control bar.
     */
    private void handleTouchEvent(final float versionValue, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                hasMultiTouch = false;
                startX = event.getX();
                startY = event.getY();
                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_DOWN" + event.getPointerCount());
                // Static, so the press start is shared with any other live fragment instance.
                lastClickTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                hasMultiTouch = true;
                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_POINTER_DOWN" + event.getPointerCount());
                event.getPointerCount();
                break;
            case MotionEvent.ACTION_MOVE:
                new StringBuilder().append("surfaceTouch move 0==").append(event.getX()).append("-").append(deltaX);
                deltaX = event.getX();
                deltaY = event.getY();
                lastTouchX = Math.abs(deltaX - startX);
                lastTouchY = Math.abs(deltaY - startY);
                // The direction call repeats on each move event past the 30 px threshold, until
                // ACTION_UP stops it.
                if (versionValue == 1.0f && event.getPointerCount() == 1 && !hasMultiTouch) {
                    if (deviceBean.pushBean != null && deviceBean.pushBean.PTZ) {
                        if (lastTouchX > 30 || lastTouchY > 30) {
                            double distance = Math.sqrt(lastTouchX * lastTouchX + lastTouchY * lastTouchY);
                            // swipe angle against the horizontal, in degrees
                            int angle = Math.round((float) (Math.asin(lastTouchY / distance) / Math.PI * 180));
                            Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_MOVE X:" + lastTouchX + " Y:" + lastTouchY + " =" + angle);
                            // Example: dx 40, dy 30 gives a distance of 50 and asin(0.6), about 37
                            // degrees, so the swipe is horizontal; above 45 degrees it is
                            // vertical. Up sends move 2, down 1, left 6 and right 3, each gated by
                            // its direction flag.
                            if (deltaY < startY && angle > 45) {
                                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_MOVE角度:" + angle + ", 上");
                                if (hasDown) {
                                    isPtzMoving = true;
                                    getPresenter().startPtzMove(2);
                                }
                            } else if (deltaY > startY && angle > 45) {
                                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_MOVE角度:" + angle + ", 下");
                                if (downSwipeEnabled) {
                                    isPtzMoving = true;
                                    getPresenter().startPtzMove(1);
                                }
                            } else if (deltaX < startX && angle <= 45) {
                                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_MOVE角度:" + angle + ", 左");
                                if (hasRight) {
                                    isPtzMoving = true;
                                    getPresenter().startPtzMove(6);
                                }
                            } else if (deltaX > startX && angle <= 45) {
                                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_MOVE角度:" + angle + ", 右");
                                if (autoRefresh) {
                                    isPtzMoving = true;
                                    getPresenter().startPtzMove(3);
                                }

                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                long intervalTime = currentTime - lastClickTime;
                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_UP" + intervalTime + "==x:" + NewLiveFragment.lastTouchX + " y:" + NewLiveFragment.lastTouchY + " hasPointDown:" + hasMultiTouch);
                if (hintShown && versionValue == 1.0f && event.getPointerCount() == 1 && !hasMultiTouch) {
                    // In wide mode a single finger drag adds its leftward distance to pendingSeek,
                    // which is kept at 0 or more.
                    pendingSeek += (startX - deltaX);
                    if (pendingSeek < 0) {
                        pendingSeek = 0;
                    }
                }
                // A PTZ swipe ends with stopPtzMove, so that release never counts as a tap.
                if (deviceBean.pushBean != null && deviceBean.pushBean.PTZ && versionValue == 1.0f && isPtzMoving) {
                    getPresenter().stopPtzMove();
                    isPtzMoving = false;
                } else {
                    // a short tap without movement toggles the controls
                    if ((intervalTime <= 200) && NewLiveFragment.lastTouchX < 20 && NewLiveFragment.lastTouchY < 20 && !hasMultiTouch) {
                        // A tap first closes the light panel and restores gestures.
                        if (verLightController.getVisibility() == View.VISIBLE) {
                            verLightController.setVisibility(View.GONE);
                            enableScale();
                        }
                        if (controlPanel.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        horLiveController.toggleControls();
                    }
                }
                deltaX = 0;
                deltaY = 0;
                lastTouchX = 0;
                lastTouchY = 0;
                break;
        }
    }

    private void onDialogCancelClick(View view) {
        confirmDialog2.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onDialogConfirmClick(boolean checked, View view) {
        confirmDialog2.dismiss();
        postRefresh(checked);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onOfflineDialogCancel(View view) {
        confirmDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Shows the alarm sheet, or the auto alarm dialog in landscape, while playback is enabled and
     * the camera is auto-alarming; otherwise both dialogs are closed. Alarm type 65 shows the
     * motion label, 66 the person label, others none.
     */
    private void updateAlarmDialog() {
        if (OpItem.snap.isStateEnabled() && deviceBean.props.isAutoAlarming()) {
            int alarmType = deviceBean.props.alarmType;
            if (alarmType == 65) {
                alarmTypeText.setText(PubUtils.getString(getContext(), R.string.lds_motion));
            } else if (alarmType == 66) {
                alarmTypeText.setText(PubUtils.getString(getContext(), R.string.lds_person));
            } else {
                alarmTypeText.setText("");
            }
            if (isLandscape()) {
                this.showStateDialog("auto_alarm");
            } else {
                if (alarmDialog != null && !alarmDialog.isShowing()) {
                    try {
                        FitCenter transformation = new FitCenter();
                        ((RequestBuilder) ((RequestBuilder) Glide.with(this.getContext()).load(R.drawable.ic_alarming).optionalTransform(transformation))
                                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation)))
                                .into((ImageView) alarmDialog.findViewById(R.id.img_alarm));
                    } catch (Exception e) {
                    }

                    alarmDialog.show();
                }
            }
        } else {
            if (alarmDialog != null && alarmDialog.isShowing()) {
                alarmDialog.dismiss();
            }

            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

    /**
     * Multi-light devices only; the sheet is built once and lockScreen fills it from the current
     * props.
     */
    private void initLightControlDialog() {
        if (lightDialog == null) {
            if (deviceBean != null && deviceBean.isMultiLightControl()) {
                lightDialog = new ProgressDialog2(getAttachedActivity(), R.style.BottomDialog);
                lightDialog.setContentLayout(R.layout.layout_light_control);
                brightnessSeekBar = lightDialog.findViewById(R.id.seekbar_light);
                lightLayout = lightDialog.findViewById(R.id.layout_light);

                lightCloseView = lightDialog.findViewById(R.id.iv_close);
                lightCloseView.setOnClickListener(view -> {
                    onJoinGroupDialogClick(view);
                });

                lightOnOffView = lightDialog.findViewById(R.id.img_onoff);
                lightOnOffView.setOnClickListener(view -> {
                    onLightClick(view);
                });

                brightnessSeekBar.setIndicatorTextDecimalFormat("#");
                brightnessSeekBar.setIndicatorTextStringFormat("%s%%");
                brightnessSeekBar.setTimeRangeState(false);
                brightnessSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                        // Only the left thumb is used; its progress is rounded and sent when the
                        // user lets go, not while dragging.
                        if (isLeft) {
                            logDebug("onStopTrackingTouch: " + view.getLeftSeekBar().getProgress());
                            if (deviceBean != null)
                                getPresenter().setLightBrightness(deviceBean.id, Math.round(view.getLeftSeekBar().getProgress()));
                        }
                    }
                });
                lightDialog.getWindow().setGravity(Gravity.BOTTOM);
                lightDialog.getWindow().setWindowAnimations(R.style.LDSBottomDialog_DownToTop);
                lockScreen();
            }
        }
    }

    /**
     * Built on first use and reused. The confirm button's lambda holds the first call's flag;
     * later calls only change the text.
     */
    private void showConfirmDialog(boolean checked, String text) {
        if (confirmDialog2 == null) {
            confirmDialog2 = new Dialog(getContext(), R.style.Theme_dialog);
            confirmDialog2.setContentView(R.layout.del_dialog_layout);
            confirmDialog2.setCanceledOnTouchOutside(false);

            countdownText = confirmDialog2.findViewById(R.id.tip_content_tv);
            batteryText = confirmDialog2.findViewById(R.id.left_btn_tv);
            durationText = confirmDialog2.findViewById(R.id.right_btn_tv);
            batteryText.setText(PubUtils.getString(getContext(), R.string.cancel));
            durationText.setText(PubUtils.getString(getContext(), R.string.lds_turn_on));
            batteryText.setOnClickListener(view -> {
                onDialogCancelClick(view);
            });
            durationText.setOnClickListener(view -> {
                onDialogConfirmClick(checked, view);
            });
        }
        countdownText.setText(text);

        if (!confirmDialog2.isShowing()) {
            confirmDialog2.show();
        }
    }

    /**
     * The last entry flagged isCurrentDevice wins; a list without one leaves deviceBean unchanged.
     */
    private void setDeviceList(ArrayList list) {
        deviceList = list;
        try {
            for (IpcDeviceBean ipcDeviceBean : (ArrayList<IpcDeviceBean>) deviceList) {
                if (ipcDeviceBean.isCurrentDevice) {
                    deviceBean = ipcDeviceBean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreHiddenViews() {
        // Banners hidden as placeholders (INVISIBLE) fade back in.
        if (bottomPanelLayout.getVisibility() == View.INVISIBLE) {
            AnimationUtils.fadeIn(bottomPanelLayout, 50L);
        }
        if (joinGroupLayout.getVisibility() == View.INVISIBLE) {
            AnimationUtils.fadeIn(joinGroupLayout, 50L);
        }
        if (productRecommendLayout.getVisibility() == View.INVISIBLE) {
            AnimationUtils.fadeIn(productRecommendLayout, 50L);
        }
        if (bottomLayout.getVisibility() == View.INVISIBLE) {
            AnimationUtils.fadeIn(bottomLayout, 50L);
        }
    }

    /**
     * Exit countdown fed by setBrightness. Example: 3 shows the tip with 3; 0 closes the dialog,
     * stops the live and finishes the activity.
     */
    private void updateExitCountdown(int remain) {
        if (cancelDialog != null) {
            if (!cancelDialog.isShowing())
                cancelDialog.show();
            if (remain > 0) {
                exitTipsText.setText(String.format(Locale.US, PubUtils.getString(getContext(), R.string.exit_live_tips), remain));
            } else {
                cancelDialog.dismiss();
                getPresenter().stopLive();
                getActivity().finish();
            }
        }
    }

    private void toSleepOnUi(final boolean isSleep) {
        logDebug("toSleep");
        // Dropped when the fragment is no longer attached.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> applySleep(isSleep));
    }

    private void onDisarmCancelClick(View view) {
        confirmDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void enableScale() {
        if (isWebrtc) {
            if (webrtcSurfaceView != null)
                webrtcSurfaceView.setHasScale(true);
        } else {
            if (surfaceView != null)
                surfaceView.setHasScale(true);
        }
    }

    /**
     * Confirm handler of the auto alarm dialog: disarms through the presenter.
     */
    private void onDeleteDeviceClick(View view) {
        showDisarmTipIfNeeded();
        confirmDialog.dismiss();
        getPresenter().disarm(deviceBean.id);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void showDisarmTipIfNeeded() {
        if (deviceBean != null) {
            // Three model ids get an extra toast when disarming.
            if ("LK.IPC.A000039".equals(deviceBean.modelId) || "LK.IPC.A001481".equals(deviceBean.modelId) || "LK.IPC.A001533".equals(deviceBean.modelId))
                showToastByResId(R.string.lds_live_disarm_toast_tip);
        }
    }

    private void postRefresh(boolean isChecked) {
        if (getActivity() != null) {
            runOnMainThread(() -> applyRefresh(isChecked));
        }
    }

    /**
     * Shows the loading state; in full screen the title bar is restored so the user can leave.
     */
    private void showLoadingState() {
        logDebug("jdoe.data  将播放器转化为Loading状态");
        liveStateController.showLoading();
        liveStateController.setVisibility(View.VISIBLE);
        IpcLiveActivity activity = liveActivity;
        if (activity != null && activity.isFullScreen()) {
            liveActivity.getTitleBar().setVisibility(View.VISIBLE);
            liveActivity.getTitleBar().setAlpha(1.0f);
        }
    }

    /**
     * Camera switched off: hides the controls, disables items, stops the live and lets the screen
     * sleep. The on/off item stays enabled when MQTT is connected so the user can turn the camera
     * back on.
     */
    private void showCameraOff() {
        networkRssiTips.setVisibility(View.GONE);
        landscapeRssiTips.setVisibility(View.GONE);
        horLiveController.setVisibility(View.GONE);
        if (ptzControlView.getVisibility() == View.VISIBLE) {
            ptzControlView.setEnable(false);
        }
        verController.setVisibility(View.GONE);
        liveStateController.showTurnOff();
        ptzControl.setVisibility(View.GONE);
        verLightController.setVisibility(View.GONE);
        updateRecordSpeakStates(false);
        updateOpItemStates(false);
        if (liveAction != null) {
            liveAction.setTurnOnOff(false);
            if (isCallReady) {
                OpItem.onoff.setStateEnabled(true);
            }
            liveAction.notifyChangeObservers();
        }
        getPresenter().stopLive();
        Activity activity = liveActivity;
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (liveActivity.isFullScreen()) {
                liveActivity.getTitleBar().setVisibility(View.GONE);
                liveStateController.getTitleLayout().setVisibility(View.VISIBLE);
            }
        }
        if (lightDialog != null && lightDialog.isShowing()) {
            lightDialog.dismiss();
        }
        updateAlarmDialog();
    }

    private void onDeleteConfirmClick(View view) {
        deleteConfirmDialog.dismiss();
        eventTracker.track(16);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Skipped before a device is chosen.
     */
    private void syncOpItemStates() {
        if (deviceBean == null) {
            return;
        }
        updateOpItemStates(isCallReady);
    }

    /**
     * Mode 0 ends any fling or gesture mode on both surfaces.
     */
    private void resetSurfaceMode() {
        isGestureStart = false;
        if (surfaceView != null) {
            surfaceView.setMode(0);
        }
        if (webrtcSurfaceView != null) {
            webrtcSurfaceView.setMode(0);
        }
    }
    private LinearLayout upgradeBarLayout;
    private LdsWaveView rightWaveView;
    private boolean isAutoRefresh;
    private boolean isHasRight;
    private boolean isDownSwipeEnabled;
    private boolean isHasDown;
    public boolean isKVS;
    private boolean isPathOn;
    io.reactivex.processors.PublishProcessor debounceSubject = io.reactivex.processors.PublishProcessor.create();

    /**
     * Switches the page to landscape: resets zoom, hides the portrait banners, shows the full
     * screen PTZ pad when supported and hands the title and link views to the control bar.
     */
    private void toLandscape() {
        try {
            productRecommendLayout.setVisibility(View.GONE);
            logDebug("view_product_recommend 弹窗3 gone1");

            resetSurfaceMode();
            resetZoom();

            if (this.liveActivity != null) {
                this.liveActivity.hideTitleBar();
                this.liveActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // 横屏改变toolBar状态
            if (this.liveAction != null) {
                this.liveAction.setFullScreen(true);
                this.liveAction.notifyChangeObservers();
            }

            liveStateController.setFullscreen(true);
            ptzControl.setVisibility(deviceBean.pushBean.PTZ ? View.VISIBLE : View.GONE);
            verController.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            horLiveController.setFeatures(deviceBean.hasLight(), deviceBean.pushBean.siren, deviceBean.hasPath());
            horLiveController.setTitleView(liveActivity.getTitleView());
            networkRssiTips.setVisibility(View.GONE);
            landscapeRssiTips.hide();
            horLiveController.setLinkView(verController, deviceBean.pushBean.PTZ ? ptzControl : null);
            horLiveController.refresh();
            // Without PTZ the bottom area fills the parent instead of being centred.
            if (!deviceBean.hasPTZ()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
                layoutParams.height = -1;
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (this.upgradeInfo != null && this.upgradeInfo.isOpen()) {
                upgradeBarLayout.setVisibility(View.GONE);
            }
            bottomPanelLayout.setVisibility(View.GONE);
            logTrace("view_subscription_expired 弹窗1 gone00");

            joinGroupLayout.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams()).removeRule(RelativeLayout.BELOW);
            ((RelativeLayout.LayoutParams) radarView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LogUtil.logDebug("横屏显示");
            logTrace("view_join_group 弹窗2 gone22");
        } catch (Exception e) {
            logDebug("toLandscape e:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Resets the zoom for the entry type. Wide portrait scales back to touchStartX, every other
     * case to 0; the zoom bookkeeping is cleared as well.
     */
    private void updateSurfaceSize(int entryType) {
        if (!isWebrtc) {
            if (hintShown && !isLandscape()) {
                surfaceView.setScale(touchStartX, zoomListener, entryType);
            } else {
                surfaceView.setScale(0.0F, zoomListener, entryType);
            }
        } else {
            if (hintShown && !isLandscape()) {
                webrtcSurfaceView.setScale(touchStartX, zoomListener, entryType);
            } else {
                webrtcSurfaceView.setScale(0.0F, zoomListener, entryType);
            }
        }
        lastRatio = 1.0F;
        offsetY = 0.0F;
        pinchLastDistance = 0.0F;
        pendingAction = 0;
        pendingMode = 0;
    }

    private void onDialogConfirmClick(View v) {
        confirmDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static void onDebounceError(Throwable e) {
        ignoreError(e);
    }

    private void onDialogRetryClick(View view) {
        openPlayStore();
        confirmDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void applyState(boolean state) {
        if (state) {
            getPresenter().startRecord(deviceBean.id);
        } else {
            getPresenter().stopRecord(deviceBean.id);
        }
    }

    private void onPTZDirection(int dir) {
        // Pad directions map to presenter moves: 0 left to 3, 1 right to 6, 2 up to 1, 3 down to
        // 2.
        switch (dir) {
            case 0:
                logDebug("PTZCtrlView left");
                getPresenter().ptzMove(3);
                break;
            case 1:
                logDebug("PTZCtrlView right");
                getPresenter().ptzMove(6);
                break;
            case 2:
                logDebug("PTZCtrlView up");
                getPresenter().ptzMove(1);
                break;
            case 3:
                logDebug("PTZCtrlView down");
                getPresenter().ptzMove(2);
                break;
        }
    }

    /**
     * Lazily creates the presenter with this fragment as both its view and its listener holder.
     */
    private NewLivePresenter getPresenter() {
        if (presenter == null) {
            presenter = new NewLivePresenter(this, this);
        }
        return presenter;
    }

    private static void onBeanReceived(LDSBaseBean bean) {
        Timber.i("wakeUpOrSleep 退出直播间睡眠将设备休眠指令执行成功");
    }

    private void onPTZTapRelease() {
        logDebug("PTZCtrlView onTapRelease");
        getPresenter().stopPtz();
    }

    private static void onError(Throwable throwable) {
        Timber.i("wakeUpOrSleep 退出直播间时将设备休眠失败");
    }

    private void onFirstFrame() {
        dismissPopups();
    }

    /**
     * Shows the sleep state, sends the sleep command and stops WebRTC; runs on the UI thread
     * through toSleepOnUi.
     */
    private void applySleep(boolean state) {
        mainHandler.removeCallbacks(hideControlsTask);
        liveStateController.setVisibility(View.VISIBLE);
        liveStateController.showSleepState();
        controlPanel.setVisibility(View.GONE);
        // 睡眠
        getPresenter().sleepDevice(this.deviceBean.id, state);
        // 停止webrtc
        getPresenter().stopWebrtc(webrtcSurfaceView, false, "让设备休眠toSleep");
    }

    private void doNothing() {
    }

    /**
     * The count from setFps is shown as text; reaching 0 while the callback state is none of 1 to
     * 4 puts the camera to sleep.
     */
    private void onLoadingCountChanged(int i) {
        statusText.setText("" + i);
        LiveCallback liveCallback = callback;
        if (liveCallback != null && liveCallback.getState() != 3 && callback.getState() != 1 && callback.getState() != 2 && callback.getState() != 4 && i == 0) {
            toSleepOnUi(true);
        }
    }

    /**
     * Removes every callback on timeoutHandler, not only the auto hide.
     */
    private void hideDialogsAndTimers() {
        try {
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideControlPanel() {
        controlPanel.setVisibility(View.GONE);
        getPresenter().resetStream();
    }

    private void logTrace(String str) {
        LogUtil.logDebug("aaaaa:" + str);
    }

    /**
     * Prepares audio and playback for the chosen device and starts the right stream type. Cloud
     * playback is skipped for low-power cameras under 20% battery or critically low; the debounce
     * subscription is made before the null check.
     */
    private void initData() {
        LogManager.debug("initData");
        if (this.audioManager == null && getContext() != null) {
            try {
                this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                this.audioManager.setSpeakerphoneOn(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One saved repository name also passes the product id to the presenter.
        if ("M071-Linkind".equals(SharePreferenceUtils.getPrefString(getContext(), "repositoryName", ""))) {
            getPresenter().setProductId(this.deviceBean.productId);
        }
        // 云回放
        if (deviceBean.cloudPlayback) {
            if (isOtaInProgress(deviceBean.id)) {
                showTipsDialog();
                getPresenter().startPlayback(deviceBean.id);
            } else {
                if (deviceBean.isLowPowerDevice()) {
                    int batteryLevel = -1;
                    try {
                        batteryLevel = deviceBean.isLowPowerDevice() && deviceBean.props != null && !TextUtils.isEmpty(deviceBean.props.Battery_remaining)
                                ? Integer.valueOf(deviceBean.props.Battery_remaining) : -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: Battery_remaining "15" skips playback; "" or unparsable leaves -1
                    // and playback starts, unless the battery is critical.
                    if ((batteryLevel == -1 || batteryLevel >= 20) && !deviceBean.isCriticalBattery()) {
                        getPresenter().startPlayback(deviceBean.id);
                    }
                } else {
                    getPresenter().startPlayback(deviceBean.id);
                }
            }
        }
        // Talk taps from debounceSubject collapse over 800 ms and are handled on the main thread.
        this.subscription = this.debounceSubject.debounce(800L, TimeUnit.MILLISECONDS).compose(RequestScheduler.mainThread()).subscribe((obj) -> {
            onSpeakPermissionResult(NewLiveFragment.this, (Boolean) obj);
        }, (error) -> {
            onDebounceError((Throwable) error);
        });
        if(deviceBean == null){
            return;
        }
        getPresenter().device = deviceBean;
        getPresenter().config = getPresenter().createConfig();

        liveStateController.setLoadingStepsData(LoadingStepsRepository.getSteps());
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        String liveType = this.deviceBean.props.liveType;
        // A null type or the TUTK type uses the plain player; the KVS, LDS and combined types use
        // WebRTC.
        if (liveType != null && !Constans.IPC_LIVE_TYPE_TUTK.equals(liveType)) {
            if (Constans.IPC_LIVE_TYPE_KVS.equals(liveType) || Constans.IPC_LIVE_TYPE_LDS.equals(liveType) || Constans.IPC_LIVE_TYPE_KVS_AND_LDS.equals(liveType)) {
                this.isWebrtc = true;
            }
        } else {
            this.isWebrtc = false;
        }
        liveStateController.setIsWebrtc(this.isWebrtc);
        LogUtil.logDebug("setPlaySize initData");
        updatePlayerSize(this.hintShown);
        updateImageScaleType();
        if (this.deviceBean.isLowPowerDevice()) {
            this.horLiveController.setSleep(true);
        } else {
            this.horLiveController.setSleep(false);
        }
        showOverlayText(getPresenter().getOverlayText(this.deviceBean.id));
        // Plain player: SurfaceCallback hands the surface to the presenter, and the stream starts
        // as shared or P2P. Quality offers 2 levels.
        if (!this.isWebrtc) {
            getPresenter().setWebrtc(isWebrtc);
            getPresenter().initPlayer();
            surfaceCallback = new SurfaceCallback();
            surfaceView.getHolder().addCallback(surfaceCallback);
            if (this.deviceBean.share) {
                getPresenter().startSharedLive(this.deviceBean.id);
            } else {
                getPresenter().startP2pLive(this.deviceBean.id, this.deviceBean.p2pId, this.deviceBean.account, this.deviceBean.password, this.deviceBean.props.isDTLS);
                parseAudioCodecSet();
                if (this.deviceBean.props.TurnOnOff) {
                    getPresenter().powerOn();
                }
            }
            horLiveController.setQualityTotalCount(2);

        } else {
            getPresenter().setWebrtc(isWebrtc);
            surfaceView.setVisibility(View.GONE);
            webrtcSurfaceView.setVisibility(View.VISIBLE);
            flingRemoteView.setVisibility(View.VISIBLE);
            this.webrtcSurfaceView.init(WebrtcUtils.getEglContext(), null);
            this.webrtcSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            this.webrtcSurfaceView.setKeepScreenOn(true);
            webrtcSurfaceView.setTouchListener(webrtcTouchListener);
            webrtcSurfaceView.setOnFrameListener(() -> {
                this.onFirstFrameRendered();
            });
            liveStateController.resetStates();
            if (deviceBean.isCriticalBattery()) {
                pauseLiveState();
            } else {
                if (deviceBean.props.TurnOnOff) {
                    if (Constans.IPC_LIVE_TYPE_LDS.equals(liveType)) {
                        if (deviceBean.isLowPowerDevice()) {
                            getPresenter().wakeUp(this.deviceBean.id);
                        } else {
                            LogManager.info("WebRTC initData changePowerState TurnOnOff: " + this.deviceBean.props.TurnOnOff + " deviceBean: " + deviceBean);
                            if (deviceBean != null && deviceBean.props.TurnOnOff) {
                                getPresenter().startWebrtc(this.deviceBean, kvsParam, webrtcSurfaceView, false, "initData  turnOff");
                            }
                        }
                    } else {// KVS设备
                        retryTimes = 0;
                        getPresenter().startStream(this.deviceBean, "initData");
                    }
                } else {
                    showCameraOff();
                }
            }
            // Dynamic stream support adds a third quality level.
            horLiveController.setQualityTotalCount(deviceBean.props.isSupportDynamicStream() ? 3 : 2);
        }
        showAlertIfNeeded();
        if (recommendVisible) {
            getPresenter().requestRecommend(deviceBean.modelId);
        }
        StatusReporter.Companion.getInstance().setCurrentDeviceId(deviceBean.id);
        presenter.reportDeviceOpen(deviceBean.id);
    }

    // 同步 path 开关状态
    private void syncPathState() {
        if (this.liveAction != null) {
            this.liveAction.setPathOn(this.isRadarOn);
            this.liveAction.notifyChangeObservers();
        }
    }

    /**
     * Builds the device-deleted dialog; initViews runs this once, so later shows reuse it.
     */
    private void showDeviceDeletedDialog() {
        alertDialog = new CommonDialog(getAttachedActivity());
        alertDialog.setMessage(PubUtils.getString(getAttachedActivity(), R.string.lds_ipc_deveice_deleted_tip));
        alertDialog.setPositiveButton(PubUtils.getString(getAttachedActivity(), R.string.ok));
        alertDialog.setButtonListener(new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    getAttachedActivity().finish();
                }
            }
        });
    }

    /**
     * Publishes a StreamType value to the 2 s throttle from subscribeTimer.
     */
    private void publishMessage(String message) {
        eventProcessorB.onNext(message);
    }

    private void showUpgradingDialog() {
        hintDialog = new CommonDialog(getAttachedActivity());
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.setMessage(PubUtils.getString(getAttachedActivity(), R.string.lds_ipc_device_upgrading_tip));
        hintDialog.setPositiveButton(PubUtils.getString(getAttachedActivity(), R.string.ok));
        hintDialog.setButtonListener(new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                if (hintDialog != null) {
                    hintDialog.dismiss();
                    openOtaPage();
                }
            }
        });
    }

    /**
     * Example: audioCodec {"rate":16000} sets 16000; bad or missing JSON keeps the old rate.
     */
    private void parseAudioCodecSet() {
        try {
            String json = deviceBean.props.audioCodec;
            JSONObject jsonObject = new JSONObject(json);
            audioRate = jsonObject.getInt("rate");
            logDebug("parseAudioCodecSet:" + audioRate);
            getPresenter().setAudioRate(audioRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the operation menu from the device's capabilities. Record and snap come first, then
     * speak (half or full duplex), alarm, light, storage, album, multi view, path, tracking and
     * focus. It also configures the PTZ pads, the resolution range and the battery display.
     */
    private void setupOperationItems() {
        this.opItems = new ArrayList<>();
        this.opItems.add(OpItem.record);
        this.opItems.add(OpItem.snap);
        // One model id is forced into half duplex talk mode "1".
        if (this.deviceBean.modelId != null && this.deviceBean.modelId.contains("IPC.A001328")) {
            this.deviceBean.props.talkMode = "1";
        }
        // A null or "1" talk mode uses hold-to-speak with wave popups; "2" uses full duplex.
        if (this.deviceBean.props.talkMode == null || this.deviceBean.props.talkMode.equals("1")) {
            this.opItems.add(OpItem.speakHalf);
            this.verController.setSpeakMode(true, false);
            initPopups();
        } else if (this.deviceBean.props.talkMode.equals("2")) {
            this.opItems.add(OpItem.speakFull);
            this.verController.setSpeakMode(false, true);
        }
        if (this.deviceBean.pushBean != null && this.deviceBean.pushBean.siren) {
            this.liveAction.setAlarm(this.deviceBean.props.sirenRing);
            this.opItems.add(OpItem.alarm);
            initAlarmDialog();
        }
        if (this.deviceBean.hasLight()) {
            this.liveAction.setLightOn(this.deviceBean.props.LightOnOff);
            this.opItems.add(OpItem.light);
            initLightControlDialog();
        }
        this.opItems.add(OpItem.sdcard);
        this.opItems.add(OpItem.album);
        this.opItems.add(OpItem.multiView);
        if (this.deviceBean.hasPath()) {
            this.opItems.add(OpItem.path);
        }
        if (this.deviceBean.pushBean != null && this.deviceBean.pushBean.tracing) {
            this.liveAction.setTrackingMode(this.deviceBean.props.trackingMode);
            this.opItems.add(OpItem.tracking);
        }

        if (this.deviceBean.liveHasFocus()) {
            this.opItems.add(OpItem.focus);
        }

        this.gridView.setDataList(this.opItems);
        // Item sizes depend on the measured grid, so they are set once after the next layout.
        this.gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                gridView.adjustItemSize();
            }
        });
        // 设备状态为off时关闭直播
        if (!this.deviceBean.props.TurnOnOff) {
            showCameraOff();
        }
        if (this.deviceBean.hasPTZ()) {
            if (isLandscape()) {
                ptzControl.setVisibility(View.VISIBLE);
            } else {
                if (ptzControlView != null) {
                    ptzControlView.setVisibility(View.VISIBLE);
                    ptzControlView.setIntervalMills(300);
                    ptzControlView.setOnDirectTapListener(ptzListener);
                }
            }
            ptzControl.setIntervalMills(300);
            ptzControl.setOnDirectTapListener(horPtzListener);

        } else {
            ptzControl.setVisibility(View.GONE);
            if (ptzControlView != null) {
                ptzControlView.setVisibility(View.GONE);
            }
        }
        // Sorts the resolutions in place, ascending. Example: [3, 1, 2] becomes [1, 2, 3], so 1 is
        // the minimum and 3 the maximum.
        if (this.deviceBean.pushBean != null && this.deviceBean.pushBean.resolution != null && this.deviceBean.pushBean.resolution.length >= 2) {
            int[] res = this.deviceBean.pushBean.resolution;
            for (int i = 1; i < res.length; i++) {
                for (int j = 0; j < res.length - 1; j++) {
                    if (res[j] > res[j + 1]) {
                        int temp = res[j];
                        res[j] = res[j + 1];
                        res[j + 1] = temp;
                    }
                }
            }
            horLiveController.setMin_res(res[0]);
            this.deviceBean.pushBean.setMin_res(res[0]);
            horLiveController.setMax_res(res[res.length - 1]);
            this.deviceBean.pushBean.setMax_res(res[res.length - 1]);
        }
        // A direction list turns every swipe direction off and then enables those listed. 4
        // entries give pad direction value 15, 2 entries value 3.
        if (this.deviceBean.pushBean != null && this.deviceBean.pushBean.PTZDirection != null) {
            this.autoRefresh = false;
            this.hasRight = false;
            this.downSwipeEnabled = false;
            this.hasDown = false;
            int[] directions = this.deviceBean.pushBean.PTZDirection;
            if (directions.length == 4) {
                if (ptzControlView != null) {
                    ptzControlView.setDirection(15);
                }
                ptzControl.setDirection(15);
            } else if (directions.length == 2) {
                if (ptzControlView != null) {
                    ptzControlView.setDirection(3);
                }
                ptzControl.setDirection(3);
            }
            for (int direction : directions) {
                switch (direction) {
                    case 0:
                    default:
                        break;
                    case 1:
                        this.downSwipeEnabled = true;
                        break;
                    case 2:
                        this.hasDown = true;
                        break;
                    case 3:
                        this.autoRefresh = true;
                        break;
                    case 6:
                        this.hasRight = true;
                        break;
                }
            }
        }
        if (this.deviceBean.props == null || TextUtils.isEmpty(this.deviceBean.props.Battery_remaining)) {
            horLiveController.clearBattery();
        } else {
            logDebug("deviceBean.props.Battery_remaining: " + this.deviceBean.props.Battery_remaining);
            horLiveController.setBattery(this.deviceBean.props.Battery_remaining);
            if (TextUtils.isEmpty(deviceBean.props.charging) || !deviceBean.props.charging.equals("1")) {
                horLiveController.setCharging(false);
            } else {
                horLiveController.setCharging(true);
            }
        }
    }

    /**
     * Stops recording and talking; used before pausing or going offline.
     */
    private void setSleepMode() {
        if (this.liveAction != null) {
            if (this.liveAction.isRecording()) {
                getPresenter().stopRecordAction(this.liveAction);
            }
            if (this.liveAction.isTalking()) {
                getPresenter().stopTalking();
            }
        }
    }
    private LDSTextView statusText2;
    private ImageView trialCloseImage;
    io.reactivex.processors.PublishProcessor eventProcessorB = io.reactivex.processors.PublishProcessor.create();

    /**
     * Both talk wave popups, portrait above the speak button and landscape to the left; each wave
     * view is stored when its popup content is created.
     */
    private void initPopups() {
        actionPopupA = ((EasyPopup.create()
                .setContentView(getContext(), R.layout.layout_center_pop_above)
                .setFocusable(false))
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void onViewCreated(View view, EasyPopup easyPopup) {
                        view.findViewById(R.id.v_arrow_above).setBackground(new RoundBackground(13, Color.WHITE));
                        waveView = (LdsWaveView) view.findViewById(R.id.wave_view);
                    }
                }))
                .apply();

        popup = ((EasyPopup.create()
                .setContentView(getContext(), R.layout.layout_center_pop_left)
                .setFocusable(false))
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void onViewCreated(View view, EasyPopup easyPopup) {
                        view.findViewById(R.id.v_arrow_left).setBackground(new RoundBackground(15, Color.parseColor("#A4000000")));
                        leftWaveView = (LdsWaveView) view.findViewById(R.id.wave_view);
                    }
                }))
                .apply();
    }

    /**
     * Animates both surfaces back to no zoom in 20 ms. Crop updates are ignored for 800 ms, which
     * stops a late update from zooming again after a rotation.
     */
    private void resetZoom() {
        uiHandler.removeCallbacks(hideRunnable);
        uiHandler.removeCallbacks(delayedRunnable);
        AnimationUtils.cancelAnimations();
        uiHandler.postDelayed(delayedRunnable, 800L);
        isFirstLoad = true;
        IpcWebrtcSurfaceView v = webrtcSurfaceView;
        if (v != null) {
            v.zoomTo(0.0f, zoomListener, 20);
        }
        IpcSurfaceView src = surfaceView;
        if (src != null) {
            src.zoomTo(0.0f, zoomListener, 20);
        }
    }

    private void subscribeTimer() {
        // Takes the first StreamType message every 2 s; this subscription is added with
        // addDisposable.
        addDisposable(eventProcessorB.throttleFirst(2L, TimeUnit.SECONDS).compose(RequestScheduler.applySchedulers()).subscribe(code -> checkSpeakAvailableFor(this, (String) code), error -> onIgnoredError((Throwable) error)));
    }

    /**
     * 根据 ptz能力，调整 正常view的布局
     */
    private void updateBottomLayout() {
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
        if (deviceBean.hasPTZ()) {//当前 有ptz
            bottomLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            logDebug3("有ptz，移除CENTER_IN_PARENT 依赖，(播放器以及menu)不居中布局");
        } else {
            if (isRadarOn) {//雷达开启
                if (!isLandscape()) {//竖屏
                    //直播页底部布局控制在 radaView的正下方
                    bottomLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    bottomLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    bottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.radarViewLayout);
                    logDebug3("没有ptz，竖屏 直播雷达开启 -  remove CENTER_IN_PARENT 依赖， (播放器以及menu) add below 在radarview底下展示");
                }
            } else {//雷达未开启
                bottomLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                logDebug3("没有ptz，直播雷达未开启 - add CENTER_IN_PARENT 依赖，(播放器以及menu)居中布局");
            }
        }
        // Heights depend on these rules, so they are recomputed after every rule change.
        adjustLayoutHeight();
    }


    /**
     * Binds the views and wires their listeners. The PushBean is parsed first because the aspect
     * ratios and the PTZ layout depend on it. An empty value gets a default PushBean with
     * resolutions 0 and 1.
     */
    private void initViews2(View view) {
        deviceSn = SharePreferenceUtils.getPrefString(getContext(), deviceBean.productId, "");

        logDebug("thing:" + deviceSn);
        if (!TextUtils.isEmpty(deviceSn)) {
            PushBean pushBean = new Gson().fromJson(deviceSn, new TypeToken<PushBean>() {
            }.getType());
            deviceBean.pushBean = pushBean;
        } else {
            deviceBean.pushBean = new PushBean();
            deviceBean.pushBean.resolution = new int[]{0, 1};
        }
        aspectRatio = deviceBean.getPlayerAspectRatio();
        aspectRatio2 = deviceBean.getAspectRatio();
        productRecommendLayout = (LinearLayout) view.findViewById(R.id.view_product_recommend);
        lightIcon = (ImageView) view.findViewById(R.id.iv_recommended_close);
        alarmImage = (ImageView) view.findViewById(R.id.iv_product_icon);
        statusText2 = (LDSTextView) view.findViewById(R.id.tv_recommended_content);
        bottomLayout = (LinearLayout) view.findViewById(R.id.view_trialpackage);
        deviceNameText = (TextView) view.findViewById(R.id.btnRedeem);
        deviceNameText.getPaint().setFlags(8);
        deviceNameText.setOnClickListener(this);
        trialCloseImage = (ImageView) view.findViewById(R.id.iv_trial_close);
        trialCloseImage.setOnClickListener(this);
        productRecommendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (com.garnorex.utils.ClickUtils.isFastClick(v, 500L)) {
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (sku == null) {
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                SensorsLogger.getInstance().trackEvent("DeviceControlPageRecommendations", deviceBean != null ? sku.getSku() : "");
                if (liveActivity != null) {
                    liveActivity.openUrl(String.format("%s?utm_source=AppDevicePage&utm_medium=AppDeviceControlPage&utm_campaign=%s", sku.getUrl(), sku.getSku()));
                }
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        lightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsLogger.getInstance().trackEvent("DeviceControlPageClose", sku != null ? sku.getSku() : "");
                productRecommendLayout.setVisibility(8);
                logDebug("view_product_recommend " + "弹窗3 gone0");
                recommendVisible = false;
                SharePreferenceUtils.setPreLong(AppContextHolder.getAppContext(), deviceBean.modelId + "AD_CLOSE_KEY", System.currentTimeMillis());
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 2592000000 ms is 30 days since the banner was closed for this model.
        long preLong = SharePreferenceUtils.getPrefLong(AppContextHolder.getAppContext(), deviceBean.modelId + "AD_CLOSE_KEY", 0L);
        recommendVisible = "US".equals(SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "countryCode", "")) && (System.currentTimeMillis() - preLong > 2592000000L);
        bottomBarLayout = (RelativeLayout) view.findViewById(R.id.ll_new_live_fragment);
        bottomMainLayout = (LinearLayout) view.findViewById(R.id.bottom_main_layout);
        controlLayout = (LinearLayout) view.findViewById(R.id.ptz_layout);//ptz整个控制盘区域
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        updateBottomLayout();//根据 有无ptz能力，调整布局
        // Shared confirm dialog for showStateDialog and showRenewalDialog; note that confirmButton
        // is the left button and cancelButton the right one.
        confirmDialog = new Dialog(getContext(), R.style.Theme_dialog);
        confirmDialog.setContentView(R.layout.del_dialog_layout);
        confirmDialog.setCanceledOnTouchOutside(false);
        descTextView = (LDSTextView) confirmDialog.findViewById(R.id.tip_title_tv);
        contentText = (LDSTextView) confirmDialog.findViewById(R.id.tip_content_tv);
        confirmButton = (LDSTextView) confirmDialog.findViewById(R.id.left_btn_tv);
        cancelButton = (LDSTextView) confirmDialog.findViewById(R.id.right_btn_tv);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadingView = new LoadingDialog(getActivity());
        ptzControl = (GradientPTZCtrlView) view.findViewById(R.id.ptzCtrlViewFull);//全屏ptz
        ptzControlView = (GradientPTZCtrlView) view.findViewById(R.id.ptzCtrlView);//半屏ptz
        ptzControlView.setEnable(false);
        verController = (VerLiveController) view.findViewById(R.id.verLiveController);
        verLightController = (VerLightController) view.findViewById(R.id.ver_light_controller);
        verLightController.setLightListener(new VerLightController.LightListener() {
            @Override
            public void onBrightnessChanged(int value) {
                if (deviceBean != null) {
                    getPresenter().setBrightness(deviceBean.id, value);
                }
            }

            @Override
            public void onPowerChanged(boolean isChecked) {
                if (isChecked) {
                    getPresenter().turnOn(deviceBean.id);
                } else {
                    getPresenter().turnOff(deviceBean.id);
                }
            }
        });
        verController.setOnClickListener(this);

        playerContainer = (FrameLayout) view.findViewById(R.id.player_layout);//播放器容器
        videoContainer = (FrameLayout) view.findViewById(R.id.video_container);
        menuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        gridView = (ShrinkGridRecyclerView) view.findViewById(R.id.menuGridView);
        horLiveController = (HorLiveController) view.findViewById(R.id.horLiveControler);
        coverView = view.findViewById(R.id.cover_view);
        surfaceView = (IpcSurfaceView) view.findViewById(R.id.surface_view);
        flingSurfaceView = (FlingView) view.findViewById(R.id.fling_surface_view);
        // Fling pans the zoomed plain surface only between onFlingStart and onFlingEnd, in mode 3;
        // mode 0 restores normal handling.
        flingSurfaceView.setAttachView(surfaceView);
        flingSurfaceView.getFlingViewHelper().setFlingListener(new com.garnorex.base.views.FlingViewHelper.Listener() {
            @Override
            public void onFlingMove(int x, int y) {
                if (flingActive) {
                    if (surfaceView != null) {
                        surfaceView.setMode(3);
                        surfaceView.pan(x, y);
                    }
                }
            }

            @Override
            public void onFlingEnd() {
                flingActive = false;
                if (surfaceView != null) {
                    surfaceView.setMode(0);
                }
            }

            @Override
            public void onFlingStart() {
                flingActive = true;
            }
        });
        floatMapWindow = (FloatPlayerMapWindow) view.findViewById(R.id.floatMapWindow);
        radarView = (RadarViewLayout) view.findViewById(R.id.radarViewLayout);
        radarView.setPlayerViewLayout(playerContainer);
        // Saved here because attachRadarView needs them after the radar has been moved.
        radarParent = (ViewGroup) radarView.getParent(); //雷达的父布局
        radarIndex = radarParent.indexOfChild(radarView);//雷达view 在 父布局中的位置索引
        radarView.setListener(new RadarViewLayout.RadarListener() {
            @Override
            public void onRadarOpen() {
                if (horLiveController != null) {
                    horLiveController.hideMenu();
                }
                if (verLightController != null && verLightController.getVisibility() == View.VISIBLE) {
                    verLightController.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRadarClose() {
                miniWebRtcContainer.hide();
            }

            // Minimizing docks the radar, moves the WebRTC surface into the mini player and stops
            // the main view.
            @Override
            public void onRadarMinimize() {
                attachRadarView(1, isLandscape());
                miniWebRtcContainer.show();
                radarView.getDragHelper().attachMiniPlayer(liveActivity, isLandscape(), playerContainer, miniWebRtcContainer);
                LogUtil.log("RadarView showMiniPlayer");
                stopStream();
            }
        });
        miniWebRtcContainer = (MiniWebRtcSurfaceViewContainer) view.findViewById(R.id.miniWebRtcViewContainer);
        miniWebRtcContainer.setListener(new MiniWebRtcSurfaceViewContainer.Listener() {
            @Override
            public void onRestore() {
                logDebug("恢复主屏显示直播页");

                videoContainer.setBackgroundColor(Color.BLACK);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webrtcSurfaceView.getLayoutParams();
                params.width = lastState;
                params.height = retryCount;
                webrtcSurfaceView.setLayoutParams(params);
                webrtcSurfaceView.setTouchListener(webrtcTouchListener);
                enableScale();
                videoContainer.addView(webrtcSurfaceView, 0);
                webrtcSurfaceView.requestLayout();
                if (isLandscape()) {
                    LogUtil.log("显示支持小屏拖动的雷达");
                    attachRadarView(2, isLandscape());
                }
            }
        });
        webrtcSurfaceView = (IpcWebrtcSurfaceView) view.findViewById(R.id.remote_view);
        flingRemoteView = (FlingView) view.findViewById(R.id.fling_remote_view);
        flingRemoteView.setAttachView(webrtcSurfaceView);
        flingRemoteView.getFlingViewHelper().setFlingListener(new com.garnorex.base.views.FlingViewHelper.Listener() {
            @Override
            public void onFlingMove(int x, int y) {
                if (flingActive && webrtcSurfaceView != null) {
                    webrtcSurfaceView.setMode(3);
                    webrtcSurfaceView.pan(x, y);
                }
            }

            @Override
            public void onFlingEnd() {
                flingActive = false;
                if (webrtcSurfaceView != null) {
                    webrtcSurfaceView.setMode(0);
                }
            }

            @Override
            public void onFlingStart() {
                flingActive = true;
            }
        });

        miniWebRtcContainer.setWebrtcSurfaceView(webrtcSurfaceView);
        miniWebRtcContainer.setPlayer(playerContainer);
        webrtcSurfaceView.setFloatMapWindow(floatMapWindow);
        surfaceView.setFloatMapWindow(floatMapWindow);
        liveStateController = (LiveStateController) view.findViewById(R.id.state_controller);
        if (deviceBean != null) {
            liveStateController.setDeviceId(deviceBean.id);
        }
        contentView = view.findViewById(R.id.view_black);
        backImageView = (ImageView) liveStateController.findViewById(R.id.iv_back);
        cacheImage = (ImageView) view.findViewById(R.id.img_cache);
        backImageView.setOnClickListener(this);
        controlPanel = view.findViewById(R.id.enquire_layout);
        upgradeLayout = (LinearLayout) view.findViewById(R.id.ll_upgrade);
        upgradeLayout.setOnClickListener(this);
        statusText = (LDSTextView) view.findViewById(R.id.txt_count_time);
        actionButton = (Button) view.findViewById(R.id.btn_yes);
        actionButton.setOnClickListener(this);
        bottomPanelLayout = (LinearLayout) view.findViewById(R.id.view_subscription_expired);
        joinGroupLayout = (RelativeLayout) view.findViewById(R.id.view_join_group);
        ((LDSTextView) joinGroupLayout.findViewById(R.id.tv_dismiss)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                joinGroupLayout.setVisibility(8);
                logDebug3("view_join_group " + "弹窗2 gone11");
                isJoinGroupTipHidden = true;
                SharePreferenceUtils.setPrefBoolean(getAttachedActivity(), deviceKeyPrefix + "IS_HIDE_JOIN_FACEBOOK_GROUP_TIP", true);
                adjustLayoutHeight();
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((Button) joinGroupLayout.findViewById(R.id.btn_join)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(AppInfoUtils.getJoinGroupUrl(getAttachedActivity())));
                    getAttachedActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        liveStateController.setOnStateClickListener(stateListener);
        gridView.setOnEventCallback(muteListener);
        horLiveController.setOnEventCallback(muteListener);
        verController.setOnEventCallback(muteListener);
        // The three controllers must observe liveAction before any state change is published.
        liveAction.addObserver(gridView);
        liveAction.addObserver(verController);
        liveAction.addObserver(horLiveController);
        surfaceView.setTouchListener(surfaceTouchListener);

        // Exit countdown dialog used by updateExitCountdown; its only button leaves the screen.
        cancelDialog = new Dialog(getContext(), R.style.Theme_dialog);
        cancelDialog.setContentView(R.layout.state_dialog_layout);
        cancelDialog.setCanceledOnTouchOutside(false);
        LDSTextView titleText = (LDSTextView) cancelDialog.findViewById(R.id.tip_title_tv);
        titleText.setVisibility(8);
        exitTipsText = (LDSTextView) cancelDialog.findViewById(R.id.tip_dialog_tv);
        LDSTextView laterButton = (LDSTextView) cancelDialog.findViewById(R.id.later_btn_tv);
        String repositoryName = SharePreferenceUtils.getPrefString(getContext(), "repositoryName", "");
        if ("M071-AiDot".equals(repositoryName) || "acn-AiDotCN".equals(repositoryName)) {
            laterButton.setTextColor(Color.parseColor("#FC8E35"));
        } else {
            laterButton.setTextColor(Color.parseColor("#1562DB"));
        }
        LDSTextView sureButton = (LDSTextView) cancelDialog.findViewById(R.id.sure_btn_tv);
        View lineView = cancelDialog.findViewById(R.id.view_line);
        sureButton.setVisibility(8);
        lineView.setVisibility(8);
        laterButton.setText(PubUtils.getString(getContext(), R.string.yes));
        laterButton.setOnClickListener(v -> {
            onCloseClick(v);
        });

        playerImageView = (ImageView) view.findViewById(R.id.img_ptz_feedback_up);
        snapshotView = (ImageView) view.findViewById(R.id.img_ptz_feedback_down);
        controlImageView = (ImageView) view.findViewById(R.id.img_ptz_feedback_left);
        playIconView = (ImageView) view.findViewById(R.id.img_ptz_feedback_right);
        networkRssiTips = (NetworkRssiTips) view.findViewById(R.id.networkRssitips);
        networkRssiTips.init();
        horLiveController.setTitleView(networkRssiTips);//设置横屏标题栏

        // Requires liveActivity, set in onCreate.
        landscapeRssiTips = liveActivity.getRssiTips();
    }
    private float zoomScale;

    /**
     * Recomputes, on the next layout pass, how the player, menu, PTZ pad and banners share the
     * height. Each call adds a one-shot listener that removes itself when it runs.
     */
    private void adjustLayoutHeight() {
        try {
            this.bottomBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    NewLiveFragment.this.bottomBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int w;
                    // w is the estimated player height: the screen width in wide mode, else width
                    // / aspectRatio.
                    if (NewLiveFragment.this.hintShown) {
                        w = screenWidth;
                    } else {
                        w = (int) Math.ceil(screenWidth / aspectRatio);
                    }

                    if (NewLiveFragment.this.deviceBean.hasPTZ()) {
                        logDebug3("有控制云台");
                        if (bottomPanelLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("view_subscription_expired 当前弹窗1 占位不显示");
                            AnimationUtils.fadeIn(bottomPanelLayout, 20L);
                        }
                        if (joinGroupLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("view_join_group 当前弹窗2 占位不显示");
                            AnimationUtils.fadeIn(joinGroupLayout, 20L);
                        }
                        if (productRecommendLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("layout_recommended 当前弹窗3 占位不显示");

                            AnimationUtils.fadeIn(productRecommendLayout, 20L);
                        }
                        if (bottomLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("layout_trial_package 当前弹窗4 占位不显示");
                            AnimationUtils.fadeIn(bottomLayout, 20L);
                        }
                        // Example: bar 2000, player 608, grid 300 and no banners leave d = 1092;
                        // if that exceeds the pad height, the menu leaves the scroll view and the
                        // pad gets the full 1092.
                        int d = bottomBarLayout.getHeight() - w - gridView.getHeight() - joinGroupLayout.getHeight() - bottomPanelLayout.getHeight() - productRecommendLayout.getHeight();
                        //bottombarlayout高度，减去w,gridview,layout_join_group,view_subscription_expired,layout_recommended
                        ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
                        if (d > ptzControlView.getHeight()) {
                            logDebug3("剩余的高度大于ptz要显示的高度，ptz剩下居中展示");

                            if (NewLiveFragment.this.menuLayout.getParent() instanceof ScrollView) {
                                NewLiveFragment.this.menuLayout.setVisibility(View.INVISIBLE);

                                NewLiveFragment.this.scrollView.setVisibility(View.INVISIBLE);
                                NewLiveFragment.this.scrollView.removeView(NewLiveFragment.this.menuLayout);
                                NewLiveFragment.this.bottomMainLayout.removeView(NewLiveFragment.this.scrollView);
                                ViewGroup parent = (ViewGroup) NewLiveFragment.this.menuLayout.getParent();
                                if (parent != null) {
                                    parent.removeView(NewLiveFragment.this.menuLayout);
                                }

                                NewLiveFragment.this.bottomMainLayout.addView(NewLiveFragment.this.menuLayout);
                                AnimationUtils.fadeIn(menuLayout, 50L);

                                // d is measured again after moving the menu, since that changes
                                // the layout.
                                d = bottomBarLayout.getHeight() - w - gridView.getHeight() - joinGroupLayout.getHeight() - bottomPanelLayout.getHeight() - productRecommendLayout.getHeight();
                            }
                            layoutParams.height = d;
                            controlLayout.requestLayout();
                        } else {
                            // Otherwise the menu goes into the scroll view and the pad wraps its
                            // content.
                            if (!(NewLiveFragment.this.menuLayout.getParent() instanceof ScrollView)) {
                                logDebug3("剩余的高度不够ptz要显示的高度，并且父容器非scrolllview,绑定到scrollview中展示");

                                NewLiveFragment.this.menuLayout.setVisibility(View.INVISIBLE);

                                NewLiveFragment.this.bottomMainLayout.removeView(NewLiveFragment.this.menuLayout);
                                ViewGroup parent = (ViewGroup) NewLiveFragment.this.menuLayout.getParent();
                                if (parent != null) {
                                    parent.removeView(NewLiveFragment.this.menuLayout);
                                }

                                NewLiveFragment.this.scrollView.addView(NewLiveFragment.this.menuLayout);
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                parent = (ViewGroup) NewLiveFragment.this.scrollView.getParent();
                                if (parent != null) {
                                    parent.removeView(NewLiveFragment.this.scrollView);
                                }

                                NewLiveFragment.this.bottomMainLayout.addView(NewLiveFragment.this.scrollView);
                                NewLiveFragment.this.scrollView.setVisibility(View.VISIBLE);
                                NewLiveFragment.this.menuLayout.setVisibility(View.VISIBLE);
                            }


                        }
                    } else {
                        logDebug3("没有控制云台 layout_trial_package.getHeight():" + bottomLayout.getHeight());
                        // Example without PTZ: (2000 - 608 - 300) / 2 = 546 minus the banner
                        // heights; d >= 0 centres the block, else it goes below the trial banner.
                        int d = (bottomBarLayout.getHeight() - w - gridView.getHeight()) / 2 - joinGroupLayout.getHeight() - bottomPanelLayout.getHeight() - productRecommendLayout.getHeight() - bottomLayout.getHeight();
                        //bottombarlayout高度，减去w,gridview,layout_join_group,view_subscription_expired,layout_recommended,layout_trial_package
                        restoreHiddenViews();

                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
                        if (NewLiveFragment.this.isRadarOn) {
                            if (!NewLiveFragment.this.isLandscape()) {
                                logDebug3("雷达开启/竖屏 -（播放器包括menu_layout）雷达下方展示" + (hintShown ? ",播放器宽屏模式-雷达右上方展示" : ""));
                                layoutParams2.addRule(RelativeLayout.BELOW, R.id.radarViewLayout);
                                // Wide portrait with radar: the radar docks right and collapsed,
                                // and banners become placeholders.
                                if (hintShown) {
                                    ((RelativeLayout.LayoutParams) radarView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    radarView.setExpanded(false);

                                    if (bottomPanelLayout.getVisibility() == View.VISIBLE) {
                                        bottomPanelLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (joinGroupLayout.getVisibility() == View.VISIBLE) {
                                        joinGroupLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (productRecommendLayout.getVisibility() == View.VISIBLE) {
                                        productRecommendLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                                        bottomLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } else {
                            logDebug3("雷达未开启 layout_recommended?" + (productRecommendLayout.getVisibility() == View.VISIBLE) + ",layout_trial_package?" + (bottomLayout.getVisibility() == View.VISIBLE) + ",view_join_group?" + (joinGroupLayout.getVisibility() == View.VISIBLE) + ",view_subscription_expired?" + (bottomPanelLayout.getVisibility() == View.VISIBLE));

                            if (d >= 0) {
                                logDebug3("雷达未开启-（播放器包括menu_layout）居中展示");
                                layoutParams2.removeRule(RelativeLayout.BELOW);
                            } else {
                                logDebug3("雷达未开启- d<0（播放器包括menu_layout）在view_trialpackage底下显示");
                                layoutParams2.addRule(RelativeLayout.BELOW, R.id.view_trialpackage);
                            }
                        }
                        bottomMainLayout.setLayoutParams(layoutParams2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the WebRTC stream and shows its first frame again, used after rotation.
     */
    public void restoreWebRtcFrame() {
        if (this.isWebrtc && this.webrtcSurfaceView != null) {
            getPresenter().refreshWebRtcStream();
            this.webrtcSurfaceView.restoreFirstFrameRendered();
        }
    }

    @Override
    public void showTip(final int errCode, final String msg) {
        // The offline flag is read on the caller's thread and carried into the posted showOffline.
        final boolean h2 = AppContextHolder.offlineFlag;
        mainLooperHandler.post(() -> showOffline(errCode, msg, h2));
    }

    @Override
    public void bindListener(ListenerHolder listenerHolder) {
        // API 33 and higher need no storage permission; older systems ask through the activity
        // first.
        if (Build.VERSION.SDK_INT >= 33) {//获取当前的版本号(如果是等于或大于33,则是安卓13或更高版本),无需申请"android.permission.WRITE_EXTERNAL_STORAGE"权限
            if (OpItem.snap.isStateEnabled()) {
                getPresenter().takeSnapshot(this.deviceBean.id);
            }
        } else {
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                if (OpItem.snap.isStateEnabled()) {
                    getPresenter().takeSnapshot(this.deviceBean.id);
                }
            } else if (this.liveActivity != null) {
                this.liveActivity.requestStoragePermission(this);
            }
        }
    }

    /**
     * Mode 3 is AudioManager.MODE_IN_COMMUNICATION; the speakerphone then follows the headset
     * state.
     */
    public void enterCallMode() {
        if (this.audioManager != null) {
            this.audioManager.setMode(3);
            updateSpeakerphone();
        }
    }

    @Override
    public void clearListeners() {
        setSleepMode();
    }

    @Override
    public void setSpeed(int speed) {
        horLiveController.setResolution(speed);
        verController.setQuality(speed);
    }

    @Override
    public void showOverlayText(String text) {


        this.liveStateController.showState(text, 0);

    }

    /**
     * False after onStop until onResume.
     */
    public boolean isLiveReady() {
        return this.isInitialized;
    }

    /**
     * Publishes the focus state, tells the matching stream presenter, and when focus turns off
     * resets zoom with entry type 500.
     */
    public void applyFocusState() {
        if (liveAction != null) {
            liveAction.setFocusing(isFocusing);
            liveAction.notifyChangeObservers();
        }

        if (this.isWebrtc) {
            getPresenter().setWebRtcFocusing(isFocusing);
        } else {
            getPresenter().setStreamFocusing(isFocusing);
        }
        if (!isFocusing) {

            updateSurfaceSize(500);
        }
    }

    @Override
    public void setMuteState(boolean hasTrialPackage, String deviceId) {
        logDebug3("checkDeviceTrialPackage success hasTrialPackage?" + hasTrialPackage);
        if (hasTrialPackage) {
            this.deviceProgress = new OnboardingState(getContext(), deviceId, this.deviceBean != null ? this.deviceBean.id : "");
            if (this.deviceProgress.isSecondShown()) {
                bottomLayout.setVisibility(View.GONE);
                logDebug3("2次close过，不在展示");
            } else if (!this.deviceProgress.hasFirstTime()) {
                logDebug3("没有关闭试用的记录，展示");
                this.deviceNameText.setTag(deviceId);
                bottomLayout.setVisibility(View.INVISIBLE);
            } else if (this.deviceProgress.isFirstExpired()) {
                logDebug3("关闭试用已超过一个月，展示");
                this.deviceNameText.setTag(deviceId);
                bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                logDebug3("关闭试用未超过一个月，不展示");
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        adjustLayoutHeight();
    }

    @Override
    public void setTitle(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject payload = jsonObject.getJSONObject("payload");
            JSONArray verlist = payload.getJSONArray("verList");
            JSONObject onejon = verlist.getJSONObject(0);
            String newVersion = onejon.getString("newVersion");
            String oldVersion = onejon.getString("oldVersion");
            String deviceId = this.deviceBean.id;
            boolean isOwner = this.deviceBean.isOwner();
            boolean online = this.deviceBean.online;
            if (isOwner && online && !TextUtils.isEmpty(deviceId)) {
                String skipVersion = SharePreferenceUtils.getPrefString(
                        getContext(), deviceId + "skipVersion", "");
                String nextTimeVersion = SharePreferenceUtils.getPrefString(
                        getContext(), "nextTimeVersion", "");

                // No new version or user skipped/deferred this version
                if (newVersion.equals(oldVersion)
                        || newVersion.equals(skipVersion)
                        || newVersion.equals(nextTimeVersion)) {
                    hideDialogsAndTimers();
                    return;
                }

                if (isOtaInProgressForSn(newVersion, deviceId)) {
                    if (hintDialog == null) {
                        showUpgradingDialog();
                    }
                    hintDialog.show();
                    return;
                }

                if (isOwner) {
                    showFirmwareUpdateDialog(newVersion);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logDebug("OTA - error:" + e.getMessage());
        }
    }

    @Override
    public void setRecording(boolean recording) {
        // False restarts playback through the presenter with the stored KVS parameters.
        if (!recording) {
            Timber.tag("WebRTCNewLiveFragment").d("WebRTC changePowerState isWebRTC: " + this.isWebrtc);
            getPresenter().startPlay(this.deviceBean, this.kvsParam, this.webrtcSurfaceView, false, "changePowerState");
            return;
        }
        logDebug("dev.data ---> changePowerState-->" + recording);
    }

    /**
     * Delivers countdown seconds to updateExitCountdown on the main thread.
     */
    @Override
    public void setBrightness(int brightness) {
        LogUtils.log("", "sec:" + brightness);
        if (getActivity() != null) {
            runOnMainThread(() -> {
                updateExitCountdown(brightness);
            });
        }
    }

    /**
     * Sets the tracking state in liveAction.
     */
    @Override
    public void setFullscreen(boolean tracking) {
        this.liveAction.setTrackingMode(tracking);
        this.liveAction.notifyChangeObservers();
    }

    @Override
    public void showDialog(String response) {
        logDebug("getLinkindUpgrateInfoSuc response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("data")) {
                JSONObject dataObject = (JSONObject) jsonObject.get("data");
                Gson gson = new Gson();
                this.upgradeInfo = gson.fromJson(String.valueOf(dataObject), UpgradeInfoBean.class);
                if (this.upgradeInfo.isOpen()) {
                    this.upgradeLayout.setVisibility(View.VISIBLE);
                }
                showUpgradeInfoDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCapturing(boolean capturing, boolean hasSimCard) {
        if (this.liveActivity != null) {
            this.liveActivity.hasSimCard = hasSimCard;
        }
        // Not capturing adds the AI item, capturing removes it; the grid and layout follow.
        if (!capturing) {
            this.opItems.add(OpItem.ai);
        } else {
            this.opItems.remove(OpItem.ai);
        }
        this.gridView.setDataList(this.opItems);
        adjustLayoutHeight();
    }

    @Override
    public void attachListener(ListenerHolder listenerHolder) {
        // Talk needs RECORD_AUDIO; without it the activity asks on behalf of this fragment.
        String[] perms = {"android.permission.RECORD_AUDIO"};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            if (OpItem.snap.isStateEnabled()) {
                getPresenter().startTalk(deviceBean.props.talkMode);
            }
        } else if (this.liveActivity != null) {
            this.liveActivity.requestRecordAudioPermission(this);
        }
    }

    @Override
    public void detachListener(ListenerHolder listenerHolder) {
        if (this.liveActivity != null) {
            this.liveActivity.onListenerDetached(this);
        }
    }

    @Override
    public void showControls() {
        this.liveStateController.stop();
        this.liveStateController.setVisibility(View.GONE);
        if (isLandscape()) {
            this.landscapeRssiTips.refresh();
        } else {
            this.networkRssiTips.refresh();
        }
    }

    @Override
    public void setTalking(boolean talking) {
        // Sets the light state and refreshes the light controls.
        this.liveAction.setLightOn(talking);
        this.liveAction.notifyChangeObservers();
        lockScreen();
    }

    @Override
    public void showSubtitle(String message) {
        try {
            this.productRecommend = (ProductRecommend) GsonUtils.fromJson(message, ProductRecommend.class);
            if (this.productRecommend == null || this.productRecommend.getSkuList() == null || this.productRecommend.getSkuList().size() == 0) {
                return;
            }
            this.sku = (Sku) this.productRecommend.getSkuList().get(0);
            this.hasProductRecommend = true;
            this.statusText2.setText(this.sku.getName());
            Glide.with(getContext()).load(this.sku.getImage()).into(this.alarmImage);
            this.productRecommendLayout.setVisibility(View.INVISIBLE);
            logDebug("view_product_recommend 弹窗3 invisible 占位1");
            adjustLayoutHeight();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    DeleteConfirmDialog controlHelper;
    private View rootView;
    private int playStatus;
    private boolean isFullScreen;
    public boolean isInTalkMode;
    private boolean isPaused2 = false;

    @Override
    public void showNotice(String result) {
        try {
            PackageExpireRemindBean packageExpireRemindBean = GsonUtils.fromJson(result, PackageExpireRemindBean.class);
            if (packageExpireRemindBean != null) {
                if (packageExpireRemindBean.code == 200) {
                    PackageExpireRemindBean.DataBean data = packageExpireRemindBean.data;
                    if (data.showExpire.intValue() > 0) {
                        if (bottomPanelLayout.getVisibility() == View.GONE) {
                            bottomPanelLayout.setVisibility(View.INVISIBLE);
                            logDebug3("view_subscription_expired 弹窗1 invisible占位");
                            adjustLayoutHeight();
                        }
                        LDSTextView tvSubscriptionWillExpired = (LDSTextView) bottomPanelLayout.findViewById(R.id.tv_expired_date);
                        LDSTextView tvContinueSubscription = bottomPanelLayout.findViewById(R.id.tv_continue_subscription);
                        // Formatted as "M dd, yyyy", then the month number is swapped for the
                        // localized month name so the date reads in the app's language.
                        String expirePath = DateFormatUtils.formatDate(data.expireTime == null ? 0 : data.expireTime, "M dd, yyyy");
                        // 把数字月份换成本地化的月份名
                        String month = expirePath.substring(0, expirePath.indexOf(" "));
                        if ("1".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_1));

                        } else if ("2".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_2));

                        } else if ("3".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_3));

                        } else if ("4".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_4));

                        } else if ("5".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_5));

                        } else if ("6".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_6));
                        } else if ("7".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_7));
                        } else if ("8".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_8));
                        } else if ("9".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_9));
                        } else if ("10".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_10));
                        } else if ("11".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_11));
                        } else if ("12".equals(month)) {
                            expirePath = expirePath.replaceFirst(month, PubUtils.getString(this.getContext(), R.string.lds_ipc_expire_month_12));
                        }
                        tvSubscriptionWillExpired.setText(String.format(Locale.US, PubUtils.getString(this.getAttachedActivity(), R.string.lds_ipc_subscription_will_expired), expirePath));

                        tvContinueSubscription.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tvContinueSubscription.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (liveActivity != null) {
                                    if (!TextUtils.isEmpty(packageExpireRemindBean.data.packageId)) {
                                        // Status 0 offers renewal, -1 opens purchase; with no
                                        // package id the cloud service page opens.
                                        if (packageExpireRemindBean.data.subscribeStatus == 0) {
                                            showRenewalDialog(packageExpireRemindBean.data.packageId);

                                        } else if (packageExpireRemindBean.data.subscribeStatus == -1) {
                                            liveActivity.openPackagePurchase(packageExpireRemindBean.data.packageId, "IPCEventsClickCloudServiceApply");
                                        }
                                    } else {
                                        liveActivity.openCloudService(false, "IPCLiveClickCloudServiceApply");
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        if (bottomPanelLayout.getVisibility() == View.VISIBLE) {
                            bottomPanelLayout.setVisibility(View.GONE);
                            logDebug3("view_subscription_expired 弹窗1 gone111");
                            adjustLayoutHeight();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bottomPanelLayout.getVisibility() == View.VISIBLE) {
                bottomPanelLayout.setVisibility(View.GONE);
                logDebug3("view_subscription_expired 弹窗1 gone222");
                adjustLayoutHeight();
            }
        }
    }

    @Override
    public void hideNotice() {
        if (deviceBean.props.micEnable == 0) {
            getPresenter().setMute(true);
            if (liveAction != null) {
                liveAction.setMute(true);
                liveAction.notifyChangeObservers();
            }
        } else {
            if (liveAction != null) {
                getPresenter().setMute(liveAction.isMute());
            }
        }
    }

    @Override
    public void replaceListener(ListenerHolder liveControlView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (OpItem.snap.isStateEnabled()) {
                getPresenter().takeSnapshot(deviceBean.id, false, webrtcSurfaceView);
            }
        } else {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                if (OpItem.snap.isStateEnabled()) {
                    getPresenter().takeSnapshot(deviceBean.id, false, webrtcSurfaceView);
                }
            } else {
                if (liveActivity != null) {
                    liveActivity.requestStoragePermission(this);
                }
            }
        }
    }

    public void startSnap() {
        // Takes a snapshot with true as its flag, only while playback items are enabled.
        if (deviceBean != null && OpItem.snap.isStateEnabled()) {
            getPresenter().takeSnapshot(deviceBean.id, true, webrtcSurfaceView);
        }
    }

    @Override
    public void setDeviceId(String deviceId) {
        AbnormalVersionBean abnormalVersionBean = new Gson().fromJson(deviceId, AbnormalVersionBean.class);
        if (abnormalVersionBean != null) {
            liveStateController.setAbnormalVersionBean(abnormalVersionBean);
        }

    }

    public void checkTalkPermission(ListenerHolder liveControlView) {
        // Permission gate for talk; talk starts only while playback items are enabled.
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this.getContext(), perms)) {
            if (OpItem.snap.isStateEnabled()) {
                getPresenter().startTalk(deviceBean.props.talkMode);
            }
        } else {
            if (liveActivity != null) {
                liveActivity.requestAudioPermission(this);
            }
        }
    }

    /**
     * Starts radar tracking: marks path on, sizes the radar by its physical radius x 100, updates
     * the layout and asks the presenter to start; a failure hides the radar and marks path off.
     */
    public void startRadarTrack() {
        LogUtil.d("点击开启雷达轨迹");
        isRadarOn = true;
        syncPathState();
        radarView.setPhyRadius(deviceBean.getRadarPhyRadius() * 100);
        radarView.start(getActivity(), deviceBean.id);
        updateBottomLayout();
        getPresenter().startRadar(new RadarStartCallback() {
            @Override
            public void onFailure(int i) {
                LogUtil.d("startRadar 点击开启雷达轨迹-失败:" + i);
                radarView.setVisibility(View.GONE);
                isRadarOn=false;
                syncPathState();
            }

            @Override
            public void onSuccess() {
                LogUtil.d("startRadar 点击开启雷达轨迹-成功");
            }
        }, new RadarDataCallback() {
            private long timeDiff;
            private io.reactivex.processors.ReplayProcessor timeSubject = io.reactivex.processors.ReplayProcessor.createWithSize(1);
            private long lastTimeStamp = 0;
            private boolean firstFlag = true;

            @Override
            public void onRadarData(long currentTime, List allList) {
                if (allList != null && allList.size() > 0) {
                    if (isRadarOn) {

                        //时间戳比上一个点小，是网络延迟点，丢弃
                        if ((((RadarFrame) allList.get(0)).timestamp - lastTimeStamp) < 0) {
                            LogUtil.e("收到点校验时间戳小于上一个点时间戳，判断为网络延迟点，丢弃");
                            return;
                        }
                        //首次回调时取第一个点计算时间差
                        if (firstFlag) {
                            timeDiff = Math.abs(System.currentTimeMillis() - ((RadarFrame) allList.get(0)).timestamp);
                            LogUtil.d("timeDiff:" + timeDiff);
                            firstFlag = false;
                        }
                        for (Iterator iterator = allList.iterator(); iterator.hasNext(); ) {
                            RadarFrame radarData = (RadarFrame) iterator.next();
                            // The first frame's clock offset is the baseline. Example: baseline
                            // 200 ms and a frame 1500 ms old give 1300, above 1000, so the frame
                            // is removed.
                            long build = Math.abs(System.currentTimeMillis() - radarData.timestamp) - timeDiff;
                            if (build > 1000) {
                                LogUtil.e("时间拉齐校验值为:" + build + ",超过1s，移除,current:" + TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS") + ",radar:" + radarData.radarInfo + ",diff:" + timeDiff);
                                iterator.remove();
                            }
                        }
                        // The newest kept timestamp becomes the lower bound for the next batch.
                        if (allList.size() > 0) {
                            lastTimeStamp = ((RadarFrame) allList.get(0)).timestamp;
                        }
                        radarView.updatePoints(allList);
                    }
                }
            }
        });
    }

    @Override
    public void onSnapshotTaken() {
        if (bottomPanelLayout.getVisibility() == View.VISIBLE) {
            bottomPanelLayout.setVisibility(View.GONE);
            logDebug3("view_subscription_expired 弹窗1 gone444");
            adjustLayoutHeight();
        }
    }

    @Override
    public void resetControls() {
        if (controlHelper != null) {
            controlHelper.dismiss();
        }
        // Supporting devices whose quality is not 16 get a dialog; its OK sets quality 16.
        if (deviceBean.props.isSupportDynamicStream() && horLiveController.getCurrentQuality() != 16) {
            controlHelper = new DeleteConfirmDialog(getContext());
            controlHelper.show();
            controlHelper.setOnOkClickHandler(view -> {
                NewLiveFragment.this.onAlarmSettingClick(view);
            });
        }
    }

    /**
     * Stops talk and audio after an error or when leaving. WebRTC pages also hide the controls and
     * show the state overlay while the camera is on; hasPaused is set so onResume restores the
     * page.
     */
    public void showLiveError(String error) {
        if (!isWebrtc) {
            debounceSubject.onNext(false);
            getPresenter().setMute(true);
        } else {
            setSleepMode();
        }
        getPresenter().stopTalk(error);
        if (liveAction != null) {
            liveAction.setMute(true);
            liveAction.notifyChangeObservers();
        }
        hasPaused = true;
        if (horLiveController != null) horLiveController.reset();
        try {
            if (isWebrtc) {
                mainHandler.removeCallbacks(hideControlsTask);
                controlPanel.setVisibility(View.GONE);
                verLightController.setVisibility(View.GONE);
                if (deviceBean.props.TurnOnOff) {
                    networkRssiTips.setVisibility(View.GONE);
                    landscapeRssiTips.setVisibility(View.GONE);
                    horLiveController.setVisibility(View.GONE);
                    verController.setVisibility(View.GONE);
                    ptzControl.setVisibility(View.GONE);
                    liveStateController.setVisibility(View.VISIBLE);
                    updateRecordSpeakStates(false);
                    updateOpItemStates(false);
                    String data = getPresenter().getStateText(deviceBean.id);
                    showOverlayText(data);
                    pausePlayback();
                }
            }
            if (lightDialog != null && lightDialog.isShowing()) {
                lightDialog.dismiss();
            }
            updateAlarmDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFullscreenHint() {
        if (!isWebrtc) {
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                updateSpeakerphone();
            }
        }
        if (liveAction != null) {
            if (!TextUtils.isEmpty(deviceBean.props.talkMode) && deviceBean.props.talkMode.equals("2")) {
                getPresenter().setMute(false);
            } else {
                getPresenter().setMute(true);
            }
            liveAction.setMute(false);
            liveAction.setTalking(true);
            liveAction.notifyChangeObservers();
        }
        if (!TextUtils.isEmpty(deviceBean.props.talkMode) && deviceBean.props.talkMode.equals("2")) {
        } else if (!isPaused2) {
            showSpeakWavePop();
        }
    }
    public void stopRadarTrack(String disconnectReason) {
        // Does nothing when radar is already off, so repeated stops are harmless.
        if(!isRadarOn){
            return;
        }
        LogUtil.d(disconnectReason);
        isRadarOn = false;
        syncPathState();
        radarView.stop();
        radarView.clearPoints();
        restoreHiddenViews();
        updateBottomLayout();
        getPresenter().stopRadar(disconnectReason, new RadarStopCallback() {
            @Override
            public void onFailure(int i) {
                LogUtil.d("关闭雷达轨迹失败:(" + i + ")-" + disconnectReason);
            }

            @Override
            public void onSuccess() {
                LogUtil.d("关闭雷达轨迹成功-" + disconnectReason);
            }
        });
    }

    @Override
    public void lockScreen() {
        try {
            if (deviceBean == null) {
                return;
            }
            if (deviceBean.isMultiLightControl()) {
                lightOnOffView.setSelected(deviceBean.props.LightOnOff);
                brightnessSeekBar.setEnabled(deviceBean.props.LightOnOff);
                if (deviceBean.props.LightOnOff) {
                    lightLayout.setAlpha(1);
                } else {
                    lightLayout.setAlpha((float) 0.4);
                }
                int brightness = 10;
                try {
                    brightness = Integer.parseInt(deviceBean.props.Dimming);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (brightness < 10) {
                    brightness = 10;
                }
                if (Math.round(brightnessSeekBar.getLeftSeekBar().getProgress()) != brightness) {
                    brightnessSeekBar.setProgress(brightness);
                }
                verLightController.setLightOn(deviceBean.props.LightOnOff);
                if (verLightController.getCurrentProgress() != brightness) {
                    verLightController.setDimming(brightness);
                }
                logDebug("updateLightControl:" + brightness);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unlockScreen() {
        if (controlHelper != null) {
            controlHelper.dismiss();
        }
    }

    @Override
    public void setZoom(int level) {
        if (liveActivity != null) {
            liveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        liveActivity.showToast(level);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            EventBus.getDefault().post(new ShowToastEvent(level));
        }
    }

    @Override
    public void hideControls() {
        if (getActivity() != null && loadingView != null) {
            runOnMainThread(() -> {
                hideProgress();
            });
        }
    }

    /**
     * 唤醒低功耗设备
     */
    public void wakeUpLowPowerDevice() {
        // Low-power devices only; the wake request uses RetryWithDelay(2, 1500) and only logs the
        // result.
        if(deviceBean!=null&&deviceBean.isLowPowerDevice()){
            addDisposable(wakeUpRepos.wakeUp(deviceBean.id, true).retryWhen(new RetryWithDelay(2, 1500))
                    .compose(RequestScheduler.applySchedulers())
                    .subscribe(bean -> onBeanReceived((LDSBaseBean) bean),
                            throwable -> onError((Throwable) throwable)));
        }

    }
    /**
     * Low-power devices only; called by the two-minute timer and in onDestroy.
     */
    public void sleepLowPowerDevice(){
        if(deviceBean!=null&&deviceBean.isLowPowerDevice()){
            getPresenter().sleepDevice();
        }
    }
    @Subscribe
    public void backAndFrontSwitch(BackAndFrontChangeImmediatelyEvent event) {
        // Going to background is passed to the presenter when one exists.
        if (!event.isFrontFlag) {
            if(presenter!=null) {
                logDebug("sufun.data  backAndFrontSwitch 直播间 ");
                presenter.onBackground();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteRadarMapEvent(DeleteRadarMapEvent event) {
        try {
            // Clears the radar map when the event names this device.
            if (event.getDeviceId() != null && event.getDeviceId().equals(deviceBean.id)) {
                if(radarView!=null) {
                    radarView.clearMap();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayStart() {
        try {
            if (getActivity() != null && loadingView != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setCancelable(false);
                        loadingView.setCanceledOnTouchOutside(false);
                        loadingView.showLoading();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showCodec(String result) {
        logDebug("getBrandsSuc response:" + result);
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject channelObj = array.getJSONObject(i);
                String brand = (String) channelObj.get("code");
                if ("Winees".equals(brand)) {
                    isRecording = true;
                }
            }

            if (isRecording) {
                if (joinGroupLayout.getVisibility() == View.GONE) {
                    joinGroupLayout.setVisibility(View.INVISIBLE);
                    logDebug3("view_join_group 弹窗2 INVISIBLE 占位11");
                    adjustLayoutHeight();
                }
            } else {
                if(joinGroupLayout.getVisibility() == View.VISIBLE) {
                    joinGroupLayout.setVisibility(View.GONE);
                    logDebug3("view_join_group 弹窗2 gone55");
                    adjustLayoutHeight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            joinGroupLayout.setVisibility(View.GONE);
            logDebug3("view_join_group 弹窗2 gone66");
        }
    }

    @Override
    public void onPlayStop() {
        if (liveAction != null) {
            liveAction.stopRecordTimer(true);
        }
    }

    @Override
    public void enableTalk() {
        if (liveAction != null) {
            liveAction.startRecordTimer();
        }
    }

    @Override
    public void disableTalk() {
        runOnMainThread(() -> {
            playStart();
        });
    }

    @Override
    public void showStatusText(String path) {
        try {
            mediaScanner = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    mediaScanner.scanFile(path, null);
                }

                @Override
                public void onScanCompleted(String s, Uri uri) {
                    mediaScanner.disconnect();
                }
            });
            mediaScanner.connect();
            if (isAdded() && getActivity() != null) {
                SnapAnimaFragment.newInstance(path).show(getActivity().getSupportFragmentManager(), "snap");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean isPlaying;

    @Override
    public void setAspectRatio(final float f) {
        if (liveActivity == null)
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (liveActivity.isFullScreen() && leftWaveView != null) {
                    leftWaveView.setAmplitude(f);
                } else {
                    if (waveView != null)
                        waveView.setAmplitude(f);
                }
            }
        });
    }

    @Override
    public void setVolumeLevel(final short level) {
        // Example: level 2500 gives amplitude 0.5; negative levels count by their size.
        final float f = Math.abs(level) * 1.0f / 5000;
        if (liveActivity == null)
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (liveActivity.isFullScreen() && leftWaveView != null) {
                    leftWaveView.setAmplitude(f);
                } else {
                    if (waveView != null)
                        waveView.setAmplitude(f);
                }
            }
        });
    }

    @Override
    public void postLoadingState() {
        mainLooperHandler.post(() -> showLoadingState());
    }

    @Override
    public void showSnapshotImage(Bitmap cachedBitmap) {
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            return;
        }
        try { //准备停止播放实时流，然后显示缓存截图
            stopStream();
            //显示实时截图缓存图片
            cacheImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cacheImage.setImageBitmap(cachedBitmap);
            cacheImage.setVisibility(View.VISIBLE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void showNetworkState(String wss) {
        recordFilePath = wss;
        getPresenter().initWebrtcSignaling(this.deviceBean.id, this.deviceBean.p2pId, wss, this.deviceBean.password,deviceBean.props.isDTLS);
        if (this.deviceBean.props.TurnOnOff) {
            getPresenter().startLive();
        }
    }

    @Override
    public void hideSnapshotPreview() {
        showTip(-101, "分享家失败");
    }

    @Override
    public void configureStream(KVSParamBean kvsParamBean, String str) {
        NewLiveFragment.this.kvsParam = kvsParamBean;
        if (deviceBean.isLowPowerDevice()) {
            liveStateController.showWaking();
            presenter.wakeUpDevice(deviceBean.id);
        } else {
            Timber.tag("WebRTCNewLiveFragment").d("WebRTC changePowerState TurnOnOff: " + deviceBean.props.TurnOnOff + " deviceBean: " + deviceBean);
            //执行实时流channel配置
            if (deviceBean != null && deviceBean.props.TurnOnOff) {
                getPresenter().startWebrtcStream(deviceBean, kvsParamBean, webrtcSurfaceView, false, "getLiveParamsSuc:"+str);
            }
        }
    }

    @Override
    public void resetStream() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_live;
    }

    /**
     * 删除本地缓存的AI项并刷新列表，设备主人再重新拉取操作项
     */
    public void refreshOwnerItems() {
        // Drops the cached AI item, then owners reload their items from the cloud.
        opItems.remove(OpItem.ai);
        gridView.setDataList(opItems);
        adjustLayoutHeight();
        if (deviceBean != null && deviceBean.isOwner()) {
            getPresenter().loadOwnerOpItems(deviceBean.id, deviceBean.houseId);
        }
    }

    /**
     * 刷新设备信息
     */
    public void reloadDeviceInfo() {
        // Asks the presenter for fresh device info.
        if (deviceBean != null) {
            getPresenter().requestDeviceInfo(deviceBean.id);
        }
    }

    //初始化页面
    @Override
    protected void initViews(View view) {
        // The order matters: views first, then labels and the menu, then the stream.
        if (deviceBean == null) {
            return;
        }
        initViews2(view);
        initDeviceInfo();
        initData();
        showDeviceDeletedDialog();
        SensorsLogger.getInstance().trackPageView("DeviceControllerIpc", "Live Stream");
    }

    // 获取直播参数失败后重试，超过次数则提示异常
    @Override
    public void pauseStream() {
        // Example: calls with retryTimes 0 to 3 retry, four requests in all; the fifth call shows
        // error code -100.
        if(retryTimes>3){
            showTip(-100,"获取直播参数接口访问出现异常");
            return;
        }
        getPresenter().requestLiveParams(deviceBean,"getLiveParamsFail.retry");
        retryTimes++;
    }

    @Override
    public void setLoading(boolean isLoading) {
        try {
            // Sets the alarm state.
            liveAction.setAlarm(isLoading);
            liveAction.notifyChangeObservers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateAlarmDialog();
    }

    public void openOtaPage() {
        // Posts a navigation request to the OTA page, and 250 ms later the main navigator event
        // when hosted by IpcLiveActivity.
        try {
            if (callback != null) {
                callback.onAction(2);
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("page", "IPC.OTA");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("deviceId", deviceBean.id);
            jSONObject.put("params", jSONObject2);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jSONObject.toString()));
            if (getActivity() instanceof IpcLiveActivity) {
                speakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new Event<>("ToMainNavigatorEvent", "", "", ""));
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the fragment's own click targets; every path ends with the click tracker.
        int id = v.getId();
        logDebug("onClick");
        // Closes the panel and brings the controls back, then restarts the low-power timer.
        if (id == R.id.btn_yes) {
            hideControlPanel();
            if (isLandscape()) {
                landscapeRssiTips.c();
            } else {
                networkRssiTips.c();
            }
            horLiveController.setVisibility(View.VISIBLE);
            horLiveController.setAlpha(1);
            if (isLandscape()) {
                if (liveActivity != null) {
                    liveActivity.getTitleBar().setVisibility(View.VISIBLE);
                    liveActivity.getTitleBar().setAlpha(1);
                }
                verController.setVisibility(View.VISIBLE);
                verController.setAlpha(1);
            }
            resetLowPowerTimer();
        }else if (id == R.id.ll_upgrade) {
            showUpgradeInfoDialog();
        }else if (id ==R.id.iv_back) {
            toPortraitLayout();
        } else if (id ==R.id.btnRedeem) {
            if (ClickThrottleUtils.isWithinInterval(500)){ //防抖
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if(liveActivity != null){
                liveActivity.openRedeemPage((String) deviceNameText.getTag());
            }
        } else if (id ==R.id.iv_trial_close) {
            // First close records the time, a second close hides the banner for good.
            if(deviceProgress.hasFirstTime()){
                deviceProgress.markSecondShown();
            } else {
                deviceProgress.markFirstTime();
            }
            bottomLayout.setVisibility(View.GONE);
            adjustLayoutHeight();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            // A turn lays the live view out for its orientation first. The player is resized on every
            // configuration change. Only portrait also recomputes the layout height.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                toLandscape();
            } else {
                toPortraitLayout();
            }
            updatePlayerSize(this.hintShown);
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                adjustLayoutHeight();
            }
            // Wide portrait keeps its frame; other cases refresh WebRTC.
            if (this.hintShown && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            restoreWebRtcFrame();
        } catch (Exception e) {
            LiveReporter.getInstance().reportEvent(getContext(), deviceBean!=null?deviceBean.id:"","onConfigurationChanged", "exception:"+e.toString());
            new StringBuilder()
                    .append("onConfigurationChanged.setPlayerSize 设置播放器尺寸异常 e=")
                    .append(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logDebug("onCreate");
        EventBus.getDefault().register(this);
        String string = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE", "");
        if (!TextUtils.isEmpty(string)) {
            if ((null == this.deviceList || this.deviceList.size() == 0)) {
                Gson gson = new Gson();
                try {
                    this.setDeviceList((ArrayList) gson.fromJson(string, new TypeToken<ArrayList<IpcDeviceBean>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LiveReporter.getInstance().init(getContext());
        LiveReporter.getInstance().logLifecycle("onCreate");
        LiveReporter.getInstance().setDeviceId(deviceBean!=null? deviceBean.id : "");
        speakHandler = new SpeakHandler();
        liveAction = new IPCLiveAction(getContext());

        this.repository = new LiveRepository();
        deviceKeyPrefix = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "userId", "");
        liveActivity = (IpcLiveActivity) getActivity();
        if (liveActivity != null) {
            liveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (audioManager == null) {
            if (getContext() != null) {
                try {
                    //初始化当前音频管理
                    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    //获取蓝牙适配器
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    //获取蓝牙耳机连接状态
                    int profileState = BluetoothProfile.STATE_DISCONNECTED;
                    // Without BLUETOOTH_CONNECT the Bluetooth headset is treated as disconnected.
                    if (ContextCompat.checkSelfPermission(getAttachedActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        profileState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                    } else {
                        logDebug("[蓝牙耳机连接检测] 暂时无蓝牙连接的权限,无法得知是否有连接蓝牙耳机,在这个页面开启蓝牙连接权限又很诡异");
                    }
                    new StringBuilder().append("audioManager: ").append(audioManager.isWiredHeadsetOn())
                            .append(BluetoothProfile.STATE_CONNECTED == profileState);
                    // 有线耳机是否连接
                    isAutoRetry = audioManager.isWiredHeadsetOn();
                    // 蓝牙耳机是否连接
                    cameraOff = BluetoothProfile.STATE_CONNECTED == profileState;
                    updateSpeakerphone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.Listener() {
            @Override
            public void onBLEHeadsetPlug(boolean isConnected) {
                new StringBuilder().append("onBLEHeadsetPlug: ").append(isConnected);
                cameraOff = isConnected;
                updateSpeakerphone();
            }

            @Override
            public void onBluetoothOff() {
                cameraOff = false;
                updateSpeakerphone();
            }

            @Override
            public void onHeadsetPlug(boolean isConnected) {
                new StringBuilder().append("HeadsetPlugReceiver onHeadsetPlug: ").append(isConnected);
                isAutoRetry = isConnected;
                updateSpeakerphone();
            }
        });
        //-------------------------------------以下为注册广播-----------------------------------------//
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);//蓝牙连接状态反馈,需要获得权限
        headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关广播
        // The receiver is exported so headset and Bluetooth system broadcasts reach it.
        ReceiverUtils.registerReceiverCompat(getAttachedActivity(), headsetReceiver, headsetFilter, Context.RECEIVER_EXPORTED);
        subscribeTimer();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        super.onDestroy();
        LiveReporter.getInstance().logLifecycle("onDestroy");
        LiveReporter.getInstance().release();
        sleepLowPowerDevice();
        getPresenter().cancelPendingTasks();
        getPresenter().clearListeners();
        if (horLiveController != null) {
            horLiveController.release();
        }
        updateRecordSpeakStates(false);
        updateOpItemStates(false);
        EventBus.getDefault().unregister(this);

        if (isWebrtc) {
            // A stop already in progress only skips resuming; otherwise the stream and signaling
            // are closed.
            if (getPresenter().isStoppingPlayback) {
                getPresenter().setResumeAfterStop(false);
            } else {
                getPresenter().stopWebrtcStream(webrtcSurfaceView, true, "用户离开直播间 onDestory");
                getPresenter().disconnectSignaling();
            }
        } else {
            getPresenter().stopPlayback();
        }
        if (speakHandler != null) {
            speakHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        getPresenter().release();
        try {
            getActivity().unregisterReceiver(headsetReceiver);
            webrtcSurfaceView.release();
            if (loadingView != null) {
                loadingView.dismiss();
            }
            surfaceView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gridView != null) {
            gridView.release("NewLiveFragment.onDestory");
        }
        StatusReporter.Companion.getInstance().setCurrentDeviceId("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        String string;
        if (event == null || TextUtils.isEmpty(event.getKey())) {
            return;
        }
        String key = event.getKey();
        if (key.equals("ThingUpdateEvent")) {
            if (!event.getAction().equals(deviceBean.productId)) {
                return;
            }
            string = event.getData().toString();
            logDebug("ThingUpdateEvent:" + string);
            if (deviceSn.isEmpty()) {
                deviceSn = string;
                logDebug("thing:" + deviceSn);
                if (!TextUtils.isEmpty(deviceSn)) {
                    PushBean bean = new Gson().fromJson(deviceSn, new TypeToken<PushBean>() {
                    }.getType());
                    deviceBean.pushBean = bean;
                } else {
                    deviceBean.pushBean = new PushBean();
                    deviceBean.pushBean.resolution = new int[]{0, 1};
                }
                updateBottomLayout();
                setupOperationItems();
                if (deviceBean.getAspectRatio() != aspectRatio2 || deviceBean.getPlayerAspectRatio() != aspectRatio) {
                    LogUtil.log("setPlaySize onEvent");
                    updatePlayerSize(hintShown);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStatusEvent(MqttStatusEvent event) {
        LogManager.log("WebRTCNewLiveFragment", "onMqttStatusEvent: " + event.connected + " liveType: " + deviceBean.props.liveType);
        isCallReady = event.connected;
        refreshStandbyState();
    }

    // 网络状态回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkStatusEvent event) {
        Timber.tag("WebRTCNewLiveFragment").d("WEBRTC onNetWorkChangeEvent: " + event.getNetWorkStatus() +" event: " + event.toString());
        // A network return reconnects plain players that are in state 1; loss is reported and
        // marks the presenter disconnected.
        if (!isLiveReady()) {
            return;
        }
        // 有网络时，在网络异常状态下自动重连
        if (event.checkNetWorkEnable() && BaseNetworkTool.isNetworkConnected(AppContextHolder.getContext())) {
            if(liveStateController != null
                    && liveStateController.getVisibility() == View.VISIBLE
                    && liveStateController.getState() == 1
                    && isWebrtc== false
            ){
                LiveReporter.getInstance().reportEvent(getContext(), deviceBean.id, "autoReconnect", "自动重连");
                if(deviceBean.share) {
                    getPresenter().reconnectSharedDevice(deviceBean.id);
                }else{
                    getPresenter().startLive();
                }
            }
        } else {
            (new IPCReconnectReporter()).report(deviceBean.id, -102,"网络状态不可用，等待内部重连、心跳超时断线",getPresenter().reconnectInfo);
            presenter.markDisconnected();
        }
    }
    private LinearLayout menuContainer;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPartialUpdateEvent(PartialUpdateEvent event) {
        // Applies one property update for this device to deviceBean and the views. Flags may be
        // "1", 1 or a boolean.
        try {
            JSONObject jsonObject = new JSONObject(event.getData());
            String devicId = jsonObject.getString("id");
            if(!deviceBean.id.equals(devicId)){
                return;
            }
            // an unbind notice of this camera (kept by the IPC service) is shown at once
            showAlertIfNeeded();
            onDeviceChanged();
            JSONObject param = null;
            if (jsonObject.has("props")) {
                param = jsonObject.getJSONObject("props");
            } else if (jsonObject.has("extensions")) {
                param = jsonObject.getJSONObject("extensions");
            }
            if (param != null) {
                if (param.has("name")) {
                    deviceBean.name = param.getString("name");
                    if (liveActivity != null) {
                        liveActivity.updateTitle(deviceBean.name);
                    }
                }
                if (param.has("online")) {
                    deviceBean.online = param.getBoolean("online");
                    // A normal camera coming back online while offline shows a toast and
                    // reconnects after 5 s.
                    if (!deviceBean.isLowPowerDevice()
                            && deviceBean.online
                            && liveStateController.getState() == 1
                            && !liveStateController.isBusy()) {
                        liveStateController.reset();
                        showToast(R.string.lds_device_back_online);

                        showLoadingDelayed(5 * 1000);
                    }
                }
                if (param.has("TurnOnOff")) {
                    if (param.get("TurnOnOff") instanceof String) {
                        String turnOnOff = param.getString("TurnOnOff");
                        if (turnOnOff.equals("1")) {
                            deviceBean.props.TurnOnOff = true;
                        } else {
                            deviceBean.props.TurnOnOff = false;
                        }
                    } else if (param.get("TurnOnOff") instanceof Integer) {
                        int turnOnOff = param.getInt("TurnOnOff");
                        if (turnOnOff == 1) {
                            deviceBean.props.TurnOnOff = true;
                        } else {
                            deviceBean.props.TurnOnOff = false;
                        }
                    } else {
                        deviceBean.props.TurnOnOff = param.getBoolean("TurnOnOff");
                    }
                    // Turning on enables controls and restarts the stream only from state 2;
                    // turning off shows camera off and lets the screen sleep.
                    if (deviceBean.props.TurnOnOff) {//开机
                        if (liveAction != null) {
                            liveAction.setTurnOnOff(true);
                            OpItem.onoff.setStateEnabled(false);
                            liveAction.notifyChangeObservers();
                        }
                        if (liveStateController.getState() == 2) {//关闭状态才处理
                            liveStateController.reset();
                            getPresenter().updatePageState("onPartialUpdateEvent.TurnOnOff change: current=" + deviceBean.props.TurnOnOff, deviceBean, webrtcSurfaceView);
                        }
                    }else{
                        getPresenter().logEvent("摄像头TurnOff(Mqtt属性变化)");
                        showCameraOff();
                        setSleepMode();
                        Activity activity = liveActivity;
                        if (activity != null) {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
                if (param.has("LightOnOff")) {
                    if (param.get("LightOnOff") instanceof String) {
                        String lightOnOff = param.getString("LightOnOff");
                        if (lightOnOff.equals("1")) {
                            deviceBean.props.LightOnOff = true;
                        } else {
                            deviceBean.props.LightOnOff = false;
                        }
                    } else if (param.get("LightOnOff") instanceof Integer) {
                        int lightOnOff = param.getInt("LightOnOff");
                        if (lightOnOff == 1) {
                            deviceBean.props.LightOnOff = true;
                        } else {
                            deviceBean.props.LightOnOff = false;
                        }
                    } else {
                        deviceBean.props.LightOnOff = param.getBoolean("LightOnOff");
                    }
                    logDebug("LightOnOff:" + deviceBean.props.LightOnOff);
                    liveAction.setLightOn(deviceBean.props.LightOnOff);
                    liveAction.notifyChangeObservers();
                    lockScreen();
                }

                if (param.has("Dimming")) {
                    deviceBean.props.Dimming = param.getString("Dimming");
                    logDebug("Dimming:" + deviceBean.props.Dimming);
                    lockScreen();
                }
                if (param.has("trackingMode")) {//追踪模式
                    if (param.get("trackingMode") instanceof String) {
                        String trackingMode = param.getString("trackingMode");
                        if (trackingMode.equals("1")) {
                            deviceBean.props.trackingMode = true;
                        } else {
                            deviceBean.props.trackingMode = false;
                        }
                    } else if (param.get("trackingMode") instanceof Integer) {
                        int trackingMode = param.getInt("trackingMode");
                        if (trackingMode == 1) {
                            deviceBean.props.trackingMode = true;
                        } else {
                            deviceBean.props.trackingMode = false;
                        }
                    } else {
                        deviceBean.props.trackingMode = param.getBoolean("trackingMode");
                    }
                    logDebug("trackingMode:" + deviceBean.props.trackingMode);
                    liveAction.setTrackingMode(deviceBean.props.trackingMode);
                    liveAction.notifyChangeObservers();
                }
                if (param.has("sirenRing")) {//警报声音
                    if (param.get("sirenRing") instanceof String) {
                        String sirenRing = param.getString("sirenRing");
                        if (sirenRing.equals("1")) {
                            deviceBean.props.sirenRing = true;
                        } else {
                            deviceBean.props.sirenRing = false;
                        }
                    } else if (param.get("sirenRing") instanceof Integer) {
                        int sirenRing = param.getInt("sirenRing");
                        if (sirenRing == 1) {
                            deviceBean.props.sirenRing = true;
                        } else {
                            deviceBean.props.sirenRing = false;
                        }
                    } else {
                        deviceBean.props.sirenRing = param.getBoolean("sirenRing");
                    }
                    logDebug("sirenRing:" + deviceBean.props.sirenRing);
                    liveAction.setAlarm(deviceBean.props.sirenRing);
                    liveAction.notifyChangeObservers();
                }

                if (param.has("alarmType")) {//警报音频
                    deviceBean.props.alarmType = param.getInt("alarmType");
                    logDebug("alarmType:" + deviceBean.props.alarmType);
                }
                if (param.has("sirenRing")
                        || param.has("alarmType")) {
                    updateAlarmDialog();
                }

                if (param.has("micEnable")) {
                    deviceBean.props.micEnable = param.getInt("micEnable");
                    // A disabled microphone forces mute.
                    if (deviceBean.props.micEnable == 0) {
                        getPresenter().setMuted(true);
                        if (liveAction != null) {
                            // 静音界面提示
                            liveAction.setMute(true);
                            liveAction.notifyChangeObservers();
                        }
                    }
                }
                if (param.has("SdcardRecord_Type")) {//sd卡录像模式
                    deviceBean.props.SdcardRecord_Type = param.getString("SdcardRecord_Type");
                }

                if (param.has("Battery_remaining")) {//电池余量百分比
                    deviceBean.props.Battery_remaining = "" + param.getInt("Battery_remaining");
                    horLiveController.setBatteryLevel(deviceBean.props.Battery_remaining);
                }

                if (param.has("MotionDetection_Enable")) {//动态检测开关
                    deviceBean.props.MotionDetection_Enable = param.getString("MotionDetection_Enable");
                }
                if (param.has("charging")) {//是否充电状态
                    deviceBean.props.charging = param.getString("charging");
                    if(TextUtils.isEmpty(deviceBean.props.charging)|| !deviceBean.props.charging.equals("1")){
                        horLiveController.setCharging(false);
                    }else{
                        horLiveController.setCharging(true);
                    }
                }
                if (param.has("liveType")) {//直播协议变化
                    String liveType = param.getString("liveType");
                    // A changed live type refreshes the device and switches the player type.
                    if(!TextUtils.isEmpty(liveType)&&!liveType.equals(deviceBean.props.liveType)){
                        deviceBean.props.liveType = liveType;
                        LiveManager.getInstance().refreshDevice(devicId);
                        if (Constans.IPC_LIVE_TYPE_TUTK.equals(liveType)) {
                            isWebrtc = false;
                        }else  if(Constans.IPC_LIVE_TYPE_KVS.equals(liveType)||Constans.IPC_LIVE_TYPE_LDS.equals(liveType)||Constans.IPC_LIVE_TYPE_KVS_AND_LDS.equals(liveType)){
                            isWebrtc = true;
                        }
                    }
                }
                if(param.has("method")){
                    String method = param.getString("method");

                    //设备升级
                    if(method.equals("updateOtaStautsNotif") || method.equals("updateOtaStatusNotify")) {
                        int stage = param.getInt("stage");
                        // OTA stages 1 to 4 show the upgrading hint, 5 or 6 hide it and reconnect
                        // after 1 s.
                        if (stage >= 1 && stage <= 4) {//升级中
                            showTipsDialog();
                        }else if(stage==5||stage==6){
                            hideDialogsAndTimers();
                            showLoadingDelayed(1000);
                        }
                    }
                }

                if (param.has("networkRssi")) {
                    String networkRssi = param.getString("networkRssi");
                    if (!TextUtils.isEmpty(networkRssi)) {
                        deviceBean.props.networkRssi = networkRssi;
                        networkRssiTips.setNetworkRssiTipState(networkRssi);
                        landscapeRssiTips.setNetworkRssiTipState(networkRssi);
                        // Signal bars show only while the state overlay is gone.
                        if (liveStateController.getVisibility() == View.GONE){
                            if(isLandscape()){
                                landscapeRssiTips.setVisibility(View.VISIBLE);
                            }else{
                                networkRssiTips.setVisibility(View.VISIBLE);
                            }
                        }
                        updateWifiStrength(networkRssi);
                    }
                }
                if (param.has("dynamicStream")) {
                    deviceBean.props.dynamicStream = param.getString("dynamicStream");
                    if (deviceBean.props.isSupportDynamicStream()) {
                        horLiveController.setQualityTotalCount(3);
                    }
                }
                if(param.has("StreamType")){
                    // StreamType is forwarded to the throttled checker.
                    deviceBean.props.StreamType = param.getString("StreamType");
                    publishMessage(deviceBean.props.StreamType);
                }
            }
            getPresenter().handlePartialUpdate(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        // WebRTC pauses during a call and stops otherwise.
        super.onPause();
        getPresenter().pageState.leaveReason = "onPause";
        logDebug("onPause");
        LiveReporter.getInstance().report("onPause");
        if (isWebrtc) {
            if (getPresenter().inCall) {
                getPresenter().pauseStream(true);
            } else {
                getPresenter().stopStream(webrtcSurfaceView,true,"用户离开直播间 onPause");
                getPresenter().releaseStream();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the page, reloads the owner's items, and after a pause rebuilds the page
        // state and restores the zoom.
        isInitialized = true;
        LogManager.log("jdoe.data onResume 直播页面重新激活");
        LiveReporter.getInstance().report("onResume");
        horLiveController.resume();
        // opened or in front again: the owner's items (the AI item) from the cloud
        refreshOwnerItems();
        if (hasPaused) {//onPause 再次onResume 处理页面状态
            getPresenter().enterPage(deviceBean.id);
            if (deviceBean.isCriticalBattery()){
                pauseLiveState();
            }else {
                hideControlPanel();
                if (deviceBean.props.TurnOnOff) {
                    if (hintShown && !isLandscape()) {
                        webrtcSurfaceView.restoreView(webrtcSurfaceView, touchStartX);
                        surfaceView.restoreView(surfaceView, touchStartX);
                    } else {
                        resetZoom();
                    }
                    getPresenter().updatePageState("onPageResume",deviceBean,webrtcSurfaceView);

                }
            }
            hasPaused = false;
            AppLogger.log(this, "JDOE.  onResume--->hasPause=" + hasPaused);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (deviceList != null){
            Gson gson = new Gson();
            SharePreferenceUtils.setPrefString(AppContextHolder.getContext(),
                    "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE", gson.toJson(deviceList));
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();
        isInitialized = false;
        logDebug("onStop");
        try {
            currentLiveType = null;
            LiveReporter.getInstance().report("onStop");
            showLiveError("用户退出直播页页面(goBack or 退出到后台)");
            stopRadarTrack("直播页onStop");
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                updateSpeakerphone();
            }
            liveStateController.stop();
            if (liveAction != null) {
                liveAction.setMute(true);
                liveAction.setTalking(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerticaEvent(ToPortraitEvent toPortraitEvent) {
         if( liveActivity.isLandscapeMode())
            toPortraitLayout();
    }
    /**
     * 切换到竖屏显示
     */
    public void toPortraitLayout() {
        // Resets zoom, restores the portrait controls and banners, and asks for portrait
        // orientation.
        try {
            resetSurfaceMode();
            resetZoom();
            if (liveAction != null) {
                liveAction.setFullScreen(false);
                liveAction.notifyChangeObservers();
            }

            ptzControl.setVisibility(View.GONE);
            verLightController.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            verController.setVisibility(View.GONE);
            liveStateController.getTitleLayout().setVisibility(View.GONE);
            liveStateController.setTitleVisible(false);
            horLiveController.setTitleView(networkRssiTips);//重新设置状态栏显示view
            networkRssiTips.hideTip();
            landscapeRssiTips.setVisibility(View.GONE);
            horLiveController.setLinkView();
            horLiveController.applyLinks();
            if(!deviceBean.hasPTZ()){//没有ptz时，播放器以及menu整体竖屏居中
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomMainLayout.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                logLayout("竖屏，没有ptz，(播放器以及menu)整体居中展示");
            }

            if (upgradeInfo!=null&& upgradeInfo.isOpen()){
                upgradeLayout.setVisibility(View.VISIBLE);
            }
            miniWebRtcContainer.clear();
            reloadDeviceInfo();
            // the owner's banners that landscape hid come back with the cloud's answers
            if (deviceBean.isOwner()) {
                getPresenter().loadOwnerInfo(deviceBean.id, deviceBean.houseId);
            }
            if (hasProductRecommend && recommendVisible){ //显示不显示弹窗3
                productRecommendLayout.setVisibility(View.INVISIBLE);//占位
                logDebug("view_product_recommend 弹窗3 invisible占位");
            }
            if (isRecording){ //显示不显示弹窗2
                if (isJoinGroupTipHidden){
                    if (joinGroupLayout.getVisibility() == View.VISIBLE){
                        joinGroupLayout.setVisibility(View.GONE);
                        logLayout("view_join_group 弹窗2 gone33");
                    }
                }else{
                    if (joinGroupLayout.getVisibility() == View.GONE) {
                        joinGroupLayout.setVisibility(View.INVISIBLE);
                        logLayout("view_join_group 弹窗2 invisible占位");
                    }
                }
            }else{
                if (joinGroupLayout.getVisibility() == View.VISIBLE){
                    joinGroupLayout.setVisibility(View.GONE);
                    logLayout("view_join_group 弹窗2 gone44");
                }
            }
            if (liveActivity != null){
                liveActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                liveActivity.refreshLayout();
                liveActivity.getStatusBar().setVisibility(View.VISIBLE);
                liveActivity.getStatusBar().setAlpha(1f);
            }

        }  catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("toPortrait exception:" + e.getMessage());
        }
    }


    @Override
    public void setFps(int fps) {
       if (getActivity() != null) {
           getActivity().runOnUiThread(()->{
               onLoadingCountChanged(fps);
           });
       }
    }

    public void openPlayStore() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void showBadge(String error) {
        if(bottomPanelLayout.getVisibility()==View.VISIBLE){
            bottomPanelLayout.setVisibility(View.GONE);
            logLayout("view_subscription_expired 弹窗1 gone333");
            adjustLayoutHeight();
        }
    }

    @Override
    public void clearOverlay() {
        if(!isWebrtc){
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                updateSpeakerphone();
            }
        }
        if (liveAction != null) {
            liveAction.setTalking(false);
            liveAction.notifyChangeObservers();
        }
        if(!TextUtils.isEmpty(deviceBean.props.talkMode)) {
            deviceBean.props.talkMode.equals("2");
        }
    }

    @Override
    public void showWatermark(String watermarkText) {

        joinGroupLayout.setVisibility(View.GONE);
        logLayout("view_join_group 弹窗2 gone77");
    }

    @Override
    public void setCropRegion(int bottom, int right, int left, int top, int nWidth, int nHeight) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(()->{
                    updateZoom(right,nHeight,bottom,left,nWidth,top);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRotation(int kSDK_Heartbeat_CountOfCh) {
        mainLooperHandler.post(()-> setLoadingStep(kSDK_Heartbeat_CountOfCh));
        updateWifiStrength(deviceBean.props.networkRssi);
    }
    private boolean mute;
    public final String hideFacebookTipKey;
    private Runnable retryRunnable;
    private GradientPTZCtrlView.OnPtzListener gestureCallbackB;
    private final int maxRetry;
    long lastTouchTime;
    float lastScale;


    private void applyRefresh(boolean isChecked) {
        // Rebuilds the zone message from the stored flags and shows it.
        updateStatusOnUi(isChecked, getZoneMessage(hasActivityZone, hasLoaded));
    }

    private void checkOtaProgress() {
        // Shows the upgrading dialog while the OTA cache says an upgrade is running.
        if (deviceBean != null && isOtaInProgress(deviceBean.id)) {
            showUpgradingDialog();
        }
    }

    private Context getHostContext() {
        // Falls back to the application context when no activity is attached.
        return getAttachedActivity() != null ? getAttachedActivity() : AppContextHolder.getContext();
    }

    private void handleSpeakUnavailable() {
        showToast(R.string.mic_enable_tips);
    }

    /** A critical battery: no stream starts; the state view shows the camera asleep. */
    private void pauseLiveState() {
        liveStateController.setVisibility(View.VISIBLE);
        liveStateController.showSleepState();
        hideControlPanel();
    }

    private void pausePlayback() {
        getPresenter().pauseLive(true, false);
    }

    /** The sleep task of low-power cameras, made once. */
    private void prepareLowPowerTimer() {
        if (sleepRunnable == null) {
            sleepRunnable = this::sleepLowPowerDevice;
        }
    }

    private void refreshDelayed(long delay) {
        // initDeviceInfo runs again after the delay.
        mainHandler.postDelayed(this::initDeviceInfo, delay);
    }

    private void scheduleRefresh(int delay) {
        refreshDelayed(delay);
    }

    private void refreshStandbyState() {
        // Pushes TurnOnOff into liveAction when props exist.
        if (deviceBean != null && deviceBean.props != null && liveAction != null) {
            liveAction.setTurnOnOff(deviceBean.props.TurnOnOff);
            liveAction.notifyChangeObservers();
        }
    }

    private void updateSwitchState() {
        // Device items are enabled only while the camera is on.
        refreshStandbyState();
        updateOpItemStates(deviceBean != null && deviceBean.props != null && deviceBean.props.TurnOnOff);
    }

    private void reportLiveState(String state) {
        LiveReporter.getInstance().reportEvent(getContext(), deviceBean != null ? deviceBean.id : "", state, "");
    }

    private void runAnimatorTask() {
        // Ends the animation flag.
        isAnimating = false;
    }

    /** A low-power camera still waking after its wait is shown asleep. */
    private void runWakeUpCheck() {
        // Clears the flag and shows sleep.
        if (isWakingUp) {
            isWakingUp = false;
            liveStateController.changeToSleep();
        }
    }

    private void onDeviceChanged() {
        // Device changes restart the low-power timer.
        resetLowPowerTimer();
    }

    private void onCloseClick(View v) {
        // Closes the countdown dialog and leaves.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (liveActivity != null) {
            liveActivity.goBack();
        }
    }

    private void onUpgradeLaterClick(View view) {
        upgradeDialog.dismiss();
    }

    private void onUpgradeNowClick(View view) {
        upgradeDialog.dismiss();
        openOtaPage();
    }

    private void onAlarmSettingClick(View view) {
        // Sets quality 16 after the dialog closes.
        controlHelper.dismiss();
        getPresenter().setQuality(16, true);
    }

    private void logDebug3(String message) {
        logDebug(message);
    }

    private void logLayout(String message) {
        logDebug(message);
    }

    private void showToastByResId(int resId) {
        showToast(resId);
    }

    @Override
    public void showSnapshotPreview() {
        cacheImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnapshot() {
        startSnap();
    }

    private void onRenewalCancel(View view) {
        confirmDialog.dismiss();
    }

    private void startUpgrade() {
        openOtaPage();
    }

    @Override
    public void onSnapshotSaved() {
        gridView.refreshItems();
    }

    /**
     * Gives the plain player's surface to the presenter and tears the live down when it goes away.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            AppLogger.log("surfaceView", "SUFUN.surfaceView.surfaceChanged  format=" + format + "  width=" + width + "   height=" + height + "haseCode=" + surfaceHolder.getSurface().hashCode());
            getPresenter().onSurfaceChanged(surfaceHolder.getSurface(), width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            AppLogger.log("surfaceView", "SUFUN.surfaceView.Created=   hashCode=" + surfaceHolder.getSurface().hashCode());
            getPresenter().onSurfaceCreated(surfaceHolder.getSurface());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            AppLogger.log("surfaceView", "SUFUN.surfaceView.surfaceDestroyed  format" + "  destory=" + surfaceHolder.getSurface().hashCode() + "   livefragmentCode=" + NewLiveFragment.this.hashCode());
            // Stops recording and the live, hides the controls and shows the state text, since the
            // stream has no surface.
            try {
                if (liveAction != null && liveAction.isRecording()) {
                    getPresenter().stopRecording(liveAction);
                }
                getPresenter().stopLive();
                getPresenter().releaseLive();
                networkRssiTips.setVisibility(View.GONE);
                landscapeRssiTips.setVisibility(View.GONE);
                horLiveController.setVisibility(View.GONE);
                verController.setVisibility(View.GONE);
                ptzControl.setVisibility(View.GONE);
                verLightController.setVisibility(View.GONE);
                liveStateController.setVisibility(View.VISIBLE);
                //停止录屏对讲
                updateRecordSpeakStates(false);
                updateOpItemStates(false);
                showOverlayText(getPresenter().getLiveStateText(deviceBean.id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
