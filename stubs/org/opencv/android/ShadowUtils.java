// Stand-in for the natives of OpenCV's org.opencv.android.Utils (bitmap <-> Mat, in the Android
// library only), as a Robolectric shadow (robolectric.properties: shadows=, instrumentedPackages=):
// the pixels are converted in Java. A bitmap (ARGB_8888 or RGB_565) becomes an RGBA CV_8UC4 Mat of its
// size; a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the bitmap's size is written to it.
// The flags work as the API says: unPremultiplyAlpha gives the Mat straight alpha, without it the Mat
// gets the bitmap's premultiplied values; premultiplyAlpha takes the Mat as straight alpha, without it
// as premultiplied.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Utils.class)
public class ShadowUtils {

    @Implementation
    protected static void nBitmapToMat2(Bitmap bitmap, long matAddress, boolean unPremultiplyAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // getPixels gives straight alpha; a premultiplied bitmap holds its colours premultiplied
        boolean change = bitmap.isPremultiplied() != unPremultiplyAlpha;
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                int v = (pixels[i] >> (16 - 8 * c)) & 0xFF;
                rgba[4 * i + c] = (byte) (change ? alpha(v, a, !unPremultiplyAlpha) : v);
            }
            rgba[4 * i + 3] = (byte) a;
        }
        Mat mat = view(matAddress);
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    @Implementation
    protected static void nMatToBitmap2(long matAddress, Bitmap bitmap, boolean premultiplyAlpha) {
        Mat mat = view(matAddress);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int channels = mat.channels();
        if (mat.dims() != 2 || mat.rows() != height || mat.cols() != width || mat.depth() != CvType.CV_8U
                || (channels != 1 && channels != 3 && channels != 4)) {
            throw new CvException("nMatToBitmap: the Mat must be CV_8UC1, CV_8UC3 or CV_8UC4 of the bitmap's size");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        // setPixels takes straight alpha; a premultiplied bitmap keeps the Mat's values as they are
        boolean change = bitmap.isPremultiplied() != premultiplyAlpha;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int a = channels == 4 ? data[4 * i + 3] & 0xFF : 0xFF;
            int argb = a << 24;
            for (int c = 0; c < 3; c++) {
                int v = data[channels * i + (channels == 1 ? 0 : c)] & 0xFF;
                argb |= (change ? alpha(v, a, premultiplyAlpha) : v) << (16 - 8 * c);
            }
            pixels[i] = argb;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** A colour value premultiplied by alpha, or the straight value of a premultiplied one. */
    private static int alpha(int v, int a, boolean premultiply) {
        if (premultiply) {
            return (v * a + 127) / 255;
        }
        return a == 0 ? 0 : Math.min(255, (v * 255 + a / 2) / a);
    }

    /** The caller's Mat at that address; this view never frees it. */
    private static Mat view(long address) {
        return new Mat(address) {
            @Override
            protected void finalize() {
            }
        };
    }
}
