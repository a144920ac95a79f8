// Stand-in for CameraX's Camera2 interop (not served): sets Camera2 options (manual ISO/shutter) on
// the stand-in camera; its captures use them.
package androidx.camera.camera2.interop;

import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

public final class Camera2CameraControl {

    private final CameraControl control;

    private Camera2CameraControl(CameraControl control) {
        this.control = control;
    }

    public static Camera2CameraControl from(CameraControl control) {
        return new Camera2CameraControl(control);
    }

    public ListenableFuture<Void> setCaptureRequestOptions(CaptureRequestOptions options) {
        control.captureRequestOptions.clear();
        control.captureRequestOptions.putAll(options.options);
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Void> clearCaptureRequestOptions() {
        control.captureRequestOptions.clear();
        return Futures.immediateFuture(null);
    }
}
