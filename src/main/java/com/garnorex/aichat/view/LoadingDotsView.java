/*
 * Shows the three-dot TripleFadeLoader drawable and ties its animation to this view's visibility:
 * it runs when the view is set VISIBLE and stops for any other visibility.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.garnorex.base.views.TripleFadeLoader;

/**
 * Three fading dots shown while an effect is generated; they run while the view is visible.
 */
public class LoadingDotsView extends ImageView {
    private final TripleFadeLoader loader = new TripleFadeLoader();

    public LoadingDotsView(Context context) {
        this(context, null);
    }

    public LoadingDotsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(loader);
        // Starts the animation at once when the view begins visible, since setVisibility may never
        // be called.
        if (getVisibility() == VISIBLE) {
            loader.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            loader.start();
        } else {
            loader.stop();
        }
    }
}
