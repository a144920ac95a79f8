package com.garnorex.newui;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.logger.AppLogger;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.UpgradeDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.newui.repoter.FirstFrameReporter;
import com.garnorex.newui.repoter.LiveReporter;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.repos.LiveRepository;
import com.garnorex.serviceimpl.ipcservice.DevUnbindTracker;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.utils.LiveHelper;
import com.garnorex.view.FlingView;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.CommonDialog;
import com.garnorex.view.easypopup.EasyPopup;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.b;

public class NewLiveFragment extends BaseFragment
        implements View.OnClickListener, LiveControlView, ListenerHolder {

    private LDSTextView descTextView;
    CommonDialog alertDialog;
    private LDSTextView contentText;
    CommonDialog hintDialog;
    private LDSTextView cancelButton;
    private ImageView backImageView;
    public IpcSurfaceView surfaceView;
    private LDSTextView confirmButton;
    private GradientPTZCtrlView ptzControlView;
    private int retryCount;
    b subscription;
    public HorLiveController horLiveController;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private boolean isRecording;
    private FlingView flingView;
    private NetworkRssiTips networkRssiTips;
    private FlingView smallFlingView;
    private NetworkRssiTips landscapeRssiTips;
    private VerLiveController verController;
    private IpcLiveActivity liveActivity;
    public KVSParamBean kvsParam;
    private View coverView;
    private LinearLayout bottomLayout;
    private LDSTextView statusText;
    private NewLivePresenter presenter;
    public Button actionButton;
    public VerLightController verLightController;
    private LinearLayout bottomPanelLayout;
    private ImageView playerImageView;
    private LiveStateController liveStateController;
    private LDSTextView durationText;
    private LDSTextView batteryText;
    private boolean hasActivityZone;
    private boolean hasLoaded;
    private LinearLayout tipsLayout;
    private UpgradeDialog upgradeDialog;
    private View contentView;
    private UpgradeInfoBean upgradeInfo;
    private LiveRepository repository;
    private String deviceKeyPrefix;
    private EasyPopup speakPopup;
    private EasyPopup speakHalfPopup;
    private LdsWaveView waveView;
    private FrameLayout playerContainer;
    private LoadingDialog loadingView;
    private int screenHeight;
    private ShrinkGridRecyclerView gridView;
    private LiveHelper liveHelper;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private ViewGroup radarParent;
    private RadarViewLayout radarView;
    private ImageView cacheImage;
    private int radarIndex;
    public boolean isCallReady;
    private boolean cameraOff;
    private boolean isJoinGroupTipHidden;
    private Dialog confirmDialog2;
    private Dialog confirmDialog4;
    private boolean hasPaused;
    private Dialog confirmDialog;
    public boolean isWebrtc;
    public boolean isFullScreenPending;
    private Handler mainHandler;
    private int viewWidth;
    private int viewHeight;
    private Dialog cancelDialog;
    private AudioManager audioManager;
    private boolean flingActive;
    private float downX;
    private float downY;
    public boolean isFocusing;
    private Handler uiHandler;
    private Handler timeoutHandler;
    private boolean hasProductRecommend;
    private boolean recommendVisible;
    private boolean isStopped;
    private Runnable sleepRunnable;
    private Runnable autoHideRunnable;
    private GradientPTZCtrlView.OnControlListener ptzListener;
    private LiveStateController.OnStateListener stateListener;
    float lastRatio;
    float offsetY;
    float pinchLastDistance;
    public boolean isAnimating;
    long lastAnimTime;
    float scrollOffset;
    int animDuration;
    private AnimationUtils.AnimationCallback zoomListener;
    private Runnable hideRunnable;
    String lastCommandTag;
    boolean isDisconnected;
    public boolean isFirstLoad;

    /**
     * Only message code 1 triggers the talk permission check. Other codes are ignored.
     */
    private class SpeakHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                logDebug("onSpeak HALF_SPEAK: ");
                NewLiveFragment fragment = NewLiveFragment.this;
                fragment.checkTalkPermission(fragment);
            }
        }
    }

    /**
     * Reuses the shared confirmDialog and its views. Each call rebinds both buttons, so only the
     * latest type's handlers are active. An unmatched type leaves the texts and confirm handler
     * from the previous call, but still shows the dialog.
     */
    private void showStateDialog(String type) {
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
                        // After requesting the reboot, the live screen is closed if an activity is
                        // attached.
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
     * Runs under the fragment's lock. The 3 s auto-hide of the controls is restarted before any
     * early return, so even an ignored zoom input keeps the controls up for another 3 s.
     */
    private void updateZoom(int current, int max, int progressWidth, int deltaW, int offsetX, int deltaH) {
        synchronized (this) {
            uiHandler.removeCallbacks(hideRunnable);
            uiHandler.postDelayed(hideRunnable, 3000L);
            // This is float division, so max 0 does not throw. It gives Infinity, or NaN when
            // current is also 0. For example, current 4 and max 2 give ratio 2.0.
            float ratio = (float) current / (float) max;
            if (isFirstLoad) {
                return;
            }
            // While an animation runs and the ratio is above 8, calls less than 300 ms after the
            // previous stamp are dropped.
            if (isAnimating && ratio > 8) {
                if (System.currentTimeMillis() - lastAnimTime < 300) {
                    return;
                }
            }
            // The stamp is taken before the isAnimating check below, so a call later discarded
            // there still restarts the 300 ms window.
            lastAnimTime = System.currentTimeMillis();
            // The duration depends on the change from the last recorded ratio. Going from 1.0 to
            // 2.5 uses 900 ms, and going from 1.0 to 1.5 uses 500 ms.
            if (Math.abs(ratio - lastRatio) > 1) {
                animDuration = 900; // larger jumps get a longer animation
            } else {
                animDuration = 500;
            }
            // lastRatio is updated even when the zoom is skipped below, so the next duration is
            // measured from this ratio, not from the last one applied.
            lastRatio = ratio;
            scrollOffset = 0f;
            if (isFirstLoad || isAnimating) {
                return;
            }
            // translation that keeps the selected area centred at the new scale
            offsetY = ((progressWidth / 2f) - deltaW - (offsetX / 2f)) * ratio;
            // Example: current 4, max 2 and deltaH 0 give ratio 2, so (2 - 0 - 1) * 2 = 2.
            pinchLastDistance = ((current / 2f) - deltaH - (max / 2f)) * ratio;

            // Only one surface is driven, chosen by isWebrtc. If that view is null, the zoom is
            // silently dropped.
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

    /**
     * Does nothing in landscape. Any open firmware dialog is dismissed so the two do not stack.
     * Exceptions are printed and swallowed.
     */
    private void showTipsDialog() {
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
            // 10 * 60 * 1000 = 600000 ms, which is ten minutes. Each call replaces the pending
            // auto-hide, so the ten minutes count from the latest show.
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

    /**
     * Skipped when the fragment has no activity. The dialog is always built on the main thread.
     */
    private void updateStatusOnUi(boolean flag, String str) {
        if (getActivity() != null)
            runOnMainThread(() -> showConfirmDialog(flag, str));
    }

    /**
     * Static bridge used as an Rx callback target. It forwards to the instance handler.
     */
    public static void onZoneConfigError(NewLiveFragment fragment, Throwable error) {
        fragment.handleZoneConfigError(error);
    }

    /**
     * canPlay is a boxed Boolean, so a null value throws on unboxing. When liveAction is null, the
     * method returns without calling handleSpeakUnavailable.
     */
    private void handleSpeakTap(Boolean canPlay) {
        AppLogger.info("speaktap", "ORVIN. SpeakTap===hasPause=" + hasPaused + "  canPlay=" + canPlay);
        if (!hasPaused && canPlay) {
            IPCLiveAction action = this.liveAction;
            if (action != null) {
                if (!action.isTalking()) {
                    startTalk(this);
                } else {
                    getPresenter().stopTalk();
                }
            }
            return;
        }
        handleSpeakUnavailable();
    }

    /**
     * Mode 1 releases the drag helper and moves the radar view to a new parent. Any other mode
     * keeps it in place and hands it to the drag helper.
     */
    private void attachRadarView(int mode, boolean fullScreen) {
        if (mode == 1) {
            radarView.getDragHelper().release();
            ((ViewGroup) radarView.getParent()).removeView(radarView);
            if (fullScreen) {
                // Insertion at index 2 needs playerContainer to hold at least two children
                // already. Otherwise addView throws.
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
     * The vertical controllers and the title bar are hidden only in landscape. The cover, RSSI
     * tips and horizontal controller are hidden in both orientations.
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
     * Reporting is skipped when the device or its id is missing or empty. The timestamp is set
     * before onFirstFrame, so the presenter sees it already filled.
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

    /**
     * Portrait anchors the half popup to the speak view. Landscape anchors the full popup to the
     * grid. A missing popup is skipped.
     */
    private void showSpeakWavePop() {
        logDebug("onSpeak showSpeakWavePop");
        try {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (NewLiveFragment.this.liveActivity.isPortrait()) {
                        if (NewLiveFragment.this.speakHalfPopup != null) {
                            NewLiveFragment.this.speakHalfPopup.showAtAnchorView(NewLiveFragment.this.verController.getSpeakHalfView(), 0, 1, 0, 0);
                        }
                    } else if (NewLiveFragment.this.speakPopup != null) {
                        NewLiveFragment.this.speakPopup.showAtAnchorView(NewLiveFragment.this.gridView, 1, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkSpeakAvailable(String action) {
        if (horLiveController.containsAction(action) && presenter.isPlaying()) {
            isResumed();
        }
    }

    private void showRenewalDialog(String serviceId) {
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

    /**
     * Nothing is shown unless upgrade info exists and is open. The dialog is created once, so the
     * repositoryName read at that point is kept for later shows.
     */
    private void showUpgradeInfoDialog() {
        UpgradeInfoBean info = this.upgradeInfo;
        if (info != null && info.isOpen()) {
            String repositoryName = SharePreferenceUtils.getPrefString(getContext(), "repositoryName", "");
            if (upgradeDialog == null) {
                upgradeDialog = new UpgradeDialog(getContext(), repositoryName);
            }
            upgradeDialog.showUpgrade(upgradeInfo.getTitle(), upgradeInfo.getContext(),
                    getResources().getString(R.string.lds_do_it_later),
                    getResources().getString(R.string.lds_update_now), upgradeInfo.getPartSplit(),
                    view -> onUpgradeLaterClick(view), view -> onUpgradeNowClick(view));
            // The upgrade prompt cannot be dismissed with back. The user must pick one of the two
            // buttons.
            upgradeDialog.setCancelable(false);
        }
    }

    private void onTipsDialogConfirm(View view) {
        confirmDialog2.dismiss();
        getPresenter().handleTipsConfirm();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Any earlier firmware dialog is dismissed and replaced, so at most one exists. Touching
     * outside does not close it.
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
                // Low-power devices are upgraded through the presenter. All others go through
                // startUpgrade.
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
                // "Later" stores the version under one global key.
                SharePreferenceUtils.setPrefString(NewLiveFragment.this.getContext(), "nextTimeVersion", version);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ((LDSTextView) confirmDialog4.findViewById(R.id.btn_tv2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewLiveFragment.this.confirmDialog4.dismiss();
                // "Skip" stores the version under a key prefixed with the device id, so the choice
                // only applies to this device.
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
     * Only low-power devices get the sleep timer. Removing the callback first leaves at most one
     * pending run, which fires 120000 ms (two minutes) after the latest reset.
     */
    private void resetLowPowerTimer() {
        if (deviceBean.isLowPowerDevice()) {
            prepareLowPowerTimer();
            mainHandler.removeCallbacks(sleepRunnable);
            mainHandler.postDelayed(sleepRunnable, 120000L);
        }
    }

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

    private void clearFirstLoad() {
        isFirstLoad = false;
    }

    public static void onZoneConfigResult(NewLiveFragment fragment, boolean refreshOnly, String result) {
        fragment.handleZoneConfigResult(refreshOnly, result);
    }

    private void onCameraTurnOff() {
        liveStateController.showTurnOff();
        updateSwitchState();
        reportLiveState("\u76f4\u64adTurnOff");
    }

    /**
     * Nothing happens when the activity exists but is not playable, or when the live view is not
     * ready.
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
        // The horizontal controls are only shown when the vertical light controller is not
        // visible.
        if (verLightController.getVisibility() != View.VISIBLE && horLiveController != null) {
            horLiveController.showControls();
            if (isLandscape()) {
                landscapeRssiTips.refresh();
            }
        }
        resetLowPowerTimer();
        cacheImage.setVisibility(View.GONE);
        // The screen is kept on only while the camera reports TurnOnOff. In the off branch the
        // flag is cleared again.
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
            updateRecordSpeakStates(true);
            updateOpItemStates(isCallReady);
            if (!isWebrtc) {
                getPresenter().onPlayStarted();
            }
            updateAlarmDialog();
            // The focus state is stored per device under deviceKeyPrefix + id + "isFocusing". The
            // current in-memory value is the default when nothing is stored.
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

    /**
     * Shown only when the device has been unbound. The dialog is built lazily and reused on later
     * calls.
     */
    private void showAlertIfNeeded() {
        if (deviceBean != null) {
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
     * hasActivityZone needs the push flag and MotionDetection_Enable equal to "1". hasLoaded needs
     * the privacy flag and a PrivacyNo above 0.
     */
    private void loadPrivacyConfig(boolean b) {
        boolean motionEnabled = deviceBean != null && deviceBean.props != null && "1".equals(deviceBean.props.MotionDetection_Enable);
        hasActivityZone = deviceBean.pushBean != null && deviceBean.pushBean.activityZoneConfig && motionEnabled;
        hasLoaded = deviceBean.pushBean != null && deviceBean.pushBean.privacyConfig && deviceBean.props != null && deviceBean.props.PrivacyNo > 0;
        // zone settings are only fetched when at least one of them applies
        if (!b && (hasActivityZone || hasLoaded)) {
            onPlayStart();
            // Both zone states are fetched and combined by mergeZoneConfig. The combined String
            // goes to onZoneConfigResult, which in this branch always gets b = false. The
            // subscription is kept through addDisposable.
            addDisposable(repository.getActivityZoneState(this.hasActivityZone, this.deviceBean.id, this.deviceBean.password)
                    .n0(repository.getPrivacyZoneState(this.hasLoaded),
                            (given0, given1) -> mergeZoneConfig(this, (Boolean) given0, (Boolean) given1))
                    .Z(given0 -> onZoneConfigResult(this, b, (String) given0),
                            given0 -> onZoneConfigError(this, (Throwable) given0)));
        } else {
            postRefresh(b);
        }
    }

    /**
     * The RSSI tips are hidden while a loading step is shown.
     */
    private void setLoadingStep(int step) {
        networkRssiTips.setVisibility(View.GONE);
        liveStateController.setLoadingStepPosition(step);
    }
}
