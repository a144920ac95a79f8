/*
 * Draws a horizontal row of filled circles, one per colour passed to setCircleColors, each
 * optionally ringed by a stroke. Radius, spacing, stroke colour and stroke width come from the
 * CircleGroupView styleable attributes read in the constructor. onMeasure sizes the view from the
 * circle count, radius and spacing.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garnorex.aichat.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeColorView extends View {
    private List<Integer> circleColors = new ArrayList<>();
    private int circleRadius = 50;
    private int circleSpacing = 20;
    /**
     * initAttributes replaces this with the attribute value, whose default is 0, so no stroke is
     * drawn unless the attribute is set.
     */
    private int strokeWidth = 2;  // 描边宽度
    private Paint paint;
    public int strokeColor;  // 描边颜色

    public ThemeColorView(Context context) {
        this(context, null);
    }

    public ThemeColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Dimensions come back in pixels and are truncated to int, and the fallbacks 50 and 20 are raw
     * pixel values. The paint is created here, so onDraw relies on this having run, which every
     * constructor ensures.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleGroupView);
        
        // 获取半径
        circleRadius = (int) typedArray.getDimension(
            R.styleable.CircleGroupView_circleRadius, 50);
        
        // 获取间距
        circleSpacing = (int) typedArray.getDimension(
            R.styleable.CircleGroupView_circleSpacing, 20);
        
        // 获取描边颜色
        strokeColor = typedArray.getColor(
            R.styleable.CircleGroupView_circleStrokeColor, Color.BLACK);
            
        // 获取描边宽度
        strokeWidth = (int) typedArray.getDimension(
            R.styleable.CircleGroupView_circleStrokeWidth, 0);
        
        typedArray.recycle();
        
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Circles sit on one line, starting inside the left and top padding, and each centre is 2
        // * radius + spacing from the previous one.
        int startX = getPaddingLeft() + circleRadius;
        int startY = getPaddingTop() + circleRadius;
        
        for (int color : circleColors) {
            // 先绘制描边
            if (strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(strokeColor);
                canvas.drawCircle(startX, startY, circleRadius, paint);
            }
            
            // 再绘制填充颜色
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // The fill stops at the inner edge of the stroke. For example, radius 50 and stroke 4
            // draw a ring from 48 to 52 and a fill of radius 48.
            canvas.drawCircle(startX, startY, circleRadius - strokeWidth/2f, paint);
            
            startX += circleRadius * 2 + circleSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getDesiredWidth();
        int desiredHeight = getDesiredHeight();
        
        int width = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);
        int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        
        setMeasuredDimension(width, height);
    }

    private int getDesiredWidth() {
        if (circleColors.isEmpty()) return 0;
        // For example, three circles of radius 50 with spacing 20 ask for 300 + 40 = 340 px.
        return (circleColors.size() * (circleRadius * 2)) + 
               ((circleColors.size() - 1) * circleSpacing);
    }

    private int getDesiredHeight() {
        return circleRadius * 2;
    }

    public void setCircleColors(List<Integer> colors) {
        int oldCount = circleColors.size();
        circleColors.clear();
        // Null and empty input both leave no circles. The elements are copied, so later changes to
        // the caller's list do not show here.
        if (colors != null && !colors.isEmpty()) {
            circleColors.addAll(colors);
        }
        // The desired width follows the number of circles.
        if (circleColors.size() != oldCount) {
            requestLayout();
        }
        invalidate();
    }

    public void setCircleRadius(int radius) {
        this.circleRadius = radius;
        invalidate();
    }

    public void setCircleSpacing(int spacing) {
        this.circleSpacing = spacing;
        invalidate();
    }
}
