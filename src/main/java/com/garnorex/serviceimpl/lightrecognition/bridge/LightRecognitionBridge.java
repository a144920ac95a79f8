package com.garnorex.serviceimpl.lightrecognition.bridge;

import android.os.Handler;
import android.os.Looper;

import com.garnorex.bean.Constants;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Link of the recognition screens to the page: paces the captures (one progress step a shot,
 * SHOT_INTERVAL_MS apart, until takePictureCount frames are in), asks the page for the effect of a
 * shape, and tells the page the saved or applied LED positions and the current device. Calls the
 * page handler "LightRecognition"; all callbacks arrive on the main thread.
 */
public class LightRecognitionBridge {

    public interface InitListener {
        void onInitialized();

        void onError(String message);
    }

    public interface ProgressListener {
        void onProgress(int current, int total, int remainingSeconds);

        void onComplete();

        void onError(String message);
    }

    public interface Callback {
        void onSuccess(int rows, int cols, int[] gridMap, String script, int durationMs);

        void onError(String message);
    }

    private static final long SHOT_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int total;
    private int captured;
    private boolean running;
    private ProgressListener progressListener;

    public void init(String deviceId, int takePictureCount, InitListener listener) {
        if (takePictureCount <= 0) {
            handler.post(() -> listener.onError("takePictureCount " + takePictureCount));
            return;
        }
        total = takePictureCount;
        handler.post(listener::onInitialized);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void start() {
        running = true;
        captured = 0;
        handler.postDelayed(this::nextShot, SHOT_INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** One frame is in: the next shot, or the end when all are in. */
    public void notifyFrameCaptured() {
        if (!running) {
            return;
        }
        captured++;
        if (captured >= total) {
            running = false;
            if (progressListener != null) {
                progressListener.onComplete();
            }
        } else {
            handler.postDelayed(this::nextShot, SHOT_INTERVAL_MS);
        }
    }

    private void nextShot() {
        if (running && progressListener != null) {
            int current = captured + 1;
            progressListener.onProgress(current, total, (int) ((total - current) * SHOT_INTERVAL_MS / 1000));
        }
    }

    /** Asks the page for the effect of the shape; its answer {rows, cols, gridMap, script, duration}. */
    public void generateEffect(String deviceId, String aspectRatio, float[][] points, Callback callback) {
        EventBus.getDefault().post(new JsCallH5ByNativeEvent(Constants.SERVICE_LIGHT_RECOGNITION, "generateEffect",
                shape(deviceId, aspectRatio, points), (data, webView) -> handler.post(() -> onEffect(data, callback))));
    }

    private static void onEffect(String data, Callback callback) {
        try {
            JSONObject answer = new JSONObject(data);
            JSONObject effect = answer.optJSONObject("data") != null ? answer.getJSONObject("data") : answer;
            String script = effect.optString("script", "");
            if (script.isEmpty()) {
                callback.onError(answer.optString("message", "no effect"));
                return;
            }
            JSONArray map = effect.optJSONArray("gridMap");
            int[] gridMap = new int[map == null ? 0 : map.length()];
            for (int i = 0; i < gridMap.length; i++) {
                gridMap[i] = map.getInt(i);
            }
            callback.onSuccess(effect.optInt("rows"), effect.optInt("cols"), gridMap, script, effect.optInt("duration", 100));
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()));
        }
    }

    /** Tells the page the shape that was recognised and saved for the device. */
    public void saveShape(String deviceId, String aspectRatio, float[][] points) {
        callPage("saveShape", shape(deviceId, aspectRatio, points));
    }

    /** Tells the page to apply saved LED positions to the device. */
    public void applyLedPositions(String deviceId, String aspectRatio, float[][] points) {
        callPage("applyLedPositions", shape(deviceId, aspectRatio, points));
    }

    public void updateDeviceId(String deviceId) {
        try {
            callPage("updateDeviceId", new JSONObject().put("deviceId", deviceId == null ? "" : deviceId).toString());
        } catch (Exception e) {
            Timber.tag("LightRecognitionBridge").e(e);
        }
    }

    private static void callPage(String action, String data) {
        EventBus.getDefault().post(new JsCallH5ByNativeEvent(Constants.SERVICE_LIGHT_RECOGNITION, action, data));
    }

    private static String shape(String deviceId, String aspectRatio, float[][] points) {
        try {
            JSONArray data = new JSONArray();
            for (float[] point : points) {
                data.put(new JSONObject().put("x", (double) point[0]).put("y", (double) point[1]));
            }
            return new JSONObject().put("deviceId", deviceId == null ? "" : deviceId)
                    .put("aspectRatio", aspectRatio).put("data", data).toString();
        } catch (Exception e) {
            Timber.tag("LightRecognitionBridge").e(e);
            return "{}";
        }
    }
}
