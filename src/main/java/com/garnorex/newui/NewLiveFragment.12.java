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
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.ClickThrottleUtils;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.PropsBean;
import com.garnorex.log.LogHelper;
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
import com.garnorex.utils.LiveActionListener;
import com.garnorex.utils.OnboardingState;
import com.garnorex.utils.OrientationUtils;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.LightControlDialog;
import com.garnorex.view.easypopup.LivePopup;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Live view fragment for one camera. It acts as its own click listener, live control view and
 * listener holder, and passes itself to the presenter-facing bindListener, attachListener,
 * detachListener and replaceListener calls.
 */
public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {
    private ImageView alarmImage;
    private int screenWidth;
    public HorLiveController horLiveController;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private IpcLiveActivity liveActivity;
    private View controlPanel;
    private LinearLayout productRecommendLayout;
    private LDSTextView statusText;
    private LinearLayout upgradeLayout;
    private NewLivePresenter presenter;
    public Button actionButton;
    private ImageView snapshotView;
    public VerLightController verLightController;
    private LinearLayout bottomLayout;
    private TextView deviceNameText;
    private LiveStateController liveStateController;
    private View rootView;
    private String deviceKeyPrefix;
    private LivePopup popup;
    public LiveCallback callback;
    private LdsWaveView waveView;
    private LoadingDialog loadingDialog;
    private SpeakHandler speakHandler;
    private LdsWaveView leftWaveView;
    private int lastState;
    private long lastSpeakPressTime;
    private LightControlDialog lightDialog;
    private ShrinkGridRecyclerView gridView;
    private OnboardingState deviceProgress;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private final String logTag;
    private ArrayList deviceList;
    private float aspectRatio;
    private boolean hasRight;
    private boolean downSwipeEnabled;
    private boolean hasDown;
    private boolean autoRefresh;
    public boolean isCallReady;
    private boolean isFocused;
    private boolean mute;
    private Dialog cancelDialog;
    private Dialog confirmDialog;
    private boolean hasPaused;
    private boolean isPaused;
    private Dialog confirmDialog4;
    public final String extraKeyLive;
    public final String hideFacebookTipKey;
    private String deviceSn;
    public boolean isWebrtc;
    public boolean isFullScreenPending;
    private Handler mainHandler;
    private int retryTimes;
    private int audioRate;
    private Dialog confirmDialog2;
    private AudioManager audioManager;
    private boolean isRecording;
    private boolean audioReady;
    private boolean isAutoRetry;
    private boolean hintShown;
    private boolean isRadarOn;
    private float touchStartX;
    private float touchStartY;
    public boolean isFocusing;
    private Handler uiHandler;
    private Handler timeoutHandler;
    private boolean flingActive;
    private boolean recommendVisible;
    private boolean hasProductRecommend;
    private Runnable hideControlsTask;
    private Runnable retryRunnable;
    private GradientPTZCtrlView.PtzCallback ptzListener;
    private GradientPTZCtrlView.PtzCallback gestureCallbackB;
    private LiveStateController.StateListener stateListener;
    private IpcSurfaceView.OnTouchCallback surfaceTouchListener;
    private IpcWebrtcSurfaceView.OnTouchCallback webrtcTouchListener;
    private boolean hasMultiTouch;
    boolean isPtzMoving;
    private int pendingSeek;
    private boolean isPaused2;
    io.reactivex.processors.b debounceSubject;
    private LiveActionListener muteListener;
    private SurfaceHolder.Callback surfaceCallback;
    private Runnable onlineChangeTask;
    private final int pendingCounter;
    private final int maxRetry;
    Handler mainLooperHandler;
    private boolean isInitialized;
    float lastRatio;
    float offsetY;
    float pinchLastDistance;
    public boolean isAnimating;
    long lastTouchTime;
    float lastScale;
    int animDuration;
    private AnimationUtils.AnimationCallback zoomListener;
    private Runnable hideRunnable;
    DeviceWakeUpRepos wakeUpRepos;
    String lastCommandTag;
    boolean isDisconnected;
    public boolean isFirstLoad;
    private Runnable delayedRunnable;
    io.reactivex.processors.b eventProcessorB;

    /**
     * All listeners and handlers are built here, so every callback below can reach the fragment's
     * fields from construction on.
     */
    public NewLiveFragment(ArrayList list) {
        logTag = "WebRTCNewLiveFragment";
        deviceList = new ArrayList<>();
        // 16:9 aspect ratio, since 16 / 9 = 1.7777778.
        aspectRatio = 1.7777778F;
        hasRight = true;
        downSwipeEnabled = true;
        hasDown = true;
        autoRefresh = true;
        isCallReady = false;
        isFocused = false;
        mute = false;
        cancelDialog = null;
        confirmDialog = null;
        hasPaused = false;
        isPaused = false;
        confirmDialog4 = null;
        extraKeyLive = "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE";
        hideFacebookTipKey = "IS_HIDE_JOIN_FACEBOOK_GROUP_TIP";
        deviceSn = "";
        isWebrtc = false;
        isFullScreenPending = false;
        // The no-argument Handler binds to the Looper of the constructing thread and throws if
        // that thread has none. So this fragment must be built on a Looper thread.
        // mainLooperHandler below is bound to the main looper explicitly.
        mainHandler = new Handler();
        retryTimes = 0;
        audioRate = 8000;
        confirmDialog2 = null;
        audioManager = null;
        isRecording = false;
        audioReady = false;
        isAutoRetry = false;
        hintShown = false;
        isRadarOn = false;
        touchStartX = 0.0F;
        touchStartY = 0.0F;
        isFocusing = false;
        uiHandler = new Handler();
        timeoutHandler = new Handler();
        flingActive = false;
        recommendVisible = false;
        hasProductRecommend = false;
        // The lambdas below capture this local and call the fragment's methods only when they run.
        NewLiveFragment fragment = this;
        hideControlsTask = () -> fragment.onHideTimeout();
        retryRunnable = () -> fragment.scheduleRetry();
        ptzListener = new GradientPTZCtrlView.PtzCallback() {
            @Override
            public void onPtzEnd() {
                NewLiveFragment.this.onPTZTapRelease();
            }

            @Override
            public void onPtzRepeat(int direction) {}

            @Override
            public void onPtzStart(int direction) {
                NewLiveFragment.this.onPTZDirection(direction);
            }
        };
        // Same PTZ handling as ptzListener, but it holds the landscape controller's auto-hide
        // during a press and resumes it on release, so the controls stay up while steering.
        gestureCallbackB = new GradientPTZCtrlView.PtzCallback() {
            @Override
            public void onPtzEnd() {
                HorLiveController controller = NewLiveFragment.this.horLiveController;
                if (controller != null) {
                    controller.resumeAutoHide();
                }
                NewLiveFragment.this.onPTZTapRelease();
            }

            @Override
            public void onPtzRepeat(int direction) {}

            @Override
            public void onPtzStart(int direction) {
                HorLiveController controller = NewLiveFragment.this.horLiveController;
                if (controller != null) {
                    controller.cancelAutoHide();
                }
                NewLiveFragment.this.onPTZDirection(direction);
            }
        };
        stateListener = new LiveStateController.StateListener() {
            @Override
            public void onIdle() {}

            @Override
            public void onBackClick() {
                if (NewLiveFragment.this.liveActivity != null) {
                    NewLiveFragment.this.liveActivity.goBack();
                }
            }

            @Override
            public void onReloadClick() {
                NewLiveFragment.this.presenter.reload();
            }

            @Override
            public void onStandbyClick() {
                NewLiveFragment.this.logDebug("onStandbyClick");
                NewLiveFragment.this.enableStandby();
            }

            @Override
            public void onSettingsClick() {
                // Opens the system settings page for this app's own package.
                AppInfoUtils.openAppSettings(NewLiveFragment.this.getContext(),
                        AppInfoUtils.getPackageName(NewLiveFragment.this.getContext()));
            }

            @Override
            public void onOfflineClick() {
                // This log line dereferences deviceBean.props before the alive check, so
                // deviceBean and its props must be non-null whenever this callback can fire.
                Timber.tag("WebRTCNewLiveFragment")
                        .a("WebRTC \u5c1d\u8bd5\u65ad\u7ebf\u91cd\u8fde isWebRTC: " + NewLiveFragment.this.isWebrtc
                        + " deviceBean.props.liveType: " + NewLiveFragment.this.deviceBean.props.liveType);
                if (!NewLiveFragment.this.isActivityAlive()) {
                    return;
                }
                NewLiveFragment fragment = NewLiveFragment.this;
                if (fragment.isWebrtc) {
                    // A failure while closing the old connection is swallowed, so the reconnect
                    // below still runs.
                    try {
                        fragment.getPresenter().closeConnection(null, false, "onOfflineClick");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // show the loading state while reconnecting
                    NewLiveFragment.this.liveStateController.showLoading();
                    // LDS live type reconnects through connectLdsLive on the WebRTC surface. Other
                    // WebRTC types go through connectWebrtc.
                    if (Constans.IPC_LIVE_TYPE_LDS.equals(NewLiveFragment.this.deviceBean.props.liveType)) {
                        NewLivePresenter presenter = NewLiveFragment.this.getPresenter();
                        NewLiveFragment fragment1 = NewLiveFragment.this;
                        presenter.connectLdsLive(fragment1.deviceBean, null, fragment1.webrtcSurfaceView, false,
                                "onOfflineClick \u89e6\u53d1\u91cd\u65b0\u8fde\u63a5");
                    } else {
                        // The retry count starts again at zero, so a user-driven WebRTC reconnect
                        // is not cut short by earlier failed attempts.
                        NewLiveFragment.this.retryTimes = 0;
                        NewLiveFragment.this.getPresenter().connectWebrtc(NewLiveFragment.this.deviceBean, "onOfflineClick");
                    }
                } else if (fragment.deviceBean.share) {
                    NewLiveFragment.this.getPresenter().requestShareAuthorization(NewLiveFragment.this.deviceBean.id);
                } else {
                    NewLiveFragment.this.getPresenter().refreshOnline();
                }
            }

            @Override
            public void onUpgradeClick() {
                NewLiveFragment.this.openOtaPage();
            }

            @Override
            public void onHelpClick() {
                // The service comes from ARouter and may be null. The fragment may also be
                // detached. Zendesk opens only when both are present.
                ZendeskService zendeskService = (ZendeskService) ARouter.getInstance()
                        .navigation(ZendeskService.class);
                if (zendeskService != null && NewLiveFragment.this.getActivity() != null) {
                    zendeskService.openZendesk(NewLiveFragment.this.getActivity());
                }
            }

            @Override
            public void onLandscapeBackClick() {
                // Back in this state only returns to portrait. In portrait it does nothing.
                if (NewLiveFragment.this.liveActivity != null && NewLiveFragment.this.liveActivity.isLandscape()) {
                    NewLiveFragment.this.toPortraitLayout();
                }
            }

            @Override
            public void onTapToLiveClick() {
                NewLiveFragment.this.logDebug("tapToLiveClick");
                NewLiveFragment.this.getPresenter().startLive(NewLiveFragment.this.deviceBean.id);
            }
        };
        surfaceTouchListener = new IpcSurfaceView.OnTouchCallback() {
            @Override
            public boolean onTouch(float yDistance, MotionEvent event) {
                NewLiveFragment.this.logDebug("onTouch");
                NewLiveFragment.this.handleTouchEvent(yDistance, event);
                // The touch is passed to handleTouchEvent and reported as not consumed.
                return false;
            }
        };
        webrtcTouchListener = new IpcWebrtcSurfaceView.OnTouchCallback() {
            @Override
            public boolean onTouch(float yDistance, MotionEvent event) {
                LogHelper.log("onTouch");
                NewLiveFragment.this.handleTouchEvent(yDistance, event);
                return false;
            }
        };
        hasMultiTouch = false;
        isPtzMoving = false;
        pendingSeek = 0;
        isPaused2 = false;
        debounceSubject = io.reactivex.processors.b.S();
        muteListener = new LiveActionListener() {
            @Override
            public void onIdle() {}

            @Override
            public void onMuteChange(boolean mute) {
                NewLiveFragment.this.logDebug("onMuteChange:" + mute + "==" + NewLiveFragment.this.deviceBean.props.micEnable);
                NewLiveFragment fragment = NewLiveFragment.this;
                PropsBean props = fragment.deviceBean.props;
                // With micEnable 0, a mute change takes effect only during a talk. Otherwise
                // nothing is changed and the mic_enable_tips message is shown.
                if (props.micEnable == 0) {
                    if (fragment.liveAction != null && NewLiveFragment.this.liveAction.isTalking()) {
                        NewLiveFragment.this.getPresenter().setMute(mute);
                        if (NewLiveFragment.this.liveAction != null) {
                            NewLiveFragment.this.liveAction.setMute(mute);
                            NewLiveFragment.this.liveAction.notifyChangeObservers();
                        }
                    } else {
                        NewLiveFragment.this.setZoom(R.string.mic_enable_tips);
                    }
                } else {
                    String talkMode = props.talkMode;
                    // The presenter mute is skipped only while a talk is running and talkMode is
                    // null or "1". In every other case the presenter is muted or unmuted too.
                    // liveAction is updated either way.
                    if (talkMode != null && !talkMode.equals("1") || NewLiveFragment.this.liveAction == null
                            || !NewLiveFragment.this.liveAction.isTalking()) {
                        NewLiveFragment.this.getPresenter().setMute(mute);
                    }
                    if (NewLiveFragment.this.liveAction != null) {
                        NewLiveFragment.this.liveAction.setMute(mute);
                        NewLiveFragment.this.liveAction.notifyChangeObservers();
                    }
                }
            }

            @Override
            public void onRecordClick() {
                SensorsLogger.getInstance().track("IPCLiveClickRecord");
                NewLiveFragment.this.logDebug("onRecordClick");
                NewLiveFragment.this.resetLowPowerTimer();
                if (NewLiveFragment.this.liveAction != null) {
                    // Record toggles. A new recording is started by handing this fragment to
                    // bindListener.
                    if (NewLiveFragment.this.liveAction.isRecording()) {
                        NewLiveFragment.this.getPresenter().stopRecord(NewLiveFragment.this.liveAction);
                    } else {
                        NewLiveFragment fragment = NewLiveFragment.this;
                        fragment.bindListener(fragment);
                    }
                }
            }

            @Override
            public void onDismiss() {}

            @Override
            public void onFullScreenClick() {
                SensorsLogger.getInstance().track("IPCLiveClickHorizontalScreen");
                if (NewLiveFragment.this.liveActivity != null) {
                    if (NewLiveFragment.this.liveActivity.isLandscape()) {
                        NewLiveFragment.this.toPortraitLayout();
                    } else {
                        NewLiveFragment.this.toLandscape();
                    }
                }
            }

            @Override
            public void onAreaClick() {
                NewLiveFragment.this.logDebug("onAreaClick");
                // Tapping the video toggles the landscape controls only while the vertical light
                // controller is hidden.
                if (NewLiveFragment.this.verLightController.getVisibility() != View.VISIBLE) {
                    HorLiveController controller = NewLiveFragment.this.horLiveController;
                    if (controller != null) {
                        controller.toggleVisibility();
                    }
                }
            }

            @Override
            public void onTrackClick() {
                SensorsLogger.getInstance().track("IPCLiveClickTrack");
                // The tracking toggle is persisted per device under deviceKeyPrefix + id +
                // "isFocusing", so it is restored for that device alone.
                NewLiveFragment.this.isFocusing ^= true;
                SharePreferenceUtils.setPrefBoolean(AppContextHolder.getContext(),
                        NewLiveFragment.this.deviceKeyPrefix + NewLiveFragment.this.deviceBean.id + "isFocusing",
                        NewLiveFragment.this.isFocusing);
                NewLiveFragment.this.applyFocusState();
            }

            @Override
            public void onMultiCamClick() {
                NewLiveFragment.this.logDebug("onMultiCamClick");
                // Taps within 1500 ms of the last one are ignored, so a double tap does not open
                // MultiViewActivity twice.
                if (ClickThrottleUtils.isWithinInterval(1500)) {
                    return;
                }
                Intent intent = new Intent(NewLiveFragment.this.getActivity(), MultiViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("devices", NewLiveFragment.this.deviceList);
                bundle.putParcelable("current_device", NewLiveFragment.this.deviceBean);
                intent.putExtras(bundle);
                NewLiveFragment fragment = NewLiveFragment.this;
                // Only WebRTC sessions are marked as left and paused before the multi-view screen
                // starts. Other live types keep their stream.
                if (fragment.isWebrtc) {
                    fragment.getPresenter().onLeaveLive("\u7528\u6237\u79bb\u5f00\u76f4\u64ad\u9875-->MultiView\u9875\u9762");
                    NewLiveFragment.this.getPresenter().pauseLive(true, false);
                }
                NewLiveFragment.this.startActivity(intent);
                // This assumes the fragment is still attached, since getActivity() is not
                // null-checked here.
                NewLiveFragment.this.getActivity()
                        .overridePendingTransition(R.anim.ipc_slide_in_right, R.anim.ipc_slide_out_left);
            }

            @Override
            public void onAIClick() {
                NewLiveFragment.this.logDebug("onAIClick");
                SensorsLogger.getInstance().track("IPCLiveClickCloudServiceSubscribe");
                if (NewLiveFragment.this.liveActivity != null) {
                    NewLiveFragment.this.liveActivity.showCloudService(true);
                }
            }

            @Override
            public void onSpeakEnd(boolean showHint) {
                NewLiveFragment.this.logDebug("onItemTouchListener onSpeakEnd");
                if (OrientationUtils.isLandscape(NewLiveFragment.this.getContext())) {
                    HorLiveController controller = NewLiveFragment.this.horLiveController;
                    if (controller != null) {
                        controller.resumeAutoHide();
                    }
                }
                // a release right after the press counts as a tap, not hold-to-talk
                if (System.currentTimeMillis() - NewLiveFragment.this.lastSpeakPressTime < 315L && showHint) {
                    if (NewLiveFragment.this.liveActivity != null) {
                        NewLiveFragment.this.liveActivity.showToast(R.string.hold_and_speak);
                        NewLiveFragment.this.speakHandler.removeMessages(1);
                    }
                    return;
                }
                NewLiveFragment.this.onFirstFrame();
                // isPaused2 is true after a release that got past the tap check, and is reset to
                // false on every press.
                NewLiveFragment.this.isPaused2 = true;
                if (NewLiveFragment.this.liveAction != null && NewLiveFragment.this.liveAction.isTalking()) {
                    NewLiveFragment.this.getPresenter().stopTalk();
                    NewLiveFragment fragment = NewLiveFragment.this;
                    // After a talk ends, the presenter mute is restored from liveAction's own mute
                    // flag, but only when the mic is enabled.
                    if (fragment.deviceBean.props.micEnable != 0 && fragment.liveAction != null) {
                        NewLiveFragment.this.getPresenter().setMute(NewLiveFragment.this.liveAction.isMute());
                    }
                }
            }

            @Override
            public void onTrackingModeClick() {
                // The tracking event name depends on the model id. A null model id always logs
                // human tracking.
                String model = NewLiveFragment.this.deviceBean.modelId;
                if (model != null && (model.contains("IPC.A001359")
                        || NewLiveFragment.this.deviceBean.modelId.contains("LK.IPC.A001454"))) {
                    SensorsLogger.getInstance().track("IPCLiveClickMotionTracking");
                } else {
                    SensorsLogger.getInstance().track("IPCLiveClickHumanTracking");
                }
                if (NewLiveFragment.this.liveAction != null) {
                    NewLiveFragment fragment = NewLiveFragment.this;
                    fragment.loadPrivacyConfig(fragment.liveAction.isTrackingMode());
                }
            }

            @Override
            public void onQualityChange(int data) {
                NewLiveFragment fragment = NewLiveFragment.this;
                // For non-WebRTC streams, quality is changed when the model id contains
                // IPC.A001058 or when no recording is running. WebRTC always changes quality.
                if (!fragment.isWebrtc) {
                    String model = fragment.deviceBean.modelId;
                    if (model != null && model.contains("IPC.A001058") || !NewLiveFragment.this.liveAction.isRecording()) {
                        NewLiveFragment.this.getPresenter().changeQuality(data, true);
                    }
                } else {
                    NewLiveFragment.this.getPresenter().changeQuality(data, true);
                }
                NewLiveFragment fragment1 = NewLiveFragment.this;
                // A running recording on a non-WebRTC stream is stopped after the quality change.
                if (!fragment1.isWebrtc && fragment1.liveAction != null && NewLiveFragment.this.liveAction.isRecording()) {
                    NewLiveFragment.this.getPresenter().stopRecord(NewLiveFragment.this.liveAction);
                }
            }

            @Override
            public void onSpeakStart(boolean showHint) {
                NewLiveFragment.this.logDebug("onSpeakStart");
                SensorsLogger.getInstance().track("IPCLiveClickSpeak");
                if (OrientationUtils.isLandscape(NewLiveFragment.this.getContext())) {
                    HorLiveController controller = NewLiveFragment.this.horLiveController;
                    if (controller != null) {
                        controller.cancelAutoHide();
                    }
                }
                NewLiveFragment.this.isPaused2 = false;
                NewLiveFragment.this.lastSpeakPressTime = System.currentTimeMillis();
                // Talking begins only when message 1 fires 320 ms after the press. A release
                // within 315 ms removes it, so holding is what starts talk, not the press itself.
                NewLiveFragment.this.speakHandler.sendEmptyMessageDelayed(1, 320L);
                if (showHint) {
                    NewLiveFragment.this.doNothing();
                }
            }

            @Override
            public void onSleepClick() {
                NewLiveFragment.this.logDebug("onSleepClick");
                // The pending hide task is cancelled first so it cannot change the panels after
                // the sleep state is shown. The state layer is shown and the control panel removed
                // before the camera is told to sleep.
                NewLiveFragment.this.mainHandler.removeCallbacks(NewLiveFragment.this.hideControlsTask);
                NewLiveFragment.this.liveStateController.setVisibility(View.VISIBLE);
                NewLiveFragment.this.liveStateController.showSleep();
                NewLiveFragment.this.controlPanel.setVisibility(View.GONE);
                NewLiveFragment.this.getPresenter().sleepCamera("\u7528\u6237\u4f11\u7720\u6444\u50cf\u5934\uff08onSleepClick\uff09");
                NewLiveFragment.this.showTip(100, "sleepClick \u4e3b\u52a8\u5173\u95ed");
            }

            @Override
            public void onAlarmClick() {
                SensorsLogger.getInstance().track("IPCLiveClickAlarmButton");
                if (NewLiveFragment.this.liveAction != null) {
                    if (NewLiveFragment.this.liveAction.isAlarm()) {
                        NewLiveFragment.this.getPresenter().stopAlarm(NewLiveFragment.this.deviceBean.id);
                    } else {
                        NewLiveFragment.this.showStateDialog("alarm");
                    }
                }
            }

            @Override
            public void onPathClick() {
                SensorsLogger.getInstance().track("IPCLiveClickPath");
                // Radar tracking toggles. Turning it on needs the user to confirm the
                // RadarTipDialog first.
                if (NewLiveFragment.this.isRadarOn) {
                    NewLiveFragment.this.stopRadarTrack("\u70b9\u51fb\u5173\u95ed\u96f7\u8fbe");
                } else {
                    LogUtil.info("isLandscape:" + NewLiveFragment.this.isLandscape());
                    new RadarTipDialog(NewLiveFragment.this.getContext(), new RadarTipDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            NewLiveFragment.this.startRadarTrack();
                        }
                    }).show();
                }
            }

            @Override
            public void onPowerClick() {
                try {
                    NewLiveFragment fragment = NewLiveFragment.this;
                    // TurnOnOff true leads to disableStandby and false to enableStandby. Any
                    // exception, such as missing props, is swallowed so a tap cannot crash the
                    // screen.
                    if (fragment.deviceBean.props.TurnOnOff) {
                        fragment.disableStandby();
                    } else {
                        fragment.enableStandby();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWideClick() {
                NewLiveFragment.this.resetViewMode();
                NewLiveFragment fragment = NewLiveFragment.this;
                // hintShown serves here as the wide-view flag. resetViewMode runs first, then the
                // flag flips and is pushed to liveAction, the player size and the layout height,
                // in that order.
                fragment.hintShown = !fragment.hintShown;
                if (NewLiveFragment.this.liveAction != null) {
                    NewLiveFragment.this.liveAction.setWide(NewLiveFragment.this.hintShown);
                    NewLiveFragment.this.liveAction.notifyChangeObservers();
                }
                LogUtil.debug("setPlaySize onCOnfigurationChanged");
                NewLiveFragment fragment1 = NewLiveFragment.this;
                fragment1.updatePlayerSize(fragment1.hintShown);
                NewLiveFragment.this.adjustLayoutHeight();
            }

            @Override
            public void onLightClick() {
                SensorsLogger.getInstance().track("IPCLiveClickLight");
                if (NewLiveFragment.this.liveAction != null) {
                    // Multi-light devices use the vertical light controller in landscape, with the
                    // horizontal controls hidden and their auto-hide cancelled, and the light
                    // dialog in portrait. Single-light devices simply toggle on or off from
                    // isLightOn.
                    if (NewLiveFragment.this.deviceBean.isMultiLightControl()) {
                        if (NewLiveFragment.this.isLandscape()) {
                            NewLiveFragment.this.horLiveController.cancelAutoHide();
                            NewLiveFragment.this.horLiveController.hideControls();
                            NewLiveFragment.this.verLightController.setVisibility(View.VISIBLE);
                            NewLiveFragment.this.stopStream();
                        } else {
                            NewLiveFragment.this.lightDialog.show();
                        }
                    } else if (NewLiveFragment.this.liveAction.isLightOn()) {
                        NewLiveFragment.this.getPresenter().turnOffLight(NewLiveFragment.this.deviceBean.id);
                    } else {
                        NewLiveFragment.this.getPresenter().turnOnLight(NewLiveFragment.this.deviceBean.id);
                    }
                }
            }

            @Override
            public void onSdcardClick() {
                SensorsLogger.getInstance().track("IPCLiveClickSDCard");
                NewLiveFragment.this.logDebug("onSdcardClick");
                NewLiveFragment.this.startSnap();
                if (NewLiveFragment.this.liveActivity != null) {
                    LiveCallback callback = NewLiveFragment.this.callback;
                    if (callback != null) {
                        callback.onEvent(3);
                    }
                    NewLiveFragment fragment = NewLiveFragment.this;
                    if (fragment.isWebrtc) {
                        fragment.getPresenter().onLeaveLive("\u7528\u6237\u79bb\u5f00\u76f4\u64ad\u9875-->SD\u5361\u9875\u9762");
                    }
                    NewLiveFragment.this.liveActivity.showSdCard(true);
                }
            }

            @Override
            public void onAlbumClick() {
                SensorsLogger.getInstance().track("IPCLiveClickAlbum");
                NewLiveFragment.this.logDebug("onAlbumClick");
                NewLiveFragment.this.startSnap();
                NewLiveFragment fragment = NewLiveFragment.this;
                fragment.detachListener(fragment);
            }

            @Override
            public void onSnapShot() {
                SensorsLogger.getInstance().track("IPCLiveClickSnap");
                NewLiveFragment.this.logDebug("onSnapShot");
                NewLiveFragment.this.resetLowPowerTimer();
                NewLiveFragment fragment = NewLiveFragment.this;
                fragment.replaceListener(fragment);
            }

            @Override
            public void onSpeakClick() {
                SensorsLogger.getInstance().track("IPCLiveClickSpeak");
                NewLiveFragment.this.resetLowPowerTimer();
                IpcDeviceBean deviceBean = NewLiveFragment.this.deviceBean;
                // Speaking is refused while the device is auto-alarming, and a tip asks the user
                // to turn the alarm off.
                if (deviceBean != null && deviceBean.props.isAutoAlarming()) {
                    NewLiveFragment.this.setZoom(R.string.lds_turn_off_alarm);
                    return;
                }
                NewLiveFragment fragment = NewLiveFragment.this;
                // Non-WebRTC streams do not start talk directly. They emit TRUE into
                // debounceSubject. WebRTC toggles talk on or off from liveAction.
                if (!fragment.isWebrtc) {
                    fragment.debounceSubject.onNext(Boolean.TRUE);
                } else if (fragment.liveAction != null) {
                    if (!NewLiveFragment.this.liveAction.isTalking()) {
                        NewLiveFragment fragment1 = NewLiveFragment.this;
                        fragment1.attachListener(fragment1);
                    } else {
                        NewLiveFragment.this.getPresenter().stopTalk();
                    }
                }
            }
        };
        surfaceCallback = null;
        // deviceBean.online is read when the task runs, not when it is created, so the reason
        // string carries the current value.
        onlineChangeTask = new Runnable() {
            @Override
            public void run() {
                NewLivePresenter presenter = NewLiveFragment.this.getPresenter();
                String reason = "onPartialUpdateEvent.online change: current=" + NewLiveFragment.this.deviceBean.online;
                NewLiveFragment fragment = NewLiveFragment.this;
                presenter.onOnlineChanged(reason, fragment.deviceBean, fragment.webrtcSurfaceView);
            }
        };
        pendingCounter = 1;
        maxRetry = 2;
        mainLooperHandler = new Handler(Looper.getMainLooper());
        isInitialized = true;
        lastRatio = 1.0F;
        offsetY = 0.0F;
        pinchLastDistance = 0.0F;
        isAnimating = false;
        lastTouchTime = 0L;
        lastScale = 0.0F;
        animDuration = 900;
        zoomListener = new AnimationUtils.AnimationCallback() {
            @Override
            public void onAnimationStart() {
                // isAnimating stays true from the start to the end of a zoom animation.
                NewLiveFragment.this.isAnimating = true;
            }

            @Override
            public void onAnimationEnd() {
                NewLiveFragment.this.isAnimating = false;
            }
        };
        hideRunnable = () -> fragment.onDelayedCheck();
        wakeUpRepos = new DeviceWakeUpRepos();
        lastCommandTag = "";
        isDisconnected = false;
        isFirstLoad = false;
        delayedRunnable = () -> fragment.onDelayedTask();
        eventProcessorB = io.reactivex.processors.b.S();
        // Runs last, after every field including deviceList has been set.
        initDeviceList(list);
    }
}
