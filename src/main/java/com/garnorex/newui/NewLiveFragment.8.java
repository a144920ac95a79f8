package com.garnorex.newui;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.OpItem;
import com.garnorex.bean.ProductRecommend;
import com.garnorex.bean.Sku;
import com.garnorex.bean.UpgradeInfoBean;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.ShrinkGridRecyclerView;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.newui.view.radar.RadarViewLayout;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.smartcamera.utils.LogUtils;
import com.garnorex.utils.AnimationUtils;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.garnorex.view.dialogs.OtaTask;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.view.easypopup.EasyPopup;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import timber.log.Timber;

/**
 * Live view screen for one camera. It places the player, PTZ controls, menu and promo banners in
 * the space left on screen, and reacts to presenter callbacks.
 */
public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {

    public IpcDeviceBean deviceBean;
    public IpcSurfaceView surfaceView;
    private LinearLayout bottomLayout;
    private TextView deviceNameText;
    private LinearLayout bottomPanelLayout;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout joinGroupLayout;
    private LinearLayout productRecommendLayout;
    private LinearLayout controlLayout;
    private LinearLayout menuLayout;
    private ShrinkGridRecyclerView gridView;

    private ArrayList opItems;
    private IPCLiveAction liveAction;
    private GradientPTZCtrlView ptzControlView;
    private GradientPTZCtrlView ptzControl;
    public HorLiveController horLiveController;
    private VerLiveController verController;
    private LDSTextView statusText2;
    private ImageView alarmImage;
    private ProductRecommend productRecommend;
    private Sku sku;
    private boolean recommendVisible;
    private UpgradeInfoBean upgradeInfo;
    private LinearLayout upgradeLayout;
    private boolean isInitialized;
    private ProgressDialog2 lightDialog;
    private EasyPopup popup;
    public boolean isWebrtc;
    private IpcWebrtcSurfaceView webrtcSurfaceView;
    private boolean cameraOff;
    public KVSParamBean kvsParam;
    public boolean isFocusing;
    private int screenWidth;
    private int screenHeight;
    private boolean hintShown;
    private RadarViewLayout radarView;
    private View contentView;
    private boolean isRadarOn;
    private float aspectRatio;
    private float aspectRatio2;
    private boolean hasActivityZone;
    private ImageView controlImageView;
    private Handler uiHandler;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;
    private LinearLayout bottomMainLayout;
    OtaTask hintDialog;
    private OnboardingState deviceProgress;
    private boolean hasProductRecommend;
    private ScrollView scrollView;
    private LoadingDialog loadingView;
    private IpcLiveActivity liveActivity;
    private LDSTextView countdownText;
    private Dialog confirmDialog;
    private boolean audioReady;
    private AudioManager audioManager;
    private LiveStateController liveStateController;
    private boolean isPaused;
    private boolean isMuted;
    private float zoomScale;

    Handler mainLooperHandler;

    private void adjustLayoutHeight() {
        try {
            this.bottomBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so this runs once per call; each call to this method registers
                    // a fresh listener for the next layout pass.
                    NewLiveFragment.this.bottomBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int w;
                    // w is the player's height on screen. In hint mode it equals the screen width;
                    // otherwise it is the width over the aspect ratio, rounded up, e.g. 1080 /
                    // (16/9) = 607.5, giving 608.
                    if (NewLiveFragment.this.hintShown) {
                        w = screenWidth;
                    } else {
                        w = (int) Math.ceil(screenWidth / aspectRatio);
                    }

                    if (NewLiveFragment.this.deviceBean.hasPTZ()) {
                        logDebug3("有控制云台");
                        // Banners are first set INVISIBLE so they keep their space and are
                        // measured. Now that the pass has run, the ones still waiting are faded
                        // in.
                        if (bottomPanelLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("view_subscription_expired 当前弹窗1 占位不显示");
                            AnimationUtils.fadeIn(bottomPanelLayout, 20L);
                        }
                        if (joinGroupLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("view_join_group 当前弹窗2 占位不显示");
                            AnimationUtils.fadeIn(joinGroupLayout, 20L);
                        }
                        if (productRecommendLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("layout_recommended 当前弹窗3 占位不显示");

                            AnimationUtils.fadeIn(productRecommendLayout, 20L);
                        }
                        if (bottomLayout.getVisibility() == View.INVISIBLE) {
                            logDebug3("layout_trial_package 当前弹窗4 占位不显示");
                            AnimationUtils.fadeIn(bottomLayout, 20L);
                        }
                        // Space left below the player once the grid and the banners above it are
                        // taken out. For example, a 1800 px bar, a 608 px player, a 300 px grid
                        // and no banners leave 892 px for the PTZ controls.
                        int d = bottomBarLayout.getHeight() - w - gridView.getHeight() - joinGroupLayout.getHeight() - bottomPanelLayout.getHeight() - productRecommendLayout.getHeight();
                        //bottombarlayout高度，减去w,gridview,layout_join_group,view_subscription_expired,layout_recommended
                        ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
                        // The menu only leaves the scroll view when the PTZ control fits in the
                        // remaining height. The control layout then gets exactly that height.
                        if (d > ptzControlView.getHeight()) {
                            logDebug3("剩余的高度大于ptz要显示的高度，ptz剩下居中展示");

                            if (NewLiveFragment.this.menuLayout.getParent() instanceof ScrollView) {
                                NewLiveFragment.this.menuLayout.setVisibility(View.INVISIBLE);

                                NewLiveFragment.this.scrollView.setVisibility(View.INVISIBLE);
                                NewLiveFragment.this.scrollView.removeView(NewLiveFragment.this.menuLayout);
                                NewLiveFragment.this.bottomMainLayout.removeView(NewLiveFragment.this.scrollView);
                                // A view can have only one parent, and addView throws if it still
                                // has one, so any leftover parent is detached first.
                                ViewGroup parent = (ViewGroup) NewLiveFragment.this.menuLayout.getParent();
                                if (parent != null) {
                                    parent.removeView(NewLiveFragment.this.menuLayout);
                                }

                                NewLiveFragment.this.bottomMainLayout.addView(NewLiveFragment.this.menuLayout);
                                AnimationUtils.fadeIn(menuLayout, 50L);

                                d = bottomBarLayout.getHeight() - w - gridView.getHeight() - joinGroupLayout.getHeight() - bottomPanelLayout.getHeight() - productRecommendLayout.getHeight();
                            }
                            layoutParams.height = d;
                            controlLayout.requestLayout();
                        } else {
                            // The menu is only re-parented if it is not already in the scroll
                            // view, so repeated layout passes leave it in place.
                            if (!(NewLiveFragment.this.menuLayout.getParent() instanceof ScrollView)) {
                                logDebug3("剩余的高度不够ptz要显示的高度，并且父容器非scrolllview,绑定到scrollview中展示");

                                NewLiveFragment.this.menuLayout.setVisibility(View.INVISIBLE);

                                NewLiveFragment.this.bottomMainLayout.removeView(NewLiveFragment.this.menuLayout);
                                ViewGroup parent = (ViewGroup) NewLiveFragment.this.menuLayout.getParent();
                                if (parent != null) {
                                    parent.removeView(NewLiveFragment.this.menuLayout);
                                }

                                NewLiveFragment.this.scrollView.addView(NewLiveFragment.this.menuLayout);
                                // Inside the scroll view the control layout sizes to its content
                                // instead of a computed height.
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                parent = (ViewGroup) NewLiveFragment.this.scrollView.getParent();
                                if (parent != null) {
                                    parent.removeView(NewLiveFragment.this.scrollView);
                                }

                                NewLiveFragment.this.bottomMainLayout.addView(NewLiveFragment.this.scrollView);
                                NewLiveFragment.this.scrollView.setVisibility(View.VISIBLE);
                                NewLiveFragment.this.menuLayout.setVisibility(View.VISIBLE);
                            }


                        }
                    } else {
                        logDebug3("没有控制云台 layout_trial_package.getHeight():" + bottomLayout.getHeight());
                        // Unlike the PTZ case, this is half of the free space around the player
                        // and grid, minus every banner including the trial package. A negative
                        // value means centring would overlap them.
                        int d = (bottomBarLayout.getHeight() - w - gridView.getHeight()) / 2 - joinGroupLayout.getHeight() - bottomPanelLayout.getHeight() - productRecommendLayout.getHeight() - bottomLayout.getHeight();
                        //bottombarlayout高度，减去w,gridview,layout_join_group,view_subscription_expired,layout_recommended,layout_trial_package
                        restoreHiddenViews();

                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomMainLayout.getLayoutParams();
                        // With the radar on, the main layout goes below the radar in portrait.
                        // Landscape leaves the rules untouched.
                        if (NewLiveFragment.this.isRadarOn) {
                            if (!NewLiveFragment.this.isLandscape()) {
                                logDebug3("雷达开启/竖屏 -（播放器包括menu_layout）雷达下方展示" + (hintShown ? ",播放器宽屏模式-雷达右上方展示" : ""));
                                layoutParams2.addRule(RelativeLayout.BELOW, R.id.radarViewLayout);
                                // In hint mode the radar is moved to the right and collapsed.
                                // Visible banners become INVISIBLE so they keep their space but
                                // are not drawn.
                                if (hintShown) {
                                    ((RelativeLayout.LayoutParams) radarView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    radarView.setExpanded(false);

                                    if (bottomPanelLayout.getVisibility() == View.VISIBLE) {
                                        bottomPanelLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (joinGroupLayout.getVisibility() == View.VISIBLE) {
                                        joinGroupLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (productRecommendLayout.getVisibility() == View.VISIBLE) {
                                        productRecommendLayout.setVisibility(View.INVISIBLE);
                                    }
                                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                                        bottomLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } else {
                            logDebug3("雷达未开启 layout_recommended?" + (productRecommendLayout.getVisibility() == View.VISIBLE) + ",layout_trial_package?" + (bottomLayout.getVisibility() == View.VISIBLE) + ",view_join_group?" + (joinGroupLayout.getVisibility() == View.VISIBLE) + ",view_subscription_expired?" + (bottomPanelLayout.getVisibility() == View.VISIBLE));

                            // When d is negative the content is pinned below the trial package
                            // view instead of centred.
                            if (d >= 0) {
                                logDebug3("雷达未开启-（播放器包括menu_layout）居中展示");
                                layoutParams2.removeRule(RelativeLayout.BELOW);
                            } else {
                                logDebug3("雷达未开启- d<0（播放器包括menu_layout）在view_trialpackage底下显示");
                                layoutParams2.addRule(RelativeLayout.BELOW, R.id.view_trialpackage);
                            }
                        }
                        bottomMainLayout.setLayoutParams(layoutParams2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreWebRtcFrame() {
        if (this.isWebrtc && this.webrtcSurfaceView != null) {
            getPresenter().refreshWebRtcStream();
            this.webrtcSurfaceView.restoreFirstFrameRendered();
        }
    }

    @Override
    public void showTip(final int errCode, final String msg) {
        // The offline flag is read at call time, so the posted task shows the state from when the
        // tip was requested, not when it runs.
        final boolean h2 = AppContextHolder.offlineFlag;
        mainLooperHandler.post(() -> showOffline(errCode, msg, h2));
    }

    @Override
    public void bindListener(ListenerHolder listenerHolder) {
        if (Build.VERSION.SDK_INT >= 33) {//获取当前的版本号(如果是等于或大于33,则是安卓13或更高版本),无需申请"android.permission.WRITE_EXTERNAL_STORAGE"权限
            // A snapshot is taken only while the snap item is enabled.
            if (OpItem.snap.isStateEnabled()) {
                getPresenter().takeSnapshot(this.deviceBean.id);
            }
        } else {
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                if (OpItem.snap.isStateEnabled()) {
                    getPresenter().takeSnapshot(this.deviceBean.id);
                }
            } else if (this.liveActivity != null) {
                this.liveActivity.requestStoragePermission(this);
            }
        }
    }

    public void enterCallMode() {
        if (this.audioManager != null) {
            // 3 is AudioManager.MODE_IN_COMMUNICATION. The speakerphone is updated after the mode
            // change. Nothing happens when there is no AudioManager.
            this.audioManager.setMode(3);
            updateSpeakerphone();
        }
    }

    @Override
    public void clearListeners() {
        setSleepMode();
    }

    @Override
    public void setSpeed(int speed) {
        horLiveController.setResolution(speed);
    }

    @Override
    public void showOverlayText(String text) {


        this.liveStateController.showState(text, 0);

    }

    public boolean isLiveReady() {
        return this.isInitialized;
    }

    public void applyFocusState() {
        if (liveAction != null) {
            liveAction.setFocusing(isFocusing);
            liveAction.notifyChangeObservers();
        }

        if (this.isWebrtc) {
            getPresenter().setWebRtcFocusing(isFocusing);
        } else {
            getPresenter().setStreamFocusing(isFocusing);
        }
        if (!isFocusing) {

            // The surface is resized only when leaving focus mode.
            updateSurfaceSize(500);
        }
    }

    @Override
    public void setMuteState(boolean hasTrialPackage, String deviceId) {
        logDebug3("checkDeviceTrialPackage success hasTrialPackage?" + hasTrialPackage);
        if (hasTrialPackage) {
            // Trial banner rules: hidden after a second close, and shown when there is no first
            // close or the first close has expired. "Shown" means INVISIBLE, so adjustLayoutHeight
            // can measure it before fading it in.
            this.deviceProgress = new OnboardingState(getContext(), deviceId, this.deviceBean != null ? this.deviceBean.id : "");
            if (this.deviceProgress.isSecondShown()) {
                bottomLayout.setVisibility(View.GONE);
                logDebug3("2次close过，不在展示");
            } else if (!this.deviceProgress.hasFirstTime()) {
                logDebug3("没有关闭试用的记录，展示");
                this.deviceNameText.setTag(deviceId);
                bottomLayout.setVisibility(View.INVISIBLE);
            } else if (this.deviceProgress.isFirstExpired()) {
                logDebug3("关闭试用已超过一个月，展示");
                this.deviceNameText.setTag(deviceId);
                bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                logDebug3("关闭试用未超过一个月，不展示");
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // Always relaid out, since every branch changes whether the trial banner takes space.
        adjustLayoutHeight();
    }

    @Override
    public void setTitle(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject payload = jsonObject.getJSONObject("payload");
            JSONArray verlist = payload.getJSONArray("verList");
            // Only the first verList entry is used. A missing key or an empty array throws
            // JSONException, which is logged below.
            JSONObject onejon = verlist.getJSONObject(0);
            String newVersion = onejon.getString("newVersion");
            String oldVersion = onejon.getString("oldVersion");
            String deviceId = this.deviceBean.id;
            boolean isOwner = this.deviceBean.isOwner();
            boolean online = this.deviceBean.online;
            // Upgrade prompts only appear for the owner of an online device with a non-empty id.
            if (isOwner && online && !TextUtils.isEmpty(deviceId)) {
                // The skipped version is stored per device; the "next time" version is one key
                // shared by all devices.
                String skipVersion = SharePreferenceUtils.getPrefString(
                        getContext(), deviceId + "skipVersion", "");
                String nextTimeVersion = SharePreferenceUtils.getPrefString(
                        getContext(), "nextTimeVersion", "");

                // No new version or user skipped/deferred this version
                if (newVersion.equals(oldVersion)
                        || newVersion.equals(skipVersion)
                        || newVersion.equals(nextTimeVersion)) {
                    hideDialogsAndTimers();
                    return;
                }

                // If an OTA for this device and version is already running, the upgrading dialog
                // is shown instead of a new version prompt.
                if (isSameDeviceOtaRunning(newVersion, deviceId)) {
                    if (hintDialog == null) {
                        showUpgradingDialog();
                    }
                    hintDialog.show();
                    return;
                }

                if (isOwner) {
                    showVersionDialog(newVersion);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logDebug("OTA - error:" + e.getMessage());
        }
    }

    @Override
    public void setRecording(boolean recording) {
        // Playback is restarted only when the flag is false; true is only logged.
        if (!recording) {
            Timber.tag("WebRTCNewLiveFragment").d("WebRTC changePowerState isWebRTC: " + this.isWebrtc);
            getPresenter().startPlay(this.deviceBean, this.kvsParam, this.webrtcSurfaceView, false, "changePowerState");
            return;
        }
        logDebug("dev.data ---> changePowerState-->" + recording);
    }

    @Override
    public void setBrightness(int brightness) {
        LogUtils.log("", "sec:" + brightness);
        // Skipped when the fragment is not attached to an activity. The countdown view is updated
        // on the main thread.
        if (getActivity() != null) {
            runOnMainThread(() -> {
                updateExitCountdown(brightness);
            });
        }
    }

    @Override
    public void setFullscreen(boolean tracking) {
        this.liveAction.setTrackingMode(tracking);
        this.liveAction.notifyChangeObservers();
    }

    @Override
    public void showDialog(String response) {
        logDebug("getLinkindUpgrateInfoSuc response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Responses without "data" are ignored. The upgrade entry only becomes visible when
            // isOpen, but the upgrade dialog is offered either way.
            if (jsonObject.has("data")) {
                JSONObject dataObject = (JSONObject) jsonObject.get("data");
                Gson gson = new Gson();
                this.upgradeInfo = gson.fromJson(String.valueOf(dataObject), UpgradeInfoBean.class);
                if (this.upgradeInfo.isOpen()) {
                    this.upgradeLayout.setVisibility(View.VISIBLE);
                }
                showUpgradeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCapturing(boolean capturing, boolean hasSimCard) {
        if (this.liveActivity != null) {
            this.liveActivity.hasSimCard = hasSimCard;
        }
        // ArrayList allows duplicates. Each false call appends another AI item, and each true call
        // removes only one.
        if (!capturing) {
            this.opItems.add(OpItem.ai);
        } else {
            this.opItems.remove(OpItem.ai);
        }
        this.gridView.setDataList(this.opItems);
        // The grid height may have changed, so the free space is recomputed.
        adjustLayoutHeight();
    }

    @Override
    public void attachListener(ListenerHolder listenerHolder) {
        String[] perms = {"android.permission.RECORD_AUDIO"};
        // Talk needs RECORD_AUDIO. Without it the activity is asked to request it, and nothing
        // happens if there is no activity.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // Talk is gated on the snap item's state, the same check used for snapshots.
            if (OpItem.snap.isStateEnabled()) {
                getPresenter().startTalk(deviceBean.props.talkMode);
            }
        } else if (this.liveActivity != null) {
            this.liveActivity.requestRecordAudioPermission(this);
        }
    }

    @Override
    public void detachListener(ListenerHolder listenerHolder) {
        if (this.liveActivity != null) {
            this.liveActivity.onListenerDetached(this);
        }
    }

    @Override
    public void showControls() {
        this.liveStateController.stop();
        this.liveStateController.setVisibility(View.GONE);
        // Only the signal tips matching the current orientation are refreshed.
        if (isLandscape()) {
            this.landscapeRssiTips.refresh();
        } else {
            this.networkRssiTips.refresh();
        }
    }

    @Override
    public void setTalking(boolean talking) {
        this.liveAction.setLightOn(talking);
        this.liveAction.notifyChangeObservers();
        lockScreen();
    }

    @Override
    public void showSubtitle(String message) {
        try {
            this.productRecommend = (ProductRecommend) GsonUtils.fromJson(message, ProductRecommend.class);
            // A null result, a missing SKU list or an empty SKU list leaves the banner and
            // hasProductRecommend as they were.
            if (this.productRecommend == null || this.productRecommend.getSkuList() == null || this.productRecommend.getSkuList().size() == 0) {
                return;
            }
            // Only the first SKU is displayed.
            this.sku = (Sku) this.productRecommend.getSkuList().get(0);
            this.hasProductRecommend = true;
            this.statusText2.setText(this.sku.getName());
            Glide.with(getContext()).load(this.sku.getImage()).into(this.alarmImage);
            // Made INVISIBLE rather than VISIBLE so it takes space in the next layout pass and
            // adjustLayoutHeight can place it before fading it in.
            this.productRecommendLayout.setVisibility(View.INVISIBLE);
            logDebug("view_product_recommend 弹窗3 invisible 占位1");
            adjustLayoutHeight();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
