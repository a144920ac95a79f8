// Stand-in for loading the OpenCV Android library's natives (libopencv_java4: Android builds, they
// don't load on the JVM), as a Robolectric shadow (robolectric.properties: shadows=,
// instrumentedPackages=) of the helper that OpenCVLoader.initLocal() and initDebug() load it through:
// the natives of org.openpnp:opencv, of the same version (4.9.0, Linux x86_64 and ARMv8), are loaded
// instead for the org.opencv classes. Bitmap <-> Mat, which those lack, is ShadowUtils.
package org.opencv.android;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nu.pattern.OpenCV;

@Implements(className = "org.opencv.android.StaticHelper")
public class ShadowStaticHelper {

    /** Loads the natives once per class loader; false, as the real one, when they can't load here. */
    @Implementation
    protected static boolean loadLibrary(String name) {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            Log.d("OpenCV/StaticHelper", "Cannot load library \"" + name + "\"", e);
            return false;
        }
    }
}
