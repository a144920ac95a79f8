package com.garnorex.newui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garnorex.R;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.views.ConfirmDialog;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.PropsBean;
import com.garnorex.bean.PushBean;
import com.garnorex.bean.Sku;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.log.LogManager;
import com.garnorex.newui.cloud_play_back.repos.beans.LDSBaseBean;
import com.garnorex.newui.callback.LiveCallback;
import com.garnorex.newui.receiver.HeadsetPlugReceiver;
import com.garnorex.newui.repos.LoadingStepsRepository;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.smartcamera.kvswebrtc.utils.WebrtcUtils;
import com.garnorex.smartcamera.reporters.StatusReporter;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.FlingView;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.CommonDialog;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.view.easypopup.EasyPopup;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import timber.log.Timber;

public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {
    CommonDialog alertDialog;
    CommonDialog hintDialog;
    public IpcSurfaceView surfaceView;
    private ImageView playIconView;
    private GradientPTZCtrlView ptzControlView;
    private ImageView snapshotView;
    private GradientPTZCtrlView ptzControl;
    io.reactivex.disposables.b subscription;
    private int retryCount;
    int pendingAction;
    public HorLiveController horLiveController;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    int pendingMode;
    private FlingView flingRemoteView;
    private NetworkRssiTips networkRssiTips;
    private FlingView flingSurfaceView;
    private NetworkRssiTips landscapeRssiTips;
    private VerLiveController verController;
    private IpcLiveActivity liveActivity;
    public KVSParamBean kvsParam;
    private View controlPanel;
    private LinearLayout upgradeBarLayout;
    private LDSTextView statusText;
    private LinearLayout productRecommendLayout;
    private NewLivePresenter presenter;
    private ArrayList opItems;
    private LinearLayout menuLayout;
    private LiveStateController liveStateController;
    private Sku sku;
    private LinearLayout bottomPanelLayout;
    private RelativeLayout joinGroupLayout;
    private ConfirmDialog confirmDialog;
    private View contentView;
    private float aspectRatio;
    private UpgradeInfoBean upgradeInfo;
    private String deviceKeyPrefix;
    private EasyPopup popup;
    public LiveCallback callback;
    private LdsWaveView leftWaveView;
    private RelativeLayout bottomBarLayout;
    private LoadingDialog loadingView;
    private LdsWaveView rightWaveView;
    private LinearLayout bottomMainLayout;
    private int screenWidth;
    private LinearLayout controlLayout;
    private int screenHeight;
    private ScrollView scrollView;
    private ProgressDialog2 alarmDialog;
    private ShrinkGridRecyclerView gridView;
    public String currentLiveType;
    private ProgressDialog2 lightDialog;
    private HeadsetPlugReceiver headsetReceiver;
    private OnboardingState deviceProgress;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private ImageView fullscreenButton;
    private RadarViewLayout radarView;
    private boolean isAutoRefresh;
    private boolean isHasRight;
    private boolean isDownSwipeEnabled;
    private boolean isHasDown;
    public boolean isKVS;
    private boolean hasPaused;
    private boolean isCallReady;
    private boolean isFocused;
    public boolean isWebrtc;
    private Handler mainHandler;
    private int retryTimes;
    private int audioRate;
    private AudioManager audioManager;
    private boolean audioReady;
    private boolean cameraOff;
    private boolean isAutoRetry;
    private boolean hintShown;
    private boolean isPathOn;
    private float touchStartX;
    private Handler timeoutHandler;
    private boolean recommendVisible;
    private Runnable hideControlsTask;
    private GradientPTZCtrlView.OnDirectTapListener ptzListener;
    private GradientPTZCtrlView.OnDirectTapListener landscapePtzListener;
    private IpcWebrtcSurfaceView.TouchListener webrtcTouchListener;
    io.reactivex.processors.b debounceSubject;
    private SurfaceHolder.Callback surfaceCallback;
    float lastRatio, offsetY, pinchLastDistance;
    private AnimationUtils.AnimationCallback zoomListener;
    io.reactivex.processors.b eventProcessor;

    private void toLandscape() {
        // Rotation is wrapped in one try block. An exception stops the remaining steps, leaving
        // the layout partly switched, but the fragment does not crash.
        try {
            productRecommendLayout.setVisibility(View.GONE);
            logDebug("view_product_recommend 弹窗3 gone1");

            resetViewMode();
            resetZoom();

            if (this.liveActivity != null) {
                this.liveActivity.hideTitleBar();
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
            // Without PTZ, the bottom layout fills the parent height (-1 is MATCH_PARENT) and is
            // no longer centred.
            if (!deviceBean.hasPTZ()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
                layoutParams.height = -1;
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
            // The upgrade bar is hidden only when the upgrade info is open. Otherwise its
            // visibility is left as is.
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

    private void updateSurfaceSize(int entryType) {
        if (!isWebrtc) {
            // The touchStartX scale is used only while the hint is shown in portrait. Landscape,
            // or no hint, passes 0.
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
        // Pinch and pan state goes back to neutral (ratio 1, zero offset and distance) so the next
        // gesture starts fresh.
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
        // The store opens before the dialog is dismissed. Analytics are recorded last.
        openPlayStore();
        confirmDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void applyState(boolean state) {
        // True starts recording for this device, and false stops it.
        if (state) {
            getPresenter().startRecord(deviceBean.id);
        } else {
            getPresenter().stopRecord(deviceBean.id);
        }
    }

    private void onPTZDirection(int dir) {
        // Maps the tapped index to a presenter move code: 0→3, 1→6, 2→1, 3→2. Any other index
        // sends nothing.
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

    private NewLivePresenter getPresenter() {
        // Created lazily on first use, so all other access should go through this method.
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

    private void applySleep(boolean state) {
        // A pending hide-controls task is dropped first so it cannot run after the sleep state is
        // shown.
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

    private void onLoadingCountChanged(int i) {
        statusText.setText("" + i);
        LiveCallback liveCallback = callback;
        // Sleep is only triggered when the count reaches 0 and the callback state is none of 1 to
        // 4. With no callback set, the device is never put to sleep here.
        if (liveCallback != null && liveCallback.getState() != 3 && callback.getState() != 1 && callback.getState() != 2 && callback.getState() != 4 && i == 0) {
            toSleepOnUi(true);
        }
    }

    private void hideDialogsAndTimers() {
        try {
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            if (timeoutHandler != null) {
                // Null clears every pending callback and message on this handler, not just one
                // task.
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

    private void initData() {
        LogManager.debug("initData");
        // The audio manager is fetched only once, and only while attached to a context. The
        // speakerphone is forced on with normal mode.
        if (this.audioManager == null && getContext() != null) {
            try {
                this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                this.audioManager.setSpeakerphoneOn(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The product id is passed only when the stored repository name matches this value
        // exactly.
        if ("M071-Linkind".equals(SharePreferenceUtils.getPrefString(getContext(), "repositoryName", ""))) {
            getPresenter().setProductId(this.deviceBean.productId);
        }
        // 云回放
        if (deviceBean.cloudPlayback) {
            // During OTA, playback still starts, but only after the tips dialog is shown.
            if (isDeviceOtaRunning(deviceBean.id)) {
                showTipsDialog();
                getPresenter().startPlayback(deviceBean.id);
            } else {
                if (deviceBean.isLowPowerDevice()) {
                    int batteryLevel = -1;
                    try {
                        // A non-numeric Battery_remaining makes Integer.valueOf throw. The catch
                        // keeps batteryLevel at -1, which counts as unknown.
                        batteryLevel = deviceBean.isLowPowerDevice() && deviceBean.props != null && !TextUtils.isEmpty(deviceBean.props.Battery_remaining)
                                ? Integer.valueOf(deviceBean.props.Battery_remaining) : -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Playback starts when the level is unknown (-1) or at least 20, and the
                    // battery is not critical. "15" is skipped, while "20" and "abc" both start
                    // playback.
                    if ((batteryLevel == -1 || batteryLevel >= 20) && !deviceBean.isCriticalBattery()) {
                        getPresenter().startPlayback(deviceBean.id);
                    }
                } else {
                    getPresenter().startPlayback(deviceBean.id);
                }
            }
        }
        // The disposable is kept in subscription so it can be released later. Results reach
        // onDebounced, and errors go to onDebounceError.
        this.subscription = this.debounceSubject.f(800L, TimeUnit.MILLISECONDS).d(RequestScheduler.mainThread()).C((obj) -> {
            onDebounced(NewLiveFragment.this, (Boolean) obj);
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
        // A null or TUTK type forces the non-WebRTC path. KVS, LDS and KVS_AND_LDS turn WebRTC on.
        // Any other type leaves isWebrtc at its current value.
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
        if (!this.isWebrtc) {
            getPresenter().setWebrtc(isWebrtc);
            getPresenter().initPlayer();
            surfaceCallback = new SurfaceCallback();
            surfaceView.getHolder().addCallback(surfaceCallback);
            // Shared devices use the shared-live path, which does not read the audio codec and
            // does not power on.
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
            // The renderer is initialised with the shared EGL context before scaling, touch and
            // frame listeners are attached.
            this.webrtcSurfaceView.init(WebrtcUtils.getEglContext(), null);
            this.webrtcSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            this.webrtcSurfaceView.setKeepScreenOn(true);
            webrtcSurfaceView.setTouchListener(webrtcTouchListener);
            webrtcSurfaceView.setOnFrameListener(() -> {
                this.onFirstFrameRendered();
            });
            liveStateController.resetStates();
            // A critical battery pauses the live state before any wake-up or stream start is
            // tried.
            if (deviceBean.isCriticalBattery()) {
                pauseLiveState();
            } else {
                if (deviceBean.props.TurnOnOff) {
                    // On LDS, a low-power device is only woken here. Other devices start WebRTC at
                    // once.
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
                        // The retry counter is reset so a new KVS start gets its full retry
                        // budget.
                        retryTimes = 0;
                        getPresenter().startStream(this.deviceBean, "initData");
                    }
                } else {
                    turnOffLive();
                }
            }
            // WebRTC offers 3 quality levels when dynamic stream is supported, and 2 otherwise.
            // P2P above always uses 2.
            horLiveController.setQualityTotalCount(deviceBean.props.isSupportDynamicStream() ? 3 : 2);
        }
        showAlertIfNeeded();
        if (recommendVisible) {
            getPresenter().requestRecommend(deviceBean.modelId);
        }
        StatusReporter.Companion.getInstance().setCurrentDeviceId(deviceBean.id);
        // Uses the field directly. By this point getPresenter() has already created it.
        presenter.reportDeviceOpen(deviceBean.id);
    }

    // 同步 path 开关状态
    private void syncPathState() {
        if (this.liveAction != null) {
            this.liveAction.setPathOn(this.isPathOn);
            this.liveAction.notifyChangeObservers();
        }
    }

    private void showDeviceDeletedDialog() {
        alertDialog = new CommonDialog(getAttachedActivity());
        alertDialog.setMessage(PubUtils.getString(getAttachedActivity(), R.string.lds_ipc_deveice_deleted_tip));
        alertDialog.setPositiveButton(PubUtils.getString(getAttachedActivity(), R.string.ok));
        alertDialog.setButtonListener(new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    // Confirming closes the whole activity, not just the dialog.
                    getAttachedActivity().finish();
                }
            }
        });
    }

    private void publishMessage(String message) {
        eventProcessor.onNext(message);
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
                    // Confirming leads to the OTA page after the dialog closes.
                    openOtaPage();
                }
            }
        });
    }

    private void parseAudioCodecSet() {
        try {
            // Expects JSON with an integer "rate". If it is null, malformed or has no rate, the
            // exception is swallowed, audioRate stays as it was, and the presenter is not updated.
            String json = deviceBean.props.audioCodec;
            JSONObject jsonObject = new JSONObject(json);
            audioRate = jsonObject.getInt("rate");
            logDebug("parseAudioCodecSet:" + audioRate);
            getPresenter().setAudioRate(audioRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupOperationItems() {
        this.opItems = new ArrayList<>();
        this.opItems.add(OpItem.record);
        this.opItems.add(OpItem.snap);
        // This model always gets talkMode "1", which overrides whatever the device reported before
        // the checks below.
        if (this.deviceBean.modelId != null && this.deviceBean.modelId.contains("IPC.A001328")) {
            this.deviceBean.props.talkMode = "1";
        }
        // A null or "1" talkMode adds speakHalf and sets up the popups. "2" adds speakFull. Any
        // other value adds no speak item.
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
        this.gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so adjustItemSize runs only once. Otherwise
                // every layout pass, including the one it triggers, would call it again.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                gridView.adjustItemSize();
            }
        });
        // 设备状态为off时关闭直播
        if (!this.deviceBean.props.TurnOnOff) {
            turnOffLive();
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
            // The landscape PTZ control gets its interval and listener even in portrait, so it
            // works after rotation without rewiring.
            ptzControl.setIntervalMills(300);
            ptzControl.setOnDirectTapListener(landscapePtzListener);

        } else {
            ptzControl.setVisibility(View.GONE);
            if (ptzControlView != null) {
                ptzControlView.setVisibility(View.GONE);
            }
        }
        // A list with fewer than two resolutions is skipped, and both the controller's and the
        // bean's min and max stay unset.
        if (this.deviceBean.pushBean != null && this.deviceBean.pushBean.resolution != null && this.deviceBean.pushBean.resolution.length >= 2) {
            int[] res = this.deviceBean.pushBean.resolution;
            // In-place bubble sort into ascending order. It changes pushBean.resolution itself, so
            // later readers of that array see it sorted. Example: {720, 1080, 360} becomes {360,
            // 720, 1080}, giving a minimum of 360 and a maximum of 1080.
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
        if (this.deviceBean.pushBean != null && this.deviceBean.pushBean.PTZDirection != null) {
            // All four flags are cleared first, so a direction missing from PTZDirection turns its
            // flag off instead of keeping an older value.
            this.isAutoRefresh = false;
            this.isHasRight = false;
            this.isDownSwipeEnabled = false;
            this.isHasDown = false;
            int[] directions = this.deviceBean.pushBean.PTZDirection;
            // Exactly 4 entries set 15, and exactly 2 set 3. Any other length leaves the views'
            // direction setting as it was, while the flags below are still filled in.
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
            // The values 1, 2, 3 and 6 are the same codes onPTZDirection passes to ptzMove. A 0 or
            // any unlisted value is ignored.
            for (int direction : directions) {
                switch (direction) {
                    case 0:
                    default:
                        break;
                    case 1:
                        this.isDownSwipeEnabled = true;
                        break;
                    case 2:
                        this.isHasDown = true;
                        break;
                    case 3:
                        this.isAutoRefresh = true;
                        break;
                    case 6:
                        this.isHasRight = true;
                        break;
                }
            }
        }
        if (this.deviceBean.props == null || TextUtils.isEmpty(this.deviceBean.props.Battery_remaining)) {
            horLiveController.clearBattery();
        } else {
            logDebug("deviceBean.props.Battery_remaining: " + this.deviceBean.props.Battery_remaining);
            horLiveController.setBattery(this.deviceBean.props.Battery_remaining);
            // Charging shows only when the value is exactly "1". Empty or any other value means
            // not charging.
            if (TextUtils.isEmpty(deviceBean.props.charging) || !deviceBean.props.charging.equals("1")) {
                horLiveController.setCharging(false);
            } else {
                horLiveController.setCharging(true);
            }
        }
    }

    private void setSleepMode() {
        // With no liveAction this does nothing. Otherwise it ends recording and talking before
        // sleep.
        if (this.liveAction != null) {
            if (this.liveAction.isRecording()) {
                getPresenter().stopRecordAction(this.liveAction);
            }
            if (this.liveAction.isTalking()) {
                getPresenter().stopTalking();
            }
        }
    }
}
