/*
 * Carries one WebView file-upload request from a WebChromeClient to a picker activity and back.
 * openFileChooser takes one of three routes. The picker route and the no-storage route use
 * PhotoPickerHelper, and the legacy route asks for permissions first. The legacy, no-storage and
 * simple routes start activities with request code 111, and the host activity must pass the result
 * to onFileChooseCallback. Camera capture intents store their target paths in photoPath and
 * videoPath, which the callback falls back to when no content Uri comes back. Each path ends by
 * calling uploadCallback with either a one-element Uri array or null.
 */
package com.garnorex.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import timber.log.Timber;

/**
 * WebView 文件选择器帮助类
 */
public class FileChooserHelper {
    private static final String LOG_TAG = "WebChromeFileChooserHelper";

    private RxPermissions permissionHelper;
    private Activity activity;
    private PhotoPickerHelper chooserConfig;
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Pending WebView result receiver; clearUploadMessage nulls it after sending null, so it is
     * answered at most once on that path.
     */
    private ValueCallback uploadCallback;
    /**
     * Guards the permission subscriber, which can emit more than once, so the legacy chooser opens
     * only on the first emission that passes the checks.
     */
    private int permissionRequestCount = 0;
    /**
     * Absolute cache-dir paths of the pending camera outputs; set when a capture intent is built,
     * read by onFileChooseCallback, reset by clearUploadMessage.
     */
    private String photoPath;
    private String videoPath;

    /**
     * Keeps references only; nothing is shown until openFileChooser is called.
     */
    public FileChooserHelper(Activity activity, ValueCallback uploadCallback,
                             WebChromeClient.FileChooserParams fileChooserParams) {
        this.activity = activity;
        this.uploadCallback = uploadCallback;
        this.fileChooserParams = fileChooserParams;
        this.permissionHelper = new RxPermissions(activity);
    }

