/*
 * Shows an image as a 20×20 grid of colored cells under grid lines, optionally clipped to rounded
 * corners, and cycles through the frames of an animated image. loadFrames passes a URL to
 * GifFrameParser. The parsed frames are posted to a main-looper Handler, scaled to 20×20 and shown
 * from the first, and a Runnable that reposts itself advances the index and redraws. If parsing
 * reports an error, Glide loads the URL as one bitmap, scaled the same way, with no frame cycle.
 * onDraw samples every pixel of the current bitmap and paints each non-zero one as a cell; the
 * ticker is removed on detach and restarted on attach.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnorex.aichat.R;
import com.garnorex.aichat.util.GifFrameParser;

import java.util.List;

import timber.log.Timber;

public class GifFrameImageViewView extends AppCompatImageView {
    // 正方形网格
    private static final int GRID_SIZE = 20;   // 20x20正方形网格
    /**
     * The bitmap onDraw samples; it must be at least 20×20, because getPixel reads every grid
     * position.
     */
    private Bitmap currentBitmap;
    /**
     * Raw list of Bitmap frames; setFrames scales its entries in place.
     */
    private List frames;
    /**
     * Main-looper handler, so the ticker and every posted frame update run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable frameTicker;
    /**
     * Not reset by setFrames; the next tick wraps it modulo the new frame count.
     */
    private int currentFrameIndex = 0;  // 当前帧索引
    private float borderWidth;  // 边框宽度
    private float cornerRadius;
    private int gridColor = Color.parseColor("#8C9399");
    private Paint borderPaint;

    public GifFrameImageViewView(Context context) {
        this(context, null);
    }

    public GifFrameImageViewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifFrameImageViewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        initAttributes(attrs);
    }
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GifFrameImageViewView);
            // 从XML属性中读取自定义属性
            gridColor = a.getColor(R.styleable.GifFrameImageViewView_gridColor, gridColor);
            // Without the attribute the border is 1.05 px. With no attributes at all it stays 0,
            // which Paint draws as a one-pixel hairline.
            borderWidth = a.getDimension(R.styleable.GifFrameImageViewView_borderWidth, 1.05f);
            cornerRadius = a.getDimension(R.styleable.GifFrameImageViewView_g_cornerRadius, 0f);
            a.recycle();
        }

        // 初始化画笔
        borderPaint = new Paint();
        borderPaint.setColor(gridColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }


    private void logDebug(String msg) {
        Timber.tag("GifFrameImageViewView").i(msg);
    }

    /**
     * Null or empty input is ignored, leaving any running cycle and the current bitmap as they
     * were.
     */
    private void setFrames(List frames, int delay) {
        // 安全检查 - 确保数据有效
        if (frames == null || frames.isEmpty()) {
            return;
        }

        // 批量处理帧尺寸调整
        for (int i = 0; i < frames.size(); i++) {
            Bitmap src = (Bitmap) frames.get(i);
            // Writes the scaled copies back into the caller's list, so the list passed in is
            // changed; scaling uses no filtering, so each frame is resampled without smoothing.
            if (src.getWidth() != GRID_SIZE || src.getHeight() != GRID_SIZE) {
                // 缩放到网格尺寸
                frames.set(i, Bitmap.createScaledBitmap(src, GRID_SIZE, GRID_SIZE, false));
            }
        }
        this.frames = frames;
        // The first frame shows at once; the ticker then waits one frame delay before advancing.
        setCurrentBitmap((Bitmap) this.frames.get(0));
        scheduleFrameCycle(delay);
    }

    private void setCurrentBitmap(Bitmap bitmap) {
        this.currentBitmap = bitmap;
        // 触发重绘
        invalidate();
    }

    // 帧轮换调度
    private void scheduleFrameCycle(final int delay) {
        // The delay is split across the frames and truncated: 1000 ms over 8 frames gives 125 ms,
        // and over 3 frames 333 ms.
        final int frameDelay = (int) (delay / (float) frames.size()); // 计算每帧延迟
        logDebug("delay:" + frameDelay);
        // frames loaded again replace the ticker of the earlier ones
        stopFrameAnimation();
        frameTicker = new Runnable() {
            @Override
            public void run() {
                // Wraps to frame 0 after the last frame. The ticker reposts itself until
                // stopFrameAnimation removes it (new frames or the view leaving the window).
                currentFrameIndex = (currentFrameIndex + 1) % frames.size();
                currentBitmap = (Bitmap) frames.get(currentFrameIndex);
                // setCurrentBitmap invalidates, so every tick redraws.
                setCurrentBitmap(currentBitmap);
                // 使用固定延迟时间
                handler.postDelayed(this, frameDelay);
            }
        };
        handler.postDelayed(frameTicker, frameDelay);
    }

    public void stopFrameAnimation() {
        if(handler != null) {
            handler.removeCallbacks(frameTicker);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // back on screen: the frames go on
        if (frameTicker != null) {
            // Removing first keeps a second copy of the ticker from running; the immediate post
            // advances one frame right away.
            stopFrameAnimation();
            handler.post(frameTicker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFrameAnimation();
        super.onDetachedFromWindow();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // 裁剪圆角
        int layerId;
        // The clip is saved, so restoreToCount at the end returns the canvas unclipped; both steps
        // run only when the radius is positive.
        if (cornerRadius > 0) {
            layerId = canvas.save();// 保存画布状态
            Path path = new Path();
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);// 裁剪成圆角矩形
        } else {
            layerId = 0;
        }

        // The ImageView's own drawable, if any, is painted under the cells and inside the clip.
        super.onDraw(canvas);  // 调用父类方法绘制其他内容

        // 获取控件尺寸
        int width = getWidth();
        int height = getHeight();
        // 计算网格单元格尺寸
        float cellWidth = (float) width / GRID_SIZE;
        float cellHeight = (float) height / GRID_SIZE;

        if (currentBitmap != null) {
            Paint paint = new Paint();

            // 逐像素绘制 20x20 网格
            for (int y = 0; y < GRID_SIZE; y++) {
                for (int x = 0; x < GRID_SIZE; x++) {
                    // getPixel needs x and y inside the bitmap; every frame and the fallback
                    // image are scaled to exactly 20×20.
                    int color = currentBitmap.getPixel(x, y);
                    // Pixels equal to 0 (fully transparent) leave the cell unpainted, so whatever
                    // lies below shows through.
                    if (color != 0) {
                        paint.setColor(color);
                        canvas.drawRect(
                                x * cellWidth,
                                y * cellHeight,
                                (x + 1) * cellWidth,
                                (y + 1) * cellHeight,
                                paint);
                    }
                }
            }
        }else if (frames == null || frames.size() == 0){
            // Logged only when there is neither a bitmap nor a frame list.
            logDebug("onDraw: bitmap null currentFrameIndex:"+currentFrameIndex);
        }


        // 绘制网格线
        for (int i = 0; i <= GRID_SIZE; i++) {
            float y = i * cellHeight;
            canvas.drawLine(0, y, width, y, borderPaint);
        }

        for (int i = 0; i <= GRID_SIZE; i++) {
            float x = i * cellWidth;
            canvas.drawLine(x, 0, x, height, borderPaint);
        }

        // 恢复画布状态
        if (( cornerRadius)> 0) {
            canvas.restoreToCount(layerId);
        }
    }

    // 加载并解析gif为多帧数据
    public void loadFrames(String gifUrl) {
        // Frames are posted to the handler, so setFrames and the ticker run on the main thread
        // whatever thread calls back.
        GifFrameParser.loadGifFrames(gifUrl, new GifFrameParser.GifFrameCallback() {
            @Override
            public void onFramesParsed(final List frames, final int delay) {
                // 切到主线程处理
                handler.post(() -> deliverFrames(frames, delay));
            }

            @Override
            public void onError(Exception exception) {
                // Fallback: Glide loads the same URL as a still bitmap; nothing here starts or
                // stops the frame cycle.
                Glide.with(getContext()).asBitmap()
                        .load(gifUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap o, Transition<? super Bitmap> transition) {
                                showBitmap(o, transition);
                            }

                            public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // drawn cell by cell like the frames, so scaled to the grid too
                                        setCurrentBitmap(Bitmap.createScaledBitmap(bitmap, GRID_SIZE, GRID_SIZE, false));
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // A failed fallback runs only the base handling, and the view
                                // keeps what it was showing.
                                super.onLoadFailed(errorDrawable);
                            }
                        });
            }

            private void deliverFrames(List frames, int delay) {
                // 在主线程中处理UI更新
                setFrames(frames, delay);
            }
        });
    }
}
