/*
 * Draws a white vertical dashed line along the view's left edge, alternating 4 dp dashes and 4 dp
 * gaps down the view's height.
 */
package com.garnorex.serviceimpl.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.utils.DensityUtils;

//竖直虚线
public class VerticalDashLine extends View {
    /**
     * Converted with the application context when the view is constructed.
     */
    private int dashLength = DensityUtils.dp2px(AppContextHolder.getContext(),4);
    private int gapLength =  DensityUtils.dp2px(AppContextHolder.getContext(),4);;
    private Paint fillPaint;
    private Paint gapPaint;

    public VerticalDashLine(Context context) {
        super(context);
        initPaints(context);
    }

    public VerticalDashLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public VerticalDashLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#ffffff"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The stroke width equals the dash length, and the lines are drawn at x 0, so each stroke
        // is centred on the left edge.
        fillPaint.setStrokeWidth(dashLength);

        gapPaint = new Paint();
        gapPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Counts whole dash-plus-gap periods only; at 12 px each, a 100 px view draws 4 periods
        // and leaves the last 4 px blank.
        int length = getHeight() / (dashLength + gapLength);
        for (int i = 0; i < length; i++) {
            canvas.drawLine(0,(dashLength + gapLength) * i,0,dashLength + (dashLength + gapLength) * i, fillPaint);
            canvas.drawLine(0,dashLength + (dashLength + gapLength) * i,0,dashLength + gapLength + (dashLength + gapLength) * i, gapPaint);
        }
    }
}
