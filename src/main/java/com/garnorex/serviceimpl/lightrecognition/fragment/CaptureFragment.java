/*
 * Runs the capture step of light recognition. When the view is created, it starts the camera
 * preview with the stored ISO and shutter config, initializes the recognition bridge and starts a
 * 3-2-1 countdown at the same time. Capture begins only when both the bridge has initialized and
 * the countdown has ended. Each bridge progress event captures one frame into the host activity's
 * list. On completion, the frames go to LedRecognizerImpl, whose result either moves the activity
 * to step 2 or shows the error panel. The stopped flag, set by cancelAll and showError, ends the
 * countdown and keeps capture from starting.
 */
package com.garnorex.serviceimpl.lightrecognition.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import com.garnorex.serviceimpl.lightrecognition.LightRecognitionActivity;
import com.garnorex.serviceimpl.lightrecognition.R;
import com.garnorex.serviceimpl.lightrecognition.bridge.LightRecognitionBridge;
import com.garnorex.serviceimpl.lightrecognition.camera.CameraCapture;
import com.garnorex.serviceimpl.lightrecognition.camera.CameraSettings;
import com.garnorex.serviceimpl.lightrecognition.LightRecognitionTracker;
import com.garnorex.serviceimpl.lightrecognition.model.DetectionResult;
import com.garnorex.serviceimpl.lightrecognition.recognize.LedRecognizerImpl;
import com.garnorex.serviceimpl.lightrecognition.recognize.Recognizer;
import com.garnorex.serviceimpl.lightrecognition.widget.ViewfinderView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import timber.log.Timber;

public class CaptureFragment extends Fragment {

    private View maskView;
    private TextView countdownText;
    private TextView hintText;
    private ViewfinderView viewfinder;

    // 底部状态区（进度条和错误消息互斥显示）
    private View progressLayout;
    /**
     * The bar runs from 0 to 100: 0 to 80 covers frame capture and 80 to 100 covers recognition.
     */
    private ProgressBar progressBar;
    private TextView progressPercentText;
    private View errorLayout;
    private TextView errorText;

    /**
     * engineReady and countdownDone are the two gates checked by tryStartCapture, and
     * captureStarted makes the start happen at most once per view. stopped is cleared only in
     * onViewCreated.
     */
    private boolean engineReady;
    private boolean countdownDone;
    private boolean captureStarted;
    private boolean stopped;

    private CameraCapture cameraPreview;
    private LightRecognitionBridge recognitionEngine;
    private Recognizer recognizer;