    /**
     * True if any accept type contains "image", or if params exist but carry a null type array;
     * false when params are null. Example: {"image/png"} gives true, {"application/pdf"} gives
     * false.
     */
    private boolean acceptsImage() {
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            for (String type : acceptTypes) {
                if (type.contains("image")) {
                    return true;
                }
            }
        }
        return fileChooserParams != null && fileChooserParams.getAcceptTypes() == null;
    }

    /**
     * Same rule as acceptsImage with "video"; with a null type array both methods return true, so
     * callers then treat the request as image-and-video.
     */
    private boolean acceptsVideo() {
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            for (String type : acceptTypes) {
                if (type.contains("video")) {
                    return true;
                }
            }
        }
        return fileChooserParams != null && fileChooserParams.getAcceptTypes() == null;
    }

    /**
     * Fast path: if all three checks already pass, the legacy chooser opens without a request;
     * otherwise the permission stream decides.
     */
    private void checkPermissionsThenChoose() {
        //请求存储授权
        if (permissionHelper.f(Manifest.permission.READ_EXTERNAL_STORAGE)
                && permissionHelper.f(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissionHelper.f(Manifest.permission.CAMERA)) {
            showFileChooserLegacy();
            return;
        }
        // Each emission is checked again against all three permissions; a single emission whose b
        // is false cancels the upload via clearUploadMessage.
        permissionHelper.l(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(
                        permission -> {
                            logMessage("permission " + permission.a + ",isGranted:" + permission.b);
                            if (permission.b) {
                                if (permissionHelper.f(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        && permissionHelper.f(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && permissionHelper.f(Manifest.permission.CAMERA)) {
                                    // Without this counter, repeated passing emissions would
                                    // launch several choosers for one upload.
                                    if (permissionRequestCount == 0) {
                                        showFileChooserLegacy();
                                        permissionRequestCount++;
                                    }
                                }
                            } else {
                                // 权限拒绝，清除上传回调
                                clearUploadMessage();
                            }
                        }, error -> {
                            // A stream error also releases the WebView callback so the page is not
                            // left waiting.
                            Timber.tag(LOG_TAG).d(error);
                            clearUploadMessage();
                        });
    }

    /**
     * Answers the WebView with null and drops the camera paths. The WebView expects onReceiveValue
     * for every chooser request, so this is what frees it after a cancel, a denial or an error.
     */
    private void clearUploadMessage() {
        logMessage("clearUploadMessage");
        photoPath = null;
        videoPath = null;
        if (uploadCallback != null) {
            logMessage("clearUploadMessage#onReceiveValue");
            try {
                uploadCallback.onReceiveValue(null);
                // Nulled only after a successful call; if onReceiveValue throws, the exception is
                // just logged and the reference stays.
                uploadCallback = null;
            } catch (Exception e) {
                logMessage("clearUploadMessage#onReceiveValue .exception=" + e.toString());
            }
        }
    }

    /**
     * Builds a camera intent whose output goes to a fresh photoPath. It overwrites any earlier
     * path, so only the most recently built capture intent is tracked.
     */
    private Intent createImageCaptureIntent() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp keeps file names distinct between uploads, e.g.
        // externalPhoto_1700000000000.png.
        photoPath = activity.getCacheDir() + File.separator + "externalPhoto_" + System.currentTimeMillis() + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(photoPath));
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            imageCaptureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        }
        return imageCaptureIntent;
    }

    /**
     * Video counterpart of createImageCaptureIntent, writing to videoPath.
     */
    private Intent createVideoCaptureIntent() {
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoPath = activity.getCacheDir() + File.separator + "externalVideo_" + System.currentTimeMillis() + ".mp4";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri videoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(videoPath));
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
            videoCaptureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
        }
        // Quality value 1 asks the camera for high quality.
        videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        return videoCaptureIntent;
    }

    private void logMessage(String message) {
        Timber.tag(LOG_TAG).i(message);
    }

    private void showFileChooserLegacy() {
        try {
            logMessage("showFileChooserLegacy");

            // 创建文件选择Intent
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // 设置文件类型
            if (acceptsImage()) {
                contentSelectionIntent.setType("image/*");
            } else if (acceptsVideo()) {
                contentSelectionIntent.setType("video/*");
            } else {
                contentSelectionIntent.setType("*/*");
            }

            // 创建相机拍摄Intent
            Intent videoCaptureIntent = acceptsVideo() ? createVideoCaptureIntent() : null;
            // Both capture intents are built when both kinds are accepted; video is built first,
            // but the chooser lists the image capture first.
            Intent imageCaptureIntent = acceptsImage() ? createImageCaptureIntent() : null;

            // 创建Chooser
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

            // Camera apps appear as extra entries beside the content picker; with neither kind
            // accepted, only the content picker is shown.
            if (imageCaptureIntent != null && videoCaptureIntent != null) {
                // 同时显示图片和视频拍摄
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCaptureIntent, videoCaptureIntent});
            } else if (imageCaptureIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCaptureIntent});
            } else if (videoCaptureIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{videoCaptureIntent});
            }

            // 使用唯一的requestCode
            int REQUEST_CODE_FILE_CHOOSER = 111;
            // The 111 is not checked anywhere here; the host activity must route this result to
            // onFileChooseCallback.
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            logMessage("showFileChooserLegacy exception:" + e.getMessage());
        }
    }

    private void showFileChooserNoStoragePermission() {
        try {
            logMessage("showFileChooserNoStoragePermission");

            // 创建文件选择Intent
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // 设置文件类型
            if (acceptsImage() && !acceptsVideo()) {
                contentSelectionIntent.setType("image/*");
            } else if (acceptsVideo() && !acceptsImage()) {
                contentSelectionIntent.setType("video/*");
            } else {
                contentSelectionIntent.setType("*/*");
            }

            // 创建相机拍摄Intent
            Intent imageCaptureIntent = acceptsImage() && permissionHelper.f(Manifest.permission.CAMERA) ? createImageCaptureIntent() : null;
            // With the f check false, no capture intent is built, so photoPath and videoPath stay
            // as they were.
            Intent videoCaptureIntent = acceptsVideo() && permissionHelper.f(Manifest.permission.CAMERA) ? createVideoCaptureIntent() : null;

            // 创建Chooser
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            if (imageCaptureIntent != null && videoCaptureIntent != null) {
                // 同时显示图片和视频拍摄
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCaptureIntent, videoCaptureIntent});
            } else if (imageCaptureIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCaptureIntent});
            } else if (videoCaptureIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{videoCaptureIntent});
            }

            // 使用唯一的requestCode
            int REQUEST_CODE_FILE_CHOOSER = 111;
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            logMessage("showFileChooserNoStoragePermission exception:" + e.getMessage());
            // On any failure it retries with a plain content picker that has no camera entries.
            showSimpleFileChooser();
        }
    }

    /**
     * Picks the PhotoPickerHelper launcher from the accepted types; with neither kind accepted,
     * the single-image launcher is used.
     */
    private void showFileChooserWithConfig() {
        if (chooserConfig == null) {
            showFileChooserNoStoragePermission();
            return;
        }

        // 根据文件类型调用相应的选择方法
        if (acceptsImage() && acceptsVideo()) {
            // A null accept-type array makes both checks true, so this branch is taken.
            chooserConfig.launchSingleImageOrVideo();
        } else if (acceptsVideo()) {
            chooserConfig.launchSingleVideo();
        } else {
            chooserConfig.launchSingleImage();
        }
    }

    private void showSimpleFileChooser() {
        try {
            // 创建文件选择Intent
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // 设置文件类型，优先图片
            if (acceptsImage()) {
                contentSelectionIntent.setType("image/*");
            } else if (acceptsVideo()) {
                contentSelectionIntent.setType("video/*");
            } else {
                contentSelectionIntent.setType("*/*");
            }

            // 使用唯一的requestCode
            int REQUEST_CODE_FILE_CHOOSER = 111;
            // Launches the content intent directly, without a chooser wrapper; if that fails, the
            // upload is cancelled with null.
            activity.startActivityForResult(contentSelectionIntent, REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            logMessage("showSimpleFileChooser exception:" + e.getMessage());
            clearUploadMessage();
        }
    }

    /**
     * 打开文件选择器，包括处理权限和调用文件选择
     */
    public void openFileChooser() {
        // If PhotoPickerHelper.isPhotoPickerAvailable() returns true, no permission request is
        // made; otherwise the legacy path runs after the permission checks.
        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            if (chooserConfig != null) {
                showFileChooserWithConfig();
            } else {
                showFileChooserNoStoragePermission();
            }
        } else {
            checkPermissionsThenChoose();
        }
    }

    /**
     * Resolves the picked Uri. The order of sources is the returned data first, then an existing
     * photo file, then an existing video file on API 31+. With no Uri found, it answers null.
     */
    public void onFileChooseCallback(int resultCode, Intent data) {
        try {
            logMessage("fileChooseCallback");
            // A cancel or a missing intent yields null here, so a camera result is then looked for
            // on disk.
            Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            //无文件选择时，尝试获取拍照相片
            if (uri == null && !TextUtils.isEmpty(photoPath)) {
                // exists() ensures a capture that was abandoned does not yield a Uri to an empty
                // path.
                File image = new File(photoPath);
                if (image.exists()) {
                    uri = Uri.fromFile(image);
                    // The broadcast asks the media scanner to index the new photo.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }
            //区分sdk版本，新版本sdk，则尝试获取视频录像
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && uri == null && !TextUtils.isEmpty(videoPath)) {
                // The file is used only on API 31 and above; on older versions a recorded video
                // without returned data ends as a null answer.
                File video = new File(videoPath);
                if (video.exists()) {
                    uri = Uri.fromFile(video);
                }
            }
            if (uri != null) {
                logMessage("onReceiveValue:" + uri.getPath());
                try {
                    // The answer is always a single-element array; an exception from the callback
                    // is only logged.
                    uploadCallback.onReceiveValue(new Uri[]{uri});
                } catch (Exception e) {
                    logMessage("onReceiveValue--->ResultCallback" + e.toString());
                }
            } else {
                clearUploadMessage();
            }
        } catch (Exception error) {
            Timber.tag(LOG_TAG).d(error);
            clearUploadMessage();
        }
    }
}
