// Stand-in for CameraX (not served): a use case bound to the camera.
package androidx.camera.core;

public abstract class UseCase {

    /** The camera this use case is bound to; null when unbound. */
    public Camera camera;
}
