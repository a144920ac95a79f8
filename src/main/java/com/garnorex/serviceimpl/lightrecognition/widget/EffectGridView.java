/*
 * Shows a grid of colors as a bitmap stretched over the whole view. setGridSize must be called
 * first: it allocates an ARGB_8888 bitmap and a reusable pixel buffer of the same size. setColors
 * then copies column-major color data into the buffer in row-major order, writes it into the
 * bitmap and requests a redraw. onDraw scales the bitmap to the view bounds, and releaseBitmap
 * frees it and resets the size so the next setGridSize allocates again.
 */
package com.garnorex.serviceimpl.lightrecognition.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 以网格形式展示像素颜色的 View
 * 网格位图在绘制时拉伸到整个 View
 */
public class EffectGridView extends View {

    /**
     * Bitmap filtering smooths the grid when it is scaled up to the view size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final Rect bounds = new Rect();

    private Bitmap bitmap;
    /**
     * Row-major buffer of gridWidth * gridHeight colors, refilled by each setColors call.
     */
    private int[] pixels;

    private int gridWidth; // col
    private int gridHeight; // row

    public EffectGridView(Context context) {
        super(context);
    }

    public EffectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            // Resetting the size to zero stops setGridSize from returning early with the same
            // dimensions, so it creates a new bitmap.
            gridWidth = 0;
            gridHeight = 0;
        }
    }

    /**
     *
     * @param width 网格所代表的图片的宽度
     * @param height 网格所代表的图片的高度
     */
    public void setGridSize(int width, int height) {
        // With unchanged dimensions the current bitmap and its colors are kept.
        if (gridWidth == width && gridHeight == height) {
            return;
        }

        gridWidth = width;
        gridHeight = height;

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels = new int[width * height];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        bounds.set(0, 0, getWidth(), getHeight());

        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    /**
     *
     * @param colors 按列优先排列的二维像素颜色，需要转置后使用
     */
    public void setColors(int[] colors) {
        // Input is ignored unless its length equals the grid cell count, so nothing happens before
        // setGridSize.
        if (bitmap == null || colors == null || colors.length != gridWidth * gridHeight) {
            return;
        }

        for (int i = 0; i < gridWidth; i++) {
            int cur = i * gridHeight;
            for (int j = 0; j < gridHeight; j++) {
                // Transpose: with gridWidth 3 and gridHeight 2, i = 1 and j = 1 read colors[3] and
                // write pixels[4], which is column 1, row 1.
                pixels[i + j * gridWidth] = colors[cur + j];
            }
        }

        // The stride is gridWidth because each bitmap row holds exactly one grid row.
        bitmap.setPixels(pixels, 0, gridWidth, 0, 0, gridWidth, gridHeight);
        invalidate();
    }
}
