package com.garnorex.newui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.k;
import com.garnorex.R;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.views.ConfirmDialog;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.Sku;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.newui.callback.LiveCallback;
import com.garnorex.newui.repoter.IPCReconnectReporter;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.newui.widgets.DeleteConfirmDialog;
import com.garnorex.repos.LiveRepository;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.utils.LiveEventTracker;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.view.easypopup.EasyPopup;
import com.garnorex.view.rangeseekbar.OnRangeChangedListener;
import com.garnorex.view.rangeseekbar.RangeSeekBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

/**
 * Touch bookkeeping is kept in static fields, so every instance of this fragment shares the last
 * click time and the last touch offsets.
 */
public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {
    private static long lastClickTime = 0L;
    private static float lastTouchX = 0.0F;
    private static float lastTouchY = 0.0F;
    private LDSTextView exitTipsText;
    public IpcSurfaceView surfaceView;
    private LDSTextView confirmButton;
    private GradientPTZCtrlView ptzControlView;
    private int touchCount;
    private GradientPTZCtrlView ptzControl;
    public HorLiveController horLiveController;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;
    private VerLiveController verController;
    private IpcLiveActivity liveActivity;
    private View controlPanel;
    private LinearLayout productRecommendLayout;
    private RangeSeekBar brightnessSeekBar;
    private View lightLayout;
    public VerLightController verLightController;
    private ImageView lightCloseView;
    private LinearLayout bottomLayout;
    private ImageView lightOnOffView;
    private LinearLayout menuLayout;
    private TextView deviceNameText;
    private LDSTextView alarmDeviceNameText;
    private LDSTextView countdownText;
    private ImageView backImageView;
    private LDSTextView alarmTypeText;
    private LiveStateController liveStateController;
    private LDSTextView batteryText;
    private LDSTextView disarmText;
    private LDSTextView durationText;
    private Sku sku;
    private ImageView alarmCloseView;
    private boolean hasLoaded;
    private boolean hasActivityZone;
    private LinearLayout bottomPanelLayout;
    DeleteConfirmDialog deleteConfirmDialog;
    private RelativeLayout joinGroupLayout;
    private ConfirmDialog confirmDialog3;
    private UpgradeInfoBean upgradeInfo;
    private LiveRepository repository;
    private float startX;
    private EasyPopup actionPopupA;
    private float startY;
    private EasyPopup popup;
    public LiveCallback callback;
    private float deltaX;
    private RelativeLayout bottomBarLayout;
    private float deltaY;
    private LoadingDialog loadingView;
    private SpeakHandler speakHandler;
    private LinearLayout bottomMainLayout;
    private ProgressDialog2 lightDialog;
    private ProgressDialog2 alarmDialog;
    private OnboardingState deviceProgress;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private RadarViewLayout radarView;
    private ArrayList deviceList;
    private boolean autoRefresh;
    private boolean hasRight;
    private boolean downSwipeEnabled;
    private boolean hasDown;
    public boolean isCallReady;
    private Dialog cancelDialog;
    private Dialog confirmDialog;
    public final String extraKeyLive;
    public final String extraKeyHideFacebookTip;
    private String deviceSn;
    public boolean isWebrtc;
    private Handler mainHandler;
    private Dialog confirmDialog2;
    private boolean isRecording;
    private boolean cameraOff;
    private boolean hintShown;
    private float touchStartY;
    public boolean isFocusing;
    private boolean isGestureStart;
    private Runnable hideControlsTask;
    private Runnable autoHideRunnable;
    private GradientPTZCtrlView.OnDirectionListener ptzDirectionListener;
    private GradientPTZCtrlView.OnDirectionListener landscapeDirectionListener;
    private LiveStateController.OnStateActionListener stateActionListener;
    private IpcSurfaceView.SurfaceTouchListener surfaceTouchListener;
    private boolean hasMultiTouch;
    boolean isPtzMoving;
    private int pendingSeek;
    private LiveEventTracker eventTracker;
    private Runnable onlineChangeTask;

    /**
     * Takes the live view to its offline state. deviceBean must be non-null, because it is read
     * before any guard. The reconnect report is sent even when liveActivity is null and nothing
     * else runs.
     */
    private void showOffline(int errorCode, String msg, boolean silentOffline) {
        Timber.e("jdoe.data 0000000  NewLiveFragment.showOffline  code=" + errorCode + "   message=" + msg + " visable:" + this.isLiveReady());
        if (horLiveController != null) {
            horLiveController.resetState();
        }
        IPCReconnectReporter mReporter = new IPCReconnectReporter();
        mReporter.report(deviceBean.id, errorCode, msg, getPresenter().liveSession);

        // An exception inside this block is only printed, and the UI teardown below still runs.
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
                // For WebRTC with the device switched off, turnOffLive takes over and none of the
                // offline UI below is applied.
                if (isWebrtc && !deviceBean.props.TurnOnOff) {
                    turnOffLive();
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

            // Low-power devices go to the sleep state instead of failed-reconnect, and their
            // pending auto-hide is cancelled. silentOffline suppresses only the state change, not
            // the panel hiding.
            if (deviceBean.isLowPowerDevice()) {
                mainHandler.removeCallbacks(hideControlsTask);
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
            // Once the stream is down, the screen is allowed to turn off again.
            liveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // In fullscreen the title bar is forced back to fully visible so the user can leave
            // the offline view.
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

    /**
     * Shows loading at once and schedules onlineChangeTask. Any earlier pending run is removed
     * first, so only the latest delay counts. Without speakHandler nothing is scheduled, but
     * loading is still shown.
     */
    private void showLoadingDelayed(long delayTime) {
        liveStateController.showLoading();
        if (speakHandler != null) {
            speakHandler.removeCallbacks(onlineChangeTask);
            speakHandler.postDelayed(onlineChangeTask, delayTime);
        }
    }

    /**
     * Builds the alarm bottom sheet once. The device name is filled in only at creation, so later
     * name changes are not reflected.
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

    /**
     * Fullscreen uses popup and portrait uses actionPopupA, so only the one for the current mode
     * is dismissed.
     */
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

    /**
     * Stops only the surface matching the current transport.
     */
    private void stopStream() {
        if (isWebrtc) {
            if (webrtcSurfaceView != null)
                webrtcSurfaceView.stop();
        } else {
            if (surfaceView != null)
                surfaceView.stop();
        }
    }

    /**
     * Only the device owner may change standby. Everyone else, including a null deviceBean, gets
     * the no-permission toast.
     */
    private void enableStandby() {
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
     * PTZ swipes and tap detection apply only when versionValue is exactly 1.0f. Any second
     * pointer within a gesture sets hasMultiTouch and disables both until the next ACTION_DOWN.
     */
    private void handleTouchEvent(final float versionValue, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                hasMultiTouch = false;
                startX = event.getX();
                startY = event.getY();
                Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_DOWN" + event.getPointerCount());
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
                // Offsets are absolute, so direction is decided below by comparing the current
                // position with the start.
                lastTouchX = Math.abs(deltaX - startX);
                lastTouchY = Math.abs(deltaY - startY);
                if (versionValue == 1.0f && event.getPointerCount() == 1 && !hasMultiTouch) {
                    if (deviceBean.pushBean != null && deviceBean.pushBean.PTZ) {
                        // A move counts as a PTZ swipe only once either axis passes 30 px.
                        if (lastTouchX > 30 || lastTouchY > 30) {
                            double distance = Math.sqrt(lastTouchX * lastTouchX + lastTouchY * lastTouchY);
                            // swipe angle against the horizontal, in degrees
                            int angle = Math.round((float) (Math.asin(lastTouchY / distance) / Math.PI * 180));
                            Timber.tag("WebRTCNewLiveFragment").i("1onTouchEvent-ACTION_MOVE X:" + lastTouchX + " Y:" + lastTouchY + " =" + angle);
                            // Above 45 degrees is vertical and 45 or less is horizontal. For
                            // example, offsets 30 and 52 give a distance of about 60 and
                            // asin(0.866), which is 60 degrees, so vertical. Offsets 40 and 40
                            // give exactly 45 degrees, so horizontal. Each direction is sent only
                            // when its own flag is set.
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
                // A single-finger lift adds the leftward drag to pendingSeek, narrowed to int. For
                // example, startX 300 and deltaX 250 adds 50. A net result below 0 is clamped to
                // 0.
                if (hintShown && versionValue == 1.0f && event.getPointerCount() == 1 && !hasMultiTouch) {
                    pendingSeek += (startX - deltaX);
                    if (pendingSeek < 0) {
                        pendingSeek = 0;
                    }
                }
                // Lifting after a PTZ swipe sends stop and clears the flag, so that release is
                // never treated as a tap.
                if (deviceBean.pushBean != null && deviceBean.pushBean.PTZ && versionValue == 1.0f && isPtzMoving) {
                    getPresenter().stopPtzMove();
                    isPtzMoving = false;
                } else {
                    // a short tap without movement toggles the controls
                    if ((intervalTime <= 200) && NewLiveFragment.lastTouchX < 20 && NewLiveFragment.lastTouchY < 20 && !hasMultiTouch) {
                        // A tap first closes the vertical light controller and re-enables zoom.
                        // While controlPanel is visible, the tap goes no further.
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
                // Offsets are cleared after every lift so the next gesture starts from zero.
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
     * The alarm UI is shown only when snap is enabled and the device is auto-alarming. Otherwise
     * both the alarm sheet and confirmDialog are closed.
     */
    private void updateAlarmDialog() {
        if (OpItem.snap.isStateEnabled() && deviceBean.props.isAutoAlarming()) {
            int alarmType = deviceBean.props.alarmType;
            // Type 65 shows the motion label, 66 the person label, and any other type clears the
            // text.
            if (alarmType == 65) {
                alarmTypeText.setText(PubUtils.getString(getContext(), R.string.lds_motion));
            } else if (alarmType == 66) {
                alarmTypeText.setText(PubUtils.getString(getContext(), R.string.lds_person));
            } else {
                alarmTypeText.setText("");
            }
            // Landscape shows a state dialog instead of the bottom sheet.
            if (isLandscape()) {
                this.showStateDialog("auto_alarm");
            } else {
                if (alarmDialog != null && !alarmDialog.isShowing()) {
                    // A failure loading the animated icon is ignored, and the sheet is still
                    // shown.
                    try {
                        k transformation = new k();
                        ((RequestBuilder) ((RequestBuilder) Glide.with(this.getContext()).load(R.drawable.ic_alarming).c0(transformation))
                                .e0(WebpDrawable.class, new WebpDrawableTransformation(transformation)))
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
     * The light sheet exists only for multi-light devices and is built once. lockScreen runs only
     * on that first build.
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

                    // Brightness is sent only when the user releases the left thumb, rounded to an
                    // int, not on every change.
                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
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
     * The dialog is built once. Its confirm listener keeps the checked value from the call that
     * built it, and later calls only replace the text.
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
     * The list is stored even if the cast fails. The last entry marked isCurrentDevice wins, and
     * with none marked deviceBean keeps its previous value.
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

    /**
     * Only views left INVISIBLE fade back in; views set to GONE stay hidden.
     */
    private void restoreHiddenViews() {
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
     * Each tick re-shows the dialog if needed. When remain reaches 0 or below, the live stream
     * stops and the activity finishes. Locale.US keeps the number format the same across device
     * languages.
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

    /**
     * applySleep must run on the UI thread. If the fragment is detached, the call is dropped.
     */
    private void toSleepOnUi(final boolean isSleep) {
        logDebug("toSleep");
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
     * The model-specific toast is shown before the dialog closes, and disarm is then requested for
     * the current device.
     */
    private void onDeleteDeviceClick(View view) {
        showDisarmTipIfNeeded();
        confirmDialog.dismiss();
        getPresenter().disarm(deviceBean.id);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Only the listed model ids get the disarm toast.
     */
    private void showDisarmTipIfNeeded() {
        if (deviceBean != null) {
            if ("LK.IPC.A000039".equals(deviceBean.modelId) || "LK.IPC.A001481".equals(deviceBean.modelId) || "LK.IPC.A001533".equals(deviceBean.modelId))
                showToastByResId(R.string.lds_live_disarm_toast_tip);
        }
    }

    /**
     * Dropped when the fragment has no activity.
     */
    private void postRefresh(boolean isChecked) {
        if (getActivity() != null) {
            runOnMainThread(() -> applyRefresh(isChecked));
        }
    }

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
     * Shows the camera-off state. The on/off item is re-enabled only when isCallReady, so it can
     * still be used while the rest of the controls are disabled.
     */
    private void showCameraOff() {
        networkRssiTips.setVisibility(View.GONE);
        landscapeRssiTips.setVisibility(View.GONE);
        horLiveController.setVisibility(View.GONE);
        if (ptzControlView.getVisibility() == View.VISIBLE) {
            ptzControlView.setEnable(false);
        }
        verController.setVisibility(View.GONE);
        liveStateController.setVisibility(View.VISIBLE);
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
            // In fullscreen the activity title bar is hidden and the state controller's own title
            // is shown instead.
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
     * With no device yet, item states are left untouched.
     */
    private void syncOpItemStates() {
        if (deviceBean == null) {
            return;
        }
        updateOpItemStates(isCallReady);
    }

    /**
     * Both surfaces are reset to mode 0 whichever transport is active, along with the gesture
     * flag.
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
}
