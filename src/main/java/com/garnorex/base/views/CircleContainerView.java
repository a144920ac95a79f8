/*
 * Paints a filled circle, with an optional shadow, centered in the view, and clips its children to
 * that circle. init reads the attributes or defaults, then reads the XML padding attributes as
 * base padding. updatePadding adds room for blur, spread and the shadow offset. onDraw paints the
 * circle, and dispatchDraw recomputes the same center and radius to clip only the child drawing.
 * The radius is either fixed or, when none is given, fitted to the view size.
 */
package com.garnorex.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.module_base.R;

public class CircleContainerView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    /**
     * Base padding comes only from the XML attributes and stays 0 when the view is built without
     * them.
     */
    private int basePaddingLeft;
    private int basePaddingTop;
    private int basePaddingRight;
    private int basePaddingBottom;
    private float shadowBlur;
    private float shadowSpread;
    /**
     * True when no radius was given; the radius is then derived from the view size on every draw.
     */
    private boolean autoRadius;
    private float radius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private float shadowAlpha;
    private int circleColor;

    public CircleContainerView(@NonNull Context context) {
        this(context, null);
    }

    public CircleContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int withAlpha(int color, float ratio) {
        int alpha = Math.round(ratio * 255f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private void init(Context context, AttributeSet attrs) {
        // onDraw runs only because willNotDraw is cleared. The software layer lets the shadow
        // layer render on the circle, which hardware rendering supports for non-text drawing only
        // from API 28.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleContainerView);

            // -1 marks an absent attribute, and any negative value turns on auto radius.
            float r = ta.getDimension(R.styleable.CircleContainerView_ccv_radius, -1f);
            autoRadius = r < 0;
            radius = autoRadius ? 0f : r;

            shadowDx = ta.getDimension(R.styleable.CircleContainerView_ccv_shadowDx, 0);
            shadowDy = ta.getDimension(R.styleable.CircleContainerView_ccv_shadowDy, dpToPx(2f));
            // The default blur is 0, so no shadow is drawn unless one is set. The default dy of 2
            // dp still adds bottom padding.
            shadowBlur = ta.getDimension(R.styleable.CircleContainerView_ccv_shadowBlur, 0f);
            shadowSpread = ta.getDimension(R.styleable.CircleContainerView_ccv_shadowSpread, 0f);

            shadowColor = ta.getColor(R.styleable.CircleContainerView_ccv_shadowColor, Color.BLACK);
            shadowAlpha = ta.getFloat(R.styleable.CircleContainerView_ccv_shadowAlpha, 0.12f);

            circleColor = ta.getColor(R.styleable.CircleContainerView_ccv_color, Color.WHITE);

            ta.recycle();
        } else {
            autoRadius = true;
            radius = 0f;

            shadowDx = 0f;
            shadowDy = dpToPx(2f);
            shadowBlur = 0f;
            shadowSpread = 0f;
            shadowColor = Color.BLACK;
            shadowAlpha = 0.12f;
            circleColor = Color.WHITE;
        }
        paint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            // The padding attributes are read directly into the base fields. padding is the
            // fallback for each side, and paddingStart or paddingEnd, when given, replace left or
            // right.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.padding,
                    android.R.attr.paddingLeft,
                    android.R.attr.paddingTop,
                    android.R.attr.paddingRight,
                    android.R.attr.paddingBottom,
                    android.R.attr.paddingStart,
                    android.R.attr.paddingEnd
            });

            int padding   = ta.getDimensionPixelSize(0, 0);
            basePaddingLeft   = ta.getDimensionPixelSize(1, padding);
            basePaddingTop    = ta.getDimensionPixelSize(2, padding);
            basePaddingRight  = ta.getDimensionPixelSize(3, padding);
            basePaddingBottom = ta.getDimensionPixelSize(4, padding);

            // -1 marks an unset start or end; only values of 0 or more override left and right.
            int paddingStart = ta.getDimensionPixelSize(5, -1);
            int paddingEnd   = ta.getDimensionPixelSize(6, -1);
            if (paddingStart >= 0) basePaddingLeft = paddingStart;
            if (paddingEnd   >= 0) basePaddingRight = paddingEnd;

            ta.recycle();
        }
        updatePadding();
    }

    /**
     * Example: blur 0, spread 0, dx 0, dy 2 px and base padding 0 give 0, 0, 0, 2; each addition
     * is truncated to int.
     */
    private void updatePadding() {
        int blurPadding = (int) (shadowBlur + shadowSpread);

        int left = basePaddingLeft + blurPadding;
        int top = basePaddingTop + blurPadding;
        int right = basePaddingRight + blurPadding;
        int bottom = basePaddingBottom + blurPadding;

        if (shadowDx > 0) right += (int) shadowDx;
        else left += (int) Math.abs(shadowDx);

        if (shadowDy > 0) bottom += (int) shadowDy;
        else top += (int) Math.abs(shadowDy);

        setPadding(left, top, right, bottom);
    }

    /**
     * Must compute the same center and radius as onDraw so the clip matches the painted circle.
     * Auto example: a 100 by 100 view with blur 0, spread 0, dx 0 and dy 2 gives min(100, 98) / 2
     * = 49.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        float halfBlurWidth = shadowBlur + shadowSpread;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = autoRadius
                ? Math.min(getWidth() - 2 * halfBlurWidth - Math.abs(shadowDx), getHeight() - 2 * halfBlurWidth - Math.abs(shadowDy)) / 2f
                : radius;

        // 3. 裁剪子视图为圆形（仅对子视图生效，不影响阴影）
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // 4. 绘制子视图（此时已被裁剪）
        super.dispatchDraw(canvas);

        // 5. 恢复画布，避免影响后续绘制（如边框、其他 UI）
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1. 计算圆形参数
        float halfBlurWidth = shadowBlur + shadowSpread;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = autoRadius
                ? Math.min(getWidth() - 2 * halfBlurWidth - Math.abs(shadowDx), getHeight() - 2 * halfBlurWidth - Math.abs(shadowDy)) / 2f
                : radius;

        // With blur, the circle is first drawn with the shadow layer. The unconditional draw below
        // then paints it again without one, over the shadowed pass.
        if (shadowBlur > 0) {

            // 2. 绘制阴影（利用 ShadowLayer 自带模糊）
            int shadowArgb = withAlpha(shadowColor, shadowAlpha);
            paint.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowArgb);

            paint.setColor(circleColor);
            canvas.drawCircle(cx, cy, r, paint);
        }

        // Cleared so the plain fill and any later use of this paint carry no shadow.
        paint.clearShadowLayer();
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, r, paint);
        // 3. 裁剪子视图为圆形（仅对子视图生效，不影响阴影）
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /**
     * Fixes the radius and turns off auto sizing; padding is left unchanged.
     */
    public void setCircleRadius(float radius) {
        this.radius = radius;
        this.autoRadius = false;
        invalidate();
    }
}
