/*
 * Draws a horizontal slider whose value is labeled in kelvin, with a three-stop gradient track and
 * an icon at each end, and maps touch drags to values between min and max. The constructor loads
 * defaults and optional XML attributes and tints the icons. On every size change, layoutTrack
 * computes the track pixels and the gradient, which onDraw and the touch handling both use.
 * getThumbX and setProgressFromX are inverse mappings between progress and X. A listener is told
 * of each value change, marked as from the user or from code, and of the start and end of a drag.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garnorex.aichat.R;

public class CCTSliderView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private int min = 2700;
    private int max = 6500;
    /**
     * The default lies inside the 2700 to 6500 default range and is clamped again after XML
     * attributes are read.
     */
    private int progress = 5500;
    private float trackHeight;
    private int trackColorWarm;
    private int trackColorCool;
    private int textColor;
    private float textSize;
    private int iconTint;
    private float iconWidth;
    private float iconHeight;
    private float iconMargin;
    private float textPadding;
    private OnCCTChangeListener listener;
    private Drawable iconWarm;
    private Drawable iconCold;
    private float trackLeft;
    private float trackRight;
    /**
     * Vertical center of the track and thumb; set by layoutTrack, so it is zero until the view
     * first gets a size.
     */
    private float thumbCenterY;
    /**
     * Set only by an ACTION_DOWN on the track, so only gestures that begin there change the value.
     */
    private boolean dragging;

    public CCTSliderView(Context context) {
        this(context, null);
    }

    public CCTSliderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCTSliderView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * dp 转 px
     */
    private float dpToPx(float dp) {
        // Scales by screen density; 12 dp becomes 36 px at density 3.
        return dp * getResources().getDisplayMetrics().density;
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // ── 默认配置 ──────────────────────────────────────────────────
        min = 2700;
        max = 6500;
        progress = 5500;
        trackHeight = dpToPx(24);
        trackColorWarm = 0xFFFFDA70;
        trackColorCool = 0xFFCBDEFF;
        textColor = 0xFF999999;
        textSize = spToPx(13);
        iconTint = 0xFFBDBDBD;
        iconWidth = dpToPx(12);
        iconHeight = dpToPx(20);

        iconMargin = dpToPx(8);
        textPadding = dpToPx(6);

        // ── 从 XML 读取配置 ──────────────────────────────────────────
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CCTSliderView);
            // Range and progress defaults are literals here, the same values as assigned above.
            min = ta.getInt(R.styleable.CCTSliderView_csv_min, 2700);
            max = ta.getInt(R.styleable.CCTSliderView_csv_max, 6500);
            progress = ta.getInt(R.styleable.CCTSliderView_csv_progress, 5500);
            trackHeight = ta.getDimension(R.styleable.CCTSliderView_csv_trackHeight, trackHeight);
            trackColorWarm = ta.getColor(R.styleable.CCTSliderView_csv_trackColorWarm, trackColorWarm);
            trackColorCool = ta.getColor(R.styleable.CCTSliderView_csv_trackColorCool, trackColorCool);
            textColor = ta.getColor(R.styleable.CCTSliderView_csv_textColor, textColor);
            textSize = ta.getDimension(R.styleable.CCTSliderView_csv_textSize, textSize);
            iconTint = ta.getColor(R.styleable.CCTSliderView_csv_iconTint, iconTint);
            iconWidth = ta.getDimension(R.styleable.CCTSliderView_csv_iconWidth, iconWidth);
            iconHeight = ta.getDimension(R.styleable.CCTSliderView_csv_iconHeight, iconHeight);
            ta.recycle();
        }
        // ── 确保 progress 在 min~max 范围内 ──────────────────────────
        progress = Math.max(min, Math.min(max, progress));
        // ── 配置画笔 ─────────────────────────────────────────────────
        fillPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0x20000000);
        shadowPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // ── 加载图标 ──────────────────────────────────────────────────
        iconWarm = ContextCompat.getDrawable(context, R.drawable.ai_chat_ic_cct_warm);
        iconCold = ContextCompat.getDrawable(context, R.drawable.ai_chat_ic_cct_cold);
        // mutate() gives this view its own copy of the drawable state, so the SRC_IN filter, which
        // keeps the icon's shape but paints it in iconTint, does not recolor other users of the
        // same drawable.
        if (iconWarm != null) iconWarm.mutate().setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
        if (iconCold != null) iconCold.mutate().setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 判断触摸点是否在进度条范围内
     */
    private boolean isTouchOnTrack(float x, float y) {
        float touchPadding = dpToPx(8);
        // The hit band is the track height plus 8 dp above and below; this slider has no separate
        // thumb radius.
        float top = thumbCenterY - trackHeight / 2 - touchPadding;
        float bottom = thumbCenterY + trackHeight / 2 + touchPadding;
        // Horizontally the zone runs half a track height past each end of the track.
        return x >= trackLeft - trackHeight / 2 && x <= trackRight + trackHeight / 2
                && y >= top && y <= bottom;
    }

    private float spToPx(float sp) {
        // scaledDensity also includes the user's font scale, so the label grows with the system
        // text size.
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    private void setProgressFromX(float x) {
        // Both ends are inset by half the track height so the thumb circle never passes the
        // rounded ends.
        float trackStart = trackLeft + trackHeight / 2f;
        float trackEnd = trackRight - trackHeight / 2f;
        float ratio = (x - trackStart) / (trackEnd - trackStart);
        ratio = Math.max(0f, Math.min(1f, ratio));
        // Maps the ratio onto the kelvin range: 0.5 over 2700 to 6500 gives 2700 + 0.5 × 3800 =
        // 4600.
        int newProgress = Math.round(min + ratio * (max - min));
        // The listener is called only when the rounded value changes, and always with fromUser
        // true.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress, true);
            }
        }
    }

    private void layoutTrack() {
        float textHeight = textPaint.descent() - textPaint.ascent();
        // The label line and textPadding sit above the track; onMeasure reserves the same height.
        float topPadding = getPaddingTop() + textHeight + textPadding;

        // Each side gives up the icon width plus iconMargin, and onDraw places the icons in that
        // space.
        trackLeft = getPaddingLeft() + iconWidth + iconMargin;
        trackRight = getWidth() - getPaddingRight() - iconWidth - iconMargin;

        // Unlike the brightness slider, the row height is just the track height, since no thumb
        // radius is used.
        thumbCenterY = topPadding + trackHeight / 2f;
        trackRect.set(
                trackLeft,
                thumbCenterY - trackHeight / 2f,
                trackRight,
                thumbCenterY + trackHeight / 2f
        );
        // 更新渐变色以匹配实际像素位置
        fillPaint.setShader(new LinearGradient(
                trackLeft, 0, trackRight, 0,
                new int[]{trackColorWarm, 0xFFFFFFFF, trackColorCool},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP));
    }

    private float getThumbX() {
        // The inverse of setProgressFromX: the default 5500 in 2700 to 6500 gives 2800 / 3800 ≈
        // 0.74 of the usable span.
        float ratio = (float) (progress - min) / (max - min);
        float trackStart = trackLeft + trackHeight / 2f;
        float trackEnd = trackRight - trackHeight / 2f;
        return trackStart + ratio * (trackEnd - trackStart);
    }

    public int getMax() {
        return max;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * 设置最大值（色温 K 值上限）
     */
    public void setMax(int max) {
        this.max = max;
        // Only clamps progress downward to the new max; the listener is not told.
        this.progress = Math.min(max, progress);
        invalidate();
    }

    public int getMin() {
        return min;
    }

    /**
     * 设置最小值（色温 K 值下限）
     */
    public void setMin(int min) {
        this.min = min;
        // Raises progress to the new min if needed, without a listener call.
        this.progress = Math.max(min, progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        // Clamped into range first, then reported with fromUser false only if it differs from the
        // stored value.
        int newProgress = Math.max(min, Math.min(max, progress));
        if (newProgress != this.progress) {
            this.progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this.progress, false);
            }
        }
    }

    /**
     * 设置色温变化监听器
     */
    public void setOnCCTChangeListener(OnCCTChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumbX = getThumbX();

        // ── 绘制色温文字 ─────────────────────────────────────────────
        // Paint.ascent() 为负值，基线 Y = 顶部 + |ascent|
        canvas.drawText(progress + "K", thumbX, getPaddingTop() + (-textPaint.ascent()), textPaint);

        // ── 绘制图标 ─────────────────────────────────────────────────
        if (iconWarm != null) {
            int left = getPaddingLeft();
            // Icons are vertically centered on the track, using separate width and height since
            // they need not be square.
            int top = (int) (thumbCenterY - iconHeight / 2);
            int right = left + (int) iconWidth;
            int bottom = top + (int) iconHeight;
            iconWarm.setBounds(left, top, right, bottom);
            iconWarm.draw(canvas);
        }
        if (iconCold != null) {
            // The cold icon is anchored to the right padding edge, mirroring the warm icon on the
            // left.
            int right = getWidth() - getPaddingRight();
            int left = (int) (right - iconWidth);
            int top = (int) (thumbCenterY - iconHeight / 2);
            int bottom = top + (int) iconHeight;
            iconCold.setBounds(left, top, right, bottom);
            iconCold.draw(canvas);
        }

        // ── 绘制进度条背景 ────────────────────────────────────────────
        float cornerRadius = trackHeight / 2f;
        // The drawn thumb is 2 dp smaller than half the track height, which leaves a 2 dp band of
        // track visible around it.
        float thumbVisualRadius = trackHeight / 2f - dpToPx(2);

        // The gradient paint fills the whole track; there is no separate background or progress
        // fill.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, fillPaint);

        // ── 绘制滑块（阴影 + 白色填充）──────────────────────────────
        canvas.drawCircle(thumbX, thumbCenterY + dpToPx(0.5f), thumbVisualRadius, shadowPaint);
        canvas.drawCircle(thumbX, thumbCenterY, thumbVisualRadius, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidth;
        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else {
            // When width is not EXACTLY, the view asks for 300 dp plus horizontal padding, and
            // under AT_MOST it is capped at the offered size.
            desiredWidth = (int) (dpToPx(300) + getPaddingLeft() + getPaddingRight());
            if (widthMode == MeasureSpec.AT_MOST) desiredWidth = Math.min(desiredWidth, widthSize);
        }

        float textHeight = textPaint.descent() - textPaint.ascent();
        // Height is the label line, the text gap and the track, the same layout stack used in
        // layoutTrack.
        float desiredHeight = textHeight + textPadding + trackHeight;

        // An EXACTLY height is taken as given even if the content needs more.
        int height = (heightMode == MeasureSpec.EXACTLY)
                ? heightSize
                : (int) (desiredHeight + getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(desiredWidth, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track geometry depends on getWidth(), which is known only from this point on.
        layoutTrack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled sliders return false and so ignore the whole gesture.
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnTrack(event.getX(), event.getY())) {
                    dragging = true;
                    // Keeps a scrolling parent from intercepting the rest of this drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The value jumps to the touch point first, so onProgressChanged arrives
                    // before onStartTracking.
                    setProgressFromX(event.getX());
                    if (listener != null) {
                        listener.onStartTracking();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgressFromX(event.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end a drag, so each onStartTracking is matched by
                // onStopTracking.
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onStopTracking();
                    }
                    return true;
                }
                break;
        }
        // Events outside a drag get the default View handling.
        return super.onTouchEvent(event);
    }

    // ── Listener ──────────────────────────────────────────────────────────────

    /**
     * 色温变化监听器接口
     */
    public interface OnCCTChangeListener {
        /**
         * 色温值变化回调
         *
         * @param progress 当前色温值（K）
         * @param fromUser 是否由用户触摸拖动触发
         */
        void onProgressChanged(int progress, boolean fromUser);

        /**
         * 开始拖动回调
         */
        void onStartTracking();

        /**
         * 停止拖动回调
         */
        void onStopTracking();
    }

}
