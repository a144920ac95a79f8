package com.garnorex.newui;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.CommonDialog;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.ProductRecommend;
import com.garnorex.bean.Sku;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.newui.receiver.HeadsetPlugReceiver;
import com.garnorex.newui.repos.DeviceWakeUpRepos;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.MiniWebRtcSurfaceViewContainer;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.newui.widgets.DeleteConfirmDialog;
import com.garnorex.repos.LiveRepository;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.utils.OnboardingState;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.view.FlingView;
import com.garnorex.view.FloatPlayerMapWindow;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.OtaTask;
import com.garnorex.view.rangeseekbar.RangeSeekBar;

import io.reactivex.disposables.b;

import java.util.ArrayList;

public class NewLiveFragment extends BaseFragment
        implements View.OnClickListener, LiveControlView, ListenerHolder {

    // Message 1 marks a half-pressed speak action and is forwarded to the speak handling.
    private class SpeakHandler extends Handler {
        /**
         * Created through the implicit no-argument Handler constructor, so it runs on the looper
         * of the thread that builds it, and that thread must already have one. Being an inner
         * class, it holds the enclosing fragment, so a queued message keeps that fragment
         * reachable until the message is handled or removed.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Any other message code is ignored after the base handling.
            if (message.what == 1) {
                NewLiveFragment.this.printLog("onSpeak HALF_SPEAK: ");
                NewLiveFragment fragment = NewLiveFragment.this;
                // The argument is the same object as the outer instance. It is passed explicitly
                // as well as being the receiver.
                fragment.handleHalfSpeak(fragment);
            }
        }
    }

    /**
     * Read once when the class loads and never refreshed. For example, 8 cores give min(7, 4) = 4,
     * 3 cores give 2, and 1 core gives max(2, 0) = 2.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // Between 2 and 4 threads, one less than the number of cores.
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(NewLiveFragment.CPU_COUNT - 1, 4));
    /**
     * These three fields are static, so they are shared by every instance of this fragment and
     * keep their values when an instance is replaced within the same process. They read 0 until
     * first assigned.
     */
    private static long lastClickTime = 0L;
    private static float lastTouchX = 0.0F;
    private static float lastTouchY = 0.0F;
    private LDSTextView durationText;
    MediaScannerConnection mediaScanner;
    public String recordFilePath;
    private LDSTextView alarmDeviceNameText;
    OtaTask hintDialog;
    private LDSTextView alarmTypeText;
    private FrameLayout videoContainer;
    OtaTask alertDialog;
    private LDSTextView countdownText;
    private ImageView fullscreenButton;
    public IpcSurfaceView surfaceView;
    private LDSTextView disarmText;
    private ImageView backImageView;
    private GradientPTZCtrlView ptzControl;
    private ImageView controlImageView;
    private ImageView playIconView;
    private int screenWidth;
    private GradientPTZCtrlView ptzControlView;
    b disposable;
    private int screenHeight;
    int surfaceWidth;
    public HorLiveController horLiveController;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private boolean isLandscape;
    int surfaceHeight;
    private FlingView flingSurfaceView;
    private NetworkRssiTips networkRssiTips;
    private FlingView flingRemoteView;
    private NetworkRssiTips landscapeRssiTips;
    private VerLiveController verController;
    private IpcLiveActivity liveActivity;
    public KVSParamBean kvsParam;
    private View controlPanel;
    private LinearLayout controlLayout;
    private LDSTextView batteryText;
    private LinearLayout bottomMainLayout;
    private NewLivePresenter presenter;
    public Button actionButton;
    private ImageView alarmCloseView;
    private RangeSeekBar brightnessSeekBar;
    private ImageView alarmImage;
    private View lightLayout;
    public VerLightController verLightController;
    private LDSTextView contentText;
    private ImageView lightIcon;
    private ArrayList opItems;
    private LinearLayout menuLayout;
    private ImageView lightOnOffView;
    private LinearLayout bottomLayout;
    private TextView deviceNameText;
    private LDSTextView brightnessText;
    private LDSTextView statusText;
    private ImageView cacheImage;
    private LDSTextView exitTipsText;
    private LiveStateController liveStateController;
    private LDSTextView descTextView;
    private ProductRecommend productRecommend;
    private LDSTextView cancelText;
    private LDSTextView confirmText;
    private Sku sku;
    private ImageView lightCloseView;
    private boolean isPaused;
    private boolean hasLoaded;
    private LinearLayout upgradeLayout;
    DeleteConfirmDialog deleteConfirmDialog;
    private RelativeLayout joinGroupLayout;
    private CommonDialog commonDialog;
    private View contentView;
    private float aspectRatio;
    private UpgradeInfoBean upgradeInfo;
    private LiveRepository liveRepository;
    private String deviceSn;
    private float touchStartX;
    private com.garnorex.view.easypopup.EasyPopup actionPopup;
    private float touchStartY;
    private com.garnorex.view.easypopup.EasyPopup morePopup;
    public com.garnorex.newui.callback.LiveCallback liveCallback;
    private float lastMoveX;
    private LdsWaveView waveView;
    private RelativeLayout bottomBarLayout;
    private float lastMoveY;
    private FrameLayout playerContainer;
    private LoadingDialog loadingDialog;
    private SpeakHandler speakHandler;
    private LdsWaveView leftWaveView;
    private LinearLayout productRecommendLayout;
    private int audioRate;
    private LinearLayout bottomPanelLayout;
    private int pendingMode;
    private ScrollView scrollView;
    private long lastSpeakPressTime;
    private com.garnorex.view.dialogs.ProgressDialog2 lightDialog;
    private ShrinkGridRecyclerView gridRecyclerView;
    public String currentLiveType;
    private com.garnorex.view.dialogs.ProgressDialog2 alarmDialog;
    private HeadsetPlugReceiver headsetReceiver;
    private OnboardingState onboardingState;
    private FloatPlayerMapWindow floatMapWindow;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private ImageView snapshotView;
    private ViewGroup radarParent;
    private RadarViewLayout radarView;
    private ImageView recordImageView;
    private int radarIndex;
    private MiniWebRtcSurfaceViewContainer miniWebRtcContainer;
    /**
     * This is final with no initializer, so every constructor must assign it exactly once.
     */
    private final String logTag;
    private ArrayList deviceList;
    private float videoRatio;
    private boolean isInitialized;
    private boolean isFocused;
    private boolean cameraOff;
    private boolean hintShown;
    public boolean isWebrtc;
    private boolean autoRefresh;
    private boolean hasProductRecommend;
    private Dialog confirmDialog;
    private Dialog cancelDialog;
    private boolean isRecording;
    private boolean isMuted;
    private Dialog exitDialog;
    /**
     * Both live type strings are per-instance finals rather than static constants, so each
     * constructor must set them before use.
     */
    public final String liveTypeKvs;
    public final String liveTypeWebrtc;
    private String pendingAction;
    public boolean isAutoRetry;
    public boolean isFirstLoad;
    private Handler uiHandler;
    private int retryCount;
    private int retryTimes;
    private Dialog tipsDialog;
    private AudioManager audioManager;
    private boolean hasActivityZone;
    private boolean audioReady;
    private boolean isRadarOn;
    private boolean recommendVisible;
    private boolean isJoinGroupTipHidden;
    private float startX;
    private float startY;
    public boolean isSpeaking;
    private Handler timeoutHandler;
    private Handler delayHandler;
    private boolean isCallReady;
    private boolean hasPaused;
    private boolean isDisconnected;
    private Runnable autoHideRunnable;
    private Runnable hideRunnable;
    private GradientPTZCtrlView.PtzListener ptzListener;
    private GradientPTZCtrlView.PtzListener landscapePtzListener;
    private LiveStateController.StateListener stateListener;
    private IpcSurfaceView.SurfaceListener surfaceListener;
    private IpcWebrtcSurfaceView.WebrtcListener webrtcListener;
    private boolean isPtzMoving;
    boolean hasMultiTouch;
    private int lastState;
    private boolean downSwipeEnabled;
    io.reactivex.processors.b eventProcessor;
    private com.garnorex.utils.LiveUtils liveUtils;
    private SurfaceHolder.Callback surfaceCallback;
    private Runnable hideControlsTask;
    /**
     * Fixed for the life of the instance once the constructor has assigned them.
     */
    private final int maxRetryCount;
    private final int retryInterval;
    Handler mainHandler;
    private boolean isGestureEnabled;
    float deltaX;
    float deltaY;
    float scaleFactor;
    public boolean isPtzEnabled;
    long lastTapTime;
    float currentTranslationY;
    int fingerCount;
    private AnimationUtils.AnimationListener animationListener;
    private Runnable onlineChangeTask;
    DeviceWakeUpRepos wakeUpRepos;
    String wakeUpSn;
    boolean isShortcutExempted;
    public boolean isTouchPtzEnabled;
    private Runnable timeoutRunnable;
    io.reactivex.processors.b debounceProcessor;
}
