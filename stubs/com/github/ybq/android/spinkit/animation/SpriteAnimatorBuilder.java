/*
 * Stand-in for Android-SpinKit's SpriteAnimatorBuilder (library not served): builds a repeating
 * animator of a sprite's alpha over key fractions.
 */
package com.github.ybq.android.spinkit.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteAnimatorBuilder {
    private final Sprite sprite;
    private PropertyValuesHolder alpha;
    private long duration = 2000;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    public SpriteAnimatorBuilder alpha(float[] fractions, Integer... values) {
        Keyframe[] frames = new Keyframe[Math.min(fractions.length, values.length)];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Keyframe.ofInt(fractions[i], values[i]);
        }
        alpha = PropertyValuesHolder.ofKeyframe("alpha", frames);
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The fractions are ignored in this stub, and build eases the whole cycle with one
     * AccelerateDecelerateInterpolator, whereas SpinKit's builder eases between the given key
     * fractions.
     */
    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, alpha);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }
}
