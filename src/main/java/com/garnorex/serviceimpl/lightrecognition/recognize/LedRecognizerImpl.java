/*
 * Finds LED positions in a series of camera frames on a background thread and reports progress and
 * the result on the main thread. recognize starts a worker running runDetection. The worker aligns
 * every frame to the first using ORB features and a RANSAC homography, packs the frames into one
 * RGB byte buffer and passes it with the threshold to the native LedDetector. Progress runs 5, 35,
 * up to 60 while packing, 90 after detection and 100 before onSuccess. cancel sets a volatile flag
 * checked between stages; the worker then returns without posting later stages, and failures are
 * no longer reported.
 */
package com.garnorex.serviceimpl.lightrecognition.recognize;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.garnorex.serviceimpl.lightrecognition.model.DetectionResult;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.android.OpenCVLoader;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.ORB;
import org.opencv.imgproc.Imgproc;

public class LedRecognizerImpl implements Recognizer {

    /**
     * Makes OpenCV load only once per process; the synchronized initOpenCv guards it.
     */
    private static boolean openCvLoaded = false;

    /**
     * Throws when OpenCV cannot load; on the worker thread that exception reaches runDetection's
     * catch and becomes onError.
     */
    private static synchronized void initOpenCv() {
        if (openCvLoaded) return;
        if (!OpenCVLoader.initLocal()) {
            throw new IllegalStateException("OpenCV initialization failed");
        }
        openCvLoaded = true;
    }

