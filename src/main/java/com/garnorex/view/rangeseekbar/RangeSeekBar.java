/*
 * Single-thumb SeekBar running from 0 to 100 that acts as a range bar. Its own change listener
 * forwards every progress change to the range listener, with the progress as both the left and the
 * right value. Drag start and stop are reported as the left thumb, and Thumb reads the same
 * progress back.
 */
package com.garnorex.view.rangeseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar (0-100) whose left thumb is the value; the listener hears the user's changes.
 */
public class RangeSeekBar extends SeekBar {

    /** The left thumb. */
    public class Thumb {
        public float getProgress() {
            return RangeSeekBar.this.getProgress();
        }
    }

    private final Thumb leftSeekBar = new Thumb();
    private String indicatorDecimalFormat;
    private String indicatorStringFormat;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        // The bar installs its own SeekBar listener here, so calling setOnSeekBarChangeListener
        // again would replace it and stop the range listener's calls.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both values are the one progress, so 40 gives left 40 and right 40. Changes made
                // in code arrive too, with isFromUser false.
                if (listener != null) listener.onRangeChanged(RangeSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(RangeSeekBar.this, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(RangeSeekBar.this, true);
            }
        });
    }

    public Thumb getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setIndicatorTextDecimalFormat(String format) {
        indicatorDecimalFormat = format;
    }

    public void setIndicatorTextStringFormat(String format) {
        indicatorStringFormat = format;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Kept for the time-range mode; this bar has one thumb. */
    public void setTimeRangeState(boolean timeRange) {
    }
}
