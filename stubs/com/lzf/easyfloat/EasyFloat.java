// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, 1.x API), which no registry here
// serves. It shows one float view as an overlay in the activity's content (not a system
// window): the layout is inflated, handed to the OnInvokeView, placed by gravity and offsets,
// and can be dragged; with SidePattern.RESULT_HORIZONTAL it settles at the nearer side edge.
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.lang.ref.WeakReference;

/**
 * Tracks at most one float view, held weakly and shared by the whole process, so each show()
 * replaces the last; the library keeps floats by activity and tag, and its dismiss and isShow take
 * those as arguments.
 */
public class EasyFloat {

    private static WeakReference<View> shownView;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static boolean isShow() {
        View view = shownView == null ? null : shownView.get();
        return view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE;
    }

    public static void dismiss() {
        View view = shownView == null ? null : shownView.get();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        shownView = null;
    }

    public static class Builder {
        private final Activity activity;
        private SidePattern sidePattern;
        private int gravity = Gravity.TOP | Gravity.START;
        private int offsetX;
        private int offsetY;
        private boolean dragEnable = true;
        private int layoutId;
        private OnInvokeView invokeView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /** Replaces any float view shown before. */
        public void show() {
            dismiss();
            ViewGroup content = activity.findViewById(android.R.id.content);
            View view = LayoutInflater.from(activity).inflate(layoutId, content, false);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            params.leftMargin = offsetX;
            params.rightMargin = offsetX;
            params.topMargin = offsetY;
            params.bottomMargin = offsetY;
            content.addView(view, params);
            if (dragEnable) {
                view.setOnTouchListener(new DragListener(sidePattern));
            }
            shownView = new WeakReference<>(view);
        }
    }

    /** Moves the view with the finger; a touch that does not move stays a click. */
    private static class DragListener implements View.OnTouchListener {
        private final SidePattern sidePattern;
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean dragging;

        DragListener(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getTranslationX();
                    startY = v.getTranslationY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        dragging = true;
                    }
                    if (dragging) {
                        v.setTranslationX(startX + dx);
                        v.setTranslationY(startY + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        v.performClick();
                    } else if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                        settleAtSide(v);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    return true;
                default:
                    return false;
            }
        }

        private static void settleAtSide(View v) {
            View parent = (View) v.getParent();
            if (parent == null) {
                return;
            }
            float left = v.getLeft() + v.getTranslationX();
            float center = left + v.getWidth() / 2f;
            float targetLeft = center < parent.getWidth() / 2f ? 0 : parent.getWidth() - v.getWidth();
            v.animate().translationX(v.getTranslationX() + targetLeft - left).setDuration(200).start();
        }
    }
}
