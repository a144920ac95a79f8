package com.garnorex.newui;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.PushBean;
import com.garnorex.bean.Sku;
import com.garnorex.log.sensorsdata.SensorsLogger;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.MiniWebRtcSurfaceViewContainer;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.utils.OnboardingState;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.view.FlingView;
import com.garnorex.view.FloatPlayerMapWindow;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.RoundBackground;
import com.garnorex.view.easypopup.EasyPopup;

import java.util.concurrent.TimeUnit;

/**
 * Live page fragment that wires the plain and WebRTC surfaces, the PTZ controls, the radar view,
 * the mini player and the promo banners.
 */
public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {

    public HorLiveController horLiveController;
    public VerLiveController verController;
    public VerLightController verLightController;
    public boolean isFirstLoad;
    public IpcSurfaceView surfaceView;
    public Button actionButton;
    public IpcDeviceBean deviceBean;
    private LDSTextView exitTipsText;
    private View controlPanel;
    private TextView deviceNameText;
    private LiveStateController liveStateController;
    private IpcLiveActivity liveActivity;

    private RelativeLayout bottomBarLayout;

    private IPCLiveAction liveAction;
    private boolean isRadarOn;
    private FlingView flingSurfaceView;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;

    private LinearLayout upgradeLayout;
    private LDSTextView statusText;
    private LinearLayout bottomPanelLayout;
    private RelativeLayout joinGroupLayout;
    private boolean isJoinGroupTipHidden;

    private ImageView controlImageView;
    private ImageView playIconView;
    private FlingView flingRemoteView;
    private IpcWebrtcSurfaceView webrtcSurfaceView;

    private LDSTextView descTextView;
    private LDSTextView contentText;
    private LDSTextView confirmButton;
    private LDSTextView cancelButton;

    private boolean hintShown;
    private int lastState;
    private ImageView backImageView;
    private String deviceKeyPrefix;

    private Sku sku;

    private RadarViewLayout radarView;

    private String deviceSn;

    private boolean flingActive;
    private ImageView playerImageView;
    private ImageView snapshotView;
    private LinearLayout productRecommendLayout;
    private ImageView lightIcon;
    private ImageView alarmImage;
    private LDSTextView statusText2;
    private LinearLayout bottomLayout;
    private ImageView trialCloseImage;
    private EasyPopup actionPopupA;
    private EasyPopup popup;
    private LdsWaveView waveView;
    private LdsWaveView leftWaveView;
    private boolean recommendVisible;

    private LinearLayout controlLayout;
    private LinearLayout menuLayout;
    private FrameLayout videoContainer;
    private GradientPTZCtrlView ptzControl;
    private GradientPTZCtrlView ptzControlView;

    private LoadingDialog loadingView;
    private FrameLayout playerContainer;
    private Dialog cancelDialog;
    private Dialog confirmDialog;
    private Dialog tipDialog;

    private LinearLayout bottomMainLayout;
    private FloatPlayerMapWindow floatMapWindow;

    private View contentView;
    private ImageView cacheImage;

    private float aspectRatio;
    private float aspectRatio2;

    private Handler uiHandler;
    private int retryCount;
    private int radarIndex;
    private ViewGroup radarParent;

    private ShrinkGridRecyclerView gridView;
    private ScrollView scrollView;
    private MiniWebRtcSurfaceViewContainer miniWebRtcContainer;
    private com.garnorex.view.dialogs.ProgressDialog2 lightDialog;
    private OnboardingState deviceProgress;
    private LiveStateController.StateListener stateListener;
    private IpcSurfaceView.TouchListener surfaceTouchListener;
    private IpcWebrtcSurfaceView.TouchListener webrtcTouchListener;
    private com.garnorex.utils.OnEventCallback muteListener;
    private AnimationUtils.AnimationCallback zoomListener;
    private Runnable hideRunnable;
    private Runnable delayedRunnable;
    io.reactivex.processors.b eventProcessorB;

    private void initPopups() {
        // Both popups are non-focusable, so they do not take key focus from the page. waveView and
        // leftWaveView are assigned in onViewCreated, not at this call.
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
                        // The arrow fill #A4000000 is black at alpha 164/255, about 64%.
                        view.findViewById(R.id.v_arrow_left).setBackground(new RoundBackground(15, Color.parseColor("#A4000000")));
                        leftWaveView = (LdsWaveView) view.findViewById(R.id.wave_view);
                    }
                }))
                .apply();
    }

    /**
     * Both pending runnables are removed first, so only one delayed run, 800 ms from now, stays
     * queued however often this is called.
     */
    private void resetZoom() {
        uiHandler.removeCallbacks(hideRunnable);
        uiHandler.removeCallbacks(delayedRunnable);
        AnimationUtils.cancelAnimations();
        uiHandler.postDelayed(delayedRunnable, 800L);
        isFirstLoad = true;
        // Either surface may be absent. Each one present is zoomed back to 0 and zoomListener is
        // passed along.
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
        addDisposable(eventProcessorB.f(2L, TimeUnit.SECONDS).d(RequestScheduler.applySchedulers()).C(code -> onThrottledEvent(this, (String) code), error -> onThrottledError((Throwable) error)));
    }

    /**
     * 根据 ptz能力，调整 正常view的布局
     */
    private void updateBottomLayout() {
        // The params object is changed in place. adjustLayoutHeight at the end runs on every
        // branch, including the one that changes nothing.
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
        if (deviceBean.hasPTZ()) {//当前 有ptz
            bottomLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            logDebug3("有ptz，移除CENTER_IN_PARENT 依赖，(播放器以及menu)不居中布局");
        } else {
            if (isRadarOn) {//雷达开启
                // With no PTZ, radar on and landscape, the layout params are left as they were.
                // Only portrait moves the bottom layout under the radar.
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
        adjustLayoutHeight();
    }


    /**
     * Binds views and listeners. deviceBean, liveAction and liveActivity are used without null
     * checks, so they must be set before this runs.
     */
    private void initViews2(View view) {
        // The value stored under productId is parsed as a PushBean JSON string.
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
        // Paint flag 8 is UNDERLINE_TEXT_FLAG. setFlags replaces the whole flag set, so any other
        // paint flags on this text are cleared.
        deviceNameText.getPaint().setFlags(8);
        deviceNameText.setOnClickListener(this);
        trialCloseImage = (ImageView) view.findViewById(R.id.iv_trial_close);
        trialCloseImage.setOnClickListener(this);
        productRecommendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks within 500 ms of the previous one are ignored. Every exit path still
                // calls trackViewOnClick, so the auto-tracker records each click.
                if (com.garnorex.utils.ClickUtils.isFastClick(v, 500L)) {
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (sku == null) {
                    com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                SensorsLogger.getInstance().trackEvent("DeviceControlPageRecommendations", deviceBean != null ? sku.getSku() : "");
                // Opening the link is skipped when no activity is attached, but the event above is
                // still logged.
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
        long preLong = SharePreferenceUtils.getPrefLong(AppContextHolder.getAppContext(), deviceBean.modelId + "AD_CLOSE_KEY", 0L);
        // Shown only when the stored country code is "US" and more than 2592000000 ms (30 ×
        // 86400000 ms, i.e. 30 days) have passed since the last close. With no close recorded, the
        // default 0 makes the gap huge, so the banner shows.
        recommendVisible = "US".equals(SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "countryCode", "")) && (System.currentTimeMillis() - preLong > 2592000000L);
        bottomBarLayout = (RelativeLayout) view.findViewById(R.id.ll_new_live_fragment);
        bottomMainLayout = (LinearLayout) view.findViewById(R.id.bottom_main_layout);
        controlLayout = (LinearLayout) view.findViewById(R.id.ptz_layout);//ptz整个控制盘区域
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        updateBottomLayout();//根据 有无ptz能力，调整布局
        cancelDialog = new Dialog(getContext(), R.style.Theme_dialog);
        cancelDialog.setContentView(R.layout.del_dialog_layout);
        // Both dialogs ignore outside touches and close only through their buttons.
        cancelDialog.setCanceledOnTouchOutside(false);
        descTextView = (LDSTextView) cancelDialog.findViewById(R.id.tip_title_tv);
        contentText = (LDSTextView) cancelDialog.findViewById(R.id.tip_content_tv);
        confirmButton = (LDSTextView) cancelDialog.findViewById(R.id.left_btn_tv);
        cancelButton = (LDSTextView) cancelDialog.findViewById(R.id.right_btn_tv);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadingView = new LoadingDialog(getActivity());
        ptzControl = (GradientPTZCtrlView) view.findViewById(R.id.ptzCtrlViewFull);//全屏ptz
        ptzControlView = (GradientPTZCtrlView) view.findViewById(R.id.ptzCtrlView);//半屏ptz
        // The half-screen PTZ control starts disabled.
        ptzControlView.setEnable(false);
        verController = (VerLiveController) view.findViewById(R.id.verLiveController);
        verLightController = (VerLightController) view.findViewById(R.id.ver_light_controller);
        verLightController.setLightListener(new VerLightController.LightListener() {
            @Override
            public void onBrightnessChanged(int value) {
                // Brightness changes are sent only while deviceBean is set.
                if (deviceBean != null) {
                    getLivePresenter().setBrightness(deviceBean.id, value);
                }
            }

            @Override
            public void onPowerChanged(boolean isChecked) {
                if (isChecked) {
                    getLivePresenter().turnOn(deviceBean.id);
                } else {
                    getLivePresenter().turnOff(deviceBean.id);
                }
            }
        });
        verController.setOnClickListener(this);

        playerContainer = (FrameLayout) view.findViewById(R.id.player_layout);//播放器容器
        videoContainer = (FrameLayout) view.findViewById(R.id.video_container);
        menuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        gridView = (ShrinkGridRecyclerView) view.findViewById(R.id.menuGridView);
        horLiveController = (HorLiveController) view.findViewById(R.id.horLiveControler);
        surfaceView = (IpcSurfaceView) view.findViewById(R.id.surface_view);
        flingSurfaceView = (FlingView) view.findViewById(R.id.fling_surface_view);
        flingSurfaceView.setAttachView(surfaceView);
        flingSurfaceView.getFlingViewHelper().setFlingListener(new com.garnorex.base.views.FlingViewHelper.Listener() {
            @Override
            public void onFlingMove(int x, int y) {
                // Panning happens only between onFlingStart and onFlingEnd. Mode 3 is held during
                // the drag and mode 0 is restored at the end.
                if (flingActive) {
                    if (surfaceView != null) {
                        surfaceView.setMode(3);
                        surfaceView.pan(x, y);
                    }
                }
            }

            @Override
            public void onFlingEnd() {
                // Both fling views share flingActive, so ending a fling on one clears it for the
                // other too.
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
        // Parent and index are captured here, before any radar callback can run, so they reflect
        // the radar's place in the inflated layout.
        radarParent = (ViewGroup) radarView.getParent(); //雷达的父布局
        radarIndex = radarParent.indexOfChild(radarView);//雷达view 在 父布局中的位置索引
        radarView.setListener(new RadarViewLayout.RadarListener() {
            @Override
            public void onRadarOpen() {
                HorLiveController horLiveController2 = horLiveController;
                if (horLiveController2 != null) {
                    horLiveController2.hideMenu();
                }
                VerLightController verLightController2 = verLightController;
                if (verLightController2 != null && verLightController2.getVisibility() == View.VISIBLE) {
                    verLightController.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRadarClose() {
                miniWebRtcContainer.hide();
            }

            @Override
            public void onRadarMinimize() {
                // The mini player is shown and attached to playerContainer before stopStream is
                // called.
                switchRadarLayout(1, isLandscape());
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
                // Index 0 puts the surface beneath the other children of videoContainer. Its touch
                // listener and scaling are restored before it is re-added.
                videoContainer.addView(webrtcSurfaceView, 0);
                webrtcSurfaceView.requestLayout();
                // In portrait, restoring does not switch the radar layout.
                if (isLandscape()) {
                    LogUtil.log("显示支持小屏拖动的雷达");
                    switchRadarLayout(2, isLandscape());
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
                // The hidden state is persisted under deviceKeyPrefix, and the height adjustment
                // is re-run now that the tip is gone.
                SharePreferenceUtils.setPrefBoolean(getAttachedActivity(), deviceKeyPrefix + "IS_HIDE_JOIN_FACEBOOK_GROUP_TIP", true);
                adjustLayoutHeight();
                com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((Button) joinGroupLayout.findViewById(R.id.btn_join)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Parsing the URL or starting the activity can throw, for example when no app
                // handles VIEW. The error is only printed, and the click is still tracked.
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
        // liveAction must already be set here. The grid and both controllers observe it.
        liveAction.addObserver(gridView);
        liveAction.addObserver(verController);
        liveAction.addObserver(horLiveController);
        surfaceView.setTouchListener(surfaceTouchListener);

        confirmDialog = new Dialog(getContext(), R.style.Theme_dialog);
        confirmDialog.setContentView(R.layout.state_dialog_layout);
        confirmDialog.setCanceledOnTouchOutside(false);
        LDSTextView titleText = (LDSTextView) confirmDialog.findViewById(R.id.tip_title_tv);
        titleText.setVisibility(8);
        exitTipsText = (LDSTextView) confirmDialog.findViewById(R.id.tip_dialog_tv);
        LDSTextView laterButton = (LDSTextView) confirmDialog.findViewById(R.id.later_btn_tv);
        String repositoryName = SharePreferenceUtils.getPrefString(getContext(), "repositoryName", "");
        // Two repository names get an orange accent on the dialog button. All others get blue.
        if ("M071-AiDot".equals(repositoryName) || "acn-AiDotCN".equals(repositoryName)) {
            laterButton.setTextColor(Color.parseColor("#FC8E35"));
        } else {
            laterButton.setTextColor(Color.parseColor("#1562DB"));
        }
        LDSTextView sureButton = (LDSTextView) confirmDialog.findViewById(R.id.sure_btn_tv);
        View lineView = confirmDialog.findViewById(R.id.view_line);
        // Hiding the second button and its divider leaves a single "yes" button, which calls
        // onCloseClick.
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

        landscapeRssiTips = liveActivity.getRssiTips();
    }
}