    // 保存 countdown 动画引用，用于取消
    private ObjectAnimator countdownAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture, container, false);
    }

    // ==================== 取消与停止 ====================

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the camera, bridge, recognizer and animations once the view is gone, so no
        // callback keeps driving torn-down views.
        cancelAll();
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 绑定视图
        maskView = view.findViewById(R.id.view_mask);
        countdownText = view.findViewById(R.id.tv_countdown);
        hintText = view.findViewById(R.id.tv_hint_capsule);
        viewfinder = view.findViewById(R.id.viewfinder);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressBar = view.findViewById(R.id.progress_bar);
        progressPercentText = view.findViewById(R.id.tv_progress_percent);
        errorLayout = view.findViewById(R.id.layout_error);
        errorText = view.findViewById(R.id.tv_error_message);
        // The flags are reset here so that a recreated view starts a fresh countdown and capture.
        engineReady = false;
        countdownDone = false;
        captureStarted = false;
        stopped = false;
        // 触发重试事件
        view.findViewById(R.id.btn_try_again).setOnClickListener(this::onTryAgainClicked);

        // The host must be LightRecognitionActivity, otherwise this cast throws.
        LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();

        PreviewView previewView = view.findViewById(R.id.preview_view);

        CameraSettings.CaptureConfig captureConfig = CameraSettings.getCaptureConfig(requireContext());
        cameraPreview = new CameraCapture();
        cameraPreview.start(requireContext(), getViewLifecycleOwner(), previewView,
                captureConfig.getIso(), captureConfig.getShutterSpeedNs(), new CameraCapture.StartCallback() {
                    @Override
                    public void onStarted() {
                        // Callbacks can arrive after the fragment is detached, so each one checks
                        // isAdded before touching the activity or the views.
                        if (!isAdded()) {
                            return;
                        }
                        LightRecognitionTracker.reportScanStart(activity.getTargetDeviceId());
                    }

                    @Override
                    public void onError(Exception exception) {
                        // A failed preview start is only logged; the flow does not switch to the
                        // error panel from here.
                        Timber.tag("CaptureFragment").e(exception, "camera preview start failed");
                    }
                });

        recognitionEngine = new LightRecognitionBridge();
        // Initialization finishes asynchronously. Success sets engineReady and tries to start
        // capture; failure shows the error panel.
        recognitionEngine.init(activity.getTargetDeviceId(), activity.getTakePictureCount(), new LightRecognitionBridge.InitListener() {
            @Override
            public void onInitialized() {
                if (!isAdded()) {
                    return;
                }
                engineReady = true;
                tryStartCapture();
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) {
                    return;
                }
                showError("init_fail: " + message);
            }
        });

        // 开始倒计时
        runCountdown(3);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * 两个条件都满足才启动拍摄：
     * 1. 引擎初始化成功
     * 2. 倒计时动画完成
     */
    private void tryStartCapture() {
        // Example: if init finishes at 1 s and the countdown at about 2.7 s, the countdown's call
        // starts capture. Any later call is turned away by captureStarted.
        if (isAdded() && !stopped && !captureStarted && engineReady && countdownDone) {
            captureStarted = true;
            startRecognitionEngine();
        }
    }

    /**
     * 倒计时：依次显示数字，每个数字在 0.9s 内透明度由 1 渐变到 0.3；
     * 数到 0 后显示拍摄提示并尝试启动拍摄
     */
    private void runCountdown(int count) {
        // Recurses through the animation end: 3, 2 and 1 each fade for 900 ms, and the call with 0
        // takes the end branch, about 2.7 s after the start.
        if (!isAdded() || stopped) return;
        if (count <= 0) {
            // 倒计时结束阶段
            countdownDone = true;
            showCaptureHint();
            tryStartCapture();
            return;
        }
        countdownText.setText(String.valueOf(count));

        countdownAnimator = ObjectAnimator.ofFloat(countdownText, "alpha", 1f, 0.3f);
        countdownAnimator.setDuration(900);
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after cancel(). cancelAll and showError set
                // stopped before cancelling, so this check keeps the countdown from moving on.
                if (!isAdded() || stopped) return;
                // Alpha is restored because the fade leaves the text at 0.3.
                countdownText.setAlpha(1f);
                runCountdown(count - 1);
            }
        });
        countdownAnimator.start();
    }

    /**
     * 显示提示：移除遮罩，隐藏倒计时，显示扫描视图和进度条
     */
    private void showCaptureHint() {
        if (!isAdded() || stopped) return;
        // 设置相机曝光度
        cameraPreview.setExposureCompensation(-24);
        maskView.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        viewfinder.setVisibility(View.VISIBLE);
        viewfinder.startScanning();
        progressLayout.setVisibility(View.VISIBLE);
        hintText.setText(R.string.lr_capture_hint);
        LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();
        // Tells the host activity that the flow is now in step 1, scanning.
        activity.setStep(1);
    }

    // ==================== 拍摄相关 ====================


    /**
     * 更新进度条百分比
     */
    private void updateProgress(int percent) {
        progressBar.setProgress(percent);
        progressPercentText.setText(percent + "%");
    }

    /**
     * 停止所有动作
     */
    private void cancelAll() {
        // Set before the animator is cancelled, so the onAnimationEnd that the cancel triggers
        // returns early.
        stopped = true;
        // 释放动画
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
        }
        // 停止扫描动画
        if (viewfinder != null) viewfinder.stopScanning();
        // 释放相机
        if (cameraPreview != null) {
            cameraPreview.release();
        }
        // 释放识别引擎资源
        if (recognitionEngine != null) {
            recognitionEngine.stop();
        }
        // 释放识别资源
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    /**
     * 拍摄图片
     */
    private void captureFrame() {
        // Capture is asynchronous. A null bitmap is handled like an error: the bridge stops, the
        // camera is released and the error panel shows.
        cameraPreview.capture(requireContext(), new CameraCapture.CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                if (!isAdded()) {
                    return;
                }
                if (bitmap == null) {
                    recognitionEngine.stop();
                    cameraPreview.release();
                    showError("capture_frame_fail");
                    return;
                }
                LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();
                // Frames accumulate in the activity's list. The list size after adding is used as
                // the file index, so the first frame is saved as index 1.
                activity.getCapturedItems().add(bitmap);
                if (CameraSettings.isSaveDebugBitmap(requireContext()) && hasStoragePermission()) {
                    saveDebugBitmap(bitmap, activity.getCapturedItems().size());
                }
                // The bridge is notified only after the frame is stored and any debug copy is
                // written.
                recognitionEngine.notifyFrameCaptured();
            }

            @Override
            public void onError(Exception exception) {
                if (!isAdded()) {
                    return;
                }
                // 停止拍摄
                recognitionEngine.stop();
                // 释放相机
                cameraPreview.release();
                showError("capture_error: " + exception.getMessage());
            }
        });
    }

    /**
     * Android 10 以下检查存储权限是否已授予
     */
    private boolean hasStoragePermission() {
        if (!isAdded()) return false;
        // From Android 10 (Q) on, no grant is checked. A detached fragment always returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || (requireContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 调试用：将捕获的位图保存到 Pictures/LightRecognition
     * 文件名格式：capture_<timestamp>_<index>.jpg
     */
    private void saveDebugBitmap(android.graphics.Bitmap bitmap, int index) {
        try {
            // Writes into a LightRecognition folder under the public Pictures directory; the
            // result of mkdirs is not checked.
            File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES), "LightRecognition");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example name for the third frame: capture_<current millis>_3.jpg.
            File file = new File(dir, "capture_" + System.currentTimeMillis() + "_" + index + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * 灯珠识别
     */
    private void startRecognition() {
        LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();

        recognizer = new LedRecognizerImpl();
        // Passes every captured bitmap together with the expected LED count from the activity.
        recognizer.recognize(activity.getCapturedItems(), activity.getLedDetectCount(), new Recognizer.RecognizeCallback() {
            @Override
            public void onSuccess(DetectionResult result) {
                if (!isAdded()) {
                    return;
                }
                // 识别成功率大于或者等于50%
                if (result.getLedCount() >= activity.getLedDetectCount() * 0.5) {
                    // 拍摄成功
                    LightRecognitionTracker.reportRecognitionSuccess(
                            activity.getTargetDeviceId(), result.getLedCount(), activity.getLedDetectCount());
                    // Reached only when the detected count is at least half the expected count.
                    // For example, with 20 expected, 10 passes and 9 fails.
                    activity.setRecognitionResult(result);
                    // 释放相机
                    cameraPreview.release();
                    // 计算宽高比
                    String aspectRatioStr = "3:4";
                    // The aspect ratio comes from the first bitmap, reduced by the gcd: 3000x4000
                    // gives 3:4 and 1080x1920 gives 9:16. An empty list keeps the 3:4 default.
                    List<Bitmap> bitmaps = activity.getCapturedItems();
                    if (bitmaps != null && !bitmaps.isEmpty()) {
                        Bitmap firstBitmap = bitmaps.get(0);
                        int w = firstBitmap.getWidth();
                        int h = firstBitmap.getHeight();
                        int gcd = gcd(w, h);
                        aspectRatioStr = (w / gcd) + ":" + (h / gcd);
                    }
                    result.setAspectRatio(aspectRatioStr);
                    activity.showStep(2);
                } else {
                    LightRecognitionTracker.reportRecognitionFail(
                            activity.getTargetDeviceId(), "detected_count_too_low", result.getLedCount(), activity.getLedDetectCount());
                    // The low-count path reports the failure with both counts and then shows the
                    // error panel.
                    showError("recognize_fail: ");
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                // An error reports zero detected LEDs against the expected count.
                LightRecognitionTracker.reportRecognitionFail(
                        activity.getTargetDeviceId(), errorMsg, 0, activity.getLedDetectCount());
                showError("recognize_fail: " + errorMsg);
            }

            // Maps recognition progress from 0 to 100 onto the bar's 80 to 100. For example, 50
            // becomes 80 + 10 = 90.
            @Override
            public void onProgress(int percent) {
                if (!isAdded()) {
                    return;
                }
                // 识别阶段进度条占刻度 80%～100%
                updateProgress(80 + (int) (percent * 0.2f));
            }
        });
    }

    /**
     * 计算最大公约数（用于将宽高比化为最简整数比）
     */
    private int gcd(int a, int b) {
        // Euclid's algorithm. gcd(1080, 1920) steps through remainders 1080, 840, 240, 120 and 0,
        // and returns 120.
        while (b != 0) {
            int tmp = a % b;
            a = b;
            b = tmp;
        }
        return a;
    }

    /**
     * 重新拍摄：停止拍摄、识别引擎、相机
     */
    private void onTryAgainClicked(View v) {
        LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();
        LightRecognitionTracker.reportRetryClick(activity.getTargetDeviceId(), "tryAgain");
        // Tears down the current camera, bridge and recognizer before the activity restarts
        // capture.
        cancelAll();
        activity.restartCapture();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 显示错误信息
     */
    private void showError(String message) {
        if (!isAdded()) {
            return;
        }
        // Does the same teardown as cancelAll, then swaps the progress area for the error panel.
        stopped = true;
        // 停止计数
        if (countdownAnimator != null) countdownAnimator.cancel();
        // 停止识别引擎资源
        if (recognitionEngine != null) {
            recognitionEngine.stop();
        }
        // 释放识别资源
        if (recognizer != null) {
            recognizer.cancel();
        }
        // 释放相机预览
        if (cameraPreview != null) cameraPreview.release();

        // 主视图刷新
        maskView.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        if (viewfinder != null) viewfinder.stopScanning();
        viewfinder.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(R.string.lr_error_hint);
    }

    private void startRecognitionEngine() {
        // The listener is installed before start, so no progress event is missed.
        recognitionEngine.setProgressListener(new LightRecognitionBridge.ProgressListener() {
            // Each event sets the bar to current/total of 80 and captures one frame. For example,
            // 3 of 10 gives 24%.
            @Override
            public void onProgress(int current, int total, int remainingSeconds) {
                if (!isAdded()) {
                    return;
                }
                // 进入拍摄
                updateProgress((int) (current * 80f / total));
                captureFrame();
            }

            // All frames are in: the bar is set to the 80% boundary, the scan animation stops and
            // recognition begins.
            @Override
            public void onComplete() {
                if (!isAdded()) {
                    return;
                }
                // 进入识别
                updateProgress(80);
                // 停止扫描动画
                viewfinder.stopScanning();
                // 进入识别步骤
                startRecognition();
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) {
                    return;
                }
                // 停止拍摄
                recognitionEngine.stop();
                // 释放相机
                cameraPreview.release();
                showError("capture_fail: " + message);
            }
        });
        recognitionEngine.start();
    }

    /**
     * Forwards the visibility change to the analytics fragment tracker after the normal handling.
     */
    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged (boolean hidden){
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }


    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Pairs with onResume so the analytics tracker sees when the fragment stops being active.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

}
