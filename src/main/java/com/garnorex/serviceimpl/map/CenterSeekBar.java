/*
 * A horizontal slider whose fill runs from the center of the track to the thumb instead of from
 * the left end. The constructor reads the thumb, fill and background drawables and the min, max
 * and progress values from styled attributes, and uses built-in drawables when an attribute is
 * missing. onMeasure sets the track width and height and places thumbX from progress. Touch moves
 * turn the x position into progress, update thumbX and notify the listener. onDraw draws the
 * background, the center fill and the thumb, whose left edge is held at the centered position
 * until the thumb has moved past it.
 */
package com.garnorex.serviceimpl.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class CenterSeekBar extends View {

    private Drawable thumb;

    private Drawable progressDrawable;

    private Drawable backgroundDrawable;

    private int progress;

    private int maxProgress;

    private int minProgress;

    /**
     * Set to 1 on ACTION_DOWN; only then do moves change progress.
     */
    private int dragging;

    /**
     * Track width: starts as the background's intrinsic width and is replaced by the resolved size
     * in onMeasure, without the extra thumb width.
     */
    private int width;

    private int height;

    private int thumbWidth;

    private int thumbHeight;

    /**
     * Thumb x position in pixels; the width / 2 value means the center.
     */
    private int thumbX = 0;

    /**
     * Left edge of a thumb centered on the track; onDraw never lets the thumb's left edge cross it
     * toward the far side.
     */
    private int thumbLeft = 0;

    private OnSeekBarChangeListener listener;

    /**
     * Lower bound on the content height computed in onMeasure.
     */
    int minHeight = 12;

    int minWidth;

    int maxWidth;

    int maxHeight;

    /**
     * onMeasure adds these fields, not the View's own padding, to the measured size.
     */
    protected int paddingLeft = 0;

    protected int paddingRight = 0;

    protected int paddingTop = 0;

    protected int paddingBottom = 0;

    public CenterSeekBar(Context context) {
        this(context, null);
    }

    public CenterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CenterSeekBar, defStyleAttr, defStyleAttr);
        thumb = array.getDrawable(R.styleable.CenterSeekBar_thumb);
        if (thumb == null) {
            // Built-in defaults apply when the layout gives no drawable.
            thumb = getResources().getDrawable(R.drawable.seekbar_thumb_selector);
        }
        progressDrawable = array.getDrawable(R.styleable.CenterSeekBar_progressDrawable);
        if (progressDrawable == null) {
            progressDrawable = getResources().getDrawable(R.drawable.seekbar_progress);
        }
        backgroundDrawable = array.getDrawable(R.styleable.CenterSeekBar_backgroundDrawable);
        if (backgroundDrawable == null) {
            backgroundDrawable = getResources().getDrawable(R.drawable.seekbar_background);
        }
        progress = array.getInt(R.styleable.CenterSeekBar_progress, 0);
        minProgress = array.getInt(R.styleable.CenterSeekBar_min, 0);
        maxProgress = array.getInt(R.styleable.CenterSeekBar_max, 0);
        // Sizes come from intrinsic drawable sizes; width and height are overwritten by onMeasure,
        // while the thumb sizes stay fixed.
        height = backgroundDrawable.getIntrinsicHeight();
        width = backgroundDrawable.getIntrinsicWidth();
        thumbHeight = thumb.getIntrinsicHeight();
        thumbWidth = thumb.getIntrinsicWidth();
        array.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setState returns true only when the thumb's look changed, such as after setPressed
        // during a touch, so a redraw happens only then.
        if (thumb != null && thumb.isStateful()
                && thumb.setState(getDrawableState())) {
            invalidateDrawable(thumb);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getMinProgress() {
        return minProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is inset by half a thumb on each side so the thumb ends do not hang past
        // it.
        backgroundDrawable.setBounds(thumbWidth / 2, 0, width - thumbWidth / 2, height);
        backgroundDrawable.draw(canvas);
        if (thumbX > width / 2) {
            // The fill is drawn only when the thumb is at least one thumb width from the center,
            // so no sliver shows under the thumb.
            if(thumbX - width / 2 >= thumbWidth) {
                progressDrawable.setBounds(width / 2, 0, thumbX, height);
                progressDrawable.draw(canvas);
            }
            // With width 200 and thumbWidth 20, thumbLeft is 90. thumbX 150 gives left 130 and a
            // fill from 100 to 150, while thumbX 105 gives left 85, which is raised to 90.
            int left = thumbX - thumbWidth;
            if (left <= thumbLeft) {
                left = thumbLeft;
            }
            thumb.setBounds(left, 0, left + thumbWidth, thumbHeight);
        } else if (thumbX < width / 2) {
            if(width / 2 - thumbX >= thumbWidth) {
                progressDrawable.setBounds(thumbX, 0, width / 2, height);
                progressDrawable.draw(canvas);
            }
            // Left of center, the thumb's left edge sits at thumbX and is capped at thumbLeft.
            int left = thumbX;
            if (left >= thumbLeft) {
                left = thumbLeft;
            }
            thumb.setBounds(left, 0, left + thumbWidth, thumbHeight);
        } else {
            // At the center, with width 200 and thumbWidth 20, the test gives 100 - 110 = -10, so
            // no fill is drawn and the thumb covers 90 to 110.
            if(width / 2 - (thumbWidth / 2 + thumbX) >= thumbWidth) {
                progressDrawable.setBounds(thumbX + thumbWidth / 2, 0, width / 2, height);
                progressDrawable.draw(canvas);
            }
            thumb.setBounds(thumbX - thumbWidth / 2, 0, thumbX + thumbWidth / 2, thumbHeight);
        }

        thumb.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = progressDrawable;
        Drawable thumb = this.thumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();

        int dw = 0;
        int dh = 0;
        if (d != null) {
            // With minWidth, maxWidth and maxHeight left at 0, dw is 0, and dh becomes 12 or the
            // thumb height if that is larger.
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
            dh = Math.max(thumbHeight, dh);
        }

        dw += paddingLeft + paddingRight;
        dh += paddingTop + paddingBottom;

        width = resolveSizeAndState(dw, widthMeasureSpec, 0);
        height = resolveSizeAndState(dh, heightMeasureSpec, 0);

        // Every measure pass places the thumb at the current progress (the center without a range).
        thumbX = maxProgress == minProgress ? width / 2 : (progress - minProgress) * width / (maxProgress - minProgress);
        // Width 200 and thumbWidth 20 give thumbLeft 90.
        thumbLeft = width / 2 - thumbWidth / 2;

        // The reported width is the track width plus one thumb width; the width field keeps the
        // track value for drawing and touch.
        setMeasuredDimension(width + thumbWidth, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = 1;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a parent such as a scrolling container from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // Example: width 200, thumbWidth 20, touch x 100 gives (100 - 10) / 180 = 0.5.
                    // With min -50 and max 50, progressDif is 50, thumbX is 50 * 180 / 100 + 10 =
                    // 100, and progress is 0. Without a range (min equal to max) the thumb stays
                    // at the center.
                    float ratio = event.getX() <= thumbWidth / 2 ? 0
                            : event.getX() >= width - thumbWidth / 2 ? 1 : Math.abs(
                            event.getX() - thumbWidth / 2) / (width - thumbWidth);
                    // The cast truncates, so a ratio of 0.337 over a range of 100 gives 33.
                    int progressDif = (int) ((maxProgress - minProgress) * ratio);
                    thumbX = maxProgress == minProgress ? width / 2
                            : progressDif * (width - thumbWidth) / (maxProgress - minProgress) + thumbWidth / 2;
                    this.progress = progressDif + minProgress;
                    // Clamping keeps progress inside the bounds even if rounding or the ratio puts
                    // it outside.
                    if (this.progress > maxProgress) {
                        this.progress = maxProgress;
                    } else if (this.progress < minProgress) {
                        this.progress = minProgress;
                    }
                    if (listener != null) {
                        listener.onProgressChanged(this, this.progress, true);
                    }
                }
                // Redraws on every move, even when no drag has started.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setMaxProgress(int maxProgress) {
        // thumbX is not recomputed here; the thumb moves on the next measure pass or setProgress
        // call.
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Values at or outside a bound set progress to that bound.
        if (progress >= maxProgress) {
            this.progress = maxProgress;
        } else if (progress <= minProgress) {
            this.progress = minProgress;
        } else {
            this.progress = progress;
        }
        // With min 0, max 100 and width 200, progress 30 puts thumbX at 60.
        thumbX = maxProgress == minProgress ? width / 2 : (progress - minProgress) * width / (maxProgress - minProgress);
        invalidate();
    }

    /**
     * The view calls onStartTrackingTouch on ACTION_DOWN, onProgressChanged with fromUser true on
     * each drag move, and onStopTrackingTouch on ACTION_UP.
     */
    public interface OnSeekBarChangeListener {

        /**
         * start move slider
         */
        void onStartTrackingTouch(CenterSeekBar seekBar);

        /**
         * moving
         */
        void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser);

        /**
         * stop move slider
         */
        void onStopTrackingTouch(CenterSeekBar seekBar);
    }
}
