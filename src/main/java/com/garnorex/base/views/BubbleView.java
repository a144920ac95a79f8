/*
 * Draws a rounded speech bubble with a blurred drop shadow and an optional arrow on one of four
 * corners, and lays its children inside the bubble body. init reads attributes or defaults and
 * keeps the XML padding as a base. updatePadding then adds room for the shadow and the arrow.
 * buildPath runs on every onDraw, uses the same insets, and traces the outline clockwise from the
 * top-left. An optional centered TextView child holds the text. Setters change the stored fields
 * and redraw, and setArrowDirection also recomputes padding.
 */
package com.garnorex.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.module_base.R;

public class BubbleView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    // 箭头位置：0 左上，1 右上，2 左下，3 右下，4 无箭头
    private int arrowDirection;
    /**
     * Corner radii in pixels. buildPath draws each corner as a quadratic curve whose control point
     * is the corner itself, so the curve only approximates a circular arc.
     */
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomLeft;
    private float radiusBottomRight;
    private float arrowWidth;
    private float arrowHeight;
    /**
     * Shadow offset in pixels; its sign decides which side receives the extra padding and path
     * inset.
     */
    private float shadowDx;
    private float shadowDy;
    /**
     * shadowBlur plus shadowSpread is the margin kept clear on every side for the blurred shadow.
     */
    private float shadowBlur;
    private float shadowSpread;
    private int shadowColor;
    /**
     * Fraction from 0 to 1, applied as the shadow alpha through withAlpha.
     */
    private float shadowAlpha;
    private int bubbleColor;
    /**
     * Created lazily, only when text comes from XML or from setText; null until then.
     */
    private TextView textView;
    private int textColor;
    private float textSize;
    private int textStyle;

    /**
     * The caller's padding before shadow and arrow room are added. It is kept separately so
     * updatePadding can run again without stacking its additions.
     */
    private int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;

    public BubbleView(@NonNull Context context) {
        this(context, null);
    }

    public BubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Replaces the alpha of color with ratio scaled to 0–255; the default 0.12 gives round(30.6),
     * which is alpha 31.
     */
    private int withAlpha(int color, float ratio) {
        int alpha = Math.round(ratio * 255f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Recomputes the outline from the current size. Example at density 1 with the defaults (blur
     * 24, spread 0, dx 0, dy 4) on a 200 by 100 view: left 24, top 24, right 176, bottom 72. An
     * arrow on the left then moves left to 42, and the arrow is drawn in the freed 18 px strip.
     */
    private void buildPath() {
        path.reset();

        float shapeWidth = getWidth();
        float shapeHeight = getHeight();
        float halfBlurWidth = shadowBlur + shadowSpread;
        float leftPadding = halfBlurWidth + (shadowDx < 0 ? Math.abs(shadowDx) : 0);
        float topPadding = halfBlurWidth + (shadowDy < 0 ? Math.abs(shadowDy) : 0);
        // rightPadding and bottomPadding are the x and y coordinates of the right and bottom
        // edges, not distances from the view edge.
        float rightPadding = (shapeWidth - halfBlurWidth) - (shadowDx > 0 ? shadowDx : 0);
        float bottomPadding = (shapeHeight - halfBlurWidth) - (shadowDy > 0 ? shadowDy : 0);

        // Only codes 0 to 3 reserve arrow room; any other value draws a plain rounded rectangle.
        switch (arrowDirection) {
            case 0:
                leftPadding += arrowWidth;
                break;
            case 1:
                rightPadding -= arrowWidth;
                break;
            case 2:
                leftPadding += arrowWidth;
                break;
            case 3:
                rightPadding -= arrowWidth;
                break;
        }

        bounds.set(leftPadding, topPadding, rightPadding, bottomPadding);

        float rTL = radiusTopLeft;
        float rTR = radiusTopRight;
        float rBR = radiusBottomRight;
        float rBL = radiusBottomLeft;

        // 从左上开始（顺时针）
        path.moveTo(leftPadding + rTL, topPadding);

        // 顶部
        path.lineTo(rightPadding - rTR, topPadding);

        // 右上角
        if (arrowDirection == 1) { // 箭头在右上，朝右
            // With the arrow on this corner, the corner stays square. The path runs to the corner
            // and out to the arrow tip. It then curves back, with its control point 30% of the
            // arrow width beyond the edge, and lands arrowHeight down the side. Finally it returns
            // to the corner before continuing.
            path.lineTo(rightPadding, topPadding);

            path.lineTo(rightPadding + arrowWidth, topPadding);
            path.quadTo(rightPadding + arrowWidth * 0.3f, topPadding, rightPadding, topPadding + arrowHeight);

            path.lineTo(rightPadding, topPadding);
            path.lineTo(rightPadding, topPadding + rTR);
        } else {
            path.quadTo(rightPadding, topPadding, rightPadding, topPadding + rTR);
        }

        // 右侧
        path.lineTo(rightPadding, bottomPadding - rBR);

        // 右下角
        if (arrowDirection == 3) { // 箭头在右下，朝右
            // Mirror of the top-right arrow: the tip lies on the bottom edge and the curve rises
            // arrowHeight up the right side.
            path.lineTo(rightPadding, bottomPadding);
            path.lineTo(rightPadding + arrowWidth, bottomPadding);

            path.quadTo(rightPadding + arrowWidth * 0.3f, bottomPadding, rightPadding, bottomPadding - arrowHeight);

            path.lineTo(rightPadding, bottomPadding);
            path.lineTo(rightPadding - rBR, bottomPadding);
        } else {
            path.quadTo(rightPadding, bottomPadding, rightPadding - rBR, bottomPadding);
        }

        // 底部
        path.lineTo(leftPadding + rBL, bottomPadding);

        // 左下角
        if (arrowDirection == 2) { // 箭头在左下，朝左
            // Mirror of the bottom-right arrow on the left, with the tip reaching into the strip
            // reserved by the left inset.
            path.lineTo(leftPadding, bottomPadding);
            path.lineTo(leftPadding - arrowWidth, bottomPadding);

            path.quadTo(leftPadding - arrowWidth * 0.3f, bottomPadding, leftPadding, bottomPadding - arrowHeight);

            path.lineTo(leftPadding, bottomPadding);
            path.lineTo(leftPadding, bottomPadding - rBL);
        } else {
            path.quadTo(leftPadding, bottomPadding, leftPadding, bottomPadding - rBL);
        }

        // 左侧
        path.lineTo(leftPadding, topPadding + rTL);

        // 左上角
        if (arrowDirection == 0) { // 箭头在左上，朝左
            // Either branch ends at leftPadding + rTL on the top edge, the point where the path
            // began, so close adds no visible segment.
            path.lineTo(leftPadding, topPadding);
            path.lineTo(leftPadding - arrowWidth, topPadding);

            path.quadTo(leftPadding - arrowWidth * 0.3f, topPadding, leftPadding, topPadding + arrowHeight);

            path.lineTo(leftPadding, topPadding);
            path.lineTo(leftPadding + rTL, topPadding);
        } else {
            path.quadTo(leftPadding, topPadding, leftPadding + rTL, topPadding);
        }

        path.close();
    }

    /**
     * Scales by display density only; at density 3, 12 dp gives 36 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private void init(Context context, AttributeSet attrs) {
        // FrameLayout skips onDraw by default; without this the bubble would not be painted.
        setWillNotDraw(false);
        // A software layer makes the paint's shadow layer render on the path, since hardware
        // rendering supports shadow layers on non-text drawing only from API 28.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray ta = null;
        String text = null;
        // Defaults in pixels, shared by both branches so a view with and without attributes looks
        // the same.
        float defRadius = dpToPx(12f);
        float defArrowWidth = dpToPx(18f);
        float defArrowHeight = dpToPx(15f);
        if (attrs != null) {
            ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
            radiusTopLeft = ta.getDimension(R.styleable.BubbleView_bv_radiusTopLeft, defRadius);
            radiusTopRight = ta.getDimension(R.styleable.BubbleView_bv_radiusTopRight, defRadius);
            radiusBottomLeft = ta.getDimension(R.styleable.BubbleView_bv_radiusBottomLeft, defRadius);
            radiusBottomRight = ta.getDimension(R.styleable.BubbleView_bv_radiusBottomRight, defRadius);

            // The default of 4 means no arrow.
            arrowDirection = ta.getInt(R.styleable.BubbleView_bv_arrowDirection, 4);
            arrowWidth = ta.getDimension(R.styleable.BubbleView_bv_arrowWidth, defArrowWidth);
            arrowHeight = ta.getDimension(R.styleable.BubbleView_bv_arrowHeight, defArrowHeight);

            shadowDx = ta.getDimension(R.styleable.BubbleView_bv_shadowDx, 0f);
            shadowDy = ta.getDimension(R.styleable.BubbleView_bv_shadowDy, dpToPx(4f));
            shadowBlur = ta.getDimension(R.styleable.BubbleView_bv_shadowBlur, dpToPx(24f));
            shadowSpread = ta.getDimension(R.styleable.BubbleView_bv_shadowSpread, 0f);
            shadowColor = ta.getColor(R.styleable.BubbleView_bv_shadowColor, Color.BLACK);
            shadowAlpha = ta.getFloat(R.styleable.BubbleView_bv_shadowAlpha, 0.12f);

            bubbleColor = ta.getColor(R.styleable.BubbleView_bv_bubbleColor, Color.WHITE);

            text = ta.getString(R.styleable.BubbleView_bv_text);
            textColor = ta.getColor(R.styleable.BubbleView_bv_textColor, Color.parseColor("#333333"));
            textSize = ta.getDimension(R.styleable.BubbleView_bv_textSize, spToPx(14f));
            textStyle = ta.getInt(R.styleable.BubbleView_bv_textStyle, 0);

            // Every value is read into fields before recycling, so the TextView built below does
            // not touch the array.
            ta.recycle();
            // Without attributes no TextView is made here; the first setText call creates one.
            if (!TextUtils.isEmpty(text)) {
                addTextView(text, textColor, textSize, textStyle);
            }
        } else {
            radiusTopLeft = defRadius;
            radiusTopRight = defRadius;
            radiusBottomLeft = defRadius;
            radiusBottomRight = defRadius;

            arrowDirection = 4;
            arrowWidth = defArrowWidth;
            arrowHeight = defArrowHeight;

            shadowDx = 0f;
            shadowDy = dpToPx(4f);
            shadowBlur = dpToPx(24f);
            shadowSpread = 0f;
            shadowColor = Color.BLACK;
            shadowAlpha = 0.12f;

            bubbleColor = Color.WHITE;

            textColor = Color.parseColor("#333333");
            textSize = spToPx(14f);
            textStyle = 0;
        }
        paint.setStyle(Paint.Style.FILL);
        // Read after the super constructor applied the XML padding and before updatePadding
        // changes it, so these hold the caller's own padding.
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();
        updatePadding();
    }

    private void addTextView(String text, int textColor, float textSize, int textStyle) {
        // 创建 TextView 并作为子视图添加
        textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(textColor);
        // The size is already in pixels from getDimension or spToPx, so pixel units keep it from
        // being scaled twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A style of 0 keeps the default typeface; any other value is applied as a Typeface style
        // on the current typeface.
        if (textStyle != 0) {
            textView.setTypeface(textView.getTypeface(), textStyle);
        }

        // 设置布局参数：居中显示
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;

        addView(textView, params);
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Mirrors the insets in buildPath so children sit inside the bubble body. Example: blur 24,
     * base padding 0, dy 4 and no arrow give 24, 24, 24, 28. Each addition is truncated to int.
     */
    private void updatePadding() {
        int blurPadding = (int) (shadowBlur + shadowSpread);

        int left = basePaddingLeft + blurPadding;
        int top = basePaddingTop + blurPadding;
        int right = basePaddingRight + blurPadding;
        int bottom = basePaddingBottom + blurPadding;

        switch (arrowDirection) {
            case 0 -> left += (int) arrowWidth;
            case 1 -> right += (int) arrowWidth;
            case 2 -> left += (int) arrowWidth;
            case 3 -> right += (int) arrowWidth;
        }

        // A zero or negative offset is added to left or top; zero adds nothing.
        if (shadowDx > 0) right += (int) shadowDx;
        else left += (int) Math.abs(shadowDx);

        if (shadowDy > 0) bottom += (int) shadowDy;
        else top += (int) Math.abs(shadowDy);

        setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt every frame because the size, radii or arrow may have changed since the last
        // draw.
        buildPath();

        int shadowArgb = withAlpha(shadowColor, shadowAlpha);
        // With no blur the shadow layer is cleared, so a shadow from an earlier setting does not
        // linger on the shared paint.
        if (shadowBlur > 0f) {
            paint.setShadowLayer(shadowBlur, shadowDx, shadowDy, shadowArgb);
        } else {
            paint.clearShadowLayer();
        }
        paint.setColor(bubbleColor);
        canvas.drawPath(path, paint);

        // The bubble is painted here, and children are drawn later in dispatchDraw, so the text
        // appears on top.
        super.onDraw(canvas);
    }

    /**
     * The first call creates the TextView with the stored color, size and style; later calls only
     * replace its text.
     */
    public void setText(CharSequence text) {
        if (textView == null) {
            addTextView(text.toString(), textColor, textSize, textStyle);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Affects only an existing TextView. The stored textColor is not updated, so a TextView
     * created later by setText still uses the earlier value.
     */
    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Takes sp, unlike the pixel size read from XML, and likewise affects only an existing
     * TextView.
     */
    public void setTextSize(float sp) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public void setBubbleColor(int color) {
        this.bubbleColor = color;
        invalidate();
    }

    /**
     * Padding is recomputed because the arrow width moves to the other side's padding, or is
     * removed.
     */
    public void setArrowDirection(int direction) {
        this.arrowDirection = direction;
        updatePadding();
        invalidate();
    }

    /**
     * Radii do not enter the padding, so a redraw is enough.
     */
    public void setCornerRadius(float radius) {
        this.radiusTopLeft = radius;
        this.radiusTopRight = radius;
        this.radiusBottomLeft = radius;
        this.radiusBottomRight = radius;
        invalidate();
    }

    public void setRadiusTopLeft(float radius) {
        this.radiusTopLeft = radius;
        invalidate();
    }

    public void setRadiusTopRight(float radius) {
        this.radiusTopRight = radius;
        invalidate();
    }

    public void setRadiusBottomLeft(float radius) {
        this.radiusBottomLeft = radius;
        invalidate();
    }

    public void setRadiusBottomRight(float radius) {
        this.radiusBottomRight = radius;
        invalidate();
    }
}