    /**
     * Every callback is posted here, so callers receive them on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LedDetector detector = new LedDetector();
    private Thread worker;
    /**
     * Written by cancel and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled = false;

    @Override
    public void recognize(List<Bitmap> frames, int threshold, Recognizer.RecognizeCallback callback) {
        // Cleared on each call so that an earlier cancel does not stop a new run.
        cancelled = false;
        if (frames == null || frames.isEmpty()) {
            // Null or empty input fails at once on the calling thread, with no progress callbacks.
            callback.onError("no frames");
            return;
        }

        worker = new Thread(() -> runDetection(callback, frames, threshold));
        worker.start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (worker != null) worker.interrupt();
    }

    private void runDetection(Recognizer.RecognizeCallback callback, List<Bitmap> frames, int threshold) {
        try {
            mainHandler.post(() -> reportStarted(callback));

            List<Bitmap> alignedFrames = alignFrames(frames);
            // A cancelled alignment may return fewer frames than it was given; returning here
            // keeps that partial list away from the detector.
            if (cancelled) return;

            mainHandler.post(() -> reportPrepared(callback));

            // alignFrames gives every frame the first frame's size, and a single frame passes
            // through as is, so these dimensions fit all frames.
            int width = alignedFrames.get(0).getWidth();
            int height = alignedFrames.get(0).getHeight();
            int frameCount = alignedFrames.size();
            int channels = 3;

            // All frames packed one after another as RGB bytes for the native detector
            byte[] rgbFrames = new byte[frameCount * width * height * channels];
            // Frame i starts at i * width * height * 3; for example, 3 frames of 100x100 fill
            // 90000 bytes.
            int offset = 0;

            for (int i = 0; i < frameCount; i++) {
                if (cancelled) return;

                final int idx = i;
                Bitmap bmp = alignedFrames.get(i);
                int[] pixels = new int[width * height];
                // Pixels come out as packed ARGB ints in row order.
                bmp.getPixels(pixels, 0, width, 0, 0, width, height);

                for (int p : pixels) {
                    // Alpha is dropped, and each pixel becomes R, G, B bytes in that order.
                    rgbFrames[offset++] = (byte) ((p >> 16) & 0xFF);
                    rgbFrames[offset++] = (byte) ((p >> 8) & 0xFF);
                    rgbFrames[offset++] = (byte) (p & 0xFF);
                }

                // Packing spreads progress over 35 to 60 with integer division; 4 frames report
                // 41, 47, 53 and 60.
                int progress = 35 + (idx + 1) * 25 / frameCount;
                mainHandler.post(() -> reportProgress(callback, progress));
            }

            if (cancelled) return;

            mainHandler.post(() -> reportDetecting(callback));

            // A single-element array that the native call fills with the LED count.
            int[] ledCount = new int[1];
            float[] points = detector.detectLeds(rgbFrames, frameCount, width, height, threshold, ledCount);

            if (cancelled) return;

            mainHandler.post(() -> reportDetected(callback));

            DetectionResult result = new DetectionResult();
            result.setFrames(alignedFrames);
            result.setLedCount(ledCount[0]);

            // The native result is a flat list of x, y values rebuilt into pairs, and the i + 1 <
            // length test skips an odd trailing value. A null or one-value result leaves points
            // null.
            if (points != null && points.length >= 2) {
                List<float[]> normalized = new ArrayList<>();
                for (int i = 0; i + 1 < points.length; i += 2) {
                    float px = points[i];
                    float py = points[i + 1];
                    normalized.add(new float[]{px, py});
                }
                result.setPoints(normalized);
            }

            mainHandler.post(() -> reportSuccess(callback, result));

        } catch (Exception | UnsatisfiedLinkError e) {
            // Native library load errors are caught as well; reportFailure runs on the worker and
            // posts the message.
            reportFailure(callback, e);
        }
    }

    private void reportFailure(Recognizer.RecognizeCallback callback, Throwable throwable) {
        // A cancelled run reports nothing, even when it fails.
        if (cancelled) return;
        String message = throwable.getMessage();
        mainHandler.post(() -> notifyError(callback, message, throwable));
    }

    private Bitmap scaleFrame(Bitmap frame, int targetWidth, int targetHeight) {
        if (frame == null) throw new IllegalArgumentException("frame is null");
        Bitmap scaled = frame;
        if (frame.getWidth() != targetWidth || frame.getHeight() != targetHeight) {
            scaled = Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true);
        }
        // Ensures ARGB_8888 so the RGBA-to-gray conversion during alignment gets four channels; a
        // copy is made only when the config differs.
        return scaled.getConfig() == Bitmap.Config.ARGB_8888 ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, false);
    }

    private List<Bitmap> scaleFrames(List<Bitmap> frames, int targetWidth, int targetHeight) {
        List<Bitmap> scaled = new ArrayList<>(frames.size());
        for (Bitmap frame : frames) {
            scaled.add(scaleFrame(frame, targetWidth, targetHeight));
        }
        return scaled;
    }

    public List<Bitmap> alignFrames(List<Bitmap> frames) {
        // Zero or one frame needs no alignment and is returned as given, without scaling or config
        // conversion.
        if (frames == null || frames.size() <= 1) return frames;

        initOpenCv();

        // Scaling to its own size only converts the reference to ARGB_8888; its width and height
        // then set the size for every other frame.
        Bitmap ref = scaleFrame(frames.get(0), frames.get(0).getWidth(), frames.get(0).getHeight());
        int refW = ref.getWidth();
        int refH = ref.getHeight();
        List<Bitmap> aligned = new ArrayList<>(frames.size());
        aligned.add(ref);

        // Up to 1200 ORB keypoints per frame; brute-force Hamming matching suits ORB's binary
        // descriptors.
        ORB detector = ORB.create(1200);
        DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING);

        Mat refColorMat = new Mat(), refGray = new Mat();
        Mat refDesc = new Mat();
        MatOfKeyPoint refKps = new MatOfKeyPoint();
        Mat refMask = new Mat();

        try {
            Utils.bitmapToMat(ref, refColorMat);
            Imgproc.cvtColor(refColorMat, refGray, Imgproc.COLOR_RGBA2GRAY);
            detector.detectAndCompute(refGray, refMask, refKps, refDesc);

            // Without reference features nothing can be matched, so the frames are only resized to
            // the reference.
            if (refDesc.empty() || refKps.empty()) {
                return scaleFrames(frames, refW, refH);
            }

            for (int i = 1; i < frames.size(); i++) {
                // Cancelling stops early and returns a partial list, which runDetection then
                // discards.
                if (cancelled) break;
                Bitmap current = frames.get(i);
                aligned.add(alignFrame(current, ref, refKps, refDesc, detector, matcher));
            }
        } finally {
            // Mats hold native memory, so they are released whether alignment finishes, returns
            // early or throws.
            refColorMat.release();
            refGray.release();
            refDesc.release();
            refKps.release();
            refMask.release();
            detector.clear();
            matcher.clear();
        }

        return aligned;
    }

    // Warps a frame onto the reference frame using feature matches; falls back to the scaled frame.
    private Bitmap alignFrame(Bitmap current, Bitmap ref, MatOfKeyPoint refKps, Mat refDesc,
                              ORB detector, DescriptorMatcher matcher) {
        // Scaling first gives the warped output and every fallback the reference size.
        final int W = ref.getWidth(), H = ref.getHeight();
        current = scaleFrame(current, W, H);

        Mat curMat = new Mat(), curGray = new Mat();
        Mat curDesc = new Mat();
        MatOfKeyPoint curKps = new MatOfKeyPoint();
        Mat H_mat = new Mat();
        Mat aligned = new Mat();
        Mat curMask = new Mat();

        try {
            Utils.bitmapToMat(current, curMat);
            Imgproc.cvtColor(curMat, curGray, Imgproc.COLOR_RGBA2GRAY);
            detector.detectAndCompute(curGray, curMask, curKps, curDesc);

            // A frame without features is returned only resized.
            if (curDesc.empty() || curKps.empty()) return current;

            List<MatOfDMatch> knnMatches = new ArrayList<>();
            // Finds the two nearest reference descriptors for each current descriptor, which the
            // ratio test below needs.
            matcher.knnMatch(curDesc, refDesc, knnMatches, 2);

            KeyPoint[] curArr = curKps.toArray();
            KeyPoint[] refArr = refKps.toArray();
            List<Point> srcList = new ArrayList<>();
            List<Point> dstList = new ArrayList<>();

            for (MatOfDMatch m : knnMatches) {
                DMatch[] ms = m.toArray();
                m.release();
                if (ms.length < 2) continue;
                // Keeps a match only when it is clearly better than the runner-up: distances 20
                // and 40 pass (20 < 30), while 35 and 40 fail.
                if (ms[0].distance < 0.75 * ms[1].distance) {
                    // src holds current-frame points and dst the reference points, so the
                    // homography maps the current frame onto the reference.
                    srcList.add(curArr[ms[0].queryIdx].pt);
                    dstList.add(refArr[ms[0].trainIdx].pt);
                }
            }

            // Fewer than 12 good matches is treated as too few for a usable homography.
            if (srcList.size() < 12) return current;

            MatOfPoint2f srcPoints = new MatOfPoint2f();
            MatOfPoint2f dstPoints = new MatOfPoint2f();
            try {
                srcPoints.fromList(srcList);
                dstPoints.fromList(dstList);

                // RANSAC discards matches that lie more than 5 pixels from the fitted mapping.
                Mat homography = Calib3d.findHomography(srcPoints, dstPoints, Calib3d.RANSAC, 5.0);
                // The placeholder Mat is released before being replaced so its native memory is
                // freed.
                H_mat.release();
                H_mat = homography;
            } finally {
                srcPoints.release();
                dstPoints.release();
            }
            // When findHomography returns an empty Mat, the frame is left unwarped.
            if (H_mat.empty()) return current;

            // BORDER_REPLICATE fills areas that fall outside the warped image with edge pixels.
            Imgproc.warpPerspective(curMat, aligned, H_mat,
                    new Size(ref.getWidth(), ref.getHeight()),
                    Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);

            Bitmap result = Bitmap.createBitmap(ref.getWidth(), ref.getHeight(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(aligned, result);
            return result;
        } catch (Exception e) {
            // Any failure here falls back to the scaled frame instead of failing the whole run.
            return current;
        } finally {
            curMat.release();
            curGray.release();
            curDesc.release();
            curKps.release();
            H_mat.release();
            aligned.release();
            curMask.release();
        }
    }

    private static void notifyError(Recognizer.RecognizeCallback callback, String message, Throwable throwable) {
        // Exception messages can be null, so the exception's class name is used instead.
        callback.onError(message == null ? throwable.getClass().getSimpleName() : message);
    }

    private static void reportStarted(Recognizer.RecognizeCallback callback) {
        callback.onProgress(5);
    }

    private static void reportPrepared(Recognizer.RecognizeCallback callback) {
        callback.onProgress(35);
    }

    private static void reportProgress(Recognizer.RecognizeCallback callback, int progress) {
        callback.onProgress(progress);
    }

    private static void reportDetecting(Recognizer.RecognizeCallback callback) {
        callback.onProgress(60);
    }

    private static void reportDetected(Recognizer.RecognizeCallback callback) {
        callback.onProgress(90);
    }

    /**
     * 100 is sent just before onSuccess, so progress is complete when the result arrives.
     */
    private static void reportSuccess(Recognizer.RecognizeCallback callback, DetectionResult result) {
        callback.onProgress(100);
        callback.onSuccess(result);
    }
}
