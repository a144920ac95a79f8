/*
 * Stand-in for Android-SpinKit's CircleSprite (library not served): a filled circle in its draw bounds.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleSprite extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(getAlpha());
        float radius = Math.min(drawBounds.width(), drawBounds.height()) / 2f;
        canvas.drawCircle(drawBounds.centerX(), drawBounds.centerY(), radius, paint);
    }
}
