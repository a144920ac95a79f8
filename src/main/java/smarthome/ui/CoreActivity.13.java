package smarthome.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import androidx.core.content.FileProvider;
import com.google.gson.Gson;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.LDSPermissionGuide;
import com.garnorex.base.views.LDSPermissitonGuideFragment;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.sdk.language.R;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.map.geo.GeofenceEvent;
import com.garnorex.serviceimpl.system.TabBarState;
import com.garnorex.serviceinterface.event.BleDeviceFoundEvent;
import com.garnorex.serviceinterface.event.FcmMessageArrivedEvent;
import com.garnorex.serviceinterface.event.LinkAlexaEvent;
import com.garnorex.serviceinterface.event.OnActivityResultEvent;
import com.garnorex.serviceinterface.event.OnLocationPickChangeEvent;
import com.garnorex.serviceinterface.event.SwitchToLastMainWebTabEvent;
import com.garnorex.serviceinterface.event.SwitchToShopTabEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import smarthome.manager.AppManager;
import smarthome.ui.navigationbar.LDSNavigationBar;
import smarthome.ui.navigationbar.NavigationItem;
import smarthome.utils.ImageCropper;
import timber.log.Timber;

/**
 * Hosts the main WVJBWebView and the navigation bar. It receives EventBus events and forwards them
 * to the JS bridge, and it starts camera, photo and video capture once permissions are granted.
 */
