/*
 * Launches the system camera so it writes the photo to a URI the caller supplies; the result
 * arrives at whichever activity ends up starting the request.
 */
package com.garnorex.aichat.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public abstract class PictureCaptureHelper {
    public static void takePicture(Activity activity, Uri mOutputUri, int requestCode) {
        Activity topActivity = com.garnorex.base.utils.ActivityStackManager.getInstance().getCurrentActivity();
        // When the top of the activity stack has the simple class name MainWebViewShowActivity,
        // that activity launches the intent instead of the one passed in, so onActivityResult with
        // requestCode is delivered there.
        if (topActivity != null && topActivity.getClass().getSimpleName().equals("MainWebViewShowActivity")) {
            activity = topActivity;
        }
        new StringBuilder().append("takePicture: activity:").append(activity.getClass().getSimpleName());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            // setFlags replaces any existing flags; the write grant lets the camera app write into
            // a content URI given as EXTRA_OUTPUT.
            takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
        }

        activity.startActivityForResult(takePictureIntent, requestCode);
    }

}
