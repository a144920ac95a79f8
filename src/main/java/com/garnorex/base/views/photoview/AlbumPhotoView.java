/*
 * Remembers where each touch went down. When the view's click fires, it reports that point to the
 * OnPhotoTapListener as fractions of the view's size. onTouchEvent must see ACTION_DOWN before
 * performClick for those fractions to be current.
 */
package com.garnorex.base.views.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/** Album photo page: shows the picture fitted and reports taps on it. */
public class AlbumPhotoView extends AppCompatImageView {
    private OnPhotoTapListener photoTapListener;
    private float downX;
    private float downY;

    public AlbumPhotoView(Context context) {
        super(context);
    }

    public AlbumPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (photoTapListener != null) {
            // A zero width or height gives 0 instead of dividing by zero. A tap at (150, 400) in a
            // 300x800 view reports 0.5, 0.5.
            photoTapListener.onPhotoTap(this, getWidth() == 0 ? 0 : downX / getWidth(), getHeight() == 0 ? 0 : downY / getHeight());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return super.onTouchEvent(event);
    }
}
