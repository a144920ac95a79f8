package com.garnorex.base.views.photoview;

import android.widget.ImageView;

/** Told of a tap on the photo: x and y as fractions of the view's width and height. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
