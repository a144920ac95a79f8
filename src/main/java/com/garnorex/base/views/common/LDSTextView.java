/*
 * An AppCompatTextView subclass with the three usual view constructors, each passing its arguments
 * unchanged to the superclass. It adds no behaviour, so its text handling and AppCompat styling
 * are those of AppCompatTextView.
 */
package com.garnorex.base.views.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view; layouts and dialogs use it wherever text is shown.
 */
public class LDSTextView extends AppCompatTextView {

    public LDSTextView(@NonNull Context context) {
        super(context);
    }

    public LDSTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LDSTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
