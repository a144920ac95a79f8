/*
 * Runs property animations on Android views through ObjectAnimator and AnimatorSet: a combined
 * scale-and-translate with optional start and end callbacks, a plain scale, and an alpha fade-in.
 * The two scale methods keep their newest set in static fields so cancelAnimations can later jump
 * those sets to their final values. Only the most recently started set of each kind is reachable
 * that way, and fade-ins are not tracked at all.
 */
package com.garnorex.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public abstract class AnimationUtils {
    /**
     * Holds the set from the latest startScaleTranslate call; each call replaces it rather than
     * adding to it.
     */
    static AnimatorSet translateSet;
    static AnimatorSet scaleSet;

    /**
     * Uses end() rather than cancel(), so views snap to their target values and the translateSet
     * listener still fires, which means an attached callback's onAnimationEnd runs here too.
     */
    public static void cancelAnimations() {
        if (scaleSet != null && scaleSet.isStarted()) {
            scaleSet.end();
        }
        if (translateSet != null && translateSet.isStarted()) {
            translateSet.end();
        }
    }

    /**
     * Animates scaleX and scaleY from fromScale to toScale, translationX from fScaleX to tScaleX
     * and translationY from fScaleY to tScaleY. All four use the same duration in milliseconds and
     * start together; callback may be null.
     */
    public static void startScaleTranslate(View view, int duration, float fromScale, float toScale, float fScaleX, float tScaleX, float fScaleY, float tScaleY, final AnimationCallback callback) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale);
        scaleXAnimator.setDuration(duration);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);
        scaleYAnimator.setDuration(duration);

        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(view, "translationX", fScaleX, tScaleX);
        translateXAnimator.setDuration(duration);
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(view, "translationY", fScaleY, tScaleY);
        translateYAnimator.setDuration(duration);

        translateSet = new AnimatorSet();
        translateSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // playTogether makes the set's start and end events bracket all four animators, so
        // onAnimationEnd fires once, after they have all finished.
        translateSet.playTogether(scaleXAnimator, scaleYAnimator, translateXAnimator, translateYAnimator);
        translateSet.start();
    }


    public static void scaleView(View view, long duration, float fromScale, float toScale) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale);
        scaleXAnimator.setDuration(duration);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);
        scaleYAnimator.setDuration(duration);

        scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleXAnimator, scaleYAnimator);
        scaleSet.start();
    }

    public static void fadeIn(View view, long duration) {
        // Visibility is forced to VISIBLE first, because animating alpha alone on a GONE or
        // INVISIBLE view would show nothing.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alphaAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimator);
        animatorSet.start();
    }

    public interface AnimationCallback {
        void onAnimationEnd();

        void onAnimationStart();
    }
}
