/*
 * Shows a preview of a recognised shape and lets the user apply it or retake the photo. After the
 * view is laid out, showPreview stacks an EffectGridView under translucent dots placed at the
 * detected points, then asks the bridge for an effect. The bridge callback sizes the grid from the
 * canvas pixels, stores a LuaEffectConfig on the activity and calls startPreview. startPreview has
 * the Lua effect service render one loop of RGB frames, which are parsed into frameColors and
 * handed to the grid on the main thread. Apply reports the shape over HTTP, saves it through the
 * bridge and finishes the activity.
 */
package com.garnorex.serviceimpl.lightrecognition.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceimpl.lightrecognition.LightRecognitionActivity;
import com.garnorex.serviceimpl.lightrecognition.R;
import com.garnorex.serviceimpl.lightrecognition.LightRecognitionTracker;
import com.garnorex.serviceimpl.lightrecognition.bridge.LightRecognitionBridge;
import com.garnorex.serviceimpl.lightrecognition.model.DetectionResult;
import com.garnorex.serviceimpl.lightrecognition.model.LuaEffectConfig;
import com.garnorex.serviceimpl.lightrecognition.widget.EffectGridView;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图形确认预览页
 * <p>
 * 此处用纯色 View 模拟图形轮廓。
 * 先 addView(EffectGridView) 铺满，再 addView(圆圈) 叠在网格之上。
 */
public class ShapeConfirmFragment extends Fragment {