public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {

    private static final String TAG = "CoreActivity";
    /**
     * A Handler built with no Looper binds to the thread that constructs the activity, so delayed
     * posts run on that thread.
     */
    Handler handler = new Handler();
    private boolean googleFlipPending = false;
    private LDSNavigationBar navigationBar;
    private int cameraRequestCode;
    private File captureFile;
    private Uri captureUri;
    private String pendingAction;
    /**
     * When this is 1, the capture goes to a fixed temp file and the pendingAction name becomes the
     * crop output. Any other value writes the capture straight to that name.
     */
    private int pendingState = 0;
    private File cropFile;
    private String pendingUrl2;
    public WVJBWebView webView;

    /**
     * Switches to the shop view: the web view is hidden, the current tab is deselected, "Shop"
     * becomes the active key and is selected, and the bar is shown.
     */
    @Subscribe
    public void showShop(SwitchToShopTabEvent _e) {
        try {
            // 8 is View.GONE, so the web view takes no layout space while the shop view is shown.
            webView.setVisibility(8);
            AppManager.getInstance().showShopView();
            Timber.h(TAG).n("lastMainwebKey:" + navigationBar.getLastMainWebTabKey() + ",当前显示的tabcurrentKey:" + navigationBar.getCurrentActiveKey());
            Timber.h(TAG).n("设置:" + navigationBar.getCurrentActiveKey() + "未为选中状态");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(false);
            // The old tab was deselected just above by looking it up under the current key, so the
            // key must change only after that. The next line then selects the item stored under
            // "Shop".
            navigationBar.setCurrentActiveKey("Shop");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(true);
            // 0 is View.VISIBLE.
            navigationBar.setVisibility(0);
        } catch (Exception e) {
            // A missing map entry for a key leaves the cast item null, and setSelectState then
            // throws. That exception, like any other, is only logged, and the steps already done
            // stay in effect.
            Timber.h("AlarmWindowHelper").n("switchToLastMainWebTab exception:" + e.getMessage());
        }
    }

    /**
     * Leaves the shop: the shop view is hidden, the web view is shown, and the last main web tab
     * becomes the active key again.
     */
    @Subscribe
    public void switchToLastMainWebTab(SwitchToLastMainWebTabEvent _e) {
        try {
            Timber.h("AlarmWindowHelper").n("switchToLastMainWebTab invoke");
            AppManager.getInstance().hideShopView();
            webView.setVisibility(0);
            Timber.h("AlarmWindowHelper").n("lastMainwebKey:" + navigationBar.getLastMainWebTabKey() + ",设置之前currentKey:" + navigationBar.getCurrentActiveKey());
            Timber.h("AlarmWindowHelper").n("设置:" + navigationBar.getCurrentActiveKey() + "未为选中状态");
            ((NavigationItem) navigationBar.getItemViewMap().get(navigationBar.getCurrentActiveKey())).setSelectState(false);
            LDSNavigationBar lDSNavigationBar = this.navigationBar;
            // The current item is deselected before the key changes, for the same lookup reason as
            // in showShop. The restored key is not reselected here.
            lDSNavigationBar.setCurrentActiveKey(lDSNavigationBar.getLastMainWebTabKey());
            // 8 is View.GONE, so the bar is hidden while the web view is shown.
            this.navigationBar.setVisibility(8);
        } catch (Exception e) {
            Timber.h("AlarmWindowHelper").n("switchToLastMainWebTab exception:" + e.getMessage());
        }
    }

    /**
     * Sends the Google auth request from the intent extras to the page as a
     * System/onUserActivityRestoration event.
     */
    public void sendGoogleAuthResult(Intent data, WVJBWebView bridgeObj) {
        try {
            logMessage("####### processGoogleFilp #######");
            getApplicationContext();
            getCallingActivity();
            // An intent without a CLIENT_ID extra sends nothing.
            if (data != null && data.hasExtra("CLIENT_ID")) {
                data.getExtras();
                Timber.h(TAG).i("intent extras= " + data.getExtras().toString() + ",data:" + data.getData());

                String clientID = data.getExtras().getString("CLIENT_ID");
                data.getExtras().getStringArray("SCOPE");
                String redirectUri = data.getExtras().getString("REDIRECT_URI");

                final JSONObject jsonParam = new JSONObject();
                jsonParam.put("action", "google");
                jsonParam.put("client_id", clientID);
                // scope and state are always the fixed values "basic" and "google", whatever
                // extras arrive.
                jsonParam.put("scope", "basic");
                jsonParam.put("redirect_uri", redirectUri);
                jsonParam.put("state", "google");

                logMessage("processGoogleFilp 555-1 onUserActivityRestoration isLoadfromGoogle:" + googleFlipPending);
                // While googleFlipPending is true, the event goes out 2000 ms later through the
                // handler. Otherwise it is sent at once.
                if (googleFlipPending) {
                    logMessage("processGoogleFilp 555-2 onUserActivityRestoration isLoadfromGoogle:" + googleFlipPending);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CoreActivity.this.getBridge().sendEvent(bridgeObj, "System", "onUserActivityRestoration", jsonParam.toString());
                        }
                    }, 2000L);
                } else {
                    getBridge().sendEvent(bridgeObj, "System", "onUserActivityRestoration", jsonParam.toString());
                }
            }
        } catch (Exception e) {
            // Any failure, including a JSONException from put, is only logged, and no event is
            // sent.
            e.printStackTrace();
            Timber.h(TAG).c("### exception processGoogleFilp:" + e);
        }
    }

    /**
     * Opens the camera to a cache file and asks for camera or storage permission first when
     * needed. Each permission grant re-enters this method.
     */
    @Deprecated
    @AfterPermissionGranted(123)
    public void takeCameraTask() {
        String fileName;
        final String[] cameraPerms = {"android.permission.CAMERA"};
        final String[] storagePerms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // If pendingAction is empty, the file name defaults to "camera_" plus the current millis,
        // with no extension.
        if (TextUtils.isEmpty(this.pendingAction)) {
            fileName = "camera_" + System.currentTimeMillis();
        } else {
            fileName = this.pendingAction;
        }
        if (checkPermissions(cameraPerms)) {
            if (AppInfoUtils.hasStoragePermission()) {
                // In state 1, the camera writes to "camera_temp" and the named file is kept as
                // cropFile.
                if (this.pendingState == 1) {
                    this.captureFile = new File(getCacheDir(), "camera_temp");
                    this.cropFile = new File(getCacheDir(), fileName);
                } else {
                    this.captureFile = new File(getCacheDir(), fileName);
                }
                this.captureUri = Uri.fromFile(this.captureFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    this.captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", this.captureFile);
                }
                ImageCropper.openCamera(this, this.captureUri, this.cameraRequestCode, 1);
                return;
            }
            // Camera is granted but storage is not. Confirming requests the storage permissions
            // and then retries; cancelling does nothing.
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitleText(PubUtils.getString(this, R.string.storage_permission_title));
            dialog.setMessageText(PubUtils.getString(this, R.string.rationale_photo));
            dialog.setConfirmText(PubUtils.getString(this, R.string.garnorex_camera_permission_gosetting));
            dialog.setCancelText(PubUtils.getString(this, R.string.garnorex_camera_permission_cancel));
            dialog.setOnActionListener(new CommonDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, storagePerms, "camera_deny", () -> {
                        CoreActivity.this.takeCameraTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!"garnorex-Garnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))
            && !"garnorex-NewGarnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))) {
            // Camera is not granted and repositoryName is neither of the two listed values. A
            // guide fragment is shown, and its action button requests the camera permission.
            LDSPermissionGuide.showGuide(this, new LDSPermissionGuide.CameraGuideParam(this), new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        fragment.dismiss();
                        LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                            CoreActivity.this.takeCameraTask();
                        });
                    }
                });
        } else {
            // For those two repositoryName values, a dialog is shown in place of the guide.
            final CommonDialog dialog2 = new CommonDialog(this);
            dialog2.setTitleText(PubUtils.getString(this, R.string.garnorex_camera_permission_title));
            dialog2.setMessageText(PubUtils.getString(this, R.string.garnorex_camera_permission_content));
            dialog2.setConfirmText(PubUtils.getString(this, R.string.garnorex_camera_permission_gosetting));
            dialog2.setCancelText(PubUtils.getString(this, R.string.garnorex_camera_permission_cancel));
            dialog2.setOnActionListener(new CommonDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                        CoreActivity.this.takeCameraTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog2.show();
        }
    }

    /**
     * Same permission flow as takeCameraTask, but it takes a still photo. The default name is
     * "photo" + millis + ".png", for example photo1712345678901.png.
     */
    @AfterPermissionGranted(123)
    public void takephotoTask() {
        String fileName;
        final String[] cameraPerms = {"android.permission.CAMERA"};
        final String[] storagePerms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (TextUtils.isEmpty(this.pendingAction)) {
            fileName = "photo" + System.currentTimeMillis() + ".png";
        } else {
            fileName = this.pendingAction;
        }
        if (checkPermissions(cameraPerms)) {
            if (AppInfoUtils.hasStoragePermission()) {
                if (this.pendingState == 1) {
                    // In state 1, the photo goes to "photo.jpg" and the named file becomes
                    // cropFile.
                    this.captureFile = new File(getCacheDir(), "photo.jpg");
                    this.cropFile = new File(getCacheDir(), fileName);
                } else {
                    this.captureFile = new File(getCacheDir(), fileName);
                }
                this.captureUri = Uri.fromFile(this.captureFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    this.captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", this.captureFile);
                }
                ImageCropper.takePhoto(this, this.captureUri, 1);
                return;
            }
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitleText(PubUtils.getString(this, R.string.storage_permission_title));
            dialog.setMessageText(PubUtils.getString(this, R.string.rationale_photo));
            dialog.setConfirmText(PubUtils.getString(this, R.string.garnorex_camera_permission_gosetting));
            dialog.setCancelText(PubUtils.getString(this, R.string.garnorex_camera_permission_cancel));
            dialog.setOnActionListener(new CommonDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, storagePerms, "camera_deny", () -> {
                        CoreActivity.this.takephotoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!"garnorex-Garnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))
            && !"garnorex-NewGarnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))) {
            LDSPermissionGuide.showGuide(this, new LDSPermissionGuide.CameraGuideParam(this), new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        fragment.dismiss();
                        LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                            CoreActivity.this.takephotoTask();
                        });
                    }
                });
        } else {
            final CommonDialog dialog2 = new CommonDialog(this);
            dialog2.setTitleText(PubUtils.getString(this, R.string.garnorex_camera_permission_title));
            dialog2.setMessageText(PubUtils.getString(this, R.string.garnorex_camera_permission_content));
            dialog2.setConfirmText(PubUtils.getString(this, R.string.garnorex_camera_permission_gosetting));
            dialog2.setCancelText(PubUtils.getString(this, R.string.garnorex_camera_permission_cancel));
            dialog2.setOnActionListener(new CommonDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                        CoreActivity.this.takephotoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog2.show();
        }
    }

    /**
     * Same permission flow as takeCameraTask, but it records a video. The default name is "video"
     * + millis + ".mp4".
     */
    @AfterPermissionGranted(123)
    public void takevideoTask() {
        String fileName;
        final String[] cameraPerms = {"android.permission.CAMERA"};
        final String[] storagePerms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (TextUtils.isEmpty(this.pendingAction)) {
            fileName = "video" + System.currentTimeMillis() + ".mp4";
        } else {
            fileName = this.pendingAction;
        }
        if (checkPermissions(cameraPerms)) {
            if (AppInfoUtils.hasStoragePermission()) {
                if (this.pendingState == 1) {
                    // In state 1, the recording goes to "video.mp4" and the named file becomes
                    // cropFile.
                    this.captureFile = new File(getCacheDir(), "video.mp4");
                    this.cropFile = new File(getCacheDir(), fileName);
                } else {
                    this.captureFile = new File(getCacheDir(), fileName);
                }
                this.captureUri = Uri.fromFile(this.captureFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    this.captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", this.captureFile);
                }
                ImageCropper.recordVideo(this, this.captureUri, this.cameraRequestCode, 1);
                return;
            }
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitleText(PubUtils.getString(this, R.string.storage_permission_title));
            dialog.setMessageText(PubUtils.getString(this, R.string.rationale_photo));
            dialog.setConfirmText(PubUtils.getString(this, R.string.garnorex_camera_permission_gosetting));
            dialog.setCancelText(PubUtils.getString(this, R.string.garnorex_camera_permission_cancel));
            dialog.setOnActionListener(new CommonDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, storagePerms, "camera_deny", () -> {
                        CoreActivity.this.takevideoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (!"garnorex-Garnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))
            && !"garnorex-NewGarnorex".equals(SharePreferenceUtils.getPrefString(this, "repositoryName", ""))) {
            LDSPermissionGuide.showGuide(this, new LDSPermissionGuide.CameraGuideParam(this), new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        fragment.dismiss();
                        LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                            CoreActivity.this.takevideoTask();
                        });
                    }
                });
        } else {
            final CommonDialog dialog2 = new CommonDialog(this);
            dialog2.setTitleText(PubUtils.getString(this, R.string.garnorex_camera_permission_title));
            dialog2.setMessageText(PubUtils.getString(this, R.string.garnorex_camera_permission_content));
            dialog2.setConfirmText(PubUtils.getString(this, R.string.garnorex_camera_permission_gosetting));
            dialog2.setCancelText(PubUtils.getString(this, R.string.garnorex_camera_permission_cancel));
            dialog2.setOnActionListener(new CommonDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LDSPermissionGuide.requestPermission(CoreActivity.this, cameraPerms, "camera_deny", () -> {
                        CoreActivity.this.takevideoTask();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            dialog2.show();
        }
    }

    /**
     * The task is removed first so it does not stay in recents. System.exit then ends the process,
     * so nothing after it runs.
     */
    public void exitApp(Activity activity) {
        activity.finishAndRemoveTask();
        System.exit(0);
    }

    /**
     * True only if every permission in perms is granted.
     */
    public boolean checkPermissions(String[] perms) {
        return EasyPermissions.hasPermissions(this, perms);
    }

    /**
     * Runs on the main thread because it touches the web view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUrlError(TabBarState _e) {
        this.webView.showLoadError();
    }

    /**
     * A null event is ignored. The event goes to its own target web view, or to the main one when
     * target is null.
     */
    @Subscribe
    @SuppressLint({"TimberArgCount"})
    public void onRecordStateEvnet(LinkAlexaEvent _e) throws JSONException {
        if (_e != null) {
            // For the "WebView" module, the payload is wrapped as {"event": ..., "data": ...} and
            // sent as WebView/onMessage.
            if ("WebView".equals(_e.getModule())) {
                JSONObject data = _e.getData();
                JSONObject out = new JSONObject();
                out.put("event", _e.getEvent());
                out.put("data", data);
                // With a response listener, the page's reply is passed back to it.
                // flagOnlyNotifyCurrentWebView is also handed to the bridge.
                if (_e.onBridgeRespListener != null) {
                    JsBridgeHandler bridge = getBridge();
                    WVJBWebView wVJBWebView = _e.target;
                    bridge.sendEventWithResponse(wVJBWebView == null ? this.webView : wVJBWebView, "WebView", "onMessage", out.toString(), _e.onBridgeRespListener, _e.flagOnlyNotifyCurrentWebView);
                } else {
                    JsBridgeHandler bridge2 = getBridge();
                    WVJBWebView wVJBWebView2 = _e.target;
                    bridge2.sendEvent(wVJBWebView2 == null ? this.webView : wVJBWebView2, "WebView", "onMessage", out.toString());
                }
                return;
            }
            // Events from any other module are serialized whole with Gson and sent as
            // System/onUserActivityRestoration.
            String out2 = new Gson().toJson(_e);
            JsBridgeHandler bridge3 = getBridge();
            WVJBWebView wVJBWebView3 = _e.target;
            bridge3.sendEvent(wVJBWebView3 == null ? this.webView : wVJBWebView3, "System", "onUserActivityRestoration", out2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFcmMessageArrived(FcmMessageArrivedEvent _e) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeoTriggerEvent(GeofenceEvent _e) {
    }

    /**
     * Activity results posted as events take the same path as results delivered to this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultForLocationPermisions(OnActivityResultEvent _e) {
        onActivityResult(_e.getRequestCode(), _e.getResultCode(), _e.getData());
    }

    /**
     * Hands the picked-location data to the bridge as it arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNativeMqttStatusChange(OnLocationPickChangeEvent _e) {
        this.getBridge().onLocationPickChanged(_e.data);
    }

    @AfterPermissionGranted(131)
    public void afterGetBlePerm() {
    }

    @Subscribe
    public void onBleDeviceFoundEvent(BleDeviceFoundEvent _e) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
