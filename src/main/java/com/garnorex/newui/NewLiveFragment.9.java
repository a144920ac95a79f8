package com.garnorex.newui;

import android.Manifest;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.garnorex.R;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.http.observer.RetryWithDelay;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.TimeUtils;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.PackageExpireRemindBean;
import com.garnorex.bean.ProductRecommend;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.newui.cloud_play_back.repos.beans.LDSBaseBean;
import com.garnorex.newui.repos.DeviceWakeUpRepos;
import com.garnorex.newui.repos.beans.AbnormalVersionBean;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.newui.widgets.DeleteConfirmDialog;
import com.garnorex.serviceinterface.event.BackAndFrontChangeImmediatelyEvent;
import com.garnorex.serviceinterface.event.DeleteRadarMapEvent;
import com.garnorex.serviceinterface.event.ShowToastEvent;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarFrame;
import com.garnorex.smartcamera.listener.RadarDataCallback;
import com.garnorex.smartcamera.listener.RadarStartCallback;
import com.garnorex.smartcamera.listener.RadarStopCallback;
import com.garnorex.ui.SnapAnimaFragment;
import com.garnorex.utils.DateFormatUtils;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.FloatPlayerMapWindow;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.CommonDialog;
import com.garnorex.view.easypopup.EasyPopup;
import com.garnorex.view.rangeseekbar.RangeSeekBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {

    MediaScannerConnection mediaScanner;
    public IpcSurfaceView surfaceView;
    private ImageView controlImageView;
    private GradientPTZCtrlView ptzControl;
    public HorLiveController horLiveController;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;
    private VerLiveController verController;
    private IpcLiveActivity liveActivity;
    private View controlPanel;
    private LinearLayout menuLayout;
    private NewLivePresenter presenter;
    private ImageView cacheImage;
    private RangeSeekBar brightnessSeekBar;
    private ImageView alarmImage;
    private View lightLayout;
    public VerLightController verLightController;
    private LDSTextView statusText2;
    private LinearLayout productRecommendLayout;
    private ImageView lightOnOffView;
    private LinearLayout bottomLayout;
    private LiveStateController liveStateController;
    private ProductRecommend productRecommend;
    private LinearLayout bottomPanelLayout;
    DeleteConfirmDialog controlHelper;
    private RelativeLayout joinGroupLayout;
    private View rootView;
    private UpgradeInfoBean upgradeInfo;
    private EasyPopup popup;
    private FrameLayout playerContainer;
    private LoadingDialog loadingView;
    private CommonDialog lightDialog;
    private CommonDialog tipDialog;
    private OnboardingState onboardingState;
    private FloatPlayerMapWindow floatMapWindow;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private RadarViewLayout radarView;
    private ImageView lightIcon;
    private ArrayList deviceList;
    private boolean hasPaused;
    public boolean isWebrtc;
    private Handler mainHandler;
    private int playStatus;
    private AudioManager audioManager;
    private boolean isRecording = false;
    private boolean isFullScreen;
    private boolean cameraOff = false;
    private boolean isRadarOn;
    private float zoomScale;
    public boolean isInTalkMode;
    private Handler delayHandler;
    private Runnable hideControlsTask;
    private LiveStateController.StateListener stateListener;
    private boolean isPaused2 = false;
    io.reactivex.processors.b debounceSubject;
    DeviceWakeUpRepos wakeUpRepos;

    @Override
    public void showNotice(String result) {
        try {
            PackageExpireRemindBean packageExpireRemindBean = GsonUtils.fromJson(result, PackageExpireRemindBean.class);
            if (packageExpireRemindBean != null) {
                if (packageExpireRemindBean.code == 200) {
                    PackageExpireRemindBean.DataBean data = packageExpireRemindBean.data;
                    // A positive showExpire brings the panel out of GONE as INVISIBLE, so it takes
                    // layout space while hidden. adjustLayoutHeight is rerun after every
                    // visibility change of this panel. A null data object throws here, and the
                    // catch hides the panel.
                    if (data.showExpire.intValue() > 0) {
                        if (bottomPanelLayout.getVisibility() == View.GONE) {
                            bottomPanelLayout.setVisibility(View.INVISIBLE);
                            logDebug3("view_subscription_expired 弹窗1 invisible占位");
                            adjustLayoutHeight();
                        }
                        LDSTextView tvSubscriptionWillExpired = (LDSTextView) bottomPanelLayout.findViewById(R.id.tv_expired_date);
                        LDSTextView tvContinueSubscription = bottomPanelLayout.findViewById(R.id.tv_continue_subscription);
                        // A null expireTime is formatted as 0 instead of throwing.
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
                                    // With a package id, status 0 opens the renewal dialog and -1
                                    // opens the purchase page. Any other status does nothing.
                                    // Without a package id the cloud service page opens. The click
                                    // is tracked in every case.
                                    if (!TextUtils.isEmpty(packageExpireRemindBean.data.packageId)) {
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
        // When the device reports micEnable 0, both the presenter and the shared live action are
        // forced to mute. Otherwise the presenter follows the live action's mute state, and
        // nothing changes if there is no live action.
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
        // From API 33 on, no storage permission is checked before a snapshot. Below that,
        // WRITE_EXTERNAL_STORAGE is required, and without it the activity is asked to request it.
        // In both paths a snapshot is taken only while OpItem.snap is enabled.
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

    /**
     * Talk needs RECORD_AUDIO. It is also gated on the same OpItem.snap state as snapshots.
     */
    public void checkTalkPermission(ListenerHolder liveControlView) {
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

    public void startRadarTrack() {
        LogUtil.d("点击开启雷达轨迹");
        // The flag is set before the request is sent, so onRadarData accepts points straight away.
        // On failure the flag is cleared and the radar view is hidden. The callback does not undo
        // the updateBottomLayout done here.
        isRadarOn = true;
        syncPathState();
        // The device radius is multiplied by 100 before it reaches the view, so a radius of 5 is
        // passed as 500.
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
            private io.reactivex.processors.c timeSubject = io.reactivex.processors.c.S(1);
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
                            // This runs only once per callback object. It stores the offset
                            // between the phone clock and the device timestamps, and later frames
                            // are measured against that offset. For example, a first frame stamped
                            // 10000 that arrives when the clock reads 12000 gives a timeDiff of
                            // 2000.
                            timeDiff = Math.abs(System.currentTimeMillis() - ((RadarFrame) allList.get(0)).timestamp);
                            LogUtil.d("timeDiff:" + timeDiff);
                            firstFlag = false;
                        }
                        for (Iterator iterator = allList.iterator(); iterator.hasNext(); ) {
                            RadarFrame radarData = (RadarFrame) iterator.next();
                            // This is how far a frame has drifted beyond the initial offset.
                            // Continuing the example, a frame stamped 15000 that arrives at 18500
                            // gives |3500| - 2000 = 1500. That is over 1000, so the frame is
                            // removed from the passed list itself. Because of Math.abs, frames
                            // ahead of the clock count the same as late ones.
                            long build = Math.abs(System.currentTimeMillis() - radarData.timestamp) - timeDiff;
                            if (build > 1000) {
                                LogUtil.e("时间拉齐校验值为:" + build + ",超过1s，移除,current:" + TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS") + ",radar:" + radarData.radarInfo + ",diff:" + timeDiff);
                                iterator.remove();
                            }
                        }
                        // lastTimeStamp only moves when some frame survives. If a whole batch is
                        // filtered out, the next batch is still compared with the older value. The
                        // view still receives the list even when it is empty.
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
        // Any open dialog is dismissed first, so only one is ever shown. A new one appears only
        // for dynamic-stream devices whose current quality is not 16. OK routes to
        // onAlarmSettingClick.
        if (controlHelper != null) {
            controlHelper.dismissDialog();
        }
        if (deviceBean.props.isSupportDynamicStream() && horLiveController.getCurrentQuality() != 16) {
            controlHelper = new DeleteConfirmDialog(getContext());
            controlHelper.showDialog();
            controlHelper.setOnOkClickHandler(view -> {
                NewLiveFragment.this.onAlarmSettingClick(view);
            });
        }
    }

    public void showLiveError(String error) {
        // Non-WebRTC playback pushes false into debounceSubject and mutes the presenter. WebRTC
        // playback enters sleep mode instead. Talk is stopped and the live action is muted in both
        // cases.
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
                // The pending hide task is removed, so it cannot run on controls this method has
                // just hidden. The state overlay replaces the controls only when TurnOnOff is set.
                // Because everything sits in one try block, a failure here also skips the light
                // dialog dismissal and updateAlarmDialog.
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
                // Non-WebRTC talk switches audio to communication mode before speaker routing is
                // updated.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                updateSpeakerphone();
            }
        }
        if (liveAction != null) {
            // Talk mode "2" leaves the presenter unmuted and shows no speak-wave popup. Any other
            // mode mutes the presenter and shows the popup unless isPaused2 is set. The live
            // action is marked unmuted and talking in every mode.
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
        // The guard makes repeated stop calls do nothing. The flag is cleared before the view
        // stops, so frames still in flight are ignored by onRadarData.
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
            // Only multi-light devices sync the light controls. The controls are dimmed to 0.4
            // alpha while the light is off.
            if (deviceBean.isMultiLightControl()) {
                lightOnOffView.setSelected(deviceBean.props.LightOnOff);
                brightnessSeekBar.setEnabled(deviceBean.props.LightOnOff);
                if (deviceBean.props.LightOnOff) {
                    lightLayout.setAlpha(1);
                } else {
                    lightLayout.setAlpha((float) 0.4);
                }
                // Dimming falls back to 10 when it does not parse, and anything below 10 is raised
                // to 10. For example, "5" and "abc" both give 10, while "60" stays 60.
                int brightness = 10;
                try {
                    brightness = Integer.parseInt(deviceBean.props.Dimming);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (brightness < 10) {
                    brightness = 10;
                }
                // The seek bar progress is a float and is rounded before the comparison, so 59.6
                // matches 60. Both controls are set only when their value differs from brightness.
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
            controlHelper.dismissDialog();
        }
    }

    @Override
    public void setZoom(int level) {
        // The toast is posted to the activity's UI thread, and any failure there is swallowed.
        // Without an activity the level goes out as a ShowToastEvent.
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
        // The progress view is hidden on the main thread, and only when both an activity and a
        // loading view exist.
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
        // Only low-power devices are woken. The request is retried through RetryWithDelay(2, 1500)
        // and registered with addDisposable.
        if(deviceBean!=null&&deviceBean.isLowPowerDevice()){
            addDisposable(wakeUpRepos.wakeUp(deviceBean.id, true).retryWhen(new RetryWithDelay(2, 1500))
                    .compose(RequestScheduler.applySchedulers())
                    .subscribe(bean -> onWakeUpResponse((LDSBaseBean) bean),
                            throwable -> onWakeUpError((Throwable) throwable)));
        }

    }
    public void sleepLowPowerDevice(){
        if(deviceBean!=null&&deviceBean.isLowPowerDevice()){
            getPresenter().sleepDevice();
        }
    }
    @Subscribe
    public void backAndFrontSwitch(BackAndFrontChangeImmediatelyEvent event) {
        // Only the switch to background is handled. Without a threadMode, EventBus calls this on
        // the posting thread.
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
            // The map is cleared only for this fragment's device. Any exception, including a null
            // deviceBean, is swallowed.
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
                        // The loading view cannot be dismissed with back or an outside touch while
                        // playback starts.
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
            // Each element must be an object with a string "code". If any code equals "Winees",
            // isRecording becomes true, and this method never sets it back to false. A parse
            // failure hides the layout.
            for (int i = 0; i < array.length(); i++) {
                JSONObject channelObj = array.getJSONObject(i);
                String brand = (String) channelObj.get("code");
                if ("Winees".equals(brand)) {
                    isRecording = true;
                }
            }

            if (isRecording) {
                // The layout goes from GONE to INVISIBLE as a placeholder, mirroring the
                // subscription panel.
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
        // playStart is always run on the main thread, whatever thread calls this.
        runOnMainThread(() -> {
            playStart();
        });
    }

    @Override
    public void showStatusText(String path) {
        try {
            // The callbacks read the mediaScanner field, so it must be assigned before connect.
            // The file is scanned once connected, and the connection is closed after the scan
            // completes.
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
            // The snapshot animation is shown only while the fragment is attached to an activity.
            if (isAdded() && getActivity() != null) {
                SnapAnimaFragment.newInstance(path).show(getActivity().getSupportFragmentManager(), "snap");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
