/*
 * Draws an animated rainbow wave: every frame it builds a path along a sine curve whose height
 * itself varies with x, fills the area below it with a sweep gradient centred on the view,
 * advances the wave angle by 2 degrees and requests the next frame.
 */
package com.garnorex.aichat.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorWaveView extends View {
    /**
     * Seven colour stops; with null positions the sweep gradient spreads them evenly around the
     * circle.
     */
    private int[] colors = {Color.parseColor("#FF0000"), Color.parseColor("#FF7F00"), Color.parseColor("#FFFF00"),
        Color.parseColor("#00FF00"), Color.parseColor("#0000FF"), Color.parseColor("#4B0082"), Color.parseColor("#8F00FF")};

    private float angle = 0.0f;
    private float phase = 0.0f;
    private int amplitude = 50;
    private Paint paint;
    private Path path;
    private SweepGradient gradient;


    public ColorWaveView(Context context) {
        this(context, null);
    }

    public ColorWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        gradient = new SweepGradient(0,0, colors, null);
        paint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears to fully transparent before drawing so the previous frame's wave does not remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        path.reset();
        int width = getWidth();
        int height = getHeight();
        path.moveTo(0, height / 2);
        for (int x = 0; x <= width; x++) {
            // The offset from mid-height is (amplitude + 30·sin(phase + 0.02x)) · sin(angle + x
            // degrees), so its size swings between 20 and 80 px. With angle 0 and phase 0: at x =
            // 0 the second sine is 0 and y is mid-height; at x = 90 it is 1 and the first factor
            // is 50 + 30·sin(1.8) ≈ 79.2, so y ≈ height/2 + 79.2.
            float y = (float) (height / 2 + (amplitude + 30 * (float) Math.sin(phase + x * 0.02f)) *
                Math.sin((angle + x) * Math.PI / 180));
            path.lineTo(x, y);
        }

        // Runs down to the bottom-right corner and back along the bottom edge, so the filled shape
        // is the area under the wave.
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        canvas.drawPath(path, paint);
        // Wrapped into 0–360 so the angle stays small; sin repeats every 360 degrees, so the wave
        // looks the same after wrapping.
        angle += 2;
        if (angle >= 360) {
            angle -= 360;
        }
        // Requests another draw right away, which keeps the animation running for as long as the
        // view is drawn.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Matrix matrix = new Matrix();
        gradient.setLocalMatrix(matrix);

        // The gradient was created with its centre at (0,0); translating by half the new width and
        // height moves that centre to the middle of the view, e.g. (150, 50) for a 300×100 view.
        matrix = buildCenterMatrix(w, h);
        gradient.setLocalMatrix(matrix);
    }

    private Matrix buildCenterMatrix(int w, int h) {
        Matrix matrix = new Matrix();
        int centerX = w / 2;
        int centerY = h / 2;
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }
}
