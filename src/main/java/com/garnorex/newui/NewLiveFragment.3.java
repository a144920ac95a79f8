package com.garnorex.newui;

import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.PropsBean;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.view.easypopup.EasyPopup;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import timber.log.Timber;

public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView,
        ListenerHolder {
    private LDSTextView tipTextView;
    private LDSTextView stateTextView;
    private LDSTextView descTextView;
    private FrameLayout videoContainer;
    private LDSTextView hintTextView;
    private ImageView controlImageView;
    public IpcSurfaceView surfaceView;
    private LDSTextView infoTextView;
    private ImageView backImageView;
    private ImageView joinGroupCloseView;
    private ImageView exitTipsImage;
    private int lastState;
    private int retryCount;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private boolean isJoinGroupTipHidden;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;
    public KVSParamBean kvsParam;
    private View controlPanel;
    private ImageView playerImageView;
    private LiveStateController liveStateController;
    private RelativeLayout joinGroupLayout;
    private View contentView;
    private float aspectRatio2;
    private String deviceKeyPrefix;
    private EasyPopup popup;
    private EasyPopup actionPopupA;
    private FrameLayout playerContainer;
    private LoadingDialog loadingView;
    private LinearLayout bottomMainLayout;
    private int screenWidth;
    private int screenHeight;
    private ProgressDialog2 lightDialog;
    private ProgressDialog2 alarmDialog;
    private OnboardingState deviceProgress;
    public IpcDeviceBean deviceBean;
    private IPCLiveAction liveAction;
    private RadarViewLayout radarView;
    private ImageView cacheImage;
    private ArrayList deviceList;
    private float aspectRatio;
    private boolean lightIsOpen;
    public boolean isMqttConnected;
    private boolean hasPaused;
    private boolean isPaused;
    public final String liveTag;
    public final String pageTag;
    private String statusText;
    public boolean isWebrtc;
    public boolean isCallReady;
    private int audioRate;
    private AudioManager audioManager;
    private boolean isAutoRetry;
    private boolean cameraOff;
    private boolean hintShown;
    private float touchStartX;
    private float touchStartY;
    public boolean isFocusing;
    private Handler uiHandler;
    private IpcSurfaceView.SurfaceListener surfaceTouchListener;
    Handler mainLooperHandler;
    private AnimationUtils.ZoomListener zoomListener;
    String lastCommandTag;
    boolean isDisconnected;

    /**
     * Loads owner and join-group data, then labels and enables the shared OpItem entries before
     * building the operation items.
     */
    private void initDeviceInfo() {
        reloadDeviceInfo();
        if (deviceBean != null && deviceBean.isOwner()) {
            NewLivePresenter presenter = getPresenter();
            presenter.loadOwnerInfo(deviceBean.id, deviceBean.houseId);
        }
        // The hidden flag is stored per device through deviceKeyPrefix and defaults to false, so
        // the tip shows until dismissed.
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
        // OpItem entries are static, so these names and enabled states are shared by every user of
        // them, not just this fragment.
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
        // The rest of the method reads deviceBean directly, so it must be set by now.
        String modelId = deviceBean.modelId;
        // Only the listed model ids get the motion-tracking label; any other model, or a null
        // modelId, gets human tracking.
        if (modelId != null && (modelId.contains("IPC.A001359") || deviceBean.modelId.contains("LK.IPC.A001454"))) {
            OpItem.tracking.setDescName(PubUtils.getString(getContext(), R.string.motion_tracking));
        } else {
            OpItem.tracking.setDescName(PubUtils.getString(getContext(), R.string.human_tracking));
        }
        // This replaces the sdcard name set earlier, so this branch decides the final label.
        if (deviceBean.isLS101()) {
            OpItem.sdcard.setDescName(PubUtils.getString(getContext(), R.string.storage));
        } else {
            OpItem.sdcard.setDescName(PubUtils.getString(getContext(), R.string.sd_card));
        }
        OpItem.ai.setDescName(PubUtils.getString(getContext(), R.string.lds_ai_protection));
        OpItem.ai.setStateEnabled(true);
        PropsBean props = deviceBean.props;
        // Without a reported RSSI both tip views keep their previous state.
        if (props != null && !TextUtils.isEmpty(props.networkRssi)) {
            networkRssiTips.setNetworkRssiTipState(deviceBean.props.networkRssi);
            landscapeRssiTips.setNetworkRssiTipState(deviceBean.props.networkRssi);
        }
        // Must run after the names and states above are set.
        setupOperationItems();
    }

    public static void onIgnoredError(Throwable throwable) {
        ignoreThrowable(throwable);
    }

    // The cached OTA value is "status_sn_timestamp"; an upgrade counts as running for 600 seconds
    private boolean isOtaInProgress(String deviceId) {
        try {
            String otaInfo = AppContextHolder.getInstance().getCacheValue(deviceId + "_deviceOTA");
            if (TextUtils.isEmpty(otaInfo)) {
                return false;
            }
            // Expects at least three '_' parts. Fewer parts, or a non-numeric timestamp, throws
            // into the catch below and yields false.
            String[] otaArr = otaInfo.split("_");
            String status = otaArr[0];
            String sn = otaArr[1];
            // These statuses end the check at once and leave the cached value as is; only an
            // expired timestamp clears it.
            if ("0".equals(status) || "5".equals(status) || "6".equals(status) || "7".equals(status)) {
                return false;
            }
            long startTime = Long.parseLong(otaArr[2]);
            // Age is in whole seconds. Example: stored 100000 ms with now at 700000 ms gives 600
            // s, which is not below 600, so the entry is cleared.
            if ((System.currentTimeMillis() - startTime) / 1000L < 600L) {
                return true;
            }
            // Clearing the cache makes later calls stop at the empty check.
            AppContextHolder.getInstance().setCacheValue(deviceId + "_deviceOTA", "");
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Same format and window as isOtaInProgress, but it only counts an entry whose serial matches
     * sn. Only statuses 0 and 6 end it early here, so 5 and 7 still count as running within the
     * window.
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
            // A different serial returns false before any status check, and the entry is kept for
            // its own device.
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

    /**
     * Alarm, light, tracking, on/off and path follow snap's enabled state, so call this after snap
     * has been set. Observers are notified once after all items change.
     */
    private void updateOpItemStates(boolean statusUpdated) {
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

    /**
     * The value enables or disables recording, snapshot, both speak items and focus together.
     * Disabling also ends an active focus and reapplies it so the view leaves focus mode.
     */
    private void updateRecordSpeakStates(boolean showPopupOnError) {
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
        refreshStandbyState();
    }

    /**
     * Both arguments must be non-null, since they are unboxed. Both true gives the combined
     * privacy/activity message, type alone the activity one, start alone the privacy one, and
     * neither an empty string.
     */
    private String getZoneMessage(Boolean type, Boolean start) {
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

    public static String getZoneMessageFor(NewLiveFragment fragment, Boolean type, Boolean start) {
        return fragment.getZoneMessage(type, start);
    }

    /**
     * An empty result triggers a refresh instead of showing a status; the loading indicator is
     * hidden either way.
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
            // Positive readings are shifted down by 100: "40" becomes -60 (no tip), "25" becomes
            // -75 (weak), "15" becomes -85 (poor). Zero is not shifted and counts as good.
            if (rssiVal>0){
                rssiVal = rssiVal-100;
            }
            // Poor means -80 or below; weak is above -80 up to -72. Both set isDisconnected, which
            // carries the tip.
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
        // The view refresh is posted through mainLooperHandler, so it reads the flags set above.
        mainLooperHandler.post(() -> updateStateView());

    }

    private void onCheckInfoError(Throwable throwable) {
        logDebug("checkInfoForSwitchTrackingState - onError:" + throwable.getMessage());
        hideLoading();
    }

    /**
     * Applies the zoom matching the portrait mode. hintShown scales by touchStartX, and fill mode
     * 1 scales by touchStartY. Landscape leaves the scale untouched. Both surfaces are always
     * scaled together so switching between them keeps the same framing.
     */
    private void updateSurfaceLayout() {
        try {
            if (isLandscape()) {
                return;
            }
            if (hintShown) {
                // While focusing, the scale is animated rather than set at once.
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
     * Sizes the player box and surface for the current orientation, then stores the scale factors
     * that updateSurfaceLayout applies at the end. aspectRatio2 and aspectRatio are both width
     * over height; they are compared to decide whether the surface fills the width or the height.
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
                            // Landscape letterboxing example: a 2400x1080 window with aspectRatio2
                            // 1.778 gives ceil(1080*1.778)=1920, which is at most 2400, so the
                            // surface is 1920 wide at full height. With aspectRatio2 2.5 the
                            // result is 2700, which is over 2400, so the surface is full width and
                            // 2400/2.5=960 high.
                            if ((int) Math.ceil(winHeight * aspectRatio2) <= winWidth) {
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.width = (int) (winHeight * aspectRatio2);
                                // The control panel is narrowed only in this full-height case, to
                                // the video width minus 32dp, e.g. 1920 px minus 32dp.
                                controlPanel.getLayoutParams().width = (int) (winHeight * aspectRatio2) - AppUtils.dpToPx(getContext(), 32.0F);
                                controlPanel.requestLayout();
                            } else {
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = (int) (winWidth / aspectRatio2);
                            }
                            // From here on, lastState and retryCount hold the surface view's width
                            // and height, not a state or a count.
                            lastState = webrtcSurfaceView.getLayoutParams().width;
                            retryCount = webrtcSurfaceView.getLayoutParams().height;
                            if (radarView != null) {
                                Timber.tag("RadarView").i("播放器外边框比例:" + deviceBean.getPlayerAspectRatio() + ",视频分辨率比例:" + deviceBean.getAspectRatio() + ",webrtcSurfaceViewWidth:" + lastState + ",webrtcSurfaceViewHeight:" + retryCount + ",videoContainerWidth:" + videoContainer.getLayoutParams().width + ",videoContainerHeight:" + videoContainer.getLayoutParams().height + ",screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);
                                radarView.setLandscapeMode(true);
                                radarView.setContainerSize(frameLayoutParams.width, winHeight);
                                logDebug3("setPlayerSize 横屏 floatRadarViewLayout show");
                                switchRadarLayout(2, true);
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
                // Portrait container height is rounded up from the window width, e.g.
                // ceil(1080/1.778)=608. On init the box is screenWidth high instead, so it starts
                // square.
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
                                // The video is wider than the box, so it fills the width. Example:
                                // screenWidth 1080, height 608, aspectRatio2 2.0 gives a surface
                                // height of 540, touchStartX 1080/540=2.0 and touchStartY
                                // 608/540≈1.13.
                                if (aspectRatio2 > aspectRatio) {
                                    frameParmars.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    computeWidth = (int) (winWidth / aspectRatio2);
                                    frameParmars.height = (int) computeWidth;
                                    touchStartX = ((float) screenWidth) / computeWidth;
                                    touchStartY = ((float) height) / computeWidth;
                                    Timber.tag("RadarView").d(" 高缩放：webrtcSurfaceView width:" + frameParmars.width + "," + frameParmars.height);
                                } else {
                                    // The video is narrower than the box, so it fills the height.
                                    // Example: height 608, aspectRatio2 1.0 gives a surface width
                                    // of 608 and touchStartY 1080/608≈1.78.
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
                                switchRadarLayout(1, false);
                            }
                        } else {
                            // The plain surface always takes the full container size; only the
                            // scale factors depend on the two ratios.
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
            // Runs last so the scale uses the touchStartX/touchStartY values computed above.
            updateSurfaceLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The disarm tip is shown before the operation request is sent.
     */
    private void onOperationClick(View view) {
        showDisarmTipIfNeeded();
        getPresenter().requestOperation(deviceBean.id);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The speakerphone is turned off while isAutoRetry or cameraOff is set, and on otherwise.
     * Nothing happens when audioManager is null.
     */
    private void updateSpeakerphone() {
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

    public static void checkSpeakAvailableFor(NewLiveFragment fragment, String sn) {
        fragment.checkSpeakAvailable(sn);
    }

    private void onJoinGroupDialogClick(View view) {
        lightDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Keeps the cached still image framed like the live surface. It crops in portrait under the
     * same conditions updateSurfaceLayout uses to scale up, and otherwise fits.
     */
    private void updateImageScaleType() {
        try {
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

    /**
     * Sends the opposite of the light state liveAction reports, so liveAction must be non-null
     * here.
     */
    private void onLightClick(View view) {
        if (liveAction.isLightOn()) {
            getPresenter().turnLightOff(deviceBean.id);
        } else {
            getPresenter().turnLightOn(deviceBean.id);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


}
