// Stand-in for the app's native LED detector (libled_detect, Android-only .so, no source), as a
// Robolectric shadow (robolectric.properties: shadows=, instrumentedPackages=). Finds the bright
// spots in the frames: per pixel the brightest luminance over the frames, a pixel is lit when it is
// more than bgThreshold above the mean (the background); lit pixels joined by 8-neighbourhood make
// one LED, reported as its centroid normalised to 0..1, in the order the rows are scanned.
package com.garnorex.serviceimpl.lightrecognition.recognize;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LedDetector.class)
public class ShadowLedDetector {

    /** The class's static initializer less its System.loadLibrary: the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected float[] detectLeds(byte[] rgbFrames, int frameCount, int width, int height,
                                 int bgThreshold, int[] outLedCount) {
        int size = width * height;
        int[] lum = new int[size];
        long sum = 0;
        for (int p = 0; p < size; p++) {
            for (int f = 0; f < frameCount; f++) {
                int i = (f * size + p) * 3;
                int y = (299 * (rgbFrames[i] & 0xFF) + 587 * (rgbFrames[i + 1] & 0xFF) + 114 * (rgbFrames[i + 2] & 0xFF)) / 1000;
                lum[p] = Math.max(lum[p], y);
            }
            sum += lum[p];
        }
        int level = (int) (sum / Math.max(1, size)) + bgThreshold;
        boolean[] seen = new boolean[size];
        int[] stack = new int[size];
        float[] centroids = new float[2 * size];
        int count = 0;
        for (int start = 0; start < size; start++) {
            if (seen[start] || lum[start] <= level) {
                continue;
            }
            long sx = 0;
            long sy = 0;
            int n = 0;
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                int x = p % width;
                int y = p / width;
                sx += x;
                sy += y;
                n++;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
                            continue;
                        }
                        int q = ny * width + nx;
                        if (!seen[q] && lum[q] > level) {
                            seen[q] = true;
                            stack[top++] = q;
                        }
                    }
                }
            }
            centroids[2 * count] = (sx / (float) n + 0.5f) / width;
            centroids[2 * count + 1] = (sy / (float) n + 0.5f) / height;
            count++;
        }
        outLedCount[0] = count;
        float[] points = new float[2 * count];
        System.arraycopy(centroids, 0, points, 0, points.length);
        return points;
    }
}
