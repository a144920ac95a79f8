/*
 * A FrameLayout that paints its own rounded-rectangle fill and a border stroked with a sweep
 * gradient that can rotate. Attributes give the stroke width, corner radius and fill color; when
 * no color is given, AppUtils.isDarkMode picks a dark or light fill. startAnimation runs an
 * endless ValueAnimator that adds 0 to 360 degrees to the starting angle and invalidates. onDraw
 * rebuilds the fill path and a rotated SweepGradient from the current size on every draw.
 * FrameLayout draws the children after onDraw, on top of the fill and the border.
 */
package com.garnorex.aichat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.garnorex.aichat.R;
import com.garnorex.base.utils.AppUtils;

import timber.log.Timber;

public class GradientBoarderFrameLayout extends FrameLayout{


    private Paint fillPaint;
    private Paint strokePaint;
    private int backgroundColor;

    // 边框相关属性
    private float strokeWidth;
    private float cornerRadius;

    // 运行时变量
    private Path path;
    private RectF boundsRect;
    private SweepGradient sweepGradient;
    /**
     * Degrees the gradient is turned around the view center; the value keeps growing past 360
     * across restarts.
     */
    private float rotationAngle = 270f;
    private ValueAnimator rotationAnimator;
    private boolean animating = false;
    /**
     * One full turn takes 1000 ms when true and 3000 ms otherwise.
     */
    private boolean fastSpeed = false;
    /**
     * Static, so every instance shares it: the first height stored by any instance stays for the
     * whole process.
     */
    private static int cachedHeight = 0;

    private int[] gradientColors = new int[]{
            Color.parseColor("#FFBC00"), // 第1个：黄色
            Color.parseColor("#18BA3B"), // 第2个：绿色
            Color.parseColor("#1DBA3A"), // 第3个：绿色
            Color.parseColor("#00EACD"), // 第4个：青色
            Color.parseColor("#206AFF"), // 第5个：蓝色
            Color.parseColor("#2C66FF"), // 第6个：蓝色
            Color.parseColor("#D42BFF"), // 第7个：紫色
            Color.parseColor("#FF2803"), // 第8个：红色
    };
    public GradientBoarderFrameLayout(Context context) {
        this(context, null);
    }

    public GradientBoarderFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBoarderFrameLayout(Context context, @Nullable AttributeSet attrs, int defaultStyle) {
        this(context, attrs, defaultStyle, 0);
    }

    public GradientBoarderFrameLayout(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        super(context, attrs, defaultStyle, defaultStyleRes);
        initFromAttributes(context, attrs);
    }

        /**
         * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default; without it
         * neither the fill nor the border would be drawn.
         */
        private void initFromAttributes(Context context, AttributeSet attrs) {
            // 基础设置
            setWillNotDraw(false);

            // 初始化绘图对象
            path = new Path();
            boundsRect = new RectF();

            // 从XML属性中读取自定义属性
            boolean hasBgColor = false;
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientBoarderFrameLayout);
                // The defaults are the fields' current values, 0 at this point.
                strokeWidth = a.getDimension(R.styleable.GradientBoarderFrameLayout_strokeWidth, strokeWidth);
                cornerRadius = a.getDimension(R.styleable.GradientBoarderFrameLayout_cornerRadius, cornerRadius);
                backgroundColor = a.getColor(R.styleable.GradientBoarderFrameLayout_bgColor, 0);
                // hasValue tells an explicit color, even 0, from an absent one; only an absent
                // color is replaced by the theme fallback below.
                hasBgColor = a.hasValue(R.styleable.GradientBoarderFrameLayout_bgColor);
                Timber.tag("GradientBoarderFrameLayout").i("11 strokeWidth:"+strokeWidth
                +",cornerRadius:"+cornerRadius+",bgColor:"+backgroundColor);
                a.recycle();
            }

            // 初始化填充画笔
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            // The theme check runs once, at construction; a later mode change keeps the color
            // picked here.
            if(!hasBgColor && AppUtils.isDarkMode()){
                backgroundColor = Color.parseColor("#1F262B");
            }else if(!hasBgColor){
                backgroundColor = Color.parseColor("#FFFFFF");
            }
            fillPaint.setColor(backgroundColor);


            // 初始化描边画笔
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            // A width of 0 from missing attributes makes Paint draw a hairline.
            strokePaint.setStrokeWidth(strokeWidth);
        }

        // 启动动画
        public void startAnimation() {
            // The guard stops a second animator from starting. startAngle keeps the current angle,
            // so a restart after stopping at 300 spins through 300 to 660.
            if (animating) return;
            animating = true;
            final float startAngle = rotationAngle;
            rotationAnimator = ValueAnimator.ofFloat(0, 360);
            rotationAnimator.setDuration(fastSpeed ? 1000 :3000);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float)animation.getAnimatedValue();
                    // On each repeat the progress drops from 360 back to 0, which is the same
                    // orientation, so the spin shows no jump.
                    rotationAngle = startAngle+ progress;
                    invalidate();
                }
            });
            rotationAnimator.start();
        }

        // 停止动画
        public void stopAnimation() {
            if (!animating) return;
            animating = false;
            // animating is cleared even when the animator is not running; only a running animator
            // is cancelled and dropped.
            if (rotationAnimator != null && rotationAnimator.isRunning()) {
                rotationAnimator.cancel();
                rotationAnimator = null;
            }
        }

        // 生命周期处理
        @Override
        protected void onDetachedFromWindow() {
            // Detaching stops the spin, and nothing in this class restarts it on attach, so a
            // reattached view shows a still border until startAnimation is called.
            super.onDetachedFromWindow();
            // 视图分离时停止动画
            stopAnimation();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // 计算内部填充区域（考虑描边宽度）
            path.reset();
            // The rect is set from the current size before each use and inset by half the stroke,
            // so the stroke stays inside the view: width 300 with a 4 px stroke gives 2 to 298.
            float halfStroke = strokeWidth / 2;
            boundsRect.left = halfStroke;
            boundsRect.top = halfStroke;
            boundsRect.right = getWidth() - halfStroke;
            boundsRect.bottom = getHeight() - halfStroke;

            // 绘制内部填充区域
            path.addRoundRect(boundsRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, fillPaint);

            // 准备描边渐变
            path.reset();

            // 创建渐变效果
            sweepGradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f, gradientColors, null);

            // 应用旋转矩阵
            Matrix rotateMatrix = new Matrix();
            // With null positions the eight colors spread evenly around the center. A new gradient
            // and matrix are made on every draw, and turning the shader around the center moves
            // the colors along the border while the shape stays put.
            rotateMatrix.preRotate(rotationAngle, getWidth() / 2f, getHeight() / 2f);
            sweepGradient.setLocalMatrix(rotateMatrix);

            // 绘制渐变描边
            strokePaint.setShader(sweepGradient);
            path.addRoundRect(boundsRect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, strokePaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Set only while it is 0, so later size changes of any instance reuse the first
            // height.
            if(cachedHeight ==0){
                cachedHeight = h;
            }
            // 在尺寸变化时更新边界矩形
            boundsRect.set(0, 0, w, cachedHeight);
        }

        /**
         * 设置是否为快速模式
         * @param fastSpeed 是否快速模式
         */
        public void setSpeedFast(boolean fastSpeed) {
            // Restarts the animator so the new duration, fixed when the animator is made, takes
            // effect; this starts the spin even if it was stopped.
            this.fastSpeed = fastSpeed;
            stopAnimation();
            startAnimation();
        }
    }
