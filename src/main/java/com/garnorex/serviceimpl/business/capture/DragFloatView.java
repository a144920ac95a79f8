/*
 * Shows a draggable card over an activity. create() asks the subclass for its content view, wraps
 * it in a DragLayout and adds that wrapper to the activity's android.R.id.content frame, at the
 * end edge, vertically centred, with a 12 dp margin. The card is added at most once. isAdded()
 * checks that the wrapper still has a parent, and dismiss() detaches the wrapper and drops it, so
 * a later create() builds a fresh one. Dragging changes only the wrapper's translation, so the
 * layout params and gravity stay as create() set them.
 */
package com.garnorex.serviceimpl.business.capture;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view floating over an activity's content that the user can drag. Subclasses give the
 * content (onCreateView) and fill it (applyData, setButtons) before create() shows it.
 */
public abstract class DragFloatView {

    protected final Activity activity;
    /**
     * The wrapper added to the content frame; null before create() and after dismiss().
     */
    private DragLayout root;

    public DragFloatView(Activity activity) {
        this.activity = activity;
    }

    /** The data the view shows. */
    public abstract void applyData(String data);

    /** The buttons of the view, as configured (JSON). */
    public abstract void setButtons(String config);

    /**
     * Called once per create(), with the activity as context; the returned view becomes the only
     * child of the drag wrapper.
     */
    protected abstract View onCreateView(Context context);

    /** Builds the view and adds it over the activity's content, at the right edge. */
    public void create() {
        // A second create() while the card is shown, or one on a finishing activity, adds nothing.
        if (isAdded() || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        root = new DragLayout(activity);
        root.addView(onCreateView(activity));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL);
        int margin = dp(12);
        params.setMargins(margin, margin, margin, margin);
        content.addView(root, params);
    }

    public boolean isAdded() {
        // root can be non-null yet detached, so the parent check is what decides.
        return root != null && root.getParent() != null;
    }

    public void dismiss() {
        if (isAdded()) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // Cleared even when not attached, so the next create() starts over.
        root = null;
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 1.5 gives 9 px.
     */
    protected int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /** Moves with the finger once a touch turns into a drag; taps still reach the children. */
    private static class DragLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private float startTranslationX;
        private float startTranslationY;
        private boolean dragging;

        DragLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepting starts only once the finger leaves the slop circle; until then the
            // children get the events, so taps on buttons still click.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the layout itself moves while
                    // dragging; local coordinates would shift with it.
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    startTranslationX = getTranslationX();
                    startTranslationY = getTranslationY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With a slop of 16 px, a move of (10, 12) is 15.6 px and stays a tap; (12,
                    // 12) is about 17 px and starts the drag.
                    if (Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Claiming the down lets the later moves reach this layout when no child
                    // consumed the touch.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The finger's offset from the down point is added to the translation held at
                    // the down: start 0, down at x 300 and now at x 340 gives translationX 40.
                    setTranslationX(startTranslationX + ev.getRawX() - downX);
                    setTranslationY(startTranslationY + ev.getRawY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }
}
