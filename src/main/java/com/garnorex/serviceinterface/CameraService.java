/*
 * Declares an ARouter provider for camera work: bridge actions, QR code scanning and its results,
 * image crop results, and saving images.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CameraService extends IProvider {
    /**
     * An int constant of 11 that every user of this interface shares, so changing it changes the
     * value for all of them.
     */
    int REQ_CODE_SCAN_QRCODE = 11;
    void handleData(String action, Activity activity, String callbackId, String data);

    void handleQRCodeData(String data);

    void scanQrcodeForNative(Activity activity);

    void clickButton();

    void clickBack();

    void handleCallBack(String data);

    /**
     * Takes an Intent, the form in which Android hands back the result of an activity.
     */
    void handleImageCrop(Intent data);

    void saveQRCodePic();

    void saveNetImage(String url);

    /**
     * Returns an int rather than a boolean, so it can report more than two states.
     */
    int getCameraPermissionStatus(Activity activity);
}
