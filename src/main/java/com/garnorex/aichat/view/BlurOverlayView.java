/*
 * A FrameLayout that paints a blurred, downscaled snapshot of the window area beneath it, then a
 * translucent tint, then its children. While attached, a pre-draw listener flags each upcoming
 * frame for refresh. dispatchDraw consumes that flag by calling captureBackground, which hides
 * this view, draws the decor view into a quarter-size bitmap offset to this view's position, and
 * blurs it. Blurring uses RenderScript below Android 12 and a three-pass box blur otherwise or
 * when RenderScript fails. The cached bitmap is shared between capture and drawing and is recycled
 * on detach.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.aichat.R;

/**
 * 模糊蒙层视图。
 *
 * 视觉效果：在此 View 所在位置显示模糊背景 + 半透明遮罩。
 * 子视图保持原始清晰度，绘制在模糊背景和遮罩之上。
 *
 * 渲染方式：捕获宿主 Activity 的 DecorView 位图 → 模糊 → 绘制到本 View 背景。
 */
public class BlurOverlayView extends FrameLayout {

    /** 模糊渲染的下采样比例（节省性能）。 */
    private static final float SCALE_FACTOR = 4.0f;
    /** 模糊半径范围。 */
    private static final float MIN_RADIUS = 1.0f;
    /**
     * Caps the radius at the largest value ScriptIntrinsicBlur accepts; the box-blur path uses the
     * same clamped value.
     */
    private static final float MAX_RADIUS = 25.0f;
    /** 默认模糊半径。 */
    private static final float DEFAULT_RADIUS = 15.0f;
    /** 默认遮罩颜色（半透明白色，约 25% 不透明度）。 */
    private static final int DEFAULT_OVERLAY_COLOR = 0x40FFFFFF;

    /** 用于绘制模糊后位图的画笔，开启双线性过滤。 */
    private final Paint blurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** 用于绘制半透明遮罩层的画笔。 */
    private final Paint overlayPaint = new Paint();

    /**
     * Clamped to [MIN_RADIUS, MAX_RADIUS] and measured in pixels of the quarter-size bitmap, so on
     * screen the blur spreads about four times wider.
     */
    private float blurRadius;
    private int overlayColor;
    /**
     * Written by captureBackground, read by dispatchDraw, and recycled and cleared by
     * releaseBitmap on detach.
     */
    private Bitmap blurredBitmap;
    /**
     * Starts true so the first draw with a nonzero size captures; the pre-draw listener and
     * setBlurRadius set it again.
     */
    private boolean needsRefresh = true;

    // ──────────────── 构造函数 ─────────────────────

    /**
     * 创建模糊蒙层视图。
     * 注意：通过此构造函数创建时不读取自定义属性（bov_blurRadius、bov_overlayColor），使用默认值。
     */
    public BlurOverlayView(@NonNull Context context) {
        this(context, null);
    }

    public BlurOverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurOverlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // ──────────────── 属性初始化 ──────────────────────

