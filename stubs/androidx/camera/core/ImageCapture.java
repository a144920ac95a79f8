// Stand-in for CameraX (not served): still capture. The camera is a device: each picture is the next
// image file (sorted by name, .png/.jpg, then from the first again) of the folder named by the
// system property "cameraFrames" (set by the start's -DcameraFrames=DIR or by a test), handed over
// as a JPEG-format image. Each capture logs (tag "CameraX") the exposure it was taken with.
package androidx.camera.core;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    /** How many pictures this use case has taken; picks the next file. */
    private int taken;

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        String dir = System.getProperty("cameraFrames", "");
        File[] files = new File(dir).listFiles((d, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
        if (camera == null || files == null || files.length == 0) {
            executor.execute(() -> callback.onError(new ImageCaptureException(
                    camera == null ? "camera not bound" : "no frames in " + dir, null)));
            return;
        }
        Arrays.sort(files);
        File file = files[taken++ % files.length];
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            Object iso = camera.getCameraControl().captureRequestOptions.get(CaptureRequest.SENSOR_SENSITIVITY);
            Object exposure = camera.getCameraControl().captureRequestOptions.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
            Log.i("CameraX", "capture " + file.getName() + (iso == null ? " auto exposure" : " iso=" + iso + " exposureNs=" + exposure));
            ImageProxy image = new FileImage(bytes, bounds.outWidth, bounds.outHeight);
            executor.execute(() -> callback.onCaptureSuccess(image));
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new ImageCaptureException("capture failed", e)));
        }
    }

    public static final class Builder {
        public Builder setCaptureMode(int mode) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /** An encoded picture: one plane holding the file's bytes. */
    private static final class FileImage implements ImageProxy {
        private final byte[] bytes;
        private final int width;
        private final int height;

        FileImage(byte[] bytes, int width, int height) {
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public void close() {
        }
    }
}
