/*
 * Shows a live preview from the back camera through CameraX and takes single still frames that
 * come back as upright Bitmaps. A session begins with start, which fetches the camera provider and
 * binds the preview and capture use cases in bindCamera on the main thread. Each capture may first
 * lock ISO and exposure time through Camera2 interop. It then takes the picture, converts the JPEG
 * or YUV frame and rotates it. The Camera2 overrides are cleared again on every success or error
 * path. The stopped flag and sessionId are shared by start, release and the asynchronous
 * listeners, so work that finishes after release or after a newer start is dropped.
 */
package com.garnorex.serviceimpl.lightrecognition.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExposureState;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CameraCapture {

    /**
     * Callback for async single-frame capture.
     */
    public interface CaptureCallback {

        void onCaptured(Bitmap bitmap);

        void onError(Exception error);
    }

    /**
     * Callback for async camera startup.
     */
    public interface StartCallback {

        void onStarted();

        void onError(Exception error);
    }

    /**
     * Camera, provider and capture use case are set only by bindCamera and reset to null by
     * release; the other methods treat null as "not bound".
     */
    private Camera camera;
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    private PreviewView previewView;

    /**
     * Manual sensitivity and exposure time in nanoseconds, stored by start; if either is null,
     * captures keep automatic exposure.
     */
    private Integer iso;
    private Long shutterSpeedNs;

    /**
     * Cleared by {@link #start}, set by {@link #release()}; checked before binding the camera and before taking a picture.
     */
    private boolean stopped = true;

    /**
     * Bumped by each {@link #start} and {@link #release()}; lets in-flight
     * {@link #start} listeners detect that a newer call or teardown already took over.
     */
    private int sessionId = 0;

    /**
     * Fails at once if no session has bound a capture use case. Otherwise the result or error
     * arrives later on the main executor, after any manual settings have been applied.
     */
    public void capture(Context context, CaptureCallback callback) {
        if (imageCapture == null) {
            callback.onError(new IllegalStateException("Camera capture not initialized"));
            return;
        }

        applyManualSettingsThen(context, callback, () -> capturePicture(context, callback));
    }

    /**
     * Bumping sessionId here makes a bindCamera still waiting on the provider future return
     * without binding. Late capture callbacks find the stopped flag set.
     */
    public void release() {
        stopped = true;
        sessionId++;

        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }
        camera = null;
        imageCapture = null;
        previewView = null;
    }

    /**
     * Clamps the requested index into the device's compensation range, so with a range of -12..12
     * a request of 20 becomes 12. It does nothing until a camera is bound.
     */
    public void setExposureCompensation(int currentRawEv) {
        if (camera == null) {
            return;
        }
        ExposureState state = camera.getCameraInfo().getExposureState();
        int lower = state.getExposureCompensationRange().getLower();
        int upper = state.getExposureCompensationRange().getUpper();
        camera.getCameraControl().setExposureCompensationIndex(Math.max(lower, Math.min(currentRawEv, upper)));
    }

    /**
     * Any earlier session is made stale by the new sessionId, so only the latest call binds. The
     * provider future may complete later, and bindCamera then runs on the main thread.
     */
    public void start(Context context, LifecycleOwner lifecycleOwner, PreviewView view,
        Integer iso, Long shutterSpeedNs, StartCallback callback) {
        stopped = false;
        final int session = ++sessionId;
        previewView = view;
        this.iso = iso;
        this.shutterSpeedNs = shutterSpeedNs;
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(context);
        future.addListener(() -> bindCamera(session, future, view, lifecycleOwner, callback),
            ContextCompat.getMainExecutor(context));
    }

    /**
     * Automatic exposure is switched off so the fixed sensitivity and exposure time take effect.
     * The capture itself waits until the options future completes. If building or submitting the
     * options throws, the overrides are cleared, the error is reported and onApplied never runs.
     */
    private void applyManualSettingsThen(Context context, CaptureCallback callback, Runnable onApplied) {
        if (camera == null || iso == null || shutterSpeedNs == null) {
            onApplied.run();
            return;
        }

        try {
            Camera2CameraControl camera2Control = Camera2CameraControl.from(camera.getCameraControl());
            CaptureRequestOptions captureRequestOptions = new CaptureRequestOptions.Builder()
                .setCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF)
                .setCaptureRequestOption(CaptureRequest.SENSOR_SENSITIVITY, iso)
                .setCaptureRequestOption(CaptureRequest.SENSOR_EXPOSURE_TIME, shutterSpeedNs)
                .build();
            ListenableFuture<Void> future = camera2Control.setCaptureRequestOptions(captureRequestOptions);
            // The listener runs after the future is done, so awaitSettingsThen only reads its
            // outcome.
            future.addListener(() -> awaitSettingsThen(future, onApplied, context, callback),
                ContextCompat.getMainExecutor(context));
        } catch (Exception e) {
            clearCaptureRequestOptions2(context);
            callback.onError(e);
        }
    }

    /**
     * Because this runs from the future's listener, get() returns at once. A failed option update
     * surfaces here as an exception and stops the capture.
     */
    private void awaitSettingsThen(ListenableFuture<Void> future, Runnable onApplied,
        Context context, CaptureCallback callback) {
        try {
            future.get();
            onApplied.run();
        } catch (Exception e) {
            clearCaptureRequestOptions2(context);
            callback.onError(e);
        }
    }

    private void capturePicture(Context context, CaptureCallback callback) {
        takePicture(context, callback);
    }

    /**
     * The image is tagged with the display rotation when the preview is attached to a display;
     * otherwise the builder's default rotation is kept.
     */
    private ImageCapture createImageCapture(PreviewView view) {
        ImageCapture.Builder builder = new ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);
        if (view.getDisplay() != null) {
            builder.setTargetRotation(view.getDisplay().getRotation());
        }
        return builder.build();
    }

    /**
     * Any format other than JPEG or YUV_420_888 throws, and onCaptureSuccess turns that into an
     * onError call. The result is rotated by the rotation reported for the frame.
     */
    private Bitmap convertToBitmap(ImageProxy image) {
        Bitmap bitmap;
        if (image.getFormat() == ImageFormat.JPEG) {
            bitmap = jpegToBitmap(image);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            bitmap = yuvToBitmap(image);
        } else {
            throw new IllegalArgumentException("Unsupported image format: " + image.getFormat());
        }
        return rotateBitmap(bitmap, image.getImageInfo().getRotationDegrees());
    }

    private void bindCamera(int session, ListenableFuture<ProcessCameraProvider> future,
        PreviewView view, LifecycleOwner lifecycleOwner, StartCallback callback) {
        try {
            // Drops the bind if release ran or a newer start began while the provider was loading.
            if (stopped || session != sessionId) {
                return;
            }
            cameraProvider = future.get();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(view.getSurfaceProvider());

            imageCapture = createImageCapture(view);

            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            // Unbinding first leaves only this preview and capture pair attached to the lifecycle
            // owner.
            cameraProvider.unbindAll();
            camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageCapture);

            if (callback != null) {
                callback.onStarted();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Removes the Camera2 overrides so later frames use automatic exposure again. Failures are
     * swallowed so the caller can still report its own result.
     */
    private void clearCaptureRequestOptions2(Context context) {
        if (camera == null) {
            return;
        }
        try {
            Camera2CameraControl.from(camera.getCameraControl()).clearCaptureRequestOptions();
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies every remaining byte of the single JPEG plane. If the data cannot be decoded,
     * decodeByteArray yields null and rotateBitmap passes that null on.
     */
    private Bitmap jpegToBitmap(ImageProxy image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A null bitmap or zero rotation is returned untouched. The source is recycled only when
     * createBitmap produced a new instance, because recycling a returned original would leave the
     * caller a dead bitmap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private void takePicture(Context context, CaptureCallback callback) {
        // Checked again because release may have run while manual settings were being applied.
        if (imageCapture == null || stopped) {
            callback.onError(new IllegalStateException("Camera capture not initialized"));
            return;
        }

        imageCapture.takePicture(
            ContextCompat.getMainExecutor(context),
            new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(ImageProxy image) {
                    try {
                        // Overrides are cleared before the caller gets the bitmap, and the frame
                        // is closed in every case so the capture pipeline can deliver later
                        // images.
                        Bitmap bitmap = convertToBitmap(image);
                        clearCaptureRequestOptions2(context);
                        callback.onCaptured(bitmap);
                    } catch (Exception e) {
                        clearCaptureRequestOptions2(context);
                        callback.onError(e);
                    } finally {
                        image.close();
                    }
                }

                @Override
                public void onError(ImageCaptureException exception) {
                    clearCaptureRequestOptions2(context);
                    callback.onError(exception);
                }
            });
    }

    /**
     * Packs the three planes into NV21: full-size luma rows, then interleaved V and U samples at
     * half width and half height. For 640x480 that is 307200 luma bytes plus 240 rows of 320 V/U
     * pairs, which gives 460800 bytes.
     */
    private byte[] yuvToNv21(ImageProxy image) {
        ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
        ImageProxy.PlaneProxy uPlane = image.getPlanes()[1];
        ImageProxy.PlaneProxy vPlane = image.getPlanes()[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();

        int width = image.getWidth();
        int height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];

        int pos = 0;
        for (int row = 0; row < height; row++) {
            ((Buffer) yBuffer).position(row * yPlane.getRowStride());
            yBuffer.get(nv21, pos, width);
            pos += width;
        }

        int chromaHeight = height / 2;
        int chromaWidth = width / 2;
        int vRowStride = vPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vPixelStride = vPlane.getPixelStride();
        int uPixelStride = uPlane.getPixelStride();

        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                // Reading by absolute index with each plane's pixel stride works whether chroma
                // samples are packed or interleaved in the source buffers.
                nv21[pos++] = vBuffer.get(row * vRowStride + col * vPixelStride);
                nv21[pos++] = uBuffer.get(row * uRowStride + col * uPixelStride);
            }
        }

        return nv21;
    }

    /**
     * Goes through a JPEG encode at quality 100 because YuvImage can only compress, and
     * BitmapFactory then decodes that JPEG into a Bitmap.
     */
    private Bitmap yuvToBitmap(ImageProxy image) {
        byte[] nv21 = yuvToNv21(image);
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);
        byte[] jpeg = stream.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
