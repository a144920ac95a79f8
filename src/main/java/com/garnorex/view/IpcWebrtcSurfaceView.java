package com.garnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.garnorex.utils.AnimationUtils;

import org.webrtc.RendererCommon;

/**
 * Surface the camera's video is drawn on; it can be zoomed (scale) and panned.
 * Touches go to the touch listener with the current scale (1 when not zoomed).
 */
public class IpcWebrtcSurfaceView extends SurfaceView {

    public interface OnSurfaceTouchListener {
        boolean onTouch(float scale, MotionEvent event);
    }

    private OnSurfaceTouchListener touchListener;
    private FloatPlayerMapWindow floatMapWindow;
    private float scale = 1f;
    private boolean hasScale;
    private int mode;
    private int panX;
    private int panY;

    public IpcWebrtcSurfaceView(Context context) {
        super(context);
    }

    public IpcWebrtcSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first frame of the stream was rendered. */
    private Runnable onFrameListener;
    private boolean firstFrameRendered;

    public void init(Object eglContext, Object rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setOnFrameListener(Runnable listener) {
        this.onFrameListener = listener;
    }

    /** Called by the renderer for each frame; the listener hears the first one. */
    public void onFrame() {
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (onFrameListener != null) onFrameListener.run();
        }
    }

    public void restoreFirstFrameRendered() {
        firstFrameRendered = false;
    }

    public void release() {
        firstFrameRendered = false;
    }

    public void setTouchListener(OnSurfaceTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(scale, event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setFloatMapWindow(FloatPlayerMapWindow window) {
        this.floatMapWindow = window;
    }

    public void setHasScale(boolean hasScale) {
        this.hasScale = hasScale;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void pan(int x, int y) {
        if (scale > 1f) {
            panX += x;
            panY += y;
            setTranslationX(panX);
            setTranslationY(panY);
        }
    }

    public float getScale() {
        return scale;
    }

    private void scaleTo(float target, AnimationUtils.AnimationCallback callback) {
        if (callback != null) callback.onAnimationStart();
        scale = Math.max(1f, target);
        setScaleX(scale);
        setScaleY(scale);
        if (scale == 1f) {
            panX = 0;
            panY = 0;
            setTranslationX(0);
            setTranslationY(0);
        }
        if (callback != null) callback.onAnimationEnd();
    }

    public void animateScale(float target, AnimationUtils.AnimationCallback callback, int duration) {
        scaleTo(target, callback);
    }

    public void setScale(float target, AnimationUtils.AnimationCallback callback, int type) {
        scaleTo(target, callback);
    }

    public void zoomTo(float target, AnimationUtils.AnimationCallback callback, int duration) {
        scaleTo(target, callback);
    }

    public void zoomTo(int duration, int width, int current, float ratio, float offsetY, float distance, AnimationUtils.AnimationCallback callback) {
        scaleTo(ratio, callback);
    }

    public void applyScale(IpcWebrtcSurfaceView view, float target) {
        scaleTo(target, null);
    }

    public void restoreView(IpcWebrtcSurfaceView view, float target) {
        scaleTo(target, null);
    }

    public void resetScale() {
        scaleTo(1f, null);
    }

    public void stop() {
        resetScale();
    }
}
