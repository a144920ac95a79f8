// Stand-in for the app's native person detector (libhummandetect with its model), as a Robolectric shadow
// (robolectric.properties: shadows=, instrumentedPackages=). No model runs: create needs the model file to
// exist; detect takes the image's first width*height bytes as its luma plane and answers the bounding box of
// the pixels that stand out from the image's median brightness (null when none do).
package com.garnorex.hummandetect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Arrays;

@Implements(HumanDetectSDK.class)
public class ShadowHumanDetectSDK {

    private static final int THRESHOLD = 48;

    private boolean created;

    /** The class's static initializer less its System.loadLibrary: the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int create(String modelPath) {
        created = modelPath != null && new File(modelPath).isFile();
        return created ? 0 : -1;
    }

    @Implementation
    protected DetectRoi detect(byte[] image, int width, int height) {
        if (!created || image == null || width <= 0 || height <= 0 || image.length < width * height) {
            return null;
        }
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = image[i] & 0xFF;
        }
        int[] sorted = luma.clone();
        Arrays.sort(sorted);
        int median = sorted[sorted.length / 2];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luma[y * width + x] - median) > THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        DetectRoi roi = new DetectRoi();
        roi.x = left;
        roi.y = top;
        roi.width = right - left + 1;
        roi.height = bottom - top + 1;
        return roi;
    }

    @Implementation
    protected int release() {
        created = false;
        return 0;
    }
}
