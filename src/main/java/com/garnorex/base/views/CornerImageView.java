package com.garnorex.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped both to its full bounds, through the outline, and to a rounded-rect path
 * built from cornerRadii on every draw.
 */
public class CornerImageView extends AppCompatImageView {
    private Path clipPath = new Path();
    private float[] cornerRadii = new float[8]; // [左上Rx, 左上Ry, 右上Rx, 右上Ry, ...]

    public CornerImageView(@NonNull Context context) {
        this(context, null);
    }

    public CornerImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect visibleRect = new Rect();
                visibleRect.set(0, 0, view.getWidth(), view.getHeight());
                // A zero radius gives a square outline, and clipping to it hides whatever lies
                // outside the view bounds.
                outline.setRoundRect(visibleRect, 0);
                outline.setAlpha(1);
            }
        });

        setClipToOutline(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is cleared before adding so round rects do not pile up across draws.
        if (!clipPath.isEmpty()) {
            clipPath.reset();
        }

        float w = getWidth();
        float h = getHeight();
        RectF rectF = new RectF(0, 0, w, h);
        // Eight values, an x and y radius per corner, clockwise from top left.
        clipPath.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }
}
