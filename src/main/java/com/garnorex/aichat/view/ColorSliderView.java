/*
 * Draws a horizontal color slider on the canvas: a pill-shaped track filled with a seven-stop
 * left-to-right gradient, and a white ring thumb with a faint shadow ring. The constructor sets
 * the sizes and a clamped progress from defaults and XML. onMeasure sizes the view from those
 * values, and onSizeChanged calls updateGeometry to fix the track bounds, the vertical center and
 * the shader that onDraw and the touch code read. A touch in the track area starts a drag, turns
 * its x into progress between the thumb's end points, redraws and reports the interpolated color.
 * setProgress does the same from code, with fromUser false.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnorex.aichat.R;

/**
 * 色控条 —— 可拖动 thumb 滑块，直接在 View 内绘制全控制
 *
 * <ul>
 *   <li>纯 View 绘制，不依赖图片</li>
 *   <li>支持拖动 thumb 和点击轨道任意位置跳转</li>
 *   <li>支持 XML 属性：progress / trackHeight / thumbRadius / thumbStrokeWidth</li>
 *   <li>滑动时实时反馈当前颜色和进度</li>
 * </ul>
 */
public class ColorSliderView extends View {

    // ─── 颜色路线（7 个停点，均匀分布）─────────────────────────────────────────

    private static final int[] gradientColors = {
            0xFFFF5353, // 红
            0xFFFCFF58, // 黄
            0xFF91EC59, // 绿
            0xFF3FFCFF, // 青
            0xFF406CFF, // 蓝
            0xFFF14EFF, // 紫
            0xFFFF4646, // 红
    };

    // ─── 尺寸属性 ────────────────────────────────────────────────────────────

    /**
     * 轨道高度（dp 转 px）
     */
    private float trackHeight;

    /**
     * thumb 半径（dp 转 px）
     */
    private float thumbRadius;

    /**
     * thumb 外圈白色描边宽度（dp 转 px）
     */
    private float thumbStrokeWidth;

    // ─── 渐变进度 ─────────────────────────────────

    /**
     * 当前进度 0.0 ~ 1.0，对应渐变停点位置
     */
    private float progress;

    // ─── Paint ───────────────────────────────────────────────────────────────

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn 0.5dp below the thumb and 1dp wider than its ring, so a thin dark edge shows around
     * the white ring.
     */
    private final Paint thumbShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ─── 布局计算缓存 ────────────────────────────────────────────────────────

    /** 轨道左端 X（px） */
    private float trackLeft;

    /** 轨道右端 X（px） */
    private float trackRight;

    /** 轨道中心 Y（px） */
    private float trackCenterY;

    /** 轨道矩形（复用避免 onDraw 频繁分配） */
    private final RectF trackRect = new RectF();

    // ─── 交互状态 ────────────────────────────────────────────────────────────

    private boolean dragging;

    // ─── 色值变化回调 ────────────────────────────────────────────────

    private ColorChangeListener listener;

    // ─── 构造 ────────────────────────────────────────────────────────────────

    public ColorSliderView(Context context) {
        // Every constructor ends in the three-argument one, so initAttributes runs once per
        // instance.
        this(context, null);
    }

    public ColorSliderView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSliderView(final Context context, @Nullable final AttributeSet attrs,
                           final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // ─── 属性初始化 ──────────────────────────────────────────────────────────

    private float dp(float dp) {
        // Converts dp to pixels with the display density; at density 3, 28dp becomes 84px.
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Defaults are set first, so the XML values read next replace them only when present; all of
     * this must finish before onMeasure, which reads trackHeight, thumbRadius and
     * thumbStrokeWidth.
     */
    private void initAttributes(final Context context, final AttributeSet attrs) {
        progress = 0.35f;
        trackHeight = dp(28f);
        thumbRadius = dp(12f);
        thumbStrokeWidth = dp(2.5f);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ColorSliderView);
            progress = a.getFloat(R.styleable.ColorSliderView_cosv_progress, progress);
            trackHeight = a.getDimension(R.styleable.ColorSliderView_cosv_trackHeight, trackHeight);
            thumbRadius = a.getDimension(R.styleable.ColorSliderView_cosv_thumbRadius, thumbRadius);
            thumbStrokeWidth = a.getDimension(R.styleable.ColorSliderView_cosv_thumbStrokeWidth, thumbStrokeWidth);
            a.recycle();
        }
        // Clamps whatever XML supplied, so 1.4 becomes 1.0 and -0.2 becomes 0.
        progress = Math.max(0f, Math.min(1f, progress));

        // 轨道画笔：横向渐变由 onSizeChanged 装配
        trackPaint.setStyle(Paint.Style.FILL);

        // thumb 画笔（白色描边）
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.WHITE);
        // The stroke width is copied into the paint once here; onDraw does not reread
        // thumbStrokeWidth.
        thumbPaint.setStrokeWidth(thumbStrokeWidth);

