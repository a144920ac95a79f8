// Stand-in for CameraX (not served): what the bound camera reports.
package androidx.camera.core;

public interface CameraInfo {

    ExposureState getExposureState();
}
