// Stand-in for CameraX's lifecycle camera provider (not served): one back camera (the device); binding
// use cases to it lets ImageCapture take pictures (see ImageCapture for where they come from).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExposureState;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * Owner and selector are ignored here, unlike CameraX, which ties the use cases to the owner's
     * lifecycle and picks the camera the selector names.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        CameraControl control = new CameraControl();
        ExposureState exposure = control.exposureState;
        CameraInfo info = () -> exposure;
        Camera camera = new Camera() {
            @Override
            public CameraInfo getCameraInfo() {
                return info;
            }

            @Override
            public CameraControl getCameraControl() {
                return control;
            }
        };
        for (UseCase useCase : useCases) {
            useCase.camera = camera;
            bound.add(useCase);
        }
        return camera;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.camera = null;
        }
        bound.clear();
    }
}
