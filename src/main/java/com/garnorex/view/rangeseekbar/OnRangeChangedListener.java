/*
 * Hears a RangeSeekBar's value changes, with whether the user made them, and the start and end of
 * each thumb drag.
 */
package com.garnorex.view.rangeseekbar;

/**
 * Changes of a RangeSeekBar.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
