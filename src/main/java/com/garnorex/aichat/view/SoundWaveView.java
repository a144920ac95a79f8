/*
 * Draws a row of rounded bars that rise and fall like a level meter, filled with a left-to-right
 * purple, blue and cyan gradient. Each bar gets its own random phase, frequency, amplitude and
 * direction once, at setup. While animating, a ValueAnimator that does not end on its own advances
 * a frame counter on each update and recomputes target heights from a mix of three sine waves
 * scaled by the current volume. Each onDraw moves the drawn heights a random fraction of the way
 * towards those targets and then requests another draw. Heights are stored as ratios of the view
 * height, and setVolumeLevel is ignored unless the animation is running.
 */
package com.garnorex.aichat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import java.util.Random;

public class SoundWaveView extends View {

    private Paint paint;
    /**
     * Every per-bar array is sized from this value, so changing it goes through setBarCount, which
     * rebuilds them all.
     */
    private int barCount = 30; // 柱子数量
    private float barWidth;
    private float barSpacing;
    private LinearGradient gradient;
    
    // 波形动画参数
    private float time = 0;
    private ValueAnimator animator;
    private boolean isAnimating = false;
    private float maxHeightRatio = 0.9f; // 最大高度为容器高度的90%
    private float minHeightRatio = 0.04f; // 最小高度为容器高度的4%
    /**
     * Ratios of the view height. onDraw paints currentHeights and moves them towards
     * targetHeights, which the animator writes.
     */
    private float[] currentHeights; // 当前高度数组
    private float[] targetHeights; // 目标高度数组，用于平滑过渡
    private float[] phases; // 每个柱形的不同相位
    private float[] frequencies; // 每个柱形的不同频率
    private float[] amplitudes; // 每个柱形的不同振幅
    private int[] directions; // 每个柱形的运动方向
    /**
     * setVolumeLevel sets this between 0.3 and 1.0. It starts at 0.5 and stopAnimation does not
     * reset it.
     */
    private float heightScale = 0.5f; // 高度缩放因子

    // 设置颜色
    private static final int colorStart = Color.parseColor("#B35BF3"); // 紫色
    private static final int colorMid = Color.parseColor("#5B91FF");   // 蓝色
    private static final int colorEnd = Color.parseColor("#30FFE7");   // 青色

