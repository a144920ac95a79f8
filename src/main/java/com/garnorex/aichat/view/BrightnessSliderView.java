/*
 * Draws a horizontal slider for a percentage value and turns touch drags into a value between min
 * and max. The constructor reads defaults and optional XML attributes, then sets up the paints and
 * icons. On every size change, layoutTrack turns the view width and padding into track pixels.
 * onDraw and onTouchEvent both rely on those pixels: onDraw maps progress to a thumb X with
 * getThumbX, and touches go the other way through setProgressFromX. A listener gets value changes,
 * flagged as user or code changes, plus start and stop of a drag.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garnorex.aichat.R;

public class BrightnessSliderView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final RectF fillRect = new RectF();
    private final Path clipPath = new Path();
    private int min = 0;
    private int max = 100;
    /**
     * Kept within [min, max] by init, setProgress and setProgressFromX; the drawn label is this
     * value followed by "%".
     */
    private int progress = 70;
    private float trackHeight;
    /**
     * Used only for layout height and the touch zone; the drawn thumb circle is sized from
     * trackHeight in onDraw.
     */
    private float thumbRadius;
    private float iconSize;
    private float iconPadding;
    private float textPadding;
    private int trackColorStart;
    private int trackColorEnd;
    private int trackBgColor;
    private int textColor;
    private float textSize;
    private int iconTint;
    private boolean showIcons;
    private OnBrightnessChangeListener listener;
    private Drawable iconLow;
    private Drawable iconHigh;
    /**
     * Track edges and vertical center are set by layoutTrack on each size change and stay zero
     * until the first layout.
     */
    private float trackLeft;
    private float trackRight;
    private float centerY;
    /**
     * True only between an ACTION_DOWN that landed on the track and the next UP or CANCEL, so
     * moves that start elsewhere are ignored.
     */
    private boolean dragging;

    public BrightnessSliderView(Context context) {
        this(context, null);
    }

    public BrightnessSliderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessSliderView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * dp 转 px
     */
    private float dpToPx(float dp) {
        // Multiplies by the screen density, so at density 2 a value of 24 dp becomes 48 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // ── 默认配置 ──────────────────────────────────────────────────
        min = 0;
        max = 100;
        progress = 70;
        // Defaults are set first so the XML reads below can fall back to them when an attribute is
        // absent.
        trackHeight = dpToPx(24);
        thumbRadius = dpToPx(14);
        trackColorStart = 0xFFFFA726;
        trackColorEnd = 0xFFFFB74D;
        trackBgColor = 0xFFE8E8E8;
        textColor = 0xFF999999;
        textSize = spToPx(13);
        iconTint = 0xFFBDBDBD;
        showIcons = true;
        iconSize = dpToPx(20);
        iconPadding = dpToPx(8);
        textPadding = dpToPx(6);

        // ── 从 XML 读取配置 ──────────────────────────────────────────
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BrightnessSliderView);
            // min, max and progress fall back to literal values here rather than to the fields set
            // above; both give the same numbers.
            min = ta.getInt(R.styleable.BrightnessSliderView_bsv_min, 0);
            max = ta.getInt(R.styleable.BrightnessSliderView_bsv_max, 100);
            progress = ta.getInt(R.styleable.BrightnessSliderView_bsv_progress, 70);
            trackHeight = ta.getDimension(R.styleable.BrightnessSliderView_bsv_trackHeight, trackHeight);
            thumbRadius = ta.getDimension(R.styleable.BrightnessSliderView_bsv_thumbRadius, thumbRadius);
            trackColorStart = ta.getColor(R.styleable.BrightnessSliderView_bsv_trackColorStart, trackColorStart);
            trackColorEnd = ta.getColor(R.styleable.BrightnessSliderView_bsv_trackColorEnd, trackColorEnd);
            trackBgColor = ta.getColor(R.styleable.BrightnessSliderView_bsv_trackBgColor, trackBgColor);
            textColor = ta.getColor(R.styleable.BrightnessSliderView_bsv_textColor, textColor);
            textSize = ta.getDimension(R.styleable.BrightnessSliderView_bsv_textSize, textSize);
            iconTint = ta.getColor(R.styleable.BrightnessSliderView_bsv_iconTint, iconTint);
            showIcons = ta.getBoolean(R.styleable.BrightnessSliderView_bsv_showIcons, true);
            // Recycling returns the TypedArray for reuse, so no attribute may be read from ta
            // after this line.
            ta.recycle();
        }
        // ── 确保 progress 在 min~max 范围内 ──────────────────────────
        progress = Math.max(min, Math.min(max, progress));

        // ── 配置画笔 ─────────────────────────────────────────────────
        trackPaint.setColor(trackBgColor);
        trackPaint.setStyle(Paint.Style.FILL);

        fillPaint.setStyle(Paint.Style.FILL);

        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(trackColorEnd);

        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setColor(0x20000000);
        shadowPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // ── 加载图标 ──────────────────────────────────────────────────
        iconLow = ContextCompat.getDrawable(context, R.drawable.ai_chat_ic_brightness_low);
        iconHigh = ContextCompat.getDrawable(context, R.drawable.ai_chat_ic_brightness_high);
        if (iconLow != null) iconLow.setTint(iconTint);
        if (iconHigh != null) iconHigh.setTint(iconTint);
    }

    /**
     * 判断触摸点是否在进度条范围内
     */
    private boolean isTouchOnTrack(float x, float y) {
        float touchPadding = dpToPx(8);
        // The hit band is the thumb diameter plus 8 dp above and below, centered on the track.
        float top = centerY - thumbRadius - touchPadding;
        float bottom = centerY + thumbRadius + touchPadding;
        // Horizontally the hit zone reaches one thumb radius past each track end, so a drag can
        // start just outside the track.
        return x >= trackLeft - thumbRadius && x <= trackRight + thumbRadius
                && y >= top && y <= bottom;
    }

    private float spToPx(float sp) {
        // Uses scaledDensity so the label text follows the user's font size setting as well as the
        // screen density.
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    private void setProgressFromX(float x) {
        // Both ends are inset by half the track height, so the thumb center stays inside the
        // rounded caps.
        float trackStart = trackLeft + trackHeight / 2f;
        float trackEnd = trackRight - trackHeight / 2f;
        // With trackLeft 100, trackRight 500 and trackHeight 24, the usable span is 112 to 488,
        // and x = 300 gives (300 - 112) / 376 = 0.5, which is progress 50 for the range 0 to 100.
        float ratio = (x - trackStart) / (trackEnd - trackStart);
        // Clamping lets a finger dragged past either end pin the value to min or max instead of
        // leaving the range.
        ratio = Math.max(0f, Math.min(1f, ratio));
        int newProgress = Math.round(min + ratio * (max - min));
        // The listener is called and the view redrawn only when the rounded value really changes,
        // so small moves inside one step stay silent.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress, true);
            }
        }
    }

    private void layoutTrack() {
        // Space for one line of label text plus textPadding is reserved above the track, matching
        // the height in onMeasure.
        float textHeight = textPaint.descent() - textPaint.ascent();
        float topPadding = getPaddingTop() + textHeight + textPadding;

        if (showIcons) {
            // With icons shown, each side gives up iconSize + iconPadding to the icons drawn at
            // the padded edges in onDraw.
            trackLeft = getPaddingLeft() + iconSize + iconPadding;
            trackRight = getWidth() - getPaddingRight() - iconSize - iconPadding;
        } else {
            trackLeft = getPaddingLeft();
            trackRight = getWidth() - getPaddingRight();
        }
        // The track row is as tall as the larger of track and thumb; with 24 dp and 2 × 14 dp it
        // is 28 dp, so centerY sits 14 dp below the text area.
        float thumbSize = Math.max(trackHeight, thumbRadius * 2);
        centerY = topPadding + thumbSize / 2f;
        trackRect.set(
                trackLeft,
                centerY - trackHeight / 2f,
                trackRight,
                centerY + trackHeight / 2f
        );
        // 更新渐变色以匹配实际像素位置
        fillPaint.setShader(new LinearGradient(
                trackLeft, 0, trackRight, 0,
                trackColorStart, trackColorEnd,
                Shader.TileMode.CLAMP));
    }

    private float getThumbX() {
        // Reverse of setProgressFromX: progress 50 of 0 to 100 gives ratio 0.5, the midpoint
        // between trackStart and trackEnd.
        float ratio = (float) (progress - min) / (max - min);
        float trackStart = trackLeft + trackHeight / 2f;
        float trackEnd = trackRight - trackHeight / 2f;
        return trackStart + ratio * (trackEnd - trackStart);
    }

    public int getMax() {
        return max;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public void setMax(int max) {
        // Only the upper bound is clamped here, and no listener call is made, unlike setProgress.
        this.max = max;
        this.progress = Math.min(max, progress);
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        // Raises progress to the new min if needed; the change is drawn but not reported to the
        // listener.
        this.progress = Math.max(min, progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // The value is clamped first, so setProgress(150) with max 100 stores 100 and reports it
        // with fromUser false.
        int newProgress = Math.max(min, Math.min(max, progress));
        if (newProgress != this.progress) {
            this.progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this.progress, false);
            }
        }
    }

    public void setOnBrightnessChangeListener(OnBrightnessChangeListener listener) {
        this.listener = listener;
    }

    public void setTrackBgColor(int color) {
        this.trackBgColor = color;
        // The paint holds its own color, so the field alone would not change what onDraw draws.
        trackPaint.setColor(trackBgColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumbX = getThumbX();
        float textHeight = textPaint.descent() - textPaint.ascent();
        float thumbSize = Math.max(trackHeight, thumbRadius * 2);
        float blockTop = getPaddingTop();
        // ascent() is negative, so subtracting it puts the baseline one ascent below the top
        // padding and the glyphs start at the padding edge.
        float textY = blockTop + (-textPaint.ascent());  // 基线位置
        // ── 绘制百分比文字 ───────────────────────────────────────────
        // Paint.ascent() 为负值，基线 Y = 顶部 + |ascent|
        canvas.drawText(progress + "%", thumbX, textY, textPaint);

        // ── 绘制图标 ─────────────────────────────────────────────────
        if (showIcons && iconLow != null) {
            int left = getPaddingLeft();
            // The icon is centered on the track row; iconSize / 2 is truncated to whole pixels
            // before it is subtracted.
            int top = (int) (centerY - (int) (iconSize / 2));
            int right = left + (int) iconSize;
            int bottom = top + (int) iconSize;
            iconLow.setBounds(left, top, right, bottom);
            iconLow.draw(canvas);
        }
        if (showIcons && iconHigh != null) {
            // The high icon is placed against the right padding edge, mirroring the low icon on
            // the left.
            int right = getWidth() - getPaddingRight();
            int left = (int) (right - iconSize);
            int top = (int) (centerY - (int) (iconSize / 2));
            int bottom = top + (int) iconSize;
            iconHigh.setBounds(left, top, right, bottom);
            iconHigh.draw(canvas);
        }

        float cornerRadius = trackHeight / 2f;
        // The visible thumb is 2 dp smaller than the track's half height, which leaves a 2 dp ring
        // of track around it.
        float thumbVisualRadius = cornerRadius - dpToPx(2);

        // ── 绘制轨道背景 ─────────────────────────────────────────────
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        // ── 绘制进度填充（圆角裁剪矩形）──────────────────────────────
        fillRect.set(
                trackRect.left,
                trackRect.top,
                thumbX + thumbVisualRadius + dpToPx(2),
                trackRect.bottom);
        clipPath.reset();
        clipPath.addRoundRect(fillRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is pushed and popped around the fill so that the thumb and later drawing are
        // not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        // 用完整 trackRect 绘制以保证渐变色分布与控件宽度一致
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, fillPaint);
        canvas.restore();

        // ── 绘制滑块（阴影 + 白色填充）──────────────────────────────
        canvas.drawCircle(thumbX, centerY + dpToPx(0.5f), thumbVisualRadius, shadowPaint);

        canvas.drawCircle(thumbX, centerY, thumbVisualRadius, thumbPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any width mode other than EXACTLY yields 300dp plus horizontal padding, capped at
        // widthSize under AT_MOST.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Starts at zero and is always replaced by one of the branches below.
        int desiredWidth = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else {
            desiredWidth = (int) (dpToPx(300) + getPaddingLeft() + getPaddingRight());
            if (widthMode == MeasureSpec.AT_MOST) desiredWidth = Math.min(desiredWidth, widthSize);
        }

        float textHeight = textPaint.descent() - textPaint.ascent();
        float thumbSize = Math.max(trackHeight, thumbRadius * 2);
        // Height is one text line, the text gap and the track row, the same stack that layoutTrack
        // uses to place centerY.
        float desiredHeight = textHeight + textPadding + thumbSize;

        // An EXACTLY height is used as given even when it is smaller than the content, which is
        // then clipped at the bottom.
        int height = (heightMode == MeasureSpec.EXACTLY)
                ? heightSize
                : (int) (desiredHeight + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(desiredWidth, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth() is only valid once the view has a size, so the track geometry is computed
        // here rather than in the constructor.
        layoutTrack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view takes no events at all, so touches go to views behind it.
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnTrack(event.getX(), event.getY())) {
                    dragging = true;
                    // Stops a scrolling parent from taking over the gesture once a drag has
                    // started on the track.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The value jumps to the touch point at once, so the listener receives
                    // onProgressChanged before onStartTracking.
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
                    // Consuming MOVE while dragging keeps the rest of the gesture coming to this
                    // view.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both UP and CANCEL end the drag, so onStopTracking follows every
                // onStartTracking.
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onStopTracking();
                    }
                    return true;
                }
                break;
        }
        // Touches outside the track, or without an active drag, fall through to the default View
        // handling.
        return super.onTouchEvent(event);
    }

    public void setIconTint(int color) {
        // Re-tints both loaded icons; a null icon is skipped just as in init.
        this.iconTint = color;
        if (iconLow != null) iconLow.setTint(iconTint);
        if (iconHigh != null) iconHigh.setTint(iconTint);
        invalidate();
    }

    // ── Listener ──────────────────────────────────────────────────────────────

    public interface OnBrightnessChangeListener {
        /**
         * fromUser is true for changes from a touch drag and false for changes from setProgress.
         */
        void onProgressChanged(int progress, boolean fromUser);

        void onStartTracking();

        void onStopTracking();
    }

}
