package com.garnorex.newui;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.ClickThrottleUtils;
import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.base.utils.networkutil.BaseNetworkTool;
import com.garnorex.base.views.LdsWaveView;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.PushBean;
import com.garnorex.log.LogManager;
import com.garnorex.log.sensorsdata.SensorsLogger;
import com.garnorex.newui.callback.LiveCallback;
import com.garnorex.newui.receiver.HeadsetPlugReceiver;
import com.garnorex.newui.repoter.IPCReconnectReporter;
import com.garnorex.newui.repoter.LiveReporter;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.LogUtil;
import com.garnorex.repos.LiveRepository;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.MqttStatusEvent;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.smartcamera.reporters.StatusReporter;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.easypopup.EasyPopup;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import timber.log.Timber;

public class NewLiveFragment extends BaseFragment implements View.OnClickListener, NewLiveView, SpeakCallback {

    public String recordFilePath;
    public HorLiveController horLiveController;
    private VerLiveController verController;
    private LiveStateController liveStateController;
    private ImageView controlImageView;
    private boolean hintShown;
    private EasyPopup popup;
    private EasyPopup actionPopup;
    private TextView deviceNameText;
    private LDSTextView exitTipsText;
    private Dialog confirmDialog;
    private Dialog confirmDialog4;
    private Dialog cancelDialog;
    private Handler timeoutHandler;
    private boolean isAutoRetry; // 3.5mm线耳机
    private boolean cameraOff; // 蓝牙耳机

    public String currentLiveType;
    Disposable subscription;
    private ShrinkGridRecyclerView gridView;

    private float touchStartY;
    private NewLivePresenter presenter;
    public IpcDeviceBean deviceBean;
    public LiveCallback callback;
    private View contentView;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    public IpcSurfaceView surfaceView;
    private ImageView snapshotView;
    private boolean hasProductRecommend;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;
    private LinearLayout bottomLayout;
    private OnboardingState deviceProgress;
    private ArrayList deviceList;
    private IpcLiveActivity liveActivity;
    private ArrayList opItems;
    private float aspectRatio2;
    private float aspectRatio;
    private String deviceSn;
    public KVSParamBean kvsParam;
    private int retryTimes;
    public boolean isWebrtc;
    private boolean isFocusing;
    private Handler uiHandler;
    private Handler mainHandler;
    private LoadingDialog loadingView;
    public boolean isPlaying;
    public boolean isCallReady;
    private LiveRepository repository;
    private String deviceKeyPrefix;
    private ImageView cacheImage;
    private boolean hasLoaded;
    private boolean isRadarOn;
    private boolean flingActive;
    private LdsWaveView waveView;
    private LdsWaveView leftWaveView;
    Handler mainLooperHandler;
    private Runnable hideControlsTask;
    private LiveStateController.OnStateChangeListener stateListener;
    private IpcSurfaceView.SurfaceCallback surfaceListener;

