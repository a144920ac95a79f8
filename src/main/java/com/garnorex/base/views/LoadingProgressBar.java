/*
 * A ProgressBar subclass that adds no behaviour; both constructors pass their arguments straight
 * to ProgressBar.
 */
package com.garnorex.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Spinner shown while a picture loads. */
public class LoadingProgressBar extends ProgressBar {
    public LoadingProgressBar(Context context) {
        super(context);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
