/*
 * Frame laid over the video that turns a drag into relative moves for the fling listener, but only
 * when its helper has that listener and the attached view is an IpcSurfaceView zoomed past scale
 * 1. A down event starts the fling, each move reports the pixel change since the previous event,
 * and any other action ends it. In every other state the touch gets FrameLayout's default
 * handling.
 */
package com.garnorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garnorex.base.views.FlingViewHelper;

/**
 * Frame over the video that turns a one-finger drag into fling moves of the attached view while it is
 * zoomed; otherwise the touch goes on to the view below (the surface's swipes).
 */
public class FlingView extends FrameLayout {

    private final FlingViewHelper helper = new FlingViewHelper();
    private View attachView;
    private float lastX;
    private float lastY;

    public FlingView(Context context) {
        super(context);
    }

    public FlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingViewHelper getFlingViewHelper() {
        return helper;
    }

    public void setAttachView(View view) {
        this.attachView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FlingViewHelper.Listener l = helper.getFlingListener();
        // Both conditions are checked on every event, so a return to scale 1 during a drag hands
        // the rest of the gesture to the default handling.
        if (l == null || !(attachView instanceof IpcSurfaceView && ((IpcSurfaceView) attachView).getScale() > 1f)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                l.onFlingStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each delta is measured from the previous event, not from the down point. For
                // example, x going 100, 104, 110 reports 4 and then 6.
                l.onFlingMove((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            // Up, cancel and second-finger events all end the fling.
            default:
                l.onFlingEnd();
                return true;
        }
    }
}