    private Random random;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    // 初始化波形
        initBars();
    }

    private void initBars() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        random = new Random();
        
    // 初始化波形所需数组
        currentHeights = new float[barCount];
        targetHeights = new float[barCount];
        phases = new float[barCount];
        frequencies = new float[barCount];
        amplitudes = new float[barCount];
        directions = new int[barCount];
        
    // 设置初始波形的不同形状
        for (int i = 0; i < barCount; i++) {
            currentHeights[i] = minHeightRatio;
            targetHeights[i] = minHeightRatio;
            phases[i] = random.nextFloat() * (float)Math.PI * 2; // 随机初始相位
            frequencies[i] = 0.5f + random.nextFloat() * 1.5f;  // 0.5-2.0的频率
            amplitudes[i] = 0.3f + random.nextFloat() * 0.7f;   // 0.3-1.0的振幅
            directions[i] = random.nextBoolean() ? 1 : -1;      // 随机方向
        }
    }
    
    private void smoothHeights() {
        // 让当前高度按随机平滑因子逼近目标高度
        for (int i = 0; i < barCount; i++) {
            // With a factor of 0.2, a bar at 0.1 heading for 0.5 moves to 0.18 in one frame, so a
            // bar never jumps straight to its target.
            float smoothFactor = 0.15f + random.nextFloat() * 0.15f; // 0.15-0.30的平滑因子
            currentHeights[i] += (targetHeights[i] - currentHeights[i]) * smoothFactor;
        }
    }
    
    /**
     * Example: with time 100 the shared step is 1.5. Each bar's three sines are weighted to sum
     * between -1 and 1, mapped to 0 to 1, and flipped for direction -1. The height is then 0.04 +
     * 0.86 * wave * amplitude, so a full wave with amplitude 1 gives 0.9. The default scale halves
     * that to 0.45, and it is then jittered by up to 5% and clamped to the 0.04 to 0.9 range.
     */
    private void updateTargetHeights() {
        // 控制波形变化速率，较大的值会使波动更快
        float speed = 0.06f * 0.25f;
        
        // 更新时间
        float timeStep = time * speed;
        
        // 为每个柱子生成独特的动画效果
        for (int i = 0; i < barCount; i++) {
            // 获取此柱子的特定参数
            float phase = phases[i];
            float frequency = frequencies[i];
            float amplitude = amplitudes[i];
            int direction = directions[i];
            
        // 混合多个正弦波，创建更复杂的运动
            float sineWave1 = (float) Math.sin(timeStep * frequency + phase) * 0.5f;
            float sineWave2 = (float) Math.sin(timeStep * frequency * 1.7f + phase * 1.3f) * 0.3f;
            float sineWave3 = (float) Math.sin(timeStep * frequency * 2.5f + phase * 0.8f) * 0.2f;
            
        // 融合多个波形 (规范化到0-1范围)
            float combinedWave = (sineWave1 + sineWave2 + sineWave3 + 1.0f) / 2.0f;
            
        // 根据方向调整波形
            float adjustedWave;
            if (direction == 1) {
                adjustedWave = combinedWave;
            } else {
                adjustedWave = 1.0f - combinedWave;
            }
            
        // 应用振幅
            float height = minHeightRatio + (maxHeightRatio - minHeightRatio) * adjustedWave * amplitude;
            
            // 应用音量缩放因子
            height *= heightScale;
            
        // 添加轻微随机性增加自然感，且不低于最小高度
            float noise = 0.95f + random.nextFloat() * 0.1f; // 0.95-1.05
            // Applying the floor before the noise can leave a bar slightly under minHeightRatio,
            // for example 0.038; the clamp below pulls it back up.
            height = Math.max(minHeightRatio, height) * noise;
            
        // 限制在最小与最大高度比例之间
            height = Math.max(minHeightRatio, Math.min(maxHeightRatio, height));
            
        // 设置目标高度
            targetHeights[i] = height;
        }
    }

    public void startAnimation() {
        // Prevents a second animator from being started while one is already running.
        if (isAnimating) return;
        isAnimating = true;
        
    // 创建一个持续运行的动画器
        animator = ValueAnimator.ofFloat(0, Float.MAX_VALUE);
        animator.setDuration(Long.MAX_VALUE); // 极长的持续时间
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 更新时间，控制波动速度
                time += 1;
                
                // 更新目标高度
                updateTargetHeights();
                
            }
        });
        animator.start();
        // Starts the redraw loop in onDraw, which keeps invalidating while isAnimating is true.
        invalidate();
    }

    public void stopAnimation() {
        isAnimating = false;
        // The animator is cancelled and dropped only if it is running. Targets fall to the minimum
        // and one redraw is requested, after which onDraw stops invalidating.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        
    // 重置所有波形值
        for (int i = 0; i < barCount; i++) {
            targetHeights[i] = minHeightRatio;
        }
        
        invalidate();
    }

    /**
     * Maps the volume linearly from -2..10 to 0..1, then to a height scale of 0.3..1.0. For
     * example, 4 gives 0.5 and a scale of 0.65, while -5 clamps to 0 and a scale of 0.3, so the
     * bars never flatten completely.
     */
    public void setVolumeLevel(float volumeLevel) {
        // 只有在动画状态下才能处理音量变化
        if (!isAnimating) {
            return;
        }
        
        // 将-2到10的音量映射到0-1
        float normalizedVolume = Math.max(0, Math.min(1, (volumeLevel + 2) / 12.0f));
        
        // 音量与波形大小成正比，较小的影响范围，始终保持基础波动
        heightScale = 0.3f + normalizedVolume * 0.7f;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator so it stops ticking once the view leaves the window.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Nothing is drawn until the view has a size, because bar positions and the gradient
        // depend on it.
        if (width == 0 || height == 0) return;

        // Builds the shader here if it is still missing when drawing starts.
        if (gradient == null) {
            updateGradient();
        }

        // 平滑波形
        smoothHeights();
        
        // 记录每个柱子的当前位置
        float startLeft = barSpacing;
        
        // 定义动态范围 - 可以根据设置调整
        float effectiveMaxHeight = height * maxHeightRatio;
        // The stored ratio is mapped again onto the min-max band. For example, a 100 px view and a
        // ratio of 0.45 give 4 + 86 * 0.45 = 42.7 px, drawn vertically centred from y 28.65.
        float effectiveMinHeight = height * minHeightRatio;
        
        // 绘制每个柱子
        for (int i = 0; i < barCount; i++) {
            // 将当前高度值映射到实际绘制高度
            float barHeight = effectiveMinHeight + (effectiveMaxHeight - effectiveMinHeight) * currentHeights[i];
            
        // 从中间开始绘制波形，计算垂直居中位置
            float top = (height - barHeight) / 2;
            
            // 使用渐变填充
            canvas.drawRoundRect(startLeft, top, startLeft + barWidth, top + barHeight, 
                                barWidth / 2, barWidth / 2, paint);
            
        // 移动到下一个柱子位置
            startLeft += barWidth + barSpacing;
        }

        // 只要处于动画状态，就持续重绘
        if (isAnimating) {
            // Each draw schedules the next one while animating, and this loop is what advances the
            // smoothing.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算每个柱子的宽度和间隔
        barWidth = w * 0.3f / barCount;  // 柱子共占总宽度的30%
        // Bars take 30% of the width, and the rest is split into barCount + 1 equal gaps: one
        // before each bar and one after the last. For example, 300 px and 30 bars give 3 px bars
        // and gaps of about 6.77 px, which add back up to 300.
        barSpacing = (w - w * 0.3f) / (barCount + 1);  // 剩余宽度分为间隙
        updateGradient();
    }

    /**
     * A horizontal gradient from x 0 to the full width, so a bar's colour depends only on its
     * horizontal position. Skipped while the view has no size.
     */
    private void updateGradient() {
        int width = getWidth();
        int height = getHeight();

        if (width > 0 && height > 0) {
            gradient = new LinearGradient(
                    0, height, width, height,
                    new int[]{colorStart, colorMid, colorEnd},
                    new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
        }
    }

    // 可配置的矩形数量
    public void setBarCount(int count) {
        // Every per-bar array is replaced with new random parameters at the minimum height,
        // because all of them are indexed up to barCount. Bar geometry is recomputed from the
        // current width.
        this.barCount = count;
        barWidth = getWidth() * 0.3f / barCount;
        barSpacing = (getWidth() - getWidth() * 0.3f) / (barCount + 1);
        
        // 重新初始化所有动画数组
        currentHeights = new float[barCount];
        targetHeights = new float[barCount];
        phases = new float[barCount];
        frequencies = new float[barCount];
        amplitudes = new float[barCount];
        directions = new int[barCount];
        
        // 设置初始波形
        for (int i = 0; i < barCount; i++) {
            currentHeights[i] = minHeightRatio;
            targetHeights[i] = minHeightRatio;
            phases[i] = random.nextFloat() * (float)Math.PI * 2; // 随机初始相位
            frequencies[i] = 0.5f + random.nextFloat() * 1.5f;  // 0.5-2.0的频率
            amplitudes[i] = 0.3f + random.nextFloat() * 0.7f;   // 0.3-1.0的振幅
            directions[i] = random.nextBoolean() ? 1 : -1;      // 随机方向
        }
        
        invalidate();
    }
    
    // 设置最大高度比例 - 用于控制最大高度
    public void setMaxHeightRatio(float ratio) {
        this.maxHeightRatio = Math.min(1.0f, Math.max(0.1f, ratio)); // 在0.1到1.0之间
        invalidate();
    }
    
    // 设置最小高度比例 - 用于控制最小高度
    public void setMinHeightRatio(float ratio) {
        // The floor of 0.05 is above the 0.04 default, so once this setter is used the minimum
        // cannot return to 0.04. The value is also capped at the current maxHeightRatio, so set
        // the maximum first.
        this.minHeightRatio = Math.min(maxHeightRatio, Math.max(0.05f, ratio)); // 在0.05到maxHeightRatio之间
        invalidate();
    }
}
