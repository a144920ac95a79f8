package com.garnorex.serviceimpl.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.R;
import com.garnorex.serviceinterface.CameraService;
import com.garnorex.serviceinterface.event.ShowToastEvent;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * The phone-camera service. Its one caller (CoreActivity, NeedPermissionEvent 201 from the page's
 * Camera.saveNetImage or the image viewer's save button) uses saveNetImage; the other members
 * have no caller in the app.
 */
@Route(path = "/cameraService/camera")
public class CameraServiceImpl implements CameraService {

    private static final String TAG = "CameraServiceImpl";

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Downloads the image at url (or reads the phone's file at that path) into the album; a toast tells the user whether it was saved. */
    @Override
    public void saveNetImage(String url) {
        new Thread(() -> {
            String saved = null;
            // The album viewer hands a file of the phone (the live view's snapshots), the page a URL.
            boolean local = !url.startsWith("http");
            Request request = local ? null : new Request.Builder().url(url).build();
            try (Response response = local ? null : new OkHttpClient().newCall(request).execute()) {
                byte[] bytes = local ? java.nio.file.Files.readAllBytes(new java.io.File(url.replaceFirst("^file://", "")).toPath())
                        : response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
                Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                            "IMG_" + System.currentTimeMillis(), null);
                }
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "saveNetImage %s", url);
            }
            Timber.tag(TAG).i("saveNetImage %s -> %s", url, saved);
            EventBus.getDefault().post(new ShowToastEvent(saved != null
                    ? R.string.save_screenshot_success : R.string.save_screenshot_failed));
        }, "saveNetImage").start();
    }

    // No caller in the app uses the members below.

    @Override
    public void handleData(String action, Activity activity, String callbackId, String data) {
    }

    @Override
    public void handleQRCodeData(String data) {
    }

    @Override
    public void scanQrcodeForNative(Activity activity) {
    }

    @Override
    public void clickButton() {
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void handleCallBack(String data) {
    }

    @Override
    public void handleImageCrop(Intent data) {
    }

    @Override
    public void saveQRCodePic() {
    }

    @Override
    public int getCameraPermissionStatus(Activity activity) {
        return 0;
    }
}
