package com.garnorex.view;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.RendererCommon;

/**
 * The surface of a WebRTC camera's video: an {@link IpcSurfaceView} (zoom, pan, touches) that the
 * renderer tells of each frame.
 */
public class IpcWebrtcSurfaceView extends IpcSurfaceView {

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
}
