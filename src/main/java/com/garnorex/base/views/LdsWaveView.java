/*
 * Draws one green bar, centred vertically, whose height is the view height times the amplitude's
 * magnitude, capped at the full height. setAmplitude stores the value and invalidates, so onDraw
 * repaints with it. For example, a height of 200 and an amplitude of -0.3 give a 60-pixel bar from
 * y 70 to 130.
 */
package com.garnorex.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Voice wave: a bar whose height follows the amplitude (0..1).
 */
public class LdsWaveView extends View {

    private final Paint paint = new Paint();
    private float amplitude;

    public LdsWaveView(Context context) {
        this(context, null);
    }

    public LdsWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
        invalidate();
    }

    public float getAmplitude() {
        return amplitude;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() * Math.min(1f, Math.abs(amplitude));
        canvas.drawRect(0, (getHeight() - h) / 2, getWidth(), (getHeight() + h) / 2, paint);
    }
}