    @Override
    public void setAspectRatio(final float f) {
        // Returns before posting, so no wave view is touched when there is no host activity. In
        // full screen the left wave view is used if it exists, otherwise the normal one.
        if (liveActivity == null)
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (liveActivity.isFullScreen() && leftWaveView != null) {
                    leftWaveView.setAmplitude(f);
                } else {
                    if (waveView != null)
                        waveView.setAmplitude(f);
                }
            }
        });
    }

    @Override
    public void setVolumeLevel(final short level) {
        // The short is widened to int before Math.abs, so -32768 gives 32768 with no overflow.
        // Example: level -2500 gives 0.5 and 5000 gives 1.0. Values above 5000 give more than 1.0,
        // since nothing clamps the result.
        final float f = Math.abs(level) * 1.0f / 5000;
        if (liveActivity == null)
            return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (liveActivity.isFullScreen() && leftWaveView != null) {
                    leftWaveView.setAmplitude(f);
                } else {
                    if (waveView != null)
                        waveView.setAmplitude(f);
                }
            }
        });
    }

    @Override
    public void postLoadingState() {
        // Posts to mainLooperHandler rather than calling directly, so the caller may be on any
        // thread. The handler must be set before this runs.
        mainLooperHandler.post(() -> showLoadingState());
    }

    @Override
    public void showSnapshotImage(Bitmap cachedBitmap) {
        // A recycled bitmap cannot be drawn, so in that case the live stream is left running and
        // the cache view is left unchanged.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            return;
        }
        try { //准备停止播放实时流，然后显示缓存截图
            // The stream is stopped before the cached frame is shown. If showing it throws, the
            // stream stays stopped.
            stopStream();
            //显示实时截图缓存图片
            cacheImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cacheImage.setImageBitmap(cachedBitmap);
            cacheImage.setVisibility(View.VISIBLE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void showNetworkState(String wss) {
        recordFilePath = wss;
        // Signaling is set up with the given wss address on every call. The live stream is started
        // only when the device reports TurnOnOff.
        getPresenter().initWebrtcSignaling(this.deviceBean.id, this.deviceBean.p2pId, wss, this.deviceBean.password,deviceBean.props.isDTLS);
        if (this.deviceBean.props.TurnOnOff) {
            getPresenter().startLive();
        }
    }

    @Override
    public void hideSnapshotPreview() {
        showTip(-101, "分享家失败");
    }

    @Override
    public void configureStream(KVSParamBean kvsParamBean, String str) {
        // The parameters are stored before branching, so the low-power path still has them after
        // the device wakes.
        NewLiveFragment.this.kvsParam = kvsParamBean;
        // Low-power devices are woken first instead of being streamed right away.
        if (deviceBean.isLowPowerDevice()) {
            liveStateController.showWaking();
            presenter.wakeUpDevice(deviceBean.id);
        } else {
            Timber.tag("WebRTCNewLiveFragment").d("WebRTC changePowerState TurnOnOff: " + deviceBean.props.TurnOnOff + " deviceBean: " + deviceBean);
            //执行实时流channel配置
            if (deviceBean != null && deviceBean.props.TurnOnOff) {
                getPresenter().startWebrtcStream(deviceBean, kvsParamBean, webrtcSurfaceView, false, "getLiveParamsSuc:"+str);
            }
        }
    }

    @Override
    public void resetStream() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_live;
    }

    /**
     * 删除本地缓存的AI项并刷新列表，设备主人再重新拉取操作项
     */
    public void refreshOwnerItems() {
        // Removes only the first matching AI item, and does nothing if there is none. The list is
        // redrawn either way.
        opItems.remove(OpItem.ai);
        gridView.setDataList(opItems);
        adjustLayoutHeight();
        // Only the owner reloads the items, so for other users the AI item stays removed.
        if (deviceBean != null && deviceBean.isOwner()) {
            getPresenter().loadOwnerOpItems(deviceBean.id, deviceBean.houseId);
        }
    }

    /**
     * 刷新设备信息
     */
    public void reloadDeviceInfo() {
        if (deviceBean != null) {
            getPresenter().requestDeviceInfo(deviceBean.id);
        }
    }

    //初始化页面
    @Override
    protected void initViews(View view) {
        // Without a device nothing is built, and no page view is tracked.
        if (deviceBean == null) {
            return;
        }
        initViews2(view);
        refreshDeviceInfo();
        initData();
        showDeviceDeletedDialog();
        SensorsLogger.getInstance().trackPageView("DeviceControllerIpc", "Live Stream");
    }

    // 获取直播参数失败后重试，超过次数则提示异常
    @Override
    public void pauseStream() {
        // retryTimes is checked before it is incremented, so values 0 to 3 each retry. The error
        // tip -100 appears on the fifth failure.
        if(retryTimes>3){
            showTip(-100,"获取直播参数接口访问出现异常");
            return;
        }
        getPresenter().requestLiveParams(deviceBean,"getLiveParamsFail.retry");
        retryTimes++;
    }

    @Override
    public void setLoading(boolean isLoading) {
        try {
            liveAction.setAlarm(isLoading);
            liveAction.notifyChangeObservers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if updating liveAction threw.
        updateAlarmDialog();
    }

    public void openOtaPage() {
        try {
            if (callback != null) {
                // The callback is told (action 2) before the OTA page is pushed.
                callback.onAction(2);
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("page", "IPC.OTA");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("deviceId", deviceBean.id);
            jSONObject.put("params", jSONObject2);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jSONObject.toString()));
            if (getActivity() instanceof IpcLiveActivity) {
                // Delayed by 250 ms and posted on speakHandler. onDestroy clears that handler, so
                // if the fragment is destroyed first this event is dropped.
                speakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new Event<>("ToMainNavigatorEvent", "", "", ""));
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        logDebug("onClick");
        if (id == R.id.btn_yes) {
            hideControlPanel();
            if (isLandscape()) {
                // Confirming hides the panel and restores every control to full opacity. In
                // landscape this includes the title bar and the vertical controller.
                landscapeRssiTips.c();
            } else {
                networkRssiTips.c();
            }
            horLiveController.setVisibility(View.VISIBLE);
            horLiveController.setAlpha(1);
            if (isLandscape()) {
                if (liveActivity != null) {
                    liveActivity.getTitleBar().setVisibility(View.VISIBLE);
                    liveActivity.getTitleBar().setAlpha(1);
                }
                verController.setVisibility(View.VISIBLE);
                verController.setAlpha(1);
            }
            // The controls are visible again, so the low-power timer restarts from now.
            resetLowPowerTimer();
        }else if (id == R.id.ll_upgrade) {
            showUpgradeDialog();
        }else if (id ==R.id.iv_back) {
            toPortraitLayout();
        } else if (id ==R.id.btnRedeem) {
            // Inside the 500 ms window the click is still tracked before returning, because the
            // tracking call at the end is skipped.
            if (ClickThrottleUtils.isWithinInterval(500)){ //防抖
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if(liveActivity != null){
                // The name view's tag must be a String or null, or this cast throws.
                liveActivity.openRedeemPage((String) deviceNameText.getTag());
            }
        } else if (id ==R.id.iv_trial_close) {
            // The first close records the first time and the next close records the second
            // showing. Either way the banner is hidden and the height recomputed.
            if(deviceProgress.hasFirstTime()){
                deviceProgress.markSecondShown();
            } else {
                deviceProgress.markFirstTime();
            }
            bottomLayout.setVisibility(View.GONE);
            adjustLayoutHeight();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            // The player is resized on every configuration change. Only portrait also recomputes
            // the layout height.
            updatePlayerSize(this.hintShown);
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                adjustLayoutHeight();
            }
            // In portrait with hintShown set, the WebRTC frame is not restored.
            if (this.hintShown && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            restoreWebRtcFrame();
        } catch (Exception e) {
            LiveReporter.getInstance().reportEvent(getContext(), deviceBean!=null?deviceBean.id:"","onConfigurationChanged", "exception:"+e.toString());
            new StringBuilder()
                    .append("onConfigurationChanged.setPlayerSize 设置播放器尺寸异常 e=")
                    .append(e.toString());
            e.printStackTrace();
        }
    }

    private class SpeakHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 1 is handled; any other what value is ignored.
            if (message.what == 1) {
                logDebug("onSpeak HALF_SPEAK: ");
                checkTalkPermission(NewLiveFragment.this);
            }
        }
    }
    /**
     * Created in onCreate with no looper argument, so it runs on the thread that ran onCreate.
     */
    private SpeakHandler speakHandler;
    private HeadsetPlugReceiver headsetReceiver;
    private IPCLiveAction liveAction;
    private AudioManager audioManager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logDebug("onCreate");
        EventBus.getDefault().register(this);
        String string = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE", "");
        if (!TextUtils.isEmpty(string)) {
            // The saved list is read only when no device list has been set yet. A parse failure
            // leaves the list as it was.
            if ((null == this.deviceList || this.deviceList.size() == 0)) {
                Gson gson = new Gson();
                try {
                    this.setDeviceList((ArrayList) gson.fromJson(string, new TypeToken<ArrayList<IpcDeviceBean>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LiveReporter.getInstance().init(getContext());
        LiveReporter.getInstance().logLifecycle("onCreate");
        // deviceBean may not be set yet; an empty id is used then.
        LiveReporter.getInstance().setDeviceId(deviceBean!=null? deviceBean.id : "");
        speakHandler = new SpeakHandler();
        liveAction = new IPCLiveAction(getContext());

        this.repository = new LiveRepository();
        deviceKeyPrefix = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "userId", "");
        // The host must be an IpcLiveActivity or null; any other host fails this cast.
        liveActivity = (IpcLiveActivity) getActivity();
        if (liveActivity != null) {
            // Keeps the screen on for as long as this window shows the live view.
            liveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (audioManager == null) {
            if (getContext() != null) {
                try {
                    //初始化当前音频管理
                    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    //获取蓝牙适配器
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    //获取蓝牙耳机连接状态
                    int profileState = BluetoothProfile.STATE_DISCONNECTED;
                    // Without BLUETOOTH_CONNECT, profileState stays DISCONNECTED, so a connected
                    // Bluetooth headset is treated as absent.
                    if (ContextCompat.checkSelfPermission(getAttachedActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        // getDefaultAdapter returns null on devices without Bluetooth. The catch
                        // then skips both headset flags and updateSpeakerphone, leaving them at
                        // their defaults.
                        profileState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                    } else {
                        logDebug("[蓝牙耳机连接检测] 暂时无蓝牙连接的权限,无法得知是否有连接蓝牙耳机,在这个页面开启蓝牙连接权限又很诡异");
                    }
                    new StringBuilder().append("audioManager: ").append(audioManager.isWiredHeadsetOn())
                            .append(BluetoothProfile.STATE_CONNECTED == profileState);
                    // 有线耳机是否连接
                    isAutoRetry = audioManager.isWiredHeadsetOn();
                    // 蓝牙耳机是否连接
                    cameraOff = BluetoothProfile.STATE_CONNECTED == profileState;
                    updateSpeakerphone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each receiver callback updates one headset flag and then re-applies the speakerphone
        // choice from both flags.
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.Listener() {
            @Override
            public void onBLEHeadsetPlug(boolean isConnected) {
                new StringBuilder().append("onBLEHeadsetPlug: ").append(isConnected);
                cameraOff = isConnected;
                updateSpeakerphone();
            }

            @Override
            public void onBluetoothOff() {
                // With Bluetooth off, no Bluetooth headset can be connected, so that flag is
                // cleared.
                cameraOff = false;
                updateSpeakerphone();
            }

            @Override
            public void onHeadsetPlug(boolean isConnected) {
                new StringBuilder().append("HeadsetPlugReceiver onHeadsetPlug: ").append(isConnected);
                isAutoRetry = isConnected;
                updateSpeakerphone();
            }
        });
        //-------------------------------------以下为注册广播-----------------------------------------//
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);//蓝牙连接状态反馈,需要获得权限
        headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关广播
        // Registered on the attached activity; onDestroy unregisters the same receiver through
        // getActivity().
        ReceiverUtils.registerReceiverCompat(getAttachedActivity(), headsetReceiver, headsetFilter, Context.RECEIVER_EXPORTED);
        subscribeTimer();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        super.onDestroy();
        LiveReporter.getInstance().logLifecycle("onDestroy");
        LiveReporter.getInstance().release();
        sleepLowPowerDevice();
        getPresenter().cancelPendingTasks();
        getPresenter().clearListeners();
        if (horLiveController != null) {
            horLiveController.release();
        }
        updateRecordSpeakStates(false);
        updateOpItemStates(false);
        EventBus.getDefault().unregister(this);

        if (isWebrtc) {
            // If a stop is already running, only the resume after it is cancelled, so the stream
            // is not stopped twice.
            if (getPresenter().isStoppingPlayback) {
                getPresenter().setResumeAfterStop(false);
            } else {
                // The WebRTC stream is stopped before signaling is disconnected.
                getPresenter().stopWebrtcStream(webrtcSurfaceView, true, "用户离开直播间 onDestory");
                getPresenter().disconnectSignaling();
            }
        } else {
            getPresenter().stopPlayback();
        }
        // Clearing the handlers stops any delayed task, such as the OTA navigator event, from
        // running after destroy.
        if (speakHandler != null) {
            speakHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        getPresenter().release();
        try {
            getActivity().unregisterReceiver(headsetReceiver);
            webrtcSurfaceView.release();
            if (loadingView != null) {
                loadingView.dismiss();
            }
            surfaceView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gridView != null) {
            gridView.release("NewLiveFragment.onDestory");
        }
        // Clears the current device id so status reports no longer refer to this device.
        StatusReporter.Companion.getInstance().setCurrentDeviceId("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        String string;
        if (event == null || TextUtils.isEmpty(event.getKey())) {
            return;
        }
        String key = event.getKey();
        if (key.equals("ThingUpdateEvent")) {
            // Only updates for this device's product are handled.
            if (!event.getAction().equals(deviceBean.productId)) {
                return;
            }
            string = event.getData().toString();
            logDebug("ThingUpdateEvent:" + string);
            // Only the first payload is handled, while deviceSn is still empty; later updates are
            // ignored.
            if (deviceSn.isEmpty()) {
                deviceSn = string;
                logDebug("thing:" + deviceSn);
                if (!TextUtils.isEmpty(deviceSn)) {
                    PushBean bean = new Gson().fromJson(deviceSn, new TypeToken<PushBean>() {
                    }.getType());
                    deviceBean.pushBean = bean;
                } else {
                    deviceBean.pushBean = new PushBean();
                    // An empty payload yields a default PushBean with resolution {0, 1}.
                    deviceBean.pushBean.resolution = new int[]{0, 1};
                }
                updateBottomLayout();
                setupOperationItems();
                // The player is resized only when either aspect ratio differs from the last one
                // applied.
                if (deviceBean.getAspectRatio() != aspectRatio2 || deviceBean.getPlayerAspectRatio() != aspectRatio) {
                    LogUtil.log("setPlaySize onEvent");
                    updatePlayerSize(hintShown);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttStatusEvent(MqttStatusEvent event) {
        LogManager.log("WebRTCNewLiveFragment", "onMqttStatusEvent: " + event.connected + " liveType: " + deviceBean.props.liveType);
        // isCallReady follows the MQTT connection; the standby view is refreshed on every change.
        isCallReady = event.connected;
        refreshStandbyState();
    }

    // 网络状态回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkStatusEvent event) {
        Timber.tag("WebRTCNewLiveFragment").d("WEBRTC onNetWorkChangeEvent: " + event.getNetWorkStatus() +" event: " + event.toString());
        // Network changes are ignored until the live view is ready.
        if (!isLiveReady()) {
            return;
        }
        // 有网络时，在网络异常状态下自动重连
        if (event.checkNetWorkEnable() && BaseNetworkTool.isNetworkConnected(AppContextHolder.getContext())) {
            // Auto-reconnect runs only for non-WebRTC streams whose state view is visible and in
            // state 1.
            if(liveStateController != null
                    && liveStateController.getVisibility() == View.VISIBLE
                    && liveStateController.getState() == 1
                    && isWebrtc== false
            ){
                LiveReporter.getInstance().reportEvent(getContext(), deviceBean.id, "autoReconnect", "自动重连");
                // Shared devices use their own reconnect path instead of startLive.
                if(deviceBean.share) {
                    getPresenter().reconnectSharedDevice(deviceBean.id);
                }else{
                    getPresenter().startLive();
                }
            }
        } else {
            (new IPCReconnectReporter()).report(deviceBean.id, -102,"网络状态不可用，等待内部重连、心跳超时断线",getPresenter().reconnectInfo);
            presenter.markDisconnected();
        }
    }

}
