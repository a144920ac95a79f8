package smarthome.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Start screen over the page while it loads: a plain white area. The animated form fades in
 * and then tells the listener it is complete; the default form stays until hidden.
 */
public class SplashView extends FrameLayout {

    private static final long ANIMATION_DURATION = 1000L;

    public interface AnimationCompleteListener {
        void onComplete();
    }

    private AnimationCompleteListener animationCompleteListener;
    private boolean animating;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Touches do not reach the page below while the splash shows.
        setClickable(true);
    }

    public void setAnimationCompleteListener(AnimationCompleteListener listener) {
        this.animationCompleteListener = listener;
    }

    public void showAnimatedSplash() {
        setVisibility(View.VISIBLE);
        animating = true;
        setAlpha(0.3f);
        animate().alpha(1f).setDuration(ANIMATION_DURATION).withEndAction(() -> {
            animating = false;
            if (animationCompleteListener != null) {
                animationCompleteListener.onComplete();
            }
        }).start();
    }

    public void showDefaultSplash() {
        animate().cancel();
        animating = false;
        setAlpha(1f);
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        animate().cancel();
        animating = false;
        setVisibility(View.GONE);
    }

    public boolean isAnimating() {
        return animating;
    }
}
