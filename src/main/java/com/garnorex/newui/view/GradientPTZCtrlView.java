/*
 * Maps a touch to a direction by the axis on which it lies further from the centre, filtered by a
 * bitmask of allowed directions. A press calls onDirection, then a Runnable on the main-thread
 * Handler calls onMove every intervalMills until release or cancel, which calls onRelease. The
 * pressed field links the touch handler and the repeat loop: setting it to NONE ends the loop.
 */
package com.garnorex.newui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * PTZ pad: a press near an edge reports that direction (0 left, 1 right, 2 up, 3 down), repeated
 * every interval while held, and the release.
 */
public class GradientPTZCtrlView extends FrameLayout {

    public interface OnPtzListener {
        void onRelease();

        void onMove(int dir);

        void onDirection(int dir);
    }

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int UP = 2;
    public static final int DOWN = 3;
    private static final int NONE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPtzListener listener;
    private boolean enable = true;
    private int intervalMills = 300;
    /** Directions that may be used, bits up 8, down 4, left 2, right 1. */
    private int direction = 15;
    private int pressed = NONE;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (pressed != NONE && listener != null) {
                listener.onMove(pressed);
                // Reschedules itself, so the delay is read anew each tick and a changed interval
                // applies to the next move.
                handler.postDelayed(this, intervalMills);
            }
        }
    };

    public GradientPTZCtrlView(Context context) {
        this(context, null);
    }

    public GradientPTZCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes through setEnable so the starting background matches the enabled state.
        setEnable(true);
    }

    public void setOnDirectTapListener(OnPtzListener listener) {
        this.listener = listener;
    }

    public void setIntervalMills(int intervalMills) {
        this.intervalMills = intervalMills;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // placeholder pad: orange while it steers, grey while the camera can't be steered
        setBackgroundColor(Color.parseColor(enable ? "#FF6A00" : "#8A8A8F"));
    }

    private int directionAt(float x, float y) {
        // Offsets from the centre: in a 200×200 view a touch at (30,120) gives dx -70 and dy 20,
        // so the horizontal axis wins and the result is LEFT.
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        int dir;
        int bit;
        // A tie, the exact centre included, goes to the vertical axis, where dy 0 counts as DOWN.
        if (Math.abs(dx) > Math.abs(dy)) {
            dir = dx < 0 ? LEFT : RIGHT;
            bit = dx < 0 ? 2 : 1;
        } else {
            dir = dy < 0 ? UP : DOWN;
            bit = dy < 0 ? 8 : 4;
        }
        // A direction whose bit is clear gives NONE; with mask 12 (up and down) every left or
        // right press yields NONE.
        return (direction & bit) != 0 ? dir : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press already in progress still gets its UP or CANCEL after disabling, so the repeat
        // stops and onRelease fires.
        if ((!enable && pressed == NONE) || listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = directionAt(event.getX(), event.getY());
                if (pressed != NONE) {
                    listener.onDirection(pressed);
                    handler.postDelayed(repeat, intervalMills);
                }
                // Returns true even for NONE, so the view keeps receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                if (pressed != NONE) {
                    pressed = NONE;
                    listener.onRelease();
                }
                return true;
            default:
                // Moves are consumed without effect: the direction is fixed at press time, and
                // sliding to another edge does not change it.
                return true;
        }
    }
}
