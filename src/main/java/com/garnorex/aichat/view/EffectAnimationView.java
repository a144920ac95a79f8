/*
 * Draws one row of filled, optionally outlined circles and animates their colors from packed RGB
 * frame data. A caller sets the circle count, the frame bytes and a frame duration, then calls
 * startFrameAnimation for a single pass or startPingPongAnimation for an endless loop. parseFrames
 * cuts the bytes into per-frame color lists, the animator's integer value picks a frame, and
 * setCircleColors swaps those colors in, asking for a new layout when the circle count changes.
 * Only the latest animator is kept; it is paused on detach and resumed on attach.
 */
package com.garnorex.aichat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garnorex.aichat.R;
import com.garnorex.base.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectAnimationView extends View {
    private int circleRadius = 50;   // 圆半径
    private int circleSpacing = 20;  // 圆间距
    public int circleStrokeColor =  Color.BLACK; // 描边颜色
    private int circleStrokeWidth = 2; // 描边宽度
    /**
     * Raw list of Integer colors, one per circle, drawn left to right; the width onMeasure wants
     * follows its size.
     */
    private List circleColors = new ArrayList<>();
    private Paint paint;
    /**
     * Three bytes per circle per frame, in red, green, blue order.
     */
    private byte[] oneLoopFrameData;
    private int circleCount;
    private long frameDuration;
    public boolean running=false;
    /**
     * The animator most recently started; startAnimator cancels the one before it.
     */
    private ValueAnimator animator;

    public EffectAnimationView(Context context) {
        this(context, null);
    }

    public EffectAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        // Reads the CircleGroupView attributes. The stroke width default of 0 means no outline
        // unless one is set, and dimensions are truncated to whole pixels.
        TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.CircleGroupView);
        circleRadius = (int)array.getDimension(R.styleable.CircleGroupView_circleRadius,50);
        circleSpacing = (int)array.getDimension(R.styleable.CircleGroupView_circleSpacing,20);
        circleStrokeColor = array.getColor(R.styleable.CircleGroupView_circleStrokeColor,Color.BLACK);
        circleStrokeWidth = (int)array.getDimension(R.styleable.CircleGroupView_circleStrokeWidth,0);
        circleCount = array.getInt(R.styleable.CircleGroupView_circleCount,12);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    //类内方法
    public void startFrameAnimation(){
        if(oneLoopFrameData == null) return;
        // Frames are parsed again from the current bytes and circle count at every start.
        final List frames=parseFrames(oneLoopFrameData);
        if (frames.isEmpty()) return;
        // One pass only: the value climbs from 0 to the last index over frameDuration in total,
        // not per frame, and the view stays on the last frame when the pass ends. Example: 4
        // frames over 400 ms step through indices 0 to 3.
        final ValueAnimator anim = ValueAnimator.ofInt(0, frames.size() - 1);
        startAnimator(anim);
        anim.setDuration(frameDuration);
        anim.setInterpolator(new LinearInterpolator()); // 线性插补，每帧等时间
        anim.addUpdateListener(animation -> onAnimatedFrame(frames, animation));
        StringBuilder builder = new StringBuilder("startAnimationByOneFrame:");
        builder.append(HexUtils.toHex(oneLoopFrameData));
        anim.start();
    }
    //类内方法
    public void startPingPongAnimation() {
        if(oneLoopFrameData == null) return;
        final List frames = parseFrames(oneLoopFrameData);
        if (frames.isEmpty()) return;
        // 一轮总时长 = 每帧时长 × 帧数
        final int totalFrames = frames.size();
        // Each frame, the last one too, gets an equal share of the loop: the value reaches
        // totalFrames only at the loop's end, where it shows frame 0 again.
        final ValueAnimator anim = ValueAnimator.ofInt(0, totalFrames);
        startAnimator(anim);
        // Here frameDuration is per frame: 5 frames at 100 ms make a 500 ms loop with values 0 to
        // 5.
        anim.setDuration(frameDuration * totalFrames);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(animation -> onPingPongFrame(frames, animation));
        // 启动动画
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first center is one radius inside the padding, and each next one moves a diameter
        // plus the spacing, so radius 50 and spacing 20 put centers at 50, 170 and 290 past
        // paddingLeft.
        int x = getPaddingLeft() + circleRadius;
        int y = getPaddingTop() + circleRadius;

        for (int color : (List<Integer>) circleColors) {
            // 绘制描边
            if (circleStrokeWidth > 0) {
                // The outline is drawn first at the full radius. The fill then stops at the
                // stroke's inner edge, half a stroke in, so the ring keeps its full width.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circleStrokeWidth);
                paint.setColor(circleStrokeColor);
                canvas.drawCircle(x, y, circleRadius, paint);
            }
            // 绘制填充
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(x, y, circleRadius - circleStrokeWidth / 2f, paint);
            x += circleRadius * 2 + circleSpacing;
        }
    }

    private void onAnimatedFrame(List frames, ValueAnimator animation) {
        // The animated value is a boxed Integer and is used directly as a frame index.
        final int index = (int) animation.getAnimatedValue();
        final List colorList = (List) frames.get(index);
        setCircleColors(colorList);
    }

    private void onPingPongFrame(List frames, ValueAnimator animation) {
        final int index = (int) animation.getAnimatedValue();
        // The modulo turns the final value, equal to the frame count, back into frame 0.
        final List frame = (List) frames.get(index % frames.size());
        setCircleColors(frame);
    }

    /** One animation at a time: a new start (a row bound again) ends the one before. */
    private void startAnimator(ValueAnimator anim) {
        // Runs before the new animator is configured or started, so at no point do two animators
        // drive the colors.
        if (animator != null) {
            animator.cancel();
        }
        animator = anim;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            // resume acts only on an animator that onDetachedFromWindow paused.
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off screen the animation waits; it goes on when the view is back.
        if (animator != null) {
            animator.pause();
        }
        super.onDetachedFromWindow();
    }

    private List parseFrames(byte[] frameData) {
        // Integer division drops a trailing partial frame: with 12 circles a frame is 36 bytes, so
        // 100 bytes give 2 frames and the last 28 bytes are ignored.
        int frameBytes = circleCount * 3;
        int frameCount = frameData.length / frameBytes;
        StringBuilder builder = new StringBuilder("parseFrameData: 共有");
        builder.append(frameCount);
        builder.append("帧数据");
        final List frames = new ArrayList();
        for (int f = 0; f < frameCount; f++) {
            final List frameColors = new ArrayList();
            for (int i = 0; i < circleCount; i++) {
                int idx = f * frameBytes + i * 3;
                // Masking with 0xFF turns the signed byte into a value from 0 to 255.
                int r = frameData[idx] & 0xFF;
                int g = frameData[idx + 1] & 0xFF;
                int b = frameData[idx + 2] & 0xFF;
                int color = Color.rgb(r, g, b);
                frameColors.add(color);
            }
            frames.add(frameColors);
        }
        return frames;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width: 3 circles of radius 50 with spacing 20 give 3 × 100 + 2 × 20 = 340. The
        // height is one diameter, and neither size adds padding or stroke.
        int w = getDesiredWidth();
        int h = getDesiredHeight();
        w = resolveSizeAndState(w, widthMeasureSpec, 0);
        h = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }

    /**
     * Read only by the next start call; it is the whole pass in startFrameAnimation and each frame
     * in startPingPongAnimation.
     */
    public void setFrameDuration(long frameDuration) {
        this.frameDuration = frameDuration;
    }

    public void setOneLoopFrameData(byte[] oneLoopFrameData) {
        this.oneLoopFrameData = oneLoopFrameData;
    }

    /**
     * Used when frames are parsed at the next start; setting it does not redraw.
     */
    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        invalidate();
    }

    public void setCircleColors(List<Integer> colors) {
        // Copies the given colors into the view's own list; null or empty clears the list, which
        // gives a desired width of 0.
        int oldCount = circleColors.size();
        circleColors.clear();
        if (colors != null && !colors.isEmpty()) {
            circleColors.addAll(colors);
        }
        // The desired width follows the number of circles.
        if (circleColors.size() != oldCount) {
            requestLayout();
        }
        invalidate();
    }

    private int getDesiredHeight() {
        return circleRadius * 2;
    }

    private int getDesiredWidth() {
        if (circleColors.isEmpty()) {
            return 0;
        }
        return circleColors.size() * circleRadius * 2 + (circleColors.size() - 1) * circleSpacing;
    }
}