    /**
     * Dot views added by drawLedPoints; the list is cleared at the start of each drawLedPoints
     * call.
     */
    private final List ledViews = new ArrayList<>();
    private FrameLayout canvasLayout;
    private EffectGridView gridView;
    /**
     * Bound to the main looper so that frameColors is written, and colorUpdater runs, on the UI
     * thread; onDestroyView clears everything still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LightRecognitionBridge bridge = new LightRecognitionBridge();
    /**
     * Set by retake and by onDestroyView; the bridge callbacks check it so that no preview starts
     * after either.
     */
    private boolean stopped;
    private LuaEffectService effectService;
    /**
     * Set by computeGridSize, which runs before startPreview; startPreview does nothing when
     * either count is zero or less.
     */
    private int gridRows;
    private int gridCols;
    /** 预计算的逐帧颜色，[帧][LED] */
    private int[][] frameColors;
    /**
     * Reset to 0 each time a new set of frames arrives.
     */
    private int frameIndex;
    /**
     * Pushes one frame of colours to the grid, chosen by frameIndex.
     */
    private final Runnable colorUpdater = new Runnable() {
        @Override
        public void run() {
            // Skips the frame when the fragment is detached or no frames have been parsed yet.
            if (!isAdded() || frameColors == null || frameColors.length == 0) {
                return;
            }

            // The modulo keeps the index inside the array: with 5 frames, frameIndex 7 selects
            // frame 2.
            int[] colors = frameColors[frameIndex % frameColors.length];
            if (gridView != null) {
                gridView.setColors(colors);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shape_confirm, container, false);
    }

    private void startPreview() {
        if (!isAdded()) {
            return;
        }

        // Assumes the host is a LightRecognitionActivity; any other host would throw
        // ClassCastException.
        LightRecognitionActivity activity = (LightRecognitionActivity) getActivity();
        LuaEffectConfig config = activity.getShapeModel();
        // The config comes from the setShapeModel call in the requestEffect callbacks, so a call
        // before either callback returns here.
        if (config == null || gridCols <= 0 || gridRows <= 0) {
            return;
        }

        // One LED per grid cell, e.g. 6 columns by 8 rows gives 48 LEDs.
        final int ledCount = gridCols * gridRows;
        gridView.setGridSize(gridCols, gridRows);
        // ARouter looks up the registered LuaEffectService implementation; without one the preview
        // is skipped rather than failing.
        effectService = (LuaEffectService) ARouter.getInstance()
                .navigation(LuaEffectService.class);
        if (effectService == null) {
            Timber.tag("ShapeConfirmFragment").d("LuaEffectService 未找到，跳过灯效预览");
            return;
        }

        effectService.runLuaEffectRealTime(ledCount,
                config.getConfig(), config.getScript(),
                new LuaEffectService.OnColorChangeListener() {
                    @Override
                    public void onOnceLoopFramesComplete(byte[] loopFrameData) {
                        // 解析字节数组为 [帧][LED] 颜色数组，一次性回调
                        int oneFrameSize = ledCount * 3;
                        // Integer division drops a trailing partial frame: with 48 LEDs a frame is
                        // 144 bytes, so 300 bytes give 2 frames and 12 bytes are ignored. Fewer
                        // than 144 bytes give 0 frames and nothing changes.
                        int frameCount = loopFrameData.length / oneFrameSize;
                        if (frameCount <= 0) {
                            return;
                        }

                        int[][] allFrames = new int[frameCount][ledCount];
                        for (int f = 0; f < frameCount; f++) {
                            int base = f * oneFrameSize;
                            for (int i = 0; i < ledCount; i++) {
                                // Each LED takes three consecutive bytes, R then G then B, and
                                // frames follow one another without gaps.
                                int idx = base + i * 3;
                                // The mask turns Java's signed byte into 0–255, so the byte -1
                                // becomes 255.
                                int r = loopFrameData[idx] & 0xFF;
                                int g = loopFrameData[idx + 1] & 0xFF;
                                int b = loopFrameData[idx + 2] & 0xFF;
                                allFrames[f][i] = Color.rgb(r, g, b);
                            }
                        }
                        // Whatever thread the service calls back on, the frames are assigned and
                        // the redraw is queued on the main thread, where colorUpdater reads them.
                        handler.post(() -> {
                            frameColors = allFrames;
                            frameIndex = 0;
                            handler.post(colorUpdater);
                        });
                    }

                    @Override
                    public void onRunNextFrameFail(int errorCode) {
                        // A failure is only logged; frames already shown stay on the grid.
                        Timber.tag("ShapeConfirmFragment").e("lua 灯效执行失败，errorCode: %d", errorCode);
                    }
                });
    }

    /** 添加 EffectGridView 并铺满画布 */
    private void addGridView() {
        // Must run before startPreview, which calls gridView.setGridSize without a null check.
        gridView = new EffectGridView(requireContext());
        // Index 0 places the grid beneath the dot views that drawLedPoints adds later, so the dots
        // stay on top.
        canvasLayout.addView(gridView, 0,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 根据画布大小计算网格行数和列数 */
    private void computeGridSize() {
        int canvasWidth = canvasLayout.getWidth();
        int canvasHeight = canvasLayout.getHeight();
        // Before layout the canvas reports 0 × 0; in that case the grid falls back to a single
        // cell.
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            gridRows = 1;
            gridCols = 1;
            return;
        }

        int ledGridPx = 200;
        // Each side gets one cell per 200 px, rounded up.
        // For example, a 1080x1440 canvas gives gridCols = ceil(1080/200) = 6
        // and gridRows = ceil(1440/200) = 8.
        gridCols = (canvasWidth + ledGridPx - 1) / ledGridPx;
        gridRows = (canvasHeight + ledGridPx - 1) / ledGridPx;
    }

    /**
     * Converts dp to pixels and truncates the result: at density 2.75, 16 dp gives 44 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Points are fractions of the canvas size. Each dot is offset by half its size so that it is
     * centred on its point: at w = 1080, x = 0.5 and size 44, leftMargin = 540 − 22 = 518.
     */
    private void drawLedPoints(FrameLayout canvasLayout, List<float[]> points) {
        int w = canvasLayout.getWidth();
        int h = canvasLayout.getHeight();
        int size = dp(16);

        // ARGB colours: a translucent white fill with a mostly opaque dark grey stroke.
        int fill = 0x40FFFFFF;
        int border = 0xCC333333;

        int sizePx = size;
        int strokePx = dp(1);
        // Clearing the list does not remove dots already added to the canvas.
        ledViews.clear();
        for (float[] point : points) {
            View dot = new View(requireContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(fill);
            bg.setStroke(strokePx, border);
            dot.setBackground(bg);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizePx, sizePx);
            lp.leftMargin = (int) (point[0] * w) - sizePx / 2;
            lp.topMargin = (int) (point[1] * h) - sizePx / 2;
            canvasLayout.addView(dot, lp);
            ledViews.add(dot);
        }
    }

    /** 在画布上绘制 LED 网格和轮廓点，并生成灯效 */
    private void showPreview(DetectionResult result, LightRecognitionActivity activity) {
        // Order matters: the grid goes in first, at the bottom, then the dots, then the effect
        // request, whose callback needs gridView. This runs from canvasLayout.post, so the canvas
        // already has its measured size.
        addGridView();
        drawLedPoints(canvasLayout, result.getPoints());
        requestEffect(activity, result);
    }

    /** 点击「应用」按钮，上报并保存图形后结束页面 */
    private void onApplyClick(LightRecognitionActivity activity, DetectionResult result,
                              View button) {
        // A null result reports, and saves, "3:4" with no points.
        reportProperty(activity.getTargetDeviceId(),

                result != null ? result.getAspectRatio() : "3:4",
                result != null ? result.getPointsArray() : new float[0][]);
        bridge.saveShape(activity.getTargetDeviceId(), result != null ? result.getAspectRatio() : "3:4",
                result != null ? result.getPointsArray() : new float[0][]);
        // Finishes after both the report and the save have been started; the report was given this
        // activity when it was posted.
        activity.finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(button);
    }

    /** 点击「重拍」按钮，停止预览并重新拍摄 */
    private void onRetakeClick(LightRecognitionActivity activity, View button) {
        LightRecognitionTracker.reportRetryClick(activity.getTargetDeviceId(), "retake");
        // Blocks any bridge callback still pending from starting a preview.
        stopped = true;
        activity.restartCapture();
        SensorsDataAutoTrackHelper.trackViewOnClick(button);
    }

    /**
     * Builds two JSON strings and posts them to the device property endpoint. The first holds
     * owner, token, terminal, appId and appVersion; the second holds propertyName and
     * propertyValue. Missing preferences read as empty strings. Any exception while building the
     * request is caught and logged, so nothing is sent.
     */
    private void reportProperty(String deviceId, String aspectRatio, float[][] points) {
        try {
            String httpServer = SharePreferenceUtils.getPrefString(
                    AppContextHolder.getContext(),
                    "httpServer",
                    ""
            );
            JSONObject bindContent = new JSONObject();

            JSONObject params = new JSONObject();
            String APP_ID = SharePreferenceUtils.getPrefString(
                    AppContextHolder.getContext(),
                    "APP_ID",
                    ""
            );
            String accessToken = SharePreferenceUtils.getPrefString(
                    AppContextHolder.getContext(),
                    "accessToken",
                    ""
            );
            String ownerId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "owner", "");
            Object object = new JSONObject();
            ((JSONObject) object).put("aspectRatio", aspectRatio);
            // Each point becomes {"x": point[0], "y": point[1]}; a null points array leaves "data"
            // as an empty array.
            Object array = new JSONArray();
            if (points != null) {
                for (float[] point : points) {
                    JSONObject pointJson = new JSONObject();
                    pointJson.put("x", point[0]);

                    pointJson.put("y", point[1]);

                    ((JSONArray) array).put(pointJson);
                }

            }

            ((JSONObject) object).put("data", array);
            bindContent.put("owner", ownerId);
            bindContent.put("token", accessToken);
            bindContent.put("terminal", "app");
            bindContent.put("appId", APP_ID);
            bindContent.put("appVersion", AppInfoUtils.getVersionName(AppContextHolder.getContext()));
            params.put("propertyName", "LightRecognition");
            // The value is sent as a serialised JSON string inside params, not as a nested object.
            params.put("propertyValue", ((JSONObject) object).toString());

            // The device id is joined into the path as given, e.g. server +
            // "/device/abc/property".
            String urlString = httpServer + "/device/" + deviceId + "/property";
            RequestManager.getInstance()
                    .postJsonDefault(
                            getActivity(),
                            null,
                            urlString,
                            bindContent.toString(),
                            params.toString(),
                            new HttpCallbackObserver() {
                                @Override
                                protected void onError(ApiException throwable) {
                                    Timber.tag("LightRecognition")
                                            .e("error=" + throwable
                                                    .getCode() + "——" + throwable
                                                    .getMsg());
                                }

                                @Override
                                protected void onStart(Disposable disposable) {
                                    Timber.tag("LightRecognition").d("save LightRecognition");
                                }

                                @Override
                                protected void onSuccess(Object o) {

                                    // The cast assumes the success payload is a String; any other
                                    // type would throw ClassCastException.
                                    logMessage((String) o);
                                }

                                protected void logMessage(String message) {
                                    Timber.tag("LightRecognition").d(message);
                                }
                            }
                    );
        } catch (Exception exception) {
            Timber.tag("ShapeConfirmFragment").e(exception, "构造上报请求失败");
        }
    }

    /**
     * Both callbacks end the same way: they size the grid, store a config on the activity and
     * start the preview. The success path uses the script and duration from the bridge; the error
     * path uses an empty script and 100.
     */
    private void requestEffect(LightRecognitionActivity activity, DetectionResult result) {
        bridge.generateEffect(activity.getTargetDeviceId(), result.getAspectRatio(),
                result.getPointsArray(), new LightRecognitionBridge.Callback() {
                    @Override
                    public void onSuccess(int rows, int cols, int[] gridMap,
                                          String script, int durationMs) {
                        // Ignores results that arrive after the fragment has detached or after the
                        // user chose retake.
                        if (!isAdded() || stopped) {
                            return;
                        }

                        // Must come before startPreview, which rejects grid counts of zero or
                        // less.
                        computeGridSize();
                        LuaEffectConfig config = LuaEffectConfig
                                .createDefault(gridRows,
                                        null, script, durationMs);
                        activity.setShapeModel(config);
                        startPreview();
                    }

                    @Override
                    public void onError(String message) {
                        if (!isAdded() || stopped) {
                            return;
                        }

                        Timber.tag("ShapeConfirmFragment")
                                .e("onComplete 失败: %s，使用默认参数执行灯效", message);
                        // The canvas has been laid out by now, so this usually gives real sizes
                        // rather than the 1 × 1 fallback.
                        computeGridSize();
                        LuaEffectConfig config = LuaEffectConfig
                                .createDefault(gridRows,
                                        null, "", 100);
                        activity.setShapeModel(config);
                        startPreview();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops late bridge callbacks from starting a preview on a destroyed view.
        stopped = true;
        // Drops queued frame updates so that colorUpdater cannot reach a grid whose bitmap is
        // released below.
        handler.removeCallbacksAndMessages(null);
        if (effectService != null) {
            // Stops the service's effect loop that runLuaEffectRealTime started.
            effectService.stopAiLuaEffectLoop();
        }

        if (gridView != null) {
            gridView.releaseBitmap();
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();
        // The result may be null; the buttons are still wired in that case, and apply falls back
        // to the defaults.
        DetectionResult result = activity.getRecognitionResult();

        canvasLayout = view.findViewById(R.id.layout_led_canvas);
        if (result != null && result.getPoints() != null) {
            // Posting defers the preview until the canvas has been laid out, so drawLedPoints and
            // computeGridSize see real sizes.
            canvasLayout.post(() -> showPreview(result, activity));
        }

        view.findViewById(R.id.btn_apply)
                .setOnClickListener(v -> onApplyClick(activity, result, v));
        view.findViewById(R.id.btn_retake)
                .setOnClickListener(v -> onRetakeClick(activity, v));
        // Reports the view creation to the Sensors Data analytics helper.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden state to the analytics helper for page tracking.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the analytics helper that the fragment has paused.
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Tells the analytics helper that the fragment has resumed.
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the visibility hint to the analytics helper.
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
