package smarthome.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.garnorex.serviceinterface.event.OnActivityResultEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Camera, file picker and image crop for the page's media requests. Camera and picker answer
 * through onActivityResult(requestCode, ..). The crop runs in the app (centred, no crop screen)
 * and its result goes out as OnActivityResultEvent(requestCode, RESULT_OK, data = output uri),
 * which the main screen passes to its onActivityResult.
 */
public class ImageCropper {

    private static final String TAG = "ImageCropper";

    /** Photo or video, as the user picks in the chooser; maxDuration in seconds, 0 = no limit. */
    public static void openCamera(Activity activity, Uri output, int maxDuration, int requestCode) {
        Intent photo = captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, output);
        Intent video = captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, output);
        if (maxDuration > 0) {
            video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
        }
        Intent chooser = Intent.createChooser(photo, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{video});
        activity.startActivityForResult(chooser, requestCode);
    }

    public static void takePhoto(Activity activity, Uri output, int requestCode) {
        activity.startActivityForResult(captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, output), requestCode);
    }

    /** maxDuration in seconds, 0 = no limit. */
    public static void recordVideo(Activity activity, Uri output, int maxDuration, int requestCode) {
        Intent video = captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, output);
        if (maxDuration > 0) {
            video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
        }
        activity.startActivityForResult(video, requestCode);
    }

    /** The system file picker for one image or video. */
    public static void openFileChooser(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent captureIntent(String action, Uri output) {
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Crops source to the aspect ratio (width / height) around its centre, scales it to
     * outputX * scale pixels wide, masks it round for shape "circle", and writes it to output
     * (PNG when its name ends in .png, else JPEG). outputY is implied by the ratio.
     */
    public static void crop(Activity activity, Uri source, Uri output, int outputX, int outputY, int requestCode,
                            float ratio, String shape, double scale) {
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            boolean ok = cropTo(context, source, output, outputX, ratio, "circle".equals(shape), scale);
            Intent data = null;
            if (ok) {
                data = new Intent();
                data.setData(output);
            }
            EventBus.getDefault().post(new OnActivityResultEvent(requestCode,
                    ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data));
        }, "ImageCropper").start();
    }

    private static boolean cropTo(Context context, Uri source, Uri output, int outputX, float ratio,
                                  boolean circle, double scale) {
        try {
            Bitmap src = decodeUriAsBitmap(source, context);
            if (src == null) {
                Timber.tag(TAG).e("crop source not readable: " + source);
                return false;
            }
            float aspect = ratio > 0 ? ratio : 1f;
            int width = Math.max(1, (int) Math.round(outputX * (scale > 0 ? scale : 1)));
            int height = Math.max(1, Math.round(width / aspect));
            // Largest centred rectangle of the source with the wanted aspect.
            int cropW = src.getWidth();
            int cropH = Math.round(cropW / aspect);
            if (cropH > src.getHeight()) {
                cropH = src.getHeight();
                cropW = Math.round(cropH * aspect);
            }
            int left = (src.getWidth() - cropW) / 2;
            int top = (src.getHeight() - cropH) / 2;
            boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");

            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Rect from = new Rect(left, top, left + cropW, top + cropH);
            RectF to = new RectF(0, 0, width, height);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (circle) {
                if (!png) {
                    canvas.drawColor(Color.WHITE);
                }
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(from), to, Matrix.ScaleToFit.FILL);
                BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                canvas.drawOval(to, paint);
            } else {
                canvas.drawBitmap(src, from, to, paint);
            }
            try (OutputStream os = context.getContentResolver().openOutputStream(output)) {
                if (os == null) {
                    return false;
                }
                out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            }
            return true;
        } catch (Exception e) {
            Timber.tag(TAG).e("crop failed: " + e.getMessage());
            return false;
        }
    }

    public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Timber.tag(TAG).e("decode failed: " + uri + ", " + e.getMessage());
            return null;
        }
    }

    /**
     * A readable file path for uri: its own path for file uris; for content uris the media
     * store's file when it can be read, else a copy in the cache folder.
     */
    @SuppressWarnings("deprecation")
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex != -1 && cursor.getString(dataIndex) != null) {
                    File file = new File(cursor.getString(dataIndex));
                    if (file.isFile() && file.canRead()) {
                        return file.getPath();
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // fall back to a copy
        }
        if (name == null) {
            name = "pick_" + System.currentTimeMillis();
        }
        // Only characters that survive Uri.parse(path).getPath().
        File copy = new File(context.getCacheDir(), name.replaceAll("[^A-Za-z0-9._-]", "_"));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            Timber.tag(TAG).e("copy of " + uri + " failed: " + e.getMessage());
            return null;
        }
    }

    /** A frame of the video at path (the one at its start), null when none can be read. */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            Timber.tag(TAG).e("no frame of " + path + ": " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }
}
