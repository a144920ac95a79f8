// Stand-in for CameraX (not served): metadata of a captured image.
package androidx.camera.core;

public interface ImageInfo {

    int getRotationDegrees();
}
