package com.garnorex.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.base.R;

/**
 * Shown over the main web view when the page fails to load: a message and a retry button. It
 * takes the touches, so the broken page under it cannot be used.
 */
public class WebErrorView extends LinearLayout {

    private final View retryBtn;

    public WebErrorView(@NonNull Context context) {
        this(context, null);
    }

    public WebErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setBackgroundResource(R.drawable.bg_web_err);
        LayoutInflater.from(context).inflate(R.layout.lds_web_error_view, this, true);
        retryBtn = findViewById(R.id.btn_try_again);
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        retryBtn.setOnClickListener(listener);
    }
}
