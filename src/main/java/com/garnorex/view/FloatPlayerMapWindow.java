package com.garnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Small map of the visible part of a zoomed video.
 */
public class FloatPlayerMapWindow extends FrameLayout {

    public FloatPlayerMapWindow(Context context) {
        super(context);
    }

    public FloatPlayerMapWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
