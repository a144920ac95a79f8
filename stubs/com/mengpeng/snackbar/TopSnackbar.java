/*
 * Stand-in for the TopSnackbar library (com.mengpeng.snackbar, not served), under its obfuscated names:
 * a bar at the top of the window's content that shows for its duration, then is dismissed.
 */
package com.mengpeng.snackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TopSnackbar {
    /** The bar: the text first, then what the caller adds. */
    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final List<BaseTransientBottomBar.k> callbacks = new ArrayList<>();
    private final Runnable timeout = () -> dismiss(BaseTransientBottomBar.k.DISMISS_EVENT_TIMEOUT);
    private int duration;

    private TopSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new SnackbarLayout(parent.getContext());
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        view.addView(textView);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** duration: -2 until dismissed, -1 short, 0 long, else milliseconds. */
    public static TopSnackbar make(View view, CharSequence text, int duration) {
        View content = view.findViewById(android.R.id.content);
        return new TopSnackbar((ViewGroup) (content != null ? content : view), text, duration);
    }

    /** The bar's view. */
    public SnackbarLayout h() {
        return view;
    }

    /** Shown. */
    public boolean j() {
        return view.getParent() != null;
    }

    /** Shown or about to be. */
    public boolean k() {
        return j();
    }

    /** Show. */
    public void p() {
        if (j()) return;
        parent.addView(view);
        for (BaseTransientBottomBar.k callback : new ArrayList<>(callbacks)) callback.onShown(this);
        if (duration != -2) HANDLER.postDelayed(timeout, duration == -1 ? 1500 : duration == 0 ? 2750 : duration);
    }

    /** Dismiss. */
    public void f() {
        dismiss(BaseTransientBottomBar.k.DISMISS_EVENT_MANUAL);
    }

    private void dismiss(int event) {
        HANDLER.removeCallbacks(timeout);
        if (!j()) return;
        parent.removeView(view);
        for (BaseTransientBottomBar.k callback : new ArrayList<>(callbacks)) callback.onDismissed(this, event);
    }

    /** Add a callback. */
    public TopSnackbar c(BaseTransientBottomBar.k callback) {
        callbacks.add(callback);
        return this;
    }

    /** Set the duration. */
    public TopSnackbar n(int duration) {
        this.duration = duration;
        return this;
    }
}