    /** 从布局文件读取 bov_blurRadius / bov_overlayColor 自定义属性并初始化画笔。 */
    private void initAttributes(Context context, AttributeSet attrs) {
        blurRadius = DEFAULT_RADIUS;
        overlayColor = DEFAULT_OVERLAY_COLOR;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlurOverlayView);
            blurRadius = a.getFloat(R.styleable.BlurOverlayView_bov_blurRadius, DEFAULT_RADIUS);
            overlayColor = a.getColor(R.styleable.BlurOverlayView_bov_overlayColor, DEFAULT_OVERLAY_COLOR);
            a.recycle();
        }

        // The clamp applies to layout values too, so bov_blurRadius 40 becomes 25 and 0 becomes 1.
        blurRadius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, blurRadius));
        overlayPaint.setColor(overlayColor);
        // Clears the no-draw flag that ViewGroups start with.
        setWillNotDraw(false);
    }

    // ──────────────── Activity 背景捕获 ──────────────────

    /** 预绘监听器（复用实例），返回 true 继续常规绘制流程。 */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = this::requestRefresh;

    /** 标记需要重新捕获并模糊 Activity 背景。返回 true 表示放行绘制。 */
    private boolean requestRefresh() {
        // This runs before every draw pass of the view tree, so each frame in which this view is
        // drawn triggers a fresh capture and blur.
        needsRefresh = true;
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so it exists only while the view
        // is in a window.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        // After this, dispatchDraw paints no blur until a later pre-draw sets the flag and a new
        // capture runs.
        releaseBitmap();
        super.onDetachedFromWindow();
    }

    // ──────────────── 背景捕获与模糊 ──────────────────

    /** 释放已缓存的模糊位图，防止内存泄漏。 */
    private void releaseBitmap() {
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    /**
     * 捕获宿主 Activity 的 DecorView（整个窗口），以 1/SCALE_FACTOR 缩放绘制到 Bitmap，
     * 然后模糊处理。生成的 blurredBitmap 在 dispatchDraw 中
     * 以 SCALE_FACTOR 放大绘制到本 View 的位置。
     */
    private void captureBackground() {
        // 尝试通过 Activity 拿到 DecorView
        View decorView = null;
        // The context can be a wrapper rather than the Activity itself; in that case the root of
        // this view's own hierarchy is used.
        if (getContext() instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) getContext();
            decorView = activity.getWindow().getDecorView();
        }
        // 回退方案：向上遍历到根 View
        if (decorView == null) {
            decorView = getRootView();
        }
        // getRootView returns this view when it has no parent, and drawing itself would not
        // capture anything behind it, so capture is skipped.
        if (decorView == null || decorView == this) {
            return;
        }

        // 尺寸检查
        int capturedWidth = (int) (getWidth() / SCALE_FACTOR);
        // A 400x200 view gives a 100x50 bitmap; a side under 4 pixels truncates to zero and
        // capture is skipped.
        int capturedHeight = (int) (getHeight() / SCALE_FACTOR);
        if (capturedWidth <= 0 || capturedHeight <= 0) {
            return;
        }

        // 计算本 View 在屏幕上的偏移量，用于在 DecorView 中定位截取范围
        int[] myLocation = new int[2];
        getLocationOnScreen(myLocation);
        int[] rootLocation = new int[2];
        decorView.getLocationOnScreen(rootLocation);
        int offsetX = myLocation[0] - rootLocation[0];
        int offsetY = myLocation[1] - rootLocation[1];

        // 创建低分辨率位图（0.25 缩放，减少模糊计算量）
        Bitmap captured = Bitmap.createBitmap(capturedWidth, capturedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captured);
        // The scale is set before the translate, so the offset stays in decor-view pixels. For a
        // view at y=300 in the decor, content is shifted up 300 pixels, landing at bitmap row 0
        // after the quarter scale.
        canvas.scale(1.0f / SCALE_FACTOR, 1.0f / SCALE_FACTOR);
        canvas.translate(-offsetX, -offsetY);

        // Hiding this view while the decor view draws keeps the old blur, tint and children out of
        // the new snapshot.
        setVisibility(INVISIBLE);
        decorView.draw(canvas);
        setVisibility(VISIBLE);

        // 模糊处理（Android 12 及以上或 RenderScript 失败时使用手动箱形模糊）
        Bitmap blurred = blurWithRenderScript(getContext(), captured, blurRadius);

        // RenderScript writes into its input and returns it, while the box blur returns a new
        // bitmap, so captured is recycled only when a separate result came back.
        if (blurred != captured) {
            captured.recycle();
        }
        blurredBitmap = blurred;
    }

    /** 使用 RenderScript 模糊位图；Android 12 及以上或出错时回退到手动箱形模糊。 */
    private static Bitmap blurWithRenderScript(Context ctx, Bitmap input, float radius) {
        // On API S and above the box blur is used directly. The radius is truncated to an int, so
        // 15.7 becomes 15.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return boxBlur(input, (int) radius);
        }
        try {
            android.renderscript.RenderScript rs =
                    android.renderscript.RenderScript.create(ctx);
            android.renderscript.Allocation in =
                    android.renderscript.Allocation.createFromBitmap(rs, input);
            android.renderscript.Allocation out =
                    android.renderscript.Allocation.createTyped(rs, in.getType());
            android.renderscript.ScriptIntrinsicBlur script =
                    android.renderscript.ScriptIntrinsicBlur.create(rs,
                            android.renderscript.Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(in);
            script.forEach(out);
            // The result is copied back into the input bitmap, which is why the caller gets the
            // same object back.
            out.copyTo(input);
            in.destroy();
            out.destroy();
            script.destroy();
            rs.destroy();
            return input;
        } catch (Exception e) {
            // Any exception while creating or running the script falls back to the box blur.
            return boxBlur(input, (int) radius);
        }
    }

    /** 手动箱形模糊，行列各扫一遍（3 轮）。 */
    private static Bitmap boxBlur(Bitmap bmp, int radius) {
        // A radius below 1 returns the same bitmap instead of a copy.
        if (radius < 1) return bmp;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);

        // Three horizontal-then-vertical box passes approximate a Gaussian. Each pass allocates
        // fresh arrays, and the final pixels go into a new bitmap.
        for (int i = 0; i < 3; i++) {
            int[] buf = blurRows(pixels, w, h, radius);
            buf = blurColumns(buf, w, h, radius);
            pixels = buf;
        }

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Computes a sliding-window average over 2r+1 pixels per row, repeating the edge pixel past
     * either border. Each output costs one add and one subtract per channel instead of summing the
     * whole window.
     */
    private static int[] blurRows(int[] src, int w, int h, int r) {
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            long rSum = 0, gSum = 0, bSum = 0, aSum = 0;
            int y1 = y * w;
            // 预热窗口
            for (int i = -r; i <= r; i++) {
                // Clamping also covers r wider than the row. With r=1, the window for x=0 is
                // p0+p0+p1.
                int x = Math.max(0, Math.min(i, w - 1));
                int color = src[y1 + x];
                // >>> keeps alpha unsigned. Every sum stays non-negative and every average is at
                // most 255, so the packed shifts never spill into a neighboring channel.
                aSum += color >>> 24;
                rSum += (color >> 16) & 0xFF;
                gSum += (color >> 8) & 0xFF;
                bSum += color & 0xFF;
            }
            int diameter = r + r + 1;
            for (int x = 0; x < w; x++) {
                // 输出平均值
                dst[y1 + x] = ((int) (aSum / diameter) << 24)
                        | ((int) (rSum / diameter) << 16)
                        | ((int) (gSum / diameter) << 8)
                        | ((int) (bSum / diameter));
                // 移动窗口
                int xr = Math.min(x + r + 1, w - 1);
                int xl = Math.max(x - r, 0);
                // After writing x, the pixel at x+r+1 enters and the one at x-r leaves. For r=1
                // and x=0 this adds p2 and removes p0, giving p0+p1+p2 for x=1.
                int colR = src[y1 + xr];
                int colL = src[y1 + xl];
                aSum += (colR >>> 24) - (colL >>> 24);
                rSum += ((colR >> 16) & 0xFF) - ((colL >> 16) & 0xFF);
                gSum += ((colR >> 8) & 0xFF) - ((colL >> 8) & 0xFF);
                bSum += (colR & 0xFF) - (colL & 0xFF);
            }
        }
        return dst;
    }

    /**
     * Uses the same sliding window as blurRows, run down each column with a stride of w.
     */
    private static int[] blurColumns(int[] src, int w, int h, int r) {
        int[] dst = new int[w * h];
        for (int x = 0; x < w; x++) {
            long rSum = 0, gSum = 0, bSum = 0, aSum = 0;
            // 预热窗口
            for (int i = -r; i <= r; i++) {
                int y = Math.max(0, Math.min(i, h - 1));
                int color = src[y * w + x];
                aSum += color >>> 24;
                rSum += (color >> 16) & 0xFF;
                gSum += (color >> 8) & 0xFF;
                bSum += color & 0xFF;
            }
            int diameter = r + r + 1;
            for (int y = 0; y < h; y++) {
                dst[y * w + x] = ((int) (aSum / diameter) << 24)
                        | ((int) (rSum / diameter) << 16)
                        | ((int) (gSum / diameter) << 8)
                        | ((int) (bSum / diameter));
                // 移动窗口
                int yb = Math.min(y + r + 1, h - 1);
                int yt = Math.max(y - r, 0);
                int colB = src[yb * w + x];
                int colT = src[yt * w + x];
                aSum += (colB >>> 24) - (colT >>> 24);
                rSum += ((colB >> 16) & 0xFF) - ((colT >> 16) & 0xFF);
                gSum += ((colB >> 8) & 0xFF) - ((colT >> 8) & 0xFF);
                bSum += (colB & 0xFF) - (colT & 0xFF);
            }
        }
        return dst;
    }

    // ──────────────── 绘制 ────────────────────────────

    /**
     * 将模糊位图放大绘制到本 View 覆盖范围，叠加半透明遮罩层，最后绘制子视图。
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Capture waits until draw time, when layout has given the view a size; the flag is
        // cleared before capturing.
        if (needsRefresh && getWidth() > 0 && getHeight() > 0) {
            needsRefresh = false;
            captureBackground();
        }
        // 1. 绘制模糊背景位图（缩放到本 View 的原始尺寸）
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            canvas.save();
            // The quarter-size bitmap is scaled up by SCALE_FACTOR to cover the view; restore
            // drops that scale so the tint rectangle uses view pixels.
            canvas.scale(SCALE_FACTOR, SCALE_FACTOR);
            canvas.drawBitmap(blurredBitmap, 0, 0, blurPaint);
            canvas.restore();
            // 2. 叠加半透明遮罩
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        }
        // 3. 最后绘制子视图（它们在模糊背景和遮罩之上）
        super.dispatchDraw(canvas);
    }

    // ──────────────── 运行时可配属性公开方法 ──────────────────

    /** 动态设置模糊半径（自动裁剪到 [1, 25] 范围），触发重新捕获。 */
    public void setBlurRadius(float blurRadius) {
        this.blurRadius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, blurRadius));
        // A new radius needs a new blur, so a recapture is flagged before invalidating.
        this.needsRefresh = true;
        invalidate();
    }

    /** 动态设置遮罩颜色。 */
    public void setOverlayColor(int color) {
        // The tint is drawn separately from the blurred bitmap, so only the paint changes and no
        // recapture is flagged.
        this.overlayColor = color;
        overlayPaint.setColor(color);
        invalidate();
    }
}
