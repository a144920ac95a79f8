/*
 * Hosts a light-capture wizard that swaps a capture fragment and a shape-confirm fragment into one
 * container while lighting one of three bar indicators. Device id, aspect ratio and capture counts
 * come from the launching intent and from any later intent, with defaults for the counts. Public
 * getters and setters expose the shared captured items, detection result and shape model, and
 * restartCapture clears all three. History actions arrive as intent extras or as EventBus
 * LightEvents and all pass through handleHistoryAction, which drops duplicates and other devices'
 * actions and holds a retake until the activity is resumed.
 */
package com.garnorex.serviceimpl.lightrecognition;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.serviceimpl.lightrecognition.bridge.LightRecognitionBridge;
import com.garnorex.serviceimpl.lightrecognition.event.LightEvent;
import com.garnorex.serviceimpl.lightrecognition.fragment.CaptureFragment;
import com.garnorex.serviceimpl.lightrecognition.fragment.ShapeConfirmFragment;
import com.garnorex.serviceimpl.lightrecognition.model.DetectionResult;
import com.garnorex.serviceimpl.lightrecognition.model.LuaEffectConfig;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Host activity for the light recognition flow: capture step and shape confirmation step.
 */
@Route(path = "/lightrecognition/main")
public class LightRecognitionActivity extends BaseFragmentActivity {

    // 当前向导步骤：0=捕获，2=确认。
    private int currentStep = 0;
    private LinearLayout indicatorLayout;

    // 设备上下文与采集参数，由 Intent 注入。
    private String deviceId;
    private String aspectRatio;
    private int ledDetectCount;
    private int takePictureCount;

    // 跨页面共享的识别结果与采集数据。
    private DetectionResult recognitionResult;
    /**
     * This list is handed out as-is by getCapturedItems, so callers add to the same list that
     * restartCapture clears.
     */
    private final List capturedItems = new ArrayList<>();
    private LuaEffectConfig shapeModel;

    // 页面未恢复时挂起的历史动作，以及已处理过的请求 ID。
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is set true only between onResume and onPause, and it decides whether a non-closing
     * history action runs now or waits in the pending fields.
     */
    private boolean resumed;
    private String pendingAction;
    private String pendingHistoryDeviceId;
    /**
     * Holds the last positive request id that was acted on, so a repeat with the same id is
     * ignored; an id of 0 is never deduplicated.
     */
    private long lastRequestId;
    private long pendingRequestId;

