/*
 * A FrameLayout that builds a fill paint in each constructor and exposes static width, height and
 * radius that every instance shares. Its onDraw only calls FrameLayout's, so neither the paint nor
 * the static fields are used for drawing here.
 */
package com.garnorex.newui.view.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class RadarRangeView extends FrameLayout {
    public static int width;
    public static int height;
    /**
     * These static values stay 0 until other code assigns them, and one assignment applies to
     * every instance.
     */
    public static float radius;
    private Paint paint;

    public RadarRangeView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#80000000"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public RadarRangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RadarRangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }
}
