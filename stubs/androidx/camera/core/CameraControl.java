// Stand-in for CameraX (not served): controls of the bound camera; keeps what is set on it.
package androidx.camera.core;

import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;

public class CameraControl {

    public final ExposureState exposureState = new ExposureState();
    /** Camera2 capture request options in force (set through Camera2CameraControl). */
    public final Map<Object, Object> captureRequestOptions = new HashMap<>();

    public ListenableFuture<Integer> setExposureCompensationIndex(int value) {
        exposureState.index = value;
        return Futures.immediateFuture(value);
    }
}
