/*
 * Draws a viewfinder overlay: four L-shaped corner marks in translucent white and, while scanning
 * is on, a faint horizontal line sweeping from top to bottom. startScanning builds a linear,
 * endlessly repeating animator, and each of its updates stores the line's y position and
 * invalidates the view. stopScanning cancels the animator and redraws without the line. The sweep
 * range is the view height at the moment startScanning runs, so before layout that height is 0 and
 * the line stays at the top.
 */
package com.garnorex.serviceimpl.lightrecognition.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 取景框View控件，绘制四角边框和扫描线
 */
public class ViewfinderView extends View {

    /**
     * 边框画笔
     */
    private final Paint borderPaint;

    /**
     * 扫描画笔
     */
    private final Paint scanLinePaint;

    /**
     * 扫描线当前的位置
     */
    private float scanLinePosition = 0;

    /**
     * 扫描动画ValueAnimator
     */
    private ValueAnimator animator;

    /**
     * 是否正在扫描中
     */
    private boolean scanning = false;

    /**
     * Screen density, used to convert dp values to pixels for the corner length and stroke widths.
     */
    private float density;

    /**
     * 一个边框角的长度在像素
     */
    private float cornerLength;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();

        // At density 2.0, cornerLength becomes 11 * 3 * 2 = 66 px and both strokes are 2 px wide.
        density = resources.getDisplayMetrics().density;

        // dp转px
        this.cornerLength = (float) 11 * 3 * density;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Alpha 0x99 (153 of 255) makes the corners partly see-through.
        borderPaint.setColor(Color.parseColor("#99FFFFFF"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1 * density);

        scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Alpha 0x4D (77 of 255) makes the scan line fainter than the corners.
        scanLinePaint.setColor(Color.parseColor("#4DFFFFFF"));
        scanLinePaint.setStrokeWidth(1 * density);
    }

    private void updateScanLine(ValueAnimator animation) {
        // The value is a Float because the animator was built with ofFloat.
        scanLinePosition = (float) animation.getAnimatedValue();
        invalidate(); // 触发重绘
    }

    public void startScanning() {

        scanning = true;

        // Cancelling the old animator keeps two animators from updating the position at once when
        // startScanning is called again.
        if (animator != null) {
            animator.cancel();
        }

        // The range is fixed now; a later change in size does not alter the sweep until
        // startScanning is called again.
        animator = ValueAnimator.ofFloat(0, getHeight());
        animator.setDuration(2500); // 动画时长
        animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
        animator.setInterpolator(new LinearInterpolator()); // 线性插值器
        animator.addUpdateListener(this::updateScanLine);
        animator.start();
    }

    public void stopScanning() {
        scanning = false;

        if (animator != null) {
            animator.cancel();
            // Clearing the reference makes a second stopScanning call skip the cancel.
            animator = null;
        }

        invalidate(); // 重绘以隐藏扫描线
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获取控件的宽度和高度
        int width = getWidth();
        int height = getHeight();

        // 边框的宽度为1dp
        float strokeWidth = borderPaint.getStrokeWidth();

        // 调整坐标以使边框完全在 View 范围内
        float offset = strokeWidth / 2;

        // 左上角
        canvas.drawLine(offset, offset, offset + cornerLength, offset, borderPaint);
        // Each corner is two lines from the same point along the two edges. With a 2 px stroke,
        // offset is 1, so the stroke covers pixels 0 to 2 and is not clipped.
        canvas.drawLine(offset, offset, offset, offset + cornerLength, borderPaint);

        // 右上角
        canvas.drawLine(width - offset, offset, width - offset - cornerLength, offset, borderPaint);
        // The right-hand corners mirror the left ones, measured back from width - offset.
        canvas.drawLine(width - offset, offset, width - offset, offset + cornerLength, borderPaint);

        // 左下角
        canvas.drawLine(offset, height - offset, offset + cornerLength, height - offset, borderPaint);
        canvas.drawLine(offset, height - offset, offset, height - offset - cornerLength, borderPaint);

        // 右下角
        canvas.drawLine(width - offset, height - offset, width - offset - cornerLength, height - offset, borderPaint);
        canvas.drawLine(width - offset, height - offset, width - offset, height - offset - cornerLength, borderPaint);

        // scanLinePosition keeps its last value after stopping, but the line is drawn only while
        // scanning is true.
        if (scanning) {
            // 绘制扫描线
            canvas.drawLine(0f, scanLinePosition, width, scanLinePosition, scanLinePaint);
        }
    }
}
