package com.garnorex.newui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.google.gson.Gson;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.logger.AppLogger;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.log.LogManager;
import com.garnorex.manager.LiveManager;
import com.garnorex.newui.receiver.HeadsetPlugReceiver;
import com.garnorex.newui.repoter.LiveReporter;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.MiniWebRtcSurfaceViewContainer;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.event.PartialUpdateEvent;
import com.garnorex.serviceinterface.event.ToPortraitEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.FloatPlayerMapWindow;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.view.easypopup.EasyPopup;

import io.reactivex.disposables.b;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 直播页面fragment
 */
public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {

    public  IpcSurfaceView surfaceView;//播放器

    private FloatPlayerMapWindow floatMapWindow;//播放器悬浮地图

    private FrameLayout videoContainer;//播放器容器
    private ProgressDialog2 lightDialog;
    public HorLiveController horLiveController; //底部横向功能入口
    private RelativeLayout joinGroupLayout; //商城加群提示
    private LinearLayout productRecommendLayout; //商品推荐页
    private ImageView controlImageView;
    public VerLightController verLightController;
    /**
     * 直播菜单
     */
    private LinearLayout menuLayout;
    /**
     *直播base页面
     */
    private LiveStateController liveStateController;
    private VerLiveController verController;
    /**
     * Ptz 控制器
     */
    private GradientPTZCtrlView ptzControl;

    /**
     * 订阅过期弹窗
     */
    private LinearLayout bottomPanelLayout;
    private ScrollView scrollView;
    private HeadsetPlugReceiver headsetReceiver;
    public IpcDeviceBean deviceBean; // 当前ipc对象
    public String currentLiveType;
    private int screenHeight;
    private LinearLayout menuContainer;
    private NetworkRssiTips networkRssiTips;//竖屏状态栏
    private NetworkRssiTips landscapeRssiTips;//横屏状态栏
    private OnboardingState deviceProgress;
    private EasyPopup actionPopup;
    private ImageView fullscreenButton;
    private AudioManager audioManager;
    private IPCLiveAction liveAction;
    private boolean isRecording;
    private RadarViewLayout radarView; // 雷达追踪浮层视图
    private boolean recommendVisible;//是否显示产品推荐弹窗
    private LinearLayout controlLayout;
    private LiveStateController.StateListener stateListener;
    private int retryCount;
    Handler mainLooperHandler;
    private MiniWebRtcSurfaceViewContainer miniWebRtcContainer;
    private LDSTextView statusText;
    private Dialog confirmDialog;
    private LinearLayout bottomMainLayout;
    private LoadingDialog loadingView;
    private IpcWebrtcSurfaceView webrtcSurfaceView;//用于webrtc播放视频
    private UpgradeInfoBean upgradeInfo; //升级bean
    private LinearLayout upgradeLayout;//升级tip的view
    public boolean isWebrtc;//是否使用webrtc（包含kvs || webrtc_lds）
    public boolean isCallReady;
    private IpcLiveActivity liveActivity;
    private boolean cameraOff;
    private boolean isInitialized;
    private boolean hasPaused; //是否onPause
    private boolean hintShown;
    private ArrayList deviceList;
    private float touchStartX;
    private EasyPopup popup;
    private boolean isJoinGroupTipHidden;
    private boolean hasProductRecommend;
    private View contentView;
    b disposable;


    /**
     * Message 1 triggers the talk permission check. Other codes are ignored.
     */
    private class SpeakHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    logDebug("onSpeak HALF_SPEAK: ");
                    checkTalkPermission(NewLiveFragment.this);
                    break;
            }
        }
    }

    /**
     * Runs on the main thread. Events for any other device id are dropped. Any exception, such as
     * a missing "id", a malformed payload or a failed type conversion, is caught at the end:
     * fields handled before the failure stay applied, later ones are skipped, and
     * handlePartialUpdate is not called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPartialUpdateEvent(PartialUpdateEvent event) {
        try {
            JSONObject jsonObject = new JSONObject(event.getData());
            String devicId = jsonObject.getString("id");
            if(!deviceBean.id.equals(devicId)){
                return;
            }
            onDeviceChanged();
            JSONObject param = null;
            // If both "props" and "extensions" are present, only "props" is read.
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
                    // Recovery only happens for mains-powered devices that just came online while
                    // the state controller is in state 1 and not busy. The loading view is then
                    // shown after 5 * 1000 = 5000 ms.
                    if (!deviceBean.isLowPowerDevice()
                            && deviceBean.online
                            && liveStateController.getState() == 1
                            && !liveStateController.isBusy()) {
                        liveStateController.reset();
                        showToast(R.string.lds_device_back_online);

                        showLoadingDelayed(5 * 1000);
                    }
                }
                // Accepts the string "1", the integer 1 or a JSON boolean as on. Any other string
                // or integer means off. Other value types go to getBoolean, which throws and ends
                // the whole update.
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
                    if (deviceBean.props.TurnOnOff) {//开机
                        if (liveAction != null) {
                            liveAction.setTurnOnOff(true);
                            OpItem.onoff.setStateEnabled(false);
                            liveAction.notifyChangeObservers();
                        }
                        // Only state 2 is reset here, so a stream that is already running or
                        // loading is not interrupted by a repeated on value.
                        if (liveStateController.getState() == 2) {//关闭状态才处理
                            liveStateController.reset();
                            livePresenter().updatePageState("onPartialUpdateEvent.TurnOnOff change: current=" + deviceBean.props.TurnOnOff, deviceBean, webrtcSurfaceView);
                        }
                    }else{
                        // Turning off stops the stream, switches to sleep mode and clears
                        // FLAG_KEEP_SCREEN_ON, so the display can sleep while the camera is off.
                        livePresenter().logEvent("摄像头TurnOff(Mqtt属性变化)");
                        turnOffLive();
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
                // Runs once after both sirenRing and alarmType have been applied, so the dialog
                // sees both new values even when they arrive together.
                if (param.has("sirenRing")
                        || param.has("alarmType")) {
                    updateAlarmDialog();
                }

                if (param.has("micEnable")) {
                    deviceBean.props.micEnable = param.getInt("micEnable");
                    // Only 0 forces mute. A non-zero value does not unmute.
                    if (deviceBean.props.micEnable == 0) {
                        livePresenter().setMuted(true);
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
                    // The integer is stored as a string, e.g. 87 becomes "87".
                    deviceBean.props.Battery_remaining = "" + param.getInt("Battery_remaining");
                    horLiveController.setBatteryLevel(deviceBean.props.Battery_remaining);
                }

                if (param.has("MotionDetection_Enable")) {//动态检测开关
                    deviceBean.props.MotionDetection_Enable = param.getString("MotionDetection_Enable");
                }
                if (param.has("charging")) {//是否充电状态
                    deviceBean.props.charging = param.getString("charging");
                    // Charging is shown only for exactly "1". Empty or any other value counts as
                    // not charging.
                    if(TextUtils.isEmpty(deviceBean.props.charging)|| !deviceBean.props.charging.equals("1")){
                        horLiveController.setCharging(false);
                    }else{
                        horLiveController.setCharging(true);
                    }
                }
                if (param.has("liveType")) {//直播协议变化
                    String liveType = param.getString("liveType");
                    // An empty or unchanged liveType is ignored. TUTK turns isWebrtc off, and KVS,
                    // LDS or both turn it on. Any other type leaves isWebrtc as it was, even after
                    // the device refresh.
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
                        // Stages 1–4 show the upgrade tips. Stages 5 and 6 close dialogs and
                        // timers, then show loading after 1000 ms. Other stages do nothing.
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
                        // The RSSI tip is only made visible while the state overlay is GONE. Only
                        // the tip for the current orientation is shown.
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
                        // Dynamic stream support raises the quality choices to 3. Otherwise the
                        // count is left unchanged.
                        horLiveController.setQualityTotalCount(3);
                    }
                }
                if(param.has("StreamType")){
                    deviceBean.props.StreamType = param.getString("StreamType");
                    publishMessage(deviceBean.props.StreamType);
                }
            }
            // The presenter receives the full original payload after the local fields have been
            // applied.
            livePresenter().handlePartialUpdate(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The leave reason is set before any stream call, so a stop triggered below reports
        // "onPause".
        livePresenter().pageState.leaveReason = "onPause";
        logDebug("onPause");
        LiveReporter.getInstance().report("onPause");
        // WebRTC only. During a call the stream is paused and kept. Otherwise it is stopped and
        // released. Other live types are left running here.
        if (isWebrtc) {
            if (livePresenter().inCall) {
                livePresenter().pauseStream(true);
            } else {
                livePresenter().stopStream(webrtcSurfaceView,true,"用户离开直播间 onPause");
                livePresenter().releaseStream();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        isInitialized = true;
        LogManager.log("jdoe.data onResume 直播页面重新激活");
        LiveReporter.getInstance().report("onResume");
        horLiveController.resume();
        // The page state is rebuilt only after a recorded pause. The first resume only marks the
        // page initialized.
        if (hasPaused) {//onPause 再次onResume 处理页面状态
            livePresenter().enterPage(deviceBean.id);
            // On a critical battery the live state is paused instead of restarting the stream.
            if (deviceBean.isCriticalBattery()){
                pauseLiveState();
            }else {
                hideControlPanel();
                if (deviceBean.props.TurnOnOff) {
                    // In portrait with the hint shown, both views are restored to the saved touch
                    // offset instead of resetting zoom.
                    if (hintShown && !isLandscape()) {
                        webrtcSurfaceView.restoreView(webrtcSurfaceView, touchStartX);
                        surfaceView.restoreView(surfaceView, touchStartX);
                    } else {
                        resetZoom();
                    }
                    livePresenter().updatePageState("onPageResume",deviceBean,webrtcSurfaceView);

                }
            }
            // Cleared so that a later resume without a pause does not rebuild the page again.
            hasPaused = false;
            AppLogger.log(this, "JDOE.  onResume--->hasPause=" + hasPaused);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is stored as JSON in shared preferences rather than in outState. This is done
        // before the super call.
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
        // Cleared first, so code checking isInitialized treats the page as inactive even if a
        // later step throws.
        isInitialized = false;
        logDebug("onStop");
        // Steps run in order. An exception stops the remaining ones, and the exception is
        // swallowed.
        try {
            currentLiveType = null;
            LiveReporter.getInstance().report("onStop");
            showLiveError("用户退出直播页页面(goBack or 退出到后台)");
            stopRadarTrack("直播页onStop");
            if (audioManager != null) {
                // The audio mode goes back to normal before the speakerphone is updated.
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
         // Expects liveActivity to be set. Only acts while in landscape.
         if( liveActivity.isLandscapeMode())
            toPortraitLayout();
    }
    /**
     * 切换到竖屏显示
     */
    public void toPortraitLayout() {
        try {
            // View mode and zoom are reset before any layout changes, so the portrait layout
            // starts unzoomed.
            resetViewMode();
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
            // The status bar is pointed back to the portrait RSSI tip. The landscape one is hidden
            // just below.
            horLiveController.setTitleView(networkRssiTips);//重新设置状态栏显示view
            networkRssiTips.hideTip();
            landscapeRssiTips.setVisibility(View.GONE);
            horLiveController.setLinkView();
            horLiveController.applyLinks();
            // Without PTZ, the player and menu block wraps its content and is centered.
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
            if (hasProductRecommend && recommendVisible){ //显示不显示弹窗3
                // INVISIBLE rather than GONE, so the recommendation keeps its space in the layout.
                productRecommendLayout.setVisibility(View.INVISIBLE);//占位
                logDebug("view_product_recommend 弹窗3 invisible占位");
            }
            // While recording, the join-group tip keeps its space (INVISIBLE) unless it was hidden
            // by the user. When not recording it is always GONE.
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
                liveActivity.refreshLayout();
                liveActivity.getStatusBar().setVisibility(View.VISIBLE);
                // Alpha is forced to 1 so the status bar is fully visible again after landscape.
                liveActivity.getStatusBar().setAlpha(1f);
            }

        }  catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("toPortrait exception:" + e.getMessage());
        }
    }


    /**
     * May be called off the main thread. The value is posted to the UI thread and dropped when the
     * fragment is not attached.
     */
    @Override
    public void setFps(int fps) {
       if (getActivity() != null) {
           getActivity().runOnUiThread(()->{
               onLoadingCountChanged(fps);
           });
       }
    }

    /**
     * Failures to start the view intent, such as no app to handle it, are caught and ignored.
     */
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
        // The expired-subscription panel is hidden, and the height re-adjusted, only when it is
        // currently visible.
        if(bottomPanelLayout.getVisibility()==View.VISIBLE){
            bottomPanelLayout.setVisibility(View.GONE);
            logLayout("view_subscription_expired 弹窗1 gone333");
            adjustLayoutHeight();
        }
    }

    @Override
    public void clearOverlay() {
        // The audio mode is reset only for non-WebRTC streams. The talking flag is cleared in both
        // cases.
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

    /**
     * kSDK_Heartbeat_CountOfCh is applied on the main looper. The wifi strength update runs
     * immediately on the calling thread.
     */
    @Override
    public void setRotation(int kSDK_Heartbeat_CountOfCh) {
        mainLooperHandler.post(()-> setLoadingStep(kSDK_Heartbeat_CountOfCh));
        updateWifiStrength(deviceBean.props.networkRssi);
    }

}
