package com.garnorex.newui;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.logger.Logger;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.ClickThrottleUtils;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.PropsBean;
import com.garnorex.log.LogManager;
import com.garnorex.log.sensorsdata.SensorsLogger;
import com.garnorex.newui.callback.LiveCallback;
import com.garnorex.newui.multiview.MultiViewActivity;
import com.garnorex.newui.repos.DeviceWakeUpRepos;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.newui.view.radar.RadarTipDialog;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.ZendeskService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.utils.LiveControlListener;
import com.garnorex.utils.OnboardingState;
import com.garnorex.utils.OrientationUtils;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.LightControlDialog;
import com.garnorex.view.easypopup.LivePopup;

import java.util.ArrayList;

/**
 * Live-view screen for one camera. It turns control taps into presenter calls and keeps the
 * landscape and portrait controls in step with the stream state.
 */
public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {

    private ImageView snapshotView;

    private int lastState;

    public HorLiveController horLiveController;

    private IpcWebrtcSurfaceView webrtcSurfaceView;

    private IpcLiveActivity liveActivity;

    private View controlPanel;

    private LinearLayout bottomLayout;

    private LDSTextView statusText;

    private LinearLayout upgradeLayout;

    private NewLivePresenter presenter;

    public Button actionButton;

    private ImageView alarmImage;

    public VerLightController verLightController;

    private LinearLayout productRecommendLayout;

    private TextView tipText;

    private LiveStateController liveStateController;

    private View contentView;

    private String deviceKeyPrefix;

    private LivePopup popup;

    public LiveCallback callback;

    private LdsWaveView waveView;

    private LoadingDialog loadingDialog;

    private SpeakHandler speakHandler;

    private LdsWaveView horWaveView;

    private int pendingCounter;

    private long lastSpeakPressTime;

    private LightControlDialog lightDialog;

    private ShrinkGridRecyclerView gridView;

    private OnboardingState onboardingState;

    public IpcDeviceBean deviceBean;

    private IPCLiveAction liveAction;

    private final String logTag = "WebRTCNewLiveFragment";

    /**
     * Passed to putParcelableArrayList when multi-view opens, so every element must be Parcelable.
     */
    private ArrayList deviceList = new ArrayList<>();

    /**
     * 宽高比，默认16:9
     */
    private float aspectRatio = 1.7777778F;

    private boolean isFirstLoad = true;

    private boolean isFirstResume = true;

    private boolean isFirstShow = true;

    private boolean isFirstConnect = true;

    public boolean isFocused = false;

    private boolean hasPaused = false;

    private boolean isRecording = false;

    private Dialog cancelDialog = null;

    private Dialog confirmDialog = null;

    private boolean recommendVisible = false;

    private boolean hasProductRecommend = false;

    private Dialog tipDialog = null;

    public final String keyOutExtraDataLive = "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE";

    public final String keyHideFacebookGroupTip = "IS_HIDE_JOIN_FACEBOOK_GROUP_TIP";

    private String lastCommandTag = "";

    public boolean isWebrtc = false;

    public boolean isFullScreenPending = false;

    /**
     * The no-arg Handler binds to the looper of the thread that creates the fragment, unlike
     * mainLooperHandler, which always posts to the main thread.
     */
    private Handler mainHandler = new Handler();

    private int retryTimes = 0;

    /**
     * Audio sample rate in Hz.
     */
    private int audioRate = 8000;

    private Dialog stateDialog = null;

    private AudioManager audioManager = null;

    private boolean isStarted = false;

    private boolean isWaiting = false;

    private boolean flingActive = false;

    private boolean isWide = false;

    /**
     * 判断当前是否已经打开了雷达控制模式
     */
    private boolean isRadarOn = false;

    private float touchStartX = 0.0F;

    private float touchStartY = 0.0F;

    public boolean isFocusing = false;

    private Handler uiHandler = new Handler();

    private Handler timeoutHandler = new Handler();

    private boolean isDeviceRequestPending = false;

    private boolean hasStartFocusCommand = false;

    private boolean isSurfaceCreated = false;

    private Runnable hideControlsTask = () -> onHideTimeout();

    private Runnable animatorRunnable = () -> runAnimatorTask();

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

    private GradientPTZCtrlView.OnPtzListener horPtzListener = new GradientPTZCtrlView.OnPtzListener() {
        @Override
        public void onRelease() {
            // Auto-hide pauses in onDirection and resumes only on release, so the landscape
            // controls stay up while the user steers.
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
            timber.log.Timber.tag("WebRTCNewLiveFragment").d("WebRTC 尝试断线重连 isWebRTC: " + isWebrtc + " deviceBean.props.liveType: " + deviceBean.props.liveType);
            // Returns early once the activity is gone, so no reconnect or wake-up is started.
            if (isActivityAlive() == false) {
                return;
            }

            if (isWebrtc) {
                try {
                    // A failed disconnect is only logged, so the reconnect below still runs.
                    getPresenter().disconnect(null, false, "onOfflineClick");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                liveStateController.showLoading();
                // LDS live type reconnects through connectLdsWebrtc. Other WebRTC types reset
                // retryTimes to 0 first, so the retry count starts fresh.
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
                toPortraitLayout();
            }
        }

        @Override
        public void onTapToLiveClick() {
            logDebug("tapToLiveClick");
            getPresenter().tapToLive(deviceBean.id);
        }
    };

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

    /**
     * 是否第二个手指触屏
     */
    private boolean hasMultiTouch = false;

    boolean isPtzMoving = false;

    private int touchCount = 0;

    private boolean speakEnded = false;

    io.reactivex.processors.b talkClickProcessor = io.reactivex.processors.b.S();

    private LiveControlListener muteListener = new LiveControlListener() {
        @Override
        public void onBackClick() {
        }

        @Override
        public void onMuteChange(boolean mute) {
            logDebug("onMuteChange:" + mute + "==" + deviceBean.props.micEnable);
            PropsBean props = deviceBean.props;
            // With micEnable 0, mute can only change while a talk is active. Otherwise the user
            // gets a tip and liveAction is left untouched.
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
                // && binds tighter than ||. Mute is sent unless a talk is active and talkMode is
                // null or "1". In that case only liveAction's flag changes.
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
                // Tapping record while recording stops it. Otherwise recording starts through
                // bindListener.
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
            // While the vertical light panel is showing, taps on the video do not toggle the
            // landscape controls.
            if (verLightController.getVisibility() != View.VISIBLE) {
                if (horLiveController != null) {
                    horLiveController.toggleVisibility();
                }
            }
        }

        @Override
        public void onFocusClick() {
            SensorsLogger.getInstance().track("IPCLiveClickTrack");
            // Flips the flag. It is stored per device under deviceKeyPrefix + id + "isFocusing"
            // before being applied.
            isFocusing ^= true;
            SharePreferenceUtils.setPrefBoolean(AppContextHolder.getContext(), deviceKeyPrefix + deviceBean.id + "isFocusing", isFocusing);
            applyFocusState();
        }

        @Override
        public void onMultiCamClick() {
            logDebug("onMultiCamClick");
            // Taps within 1500 ms of the previous one are ignored, so the multi-view screen is not
            // started twice.
            if (ClickThrottleUtils.isWithinInterval(1500)) {
                return;
            }
            Intent intent = new Intent(getActivity(), MultiViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("devices", deviceList);
            bundle.putParcelable("current_device", deviceBean);
            intent.putExtras(bundle);
            // In WebRTC mode the live session is left and paused before multi-view opens. Other
            // modes keep their stream.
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
                // A release under 315 ms counts as a tap. The pending speak message, sent after
                // 320 ms in onSpeakStart, is removed before it fires, so no talk starts.
                if (liveActivity != null) {
                    liveActivity.showToast(R.string.hold_and_speak);
                    speakHandler.removeMessages(msgTypeSpeak);
                }
                return;
            }

            onFirstFrame();

            speakEnded = true;

            // After stopping a talk with the mic enabled, the device mute goes back to
            // liveAction's mute flag.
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
            // Null modelId falls through to the human-tracking event.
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
            if (!isWebrtc) {
                String modelId = deviceBean.modelId;
                // && binds tighter than ||. Without WebRTC, quality changes apply when the model
                // id contains IPC.A001058 or nothing is recording.
                if (modelId != null && modelId.contains("IPC.A001058") || liveAction.isRecording() == false) {
                    getPresenter().setQuality(quality, true);
                }
            } else {
                getPresenter().setQuality(quality, true);
            }
            // A recording in progress is stopped after a non-WebRTC quality change.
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

            speakEnded = false;
            lastSpeakPressTime = System.currentTimeMillis();
            // The 320 ms delay sits just past the 315 ms tap threshold in onSpeakEnd, so a quick
            // tap cancels this message first.
            speakHandler.sendEmptyMessageDelayed(msgTypeSpeak, 320L);
            if (isTouch) {
                doNothing();
            }
        }

        @Override
        public void onSleepClick() {
            logDebug("onSleepClick");
            // The pending hide task is dropped so it cannot run against the standby view shown
            // next.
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
                // Powered-on devices go to standby-off, others to standby. Any exception while
                // reading props is caught and logged.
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
            // View mode is reset before isWide flips. Then the player size and layout height are
            // recomputed for the new mode.
            resetViewMode();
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
                if (deviceBean.isMultiLightControl() == true) {
                    // Multi-light devices show the light panel inline in landscape, with the
                    // landscape controls hidden and auto-hide stopped. Portrait uses the dialog.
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
            // A snapshot is taken before leaving for the SD card page, and WebRTC leaves the live
            // session first.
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
            // A snapshot is also taken before the album flow.
            startSnap();
            detachListener(NewLiveFragment.this);
        }

        @Override
        public void onSnapShot() {
            SensorsLogger.getInstance().track("IPCLiveClickSnap");
            logDebug("onSnapShot");
            resetLowPowerTimer();
            replaceListener(NewLiveFragment.this);
        }

        @Override
        public void onTalkClick() {
            SensorsLogger.getInstance().track("IPCLiveClickSpeak");
            resetLowPowerTimer();
            // Talk is refused while auto-alarm is on, with a tip to turn the alarm off.
            if (deviceBean != null && deviceBean.props.isAutoAlarming()) {
                showToast(R.string.lds_turn_off_alarm);
                return;
            }
            // 非webrtc下延迟处理
            if (isWebrtc == false) {
                talkClickProcessor.onNext(Boolean.TRUE);
            } else if (liveAction != null) {
                // In WebRTC mode the tap toggles talk. It starts through attachListener when idle
                // and stops otherwise.
                if (!liveAction.isTalking()) {
                    attachListener(NewLiveFragment.this);
                } else {
                    getPresenter().stopTalk();
                }
            }
        }
    };

    private SurfaceHolder.Callback surfaceCallback = null;

    private Runnable onlineChangeTask = new Runnable() {
        @Override
        public void run() {
            // deviceBean.online is read when the task runs, not when it is posted.
            getPresenter().onOnlineChange("onPartialUpdateEvent.online change: current=" + deviceBean.online, deviceBean, webrtcSurfaceView);
        }
    };

    /**
     * Message codes for speakHandler. msgTypeSpeak is posted 320 ms after a speak press and
     * removed on a short tap.
     */
    private final int msgTypeSpeak = 1;

    private final int msgTypeUpdate = 2;

    /**
     * mainlooper主线程
     */
    Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    private boolean isFirstFrame = true;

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

    private AnimationUtils.AnimationCallback zoomListener = new AnimationUtils.AnimationCallback() {
        @Override
        public void onAnimationStart() {
            // isAnimating is true only between the zoom animation's start and end callbacks.
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd() {
            isAnimating = false;
        }
    };

    private Runnable delayedRunnable = () -> clearBusyFlag();

    DeviceWakeUpRepos wakeUpRepos = new DeviceWakeUpRepos();

    String wakeUpTag = "";

    boolean isWakingUp = false;

    public boolean isSurfaceViewAvailable = false;

    private Runnable wakeUpTask = () -> runWakeUpCheck();

    io.reactivex.processors.b eventProcessor = io.reactivex.processors.b.S();

    /**
     * Fragments need a public no-arg constructor so the system can recreate them. The log marks
     * each recreation.
     */
    public NewLiveFragment() {
        Logger.debug("this", "NewLiveFragment 被重建了.........");
    }
}
