/*
 * Shows a list of colours as one rounded bar whose horizontal gradient runs through them in order,
 * left to right. setColors keeps a copy and requests a redraw, and onDraw rebuilds the gradient
 * for the current width on every draw.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a light effect: its theme colours as a rounded horizontal gradient.
 */
public class LightEffectView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private List<Integer> colors = new ArrayList<>();

    public LightEffectView(Context context) {
        this(context, null);
    }

    public LightEffectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors == null ? new ArrayList<>() : new ArrayList<>(colors);
        invalidate();
    }

    /**
     * Returns the internal copy itself, not a new list.
     */
    public List<Integer> getColors() {
        return colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.isEmpty()) return;
        // LinearGradient needs at least two colours, so a single colour is repeated, which gives a
        // solid bar.
        int[] array = new int[Math.max(2, colors.size())];
        for (int i = 0; i < array.length; i++) {
            // Alpha is forced to opaque, so a colour given as plain RGB such as 0x00FF00 still
            // shows.
            array[i] = colors.get(Math.min(i, colors.size() - 1)) | 0xFF000000;
        }
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, array, null, Shader.TileMode.CLAMP));
        rect.set(0, 0, getWidth(), getHeight());
        // The corner radius is a quarter of the height; for example, a 40 px tall bar gets 10 px
        // corners.
        float radius = getHeight() / 4f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
