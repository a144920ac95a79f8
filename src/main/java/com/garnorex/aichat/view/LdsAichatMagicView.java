/*
 * Draws a level meter as vertical bars centred on the view's middle line, one bar per value given
 * to updateWave, all filled with a left-to-right violet-to-cyan gradient. onSizeChanged builds the
 * gradient for the current width, and onDraw lays the bars out from the stored copy of the levels.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Listening wave: one bar per level (0..1), across the width, under a colour gradient.
 */
public class LdsAichatMagicView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float> levels = new ArrayList<>();

    public LdsAichatMagicView(Context context) {
        this(context, null);
    }

    public LdsAichatMagicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the list, so later changes by the caller show only after the next call; null clears
     * the bars.
     */
    public void updateWave(List<Float> values) {
        levels = values == null ? new ArrayList<>() : new ArrayList<>(values);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.parseColor("#7B61FF"),
                Color.parseColor("#00C2FF"), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = levels.size();
        if (count == 0) return;
        // Each value gets an equal slot across the width, but its bar fills only the first 60% of
        // that slot, leaving a gap; for example, a 300 px width with 10 levels gives 30 px slots
        // with 18 px bars.
        float barWidth = getWidth() / (float) count;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A level of 1 reaches the top and bottom edges, and a level of 0.5 spans the middle
            // half; the 1 px floor keeps a silent level visible as a 2 px line.
            float half = Math.max(1f, levels.get(i) * centerY);
            canvas.drawRect(i * barWidth, centerY - half, (i + 0.6f) * barWidth, centerY + half, paint);
        }
    }
}
