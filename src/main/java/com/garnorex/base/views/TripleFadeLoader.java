/*
 * Draws three circles in a row across the square clipped from the bounds, each fading on a 1400 ms
 * loop with staggered starts so they flash in sequence.
 */
package com.garnorex.base.views;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder;
import com.github.ybq.android.spinkit.sprite.CircleSprite;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.sprite.SpriteContainer;

public class TripleFadeLoader extends SpriteContainer {
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect clipSquare = clipSquare(bounds);
        // Each dot is 2*size square; width 150 gives size 10 and 20 px dots.
        final int size = (int) (clipSquare.width() / 15.0);
        int top = clipSquare.centerY() - size;
        int bottom = clipSquare.centerY() + size;
        new StringBuilder().append("onBoundsChange: ").append(clipSquare.width()).append("==").append(clipSquare.left);
        for (int i = 0; i < getChildCount(); i++) {
            // Dots start a third of the width apart: width 150, left 0 gives 0, 50, 100.
            int left = (int) (clipSquare.width() * i / 3.0 + clipSquare.left);
            getChildAt(i).setDrawBounds(left, top, left + size * 2, bottom);
        }
    }

    @Override
    public void onChildCreated(Sprite... sprites) {
        super.onChildCreated(sprites);
        // Relies on onCreateChild giving three sprites; the first dot starts without delay.
        sprites[1].setAnimationDelay(160);
        sprites[2].setAnimationDelay(320);
    }

    @Override
    public Sprite[] onCreateChild() {
        return new Sprite[]{
                new FadeCircleSprite(),
                new FadeCircleSprite(),
                new FadeCircleSprite()
        };
    }

    private class FadeCircleSprite extends CircleSprite {

        FadeCircleSprite() {
            super();
            // Hidden until its delayed animation starts.
            setAlpha(0);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // Alpha falls from 255 to 0 over the first 700 ms, then stays 0 for the rest of the
            // cycle.
            float[] fractions = new float[]{0f, 0.5f, 0.8f, 1f};
            return new SpriteAnimatorBuilder(this).
                    alpha(fractions, 255, 0, 0, 0).
                    duration(1400L).
                    easeInOut(fractions)
                    .build();
        }
    }
}
