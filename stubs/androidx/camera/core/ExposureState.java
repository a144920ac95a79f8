// Stand-in for CameraX (not served): the exposure compensation of the stand-in camera.
package androidx.camera.core;

import android.util.Range;

public final class ExposureState {

    /** Exposure compensation range of the stand-in camera (in steps). */
    private static final Range<Integer> RANGE = new Range<>(-24, 24);

    int index;

    public Range<Integer> getExposureCompensationRange() {
        return RANGE;
    }

    public int getExposureCompensationIndex() {
        return index;
    }
}
