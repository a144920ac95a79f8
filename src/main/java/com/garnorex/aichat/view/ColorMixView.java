/*
 * Fills a circle centered in the view with a sweep gradient, so the given colors run around the
 * circle. onSizeChanged records the center, and onDraw builds a new gradient from the current
 * colors on each draw. setColors puts a 50/50 blend between each neighboring pair of colors before
 * storing them, while the initial three colors are used as they are.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorMixView extends View {

    private Paint paint;
    private float radius;
    /**
     * Used as given until setColors replaces it with the extended array; onDraw needs at least two
     * entries.
     */
    private int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
    private float centerX, centerY;

    public ColorMixView(Context context) {
        this(context, null);
    }

    public ColorMixView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorMixView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorMixView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private int[] withMidpoints(int[] colors) {
        // n colors become 2n - 1 entries: {RED, GREEN, BLUE} becomes RED, blend(RED, GREEN),
        // GREEN, blend(GREEN, BLUE), BLUE.
        int[] extended = new int[colors.length * 2 - 1];
        for (int i = 0; i < colors.length - 1; i++) {
            extended[i * 2] = colors[i];
            extended[i * 2 + 1] = blendColors(colors[i], colors[i + 1]);  // 中间混色
        }
        // The loop stops before the last color, so the last color is copied here with no blend
        // after it.
        extended[extended.length - 1] = colors[colors.length - 1];
        return extended;
    }

    private void initPaint() {
        paint = new Paint();
    }

    private int blendColors(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        // Integer averaging rounds down and ignores alpha: RED and GREEN average to rgb(127, 127,
        // 0), fully opaque.
        int r = (r1 + r2) / 2;
        int g = (g1 + g2) / 2;
        int b = (b1 + b2) / 2;

        return Color.rgb(r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors == null || colors.length < 2) {
            return;
        }

        // Passing null positions spreads the colors evenly around the circle, starting from the
        // positive x axis.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, null);
        paint.setShader(sweepGradient);

        // The radius is half the shorter side, so the circle fits inside the view.
        float radius = Math.min(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Record the center here because onDraw builds its gradient around these coordinates.
        centerX = w / 2f;
        centerY = h / 2f;
        radius = Math.min(centerX, centerY);
    }

    public void setColors(int[] newColors) {
        this.colors = this.withMidpoints(newColors);
        invalidate();
    }
}
