// Stand-in for CameraX's Camera2 interop (not served): Camera2 capture request options.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;
import java.util.Map;

public final class CaptureRequestOptions {

    final Map<Object, Object> options;

    private CaptureRequestOptions(Map<Object, Object> options) {
        this.options = options;
    }

    public static final class Builder {
        private final Map<Object, Object> options = new HashMap<>();

        public <T> Builder setCaptureRequestOption(CaptureRequest.Key<T> key, T value) {
            options.put(key, value);
            return this;
        }

        public CaptureRequestOptions build() {
            return new CaptureRequestOptions(new HashMap<>(options));
        }
    }
}