    private final LightRecognitionBridge bridge = new LightRecognitionBridge();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_recognition;
    }

    @Override
    protected void initData() {
        readIntentExtras(getIntent());
    }

    @Override
    protected void init() {
        // 初始化指示器
        indicatorLayout = findViewById(R.id.layout_indicator);

        // 设置顶部栏按钮点击事件
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.iv_history).setOnClickListener(v -> onHistoryClicked(v));

        // 初始化指示器显示
        setupIndicators();
        // When the intent already carries retake, apply or close, the first camera check is
        // skipped here, because that action either finishes the page or restarts capture itself.
        if (!hasHistoryAction(getIntent())) {
            // 显示第一步：捕获
            checkCameraPermission();
        }
    }

    /**
     * 点击返回按钮：直接返回上一页。
     */
    private void onBackClicked(View view) {
        onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 点击历史按钮：切回主页。
     */
    private void onHistoryClicked(View view) {
        exitToHome();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 执行历史动作：retake 重新采集，apply / close 结束页面。
     */
    private void applyHistoryAction(String action, long requestId) {
        // This second duplicate check also covers actions replayed from the pending slot after an
        // earlier one with the same id was applied.
        if (requestId > 0 && requestId == lastRequestId) {
            return;
        }
        if (requestId > 0) {
            lastRequestId = requestId;
        }
        Timber.tag("LightRecognitionActivity").d("applyHistoryAction action=%s requestId=%d", action, requestId);
        // Any action other than retake, apply or close reaches this point and does nothing.
        if ("retake".equals(action)) {
            // 重拍，并清理已采集的数据。
            restartCapture();
        } else if ("apply".equals(action) || "close".equals(action)) {
            finish();
            // Passing zero for both animations closes the page without a transition.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 页面恢复后处理挂起的历史动作。
     */
    private void consumePendingHistory() {
        // Only one pending action is kept, so a later deferred action overwrites an earlier one
        // before onResume consumes it.
        if (pendingAction == null) return;
        String action = pendingAction;
        String historyDeviceId = pendingHistoryDeviceId;
        long requestId = pendingRequestId;
        // The pending fields are cleared before handling, so if handleHistoryAction defers again
        // it refills them instead of leaving stale values.
        pendingAction = null;
        pendingHistoryDeviceId = null;
        pendingRequestId = 0;
        handleHistoryAction(action, historyDeviceId, requestId);
    }

    /**
     * Returns null for null, empty or whitespace-only strings; for example "  retake " becomes
     * "retake" and "   " becomes null.
     */
    private String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.length() > 0 ? trimmed : null;
    }

    /**
     * 统一处理来自 Intent 或事件的历史动作。
     */
    private void handleHistoryAction(String action, String historyDeviceId, long requestId) {
        action = trimToNull(action);
        historyDeviceId = trimToNull(historyDeviceId);
        Timber.tag("LightRecognitionActivity").d(
            "handleHistoryAction action=%s historyDeviceId=%s currentDeviceId=%s isResumed=%s requestId=%d",
            action, historyDeviceId, deviceId, resumed, requestId
        );
        // A null action or "back" is ignored outright and is never stored as pending.
        if (action == null || action.length() == 0 || "back".equals(action)) return;
        // Example: request 7 is applied, and then the same event arrives again through onNewIntent
        // with id 7, so it stops here.
        if (requestId > 0 && requestId == lastRequestId) {
            return;
        }
        // If the page has no device yet, it adopts the one named by the history action, which then
        // passes the check below.
        if (deviceId == null && historyDeviceId != null) {
            deviceId = historyDeviceId;
        }
        // An action aimed at a different device is dropped; an action with no device id applies to
        // whichever device is current.
        if (historyDeviceId != null && deviceId != null && !historyDeviceId.equals(deviceId)) {
            return;
        }
        // Apply and close finish the page at once, even while paused, so they skip the pending
        // slot.
        if ("apply".equals(action) || "close".equals(action)) {
            applyHistoryAction(action, requestId);
            return;
        }
        // Retake needs a resumed page because it shows a fragment, so it waits here until onResume
        // calls consumePendingHistory.
        if (!resumed) {
            pendingAction = action;
            pendingHistoryDeviceId = historyDeviceId;
            pendingRequestId = requestId;
            return;
        }
        applyHistoryAction(action, requestId);
    }

    /**
     * 把当前 deviceId 同步给 Bridge。
     */
    private void notifyBridgeDeviceId() {
        bridge.updateDeviceId(deviceId);
    }

    /**
     * Reports the history click with the current device id and then brings the main route to the
     * front with reorder flags, so an existing instance is reused.
     */
    private void exitToHome() {
        LightRecognitionTracker.reportHistoryEntryClick(deviceId);
        ARouter.getInstance()
            .build("/app/main/")
            .withFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            .navigation(this);
        // The bridge update is posted 120 ms later on the main looper, and onDestroy removes it if
        // the page dies first.
        overridePendingTransition(0, 0);
        // 延迟一小段时间再同步 Bridge。
        handler.postDelayed(this::notifyBridgeDeviceId, 120);
    }

    /**
     * 判断 Intent 是否携带可处理的历史动作。
     */
    private boolean hasHistoryAction(Intent intent) {
        // The check trims the value just as handleHistoryAction does, so padded values count the
        // same here as they do there.
        if (intent == null) return false;
        String action = trimToNull(intent.getStringExtra("historyAction"));
        return "retake".equals(action) || "apply".equals(action) || "close".equals(action);
    }

    /**
     * 读取 Intent 中的设备与采集参数，未提供时保留已有值或使用默认值。
     */
    private void readIntentExtras(Intent intent) {
        // With no intent, the counts keep any positive value and otherwise default to 60 and 5.
        if (intent == null) {
            if (ledDetectCount <= 0) {
                ledDetectCount = 60;
            }
            if (takePictureCount <= 0) {
                takePictureCount = 5;
            }
            return;
        }
        String incomingDeviceId = trimToNull(intent.getStringExtra("deviceId"));
        if (incomingDeviceId != null) {
            deviceId = incomingDeviceId;
        }
        String incomingAspectRatio = trimToNull(intent.getStringExtra("aspectRatio"));
        if (incomingAspectRatio != null) {
            aspectRatio = incomingAspectRatio;
        }
        if (intent.hasExtra("ledDetectCount")) {
            // Example: with no earlier value, the fallback is 60; a supplied value is taken as
            // given, even zero or negative, and the fallback is used only if the extra cannot be
            // read as an int.
            int fallback = ledDetectCount > 0 ? ledDetectCount : 60;
            ledDetectCount = intent.getIntExtra("ledDetectCount", fallback);
        } else if (ledDetectCount <= 0) {
            ledDetectCount = 60;
        }
        if (intent.hasExtra("takePictureCount")) {
            int fallback = takePictureCount > 0 ? takePictureCount : 5;
            takePictureCount = intent.getIntExtra("takePictureCount", fallback);
        } else if (takePictureCount <= 0) {
            takePictureCount = 5;
        }
    }

    /**
     * 初始化指示器
     */
    private void setupIndicators() {
        // Old views are removed first so that repeated calls do not stack extra bars.
        indicatorLayout.removeAllViews();
        int indicatorCount = 3;
        float density = getResources().getDisplayMetrics().density;

        for (int i = 0; i < indicatorCount; i++) {
            View indicator = new View(this);
            // Sizes are in dp scaled to pixels; for example, at density 2.0 each bar is 32 by 6 px
            // with a 12 px gap.
            int width = (int) (16 * density);
            int height = (int) (3 * density);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (i > 0) {
                params.setMarginStart((int) (6 * density));
            }
            indicator.setLayoutParams(params);
            indicator.setBackgroundResource(R.drawable.indicator_inactive);
            indicatorLayout.addView(indicator);
        }
    }

    /**
     * 相机权限通过后再进入捕获页。
     */
    public void checkCameraPermission() {
        // When permission is already granted, the capture step shows at once; otherwise the step
        // waits for the permission result with request code 1001.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            showStep(0);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // On denial only a toast is shown and no fragment is added, so the container stays as
            // it was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showStep(0);
            } else {
                Toast.makeText(this, R.string.lr_camera_permission_toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 更新指示器显示选中状态
     */
    private void updateIndicators(int step) {
        // Highlights the child whose index equals step, so step 0 lights the first bar and step 2
        // lights the third.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View indicator = indicatorLayout.getChildAt(i);
            indicator.setBackgroundResource(
                    i == step ? R.drawable.indicator_active : R.drawable.indicator_inactive
            );
        }
    }

    /**
     * 显示指定步骤的 Fragment
     *
     * @param step 0=捕获, 2=形状确认
     */
    public void showStep(int step) {
        // Indicators and the history icon are updated before the switch, so an unknown step such
        // as 1 changes them but leaves the current fragment in place.
        this.currentStep = step;
        updateIndicators(step);

        // 顶栏历史入口在捕获页隐藏。
        findViewById(R.id.iv_history).setVisibility(
            step == 0 ? View.INVISIBLE : View.VISIBLE
        );

        Fragment fragment;
        switch (step) {
            case 0:
                fragment = new CaptureFragment();
                break;
            case 2:
                fragment = new ShapeConfirmFragment();
                break;
            default:
                return;
        }

        // Each call replaces the container with a new fragment instance rather than reusing the
        // old one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    // 注册 EventBus 以接收历史事件。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // History extras on the launching intent run through the same filter as later events.
        handleHistoryAction(
            getIntent().getStringExtra("historyAction"),
            getIntent().getStringExtra("historyDeviceId"),
            getIntent().getLongExtra("historyRequestId", 0)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before consumePendingHistory so that a replayed retake passes the
        // resumed check and runs instead of being deferred again.
        resumed = true;
        consumePendingHistory();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause so that any event arriving during the pause is
        // deferred.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLightRecognitionHistoryEvent(LightEvent event) {
        if (event == null) return;
        // Maps the event fields to the filter's inputs: the label is the action, the name is the
        // device id, and the timestamp is the request id used for deduplication.
        handleHistoryAction(event.getLabel(), event.getName(), event.getTimestamp());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, and readIntentExtras runs before
        // handling so that a new deviceId is in place for the device check.
        setIntent(intent);
        readIntentExtras(intent);
        Timber.tag("LightRecognitionActivity").d(
            "onNewIntent historyAction=%s deviceId=%s",
            intent.getStringExtra("historyAction"), intent.getStringExtra("historyDeviceId")
        );
        handleHistoryAction(
            intent.getStringExtra("historyAction"),
            intent.getStringExtra("historyDeviceId"),
            intent.getLongExtra("historyRequestId", 0)
        );
    }

    public void setRecognitionResult(DetectionResult result) {
        this.recognitionResult = result;
    }

    public List getCapturedItems() { return capturedItems; }

    /**
     * Unlike showStep, this only records the step and moves the indicator, without swapping
     * fragments or touching the history icon.
     */
    public void setStep(int step) {
        this.currentStep = step;
        updateIndicators(step);
    }

    public DetectionResult getRecognitionResult() { return recognitionResult; }

    public int getLedDetectCount() { return ledDetectCount; }

    public String getTargetDeviceId() { return deviceId; }

    public void setShapeModel(LuaEffectConfig model) { this.shapeModel = model; }

    public LuaEffectConfig getShapeModel() { return shapeModel; }

    public int getTakePictureCount() { return takePictureCount; }

    /**
     * The shared data is cleared before the camera check, so the capture step starts empty; if
     * permission is denied, the data stays cleared and only the toast appears.
     */
    public void restartCapture() {
        capturedItems.clear();
        recognitionResult = null;
        shapeModel = null;
        checkCameraPermission();
    }
}