        // thumb 阴影画笔
        thumbShadowPaint.setStyle(Paint.Style.STROKE);
        thumbShadowPaint.setColor(0x30000000);
        thumbShadowPaint.setStrokeWidth(thumbStrokeWidth + dp(1f));
    }

    // ─── 几何计算 ─────────────────────────────────────────────────────────────

    private void updateGeometry() {
        // Horizontal bounds come from the padding. The vertical center sits half the touch height
        // below the top padding, the same touch height onMeasure uses, so with a wrap-content
        // height the track is centered, while a taller exact height leaves space below it.
        final float paddingH = getPaddingLeft();
        trackLeft = paddingH;
        trackRight = getWidth() - getPaddingRight();

        // 控件 View 的高度至少为 thumb 直径 + 描边，保证可触摸区域足够大
        final float touchH = Math.max(trackHeight, thumbRadius * 2f + thumbStrokeWidth);
        // Example at density 3 with the defaults: touchH = max(84, 2 × 36 + 7.5) = 84, so the
        // center is paddingTop + 42.
        trackCenterY = getPaddingTop() + touchH / 2f;

        // 装配轨道渐变
        // 渐变有 N 种颜色，分配 N-1 段
        trackRect.set(
                trackLeft,
                trackCenterY - trackHeight / 2f,
                trackRight,
                trackCenterY + trackHeight / 2f
        );

        // 生成渐变 stops（均匀分配）
        int count = gradientColors.length;
        // Evenly spaced stops: with seven colors they are 0, 1/6, 2/6 … 1, six equal segments
        // across the track.
        float[] stops = new float[count];
        for (int i = 0; i < count; i++) {
            stops[i] = (float) i / (count - 1);
        }

        // The gradient runs from trackLeft to trackRight along x only, and CLAMP repeats the end
        // colors outside that span; it is rebuilt on every size change because it is tied to these
        // coordinates.
        final LinearGradient shader = new LinearGradient(
                trackLeft, 0f,
                trackRight, 0f,
                gradientColors, stops,
                Shader.TileMode.CLAMP
        );
        trackPaint.setShader(shader);
    }

    /**
     * 根据当前 progress 计算 thumb X 坐标
     */
    private float getThumbX() {
        // The thumb center moves between points inset by half the track height from each end, so
        // the ring stays inside the rounded caps. Example: a track from 0 to 900 with trackHeight
        // 84 gives min 42 and max 858, and progress 0.35 puts the thumb at 42 + 0.35 × 816 =
        // 327.6.
        final float padding = trackHeight / 2f;
        final float min = trackLeft + padding;
        final float max = trackRight - padding;
        return min + progress * (max - min);
    }

    /**
     * 判断触摸点是否落在轨道区域内
     */
    private boolean isThumbHit(float x, float y) {
        // Tests the whole track, not just the thumb: x may reach half a track height past either
        // end, and y a full track height above or below the center, a band twice the track's
        // height.
        final float hitHalf = trackHeight / 2f;
        return x >= trackLeft - hitHalf && x <= trackRight + hitHalf
                && y >= trackCenterY - trackHeight && y <= trackCenterY + trackHeight;
    }

    // ─── 拖动进度计算 ────────────────────────────────────────────────────────

    private void updateProgressFromTouch(float touchX) {
        // Inverse of getThumbX over the same inset range: touchX 450 on the 0 to 900 track gives
        // (450 − 42) / 816 = 0.5, and any x past either end clamps to 0 or 1.
        final float padding = trackHeight / 2f;
        final float min = trackLeft + padding;
        final float max = trackRight - padding;
        final float progress = Math.max(0f, Math.min(1f, (touchX - min) / (max - min)));
        // An unchanged value skips the redraw and the callback, so repeated moves past the right
        // end after reaching 1 report nothing.
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onColorChanged(getSelectedColor(), this.progress, true);
            }
        }
    }

    // ─── 获取当前选中颜色 ────────────────────────────────────────────────────

    public float getProgress() {
        return progress;
    }

    /**
     * 获取当前 progress 对应的绘制颜色
     */
    public int getSelectedColor() {
        // 将 progress 映射到颜色数组段
        float pos = progress * (gradientColors.length - 1);
        // Maps progress onto the six segments between stops: progress 0.35 gives pos 2.1, so idx 2
        // and frac 0.1, a color 10% of the way from the third stop to the fourth.
        int idx = (int) pos;
        float frac = pos - idx;
        // Only progress 1 reaches here (pos 6, idx 6); returning the last stop keeps idx + 1
        // inside the array.
        if (idx >= gradientColors.length - 1) {
            return gradientColors[gradientColors.length - 1];
        }
        int c1 = gradientColors[idx];
        int c2 = gradientColors[idx + 1];
        // Each channel is interpolated linearly and truncated by the int cast; alpha is not
        // carried over, so Color.rgb returns an opaque color.
        int r = (int) (Color.red(c1) + (Color.red(c2) - Color.red(c1)) * frac);
        int g = (int) (Color.green(c1) + (Color.green(c2) - Color.green(c1)) * frac);
        int b = (int) (Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * frac);
        return Color.rgb(r, g, b);
    }

    // ─── onDraw ──────────────────────────────────────────────────────────────

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // ① 绘制轨道
        float radius = trackHeight / 2f;
        // A corner radius of half the track height rounds each end into a semicircle; trackRect
        // and the shader are the ones set by the last updateGeometry.
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // ② 绘制 thumb（白色圆 + 轻微阴影）
        final float thumbX = getThumbX();
        // The shadow ring is drawn first, so the white ring paints over all but its lower edge.
        final float thumbY = trackCenterY;

        // 阴影
        canvas.drawCircle(thumbX, thumbY + dp(0.5f), thumbRadius, thumbShadowPaint);
        // thumb 白色描边
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
    }

    // ─── onMeasure ───────────────────────────────────────────────────────────

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 非 EXACTLY 时宽度：300dp + padding
        final int minWidth = (int) (dp(300f) + getPaddingLeft() + getPaddingRight());
        // Any mode other than EXACTLY yields 300dp plus horizontal padding, capped at widthSize
        // under AT_MOST.
        final int finalWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : widthMode == MeasureSpec.AT_MOST ? Math.min(minWidth, widthSize) : minWidth;

        // Height ignores an AT_MOST bound: any mode other than EXACTLY gets the touch height plus
        // vertical padding, for example 84px plus padding at density 3 with the default sizes.
        final float touchH = Math.max(trackHeight, thumbRadius * 2f + thumbStrokeWidth);
        final int minHeight = (int) (touchH + getPaddingTop() + getPaddingBottom());
        final int finalHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : minHeight;

        setMeasuredDimension(finalWidth, finalHeight);
    }

    // ─── onSizeChanged ───────────────────────────────────────────────────────

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry depends on the final width, so it is recomputed whenever the size changes.
        updateGeometry();
    }

    // ─── 触摸事件 ─────────────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled slider consumes nothing, so the touch goes to other handlers.
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 点击在轨道区域 → 进入拖动
                if (isThumbHit(event.getX(), event.getY())) {
                    dragging = true;
                    // Stops a scrolling parent from taking over the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The thumb jumps to the touch point on down, and onColorChanged fires for
                    // that jump before onDragStarted.
                    updateProgressFromTouch(event.getX());
                    if (listener != null) {
                        listener.onDragStarted();
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves count only after a down that passed isThumbHit; all other moves fall
                // through to super.
                if (dragging) {
                    updateProgressFromTouch(event.getX());
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag and send onDragEnded; the position where the
                // finger lifts does not update progress.
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onDragEnded();
                    }
                    return true;
                }
                break;

            default:
        }
        return super.onTouchEvent(event);
    }

    // ─── 颜色变化监听 ─────────────────────────────────────────────────────

    /**
     * 设置颜色变化监听
     *
     * @param listener ColorChangeListener 实例
     */
    public void setOnColorChangeListener(final ColorChangeListener listener) {
        // May be null; every callback site checks it first.
        this.listener = listener;
    }

    /**
     * 设置进度（外部 API）
     *
     * @param progress 0.0 ~ 1.0
     */
    public void setProgress(float progress) {
        // Clamps like the XML path. The callback reports fromUser false, and no callback fires
        // when the clamped value equals the current one.
        progress = Math.max(0f, Math.min(1f, progress));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onColorChanged(getSelectedColor(), this.progress, false);
            }
        }
    }

    // ─── 颜色变化监听接口 ─────────────────────────────────────────────────

    public interface ColorChangeListener {
        /**
         * 颜色变化（拖动或 setProgress）
         *
         * @param color    当前选中颜色
         * @param progress 当前进度 0~1
         * @param fromUser 是否由用户拖动触发
         */
        void onColorChanged(int color, float progress, boolean fromUser);

        /** 拖动开始。 */
        void onDragStarted();

        /** 拖动结束。 */
        void onDragEnded();
    }
}
