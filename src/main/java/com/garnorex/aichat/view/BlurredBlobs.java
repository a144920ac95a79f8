/*
 * Builds a random blob background bitmap: createGradientBackground fills the canvas with a faint
 * tint of one randomly picked color, then draws radial-gradient circles on a jittered grid. A
 * positive blur radius sends the picture through cropToCircle, which blurs a copy in blurBitmap
 * and keeps only a centered circle. applyAlpha scales alpha while keeping RGB, and one shared
 * Random drives every choice, so each call gives a different layout.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.Random;

/**
 * 高斯模糊背景工具类
 */
public abstract class BlurredBlobs {
    private static final Random random = new Random();

    /**
     * Blurs a mutable copy so the caller's bitmap stays unchanged; the intrinsic reads one
     * allocation and writes a second of the same type, which is copied back into the copy. U8_4
     * matches ARGB_8888's four bytes per pixel, and the blur intrinsic accepts only radii above 0
     * and up to 25.
     */
    private static Bitmap blurBitmap(Context  context,Bitmap bitmap, float radius){
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(
                rs, outBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType(), Allocation.USAGE_SCRIPT);

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }

    private static Bitmap cropToCircle(Context  context, Bitmap bitmap, float radius) {
        Bitmap bt = blurBitmap(context,bitmap, radius);
        Bitmap output = Bitmap.createBitmap(bt.getWidth(), bt.getHeight(),Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bt, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        // Only the circle is painted through the clamped shader, so every pixel outside it stays
        // transparent; for 1080x1920 the circle sits at (540, 960) with radius 540.
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(shader);
        float centerX = bt.getWidth() / 2f;    // 计算中心点 X（居中）
        float centerY = bt.getHeight() / 2f;      // 计算中心点 Y（居中）
        float circleRadius = Math.min(centerX, centerY); // 半径取宽高较小值
        canvas.drawCircle(centerX, centerY, circleRadius, paint);
        return output;
    }

    /**
     * 创建模糊效果背景
     */
    public static Bitmap createGradientBackground(
            Context context,
            int[] blobColors,
            int width,
            int height,
            float blurRadius, // 模糊半径，<=0 时不模糊
            int blobCount
    ) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // An empty blobColors throws here because nextInt(0) is invalid; for an opaque color the
        // fill alpha becomes round(255 * 0.2) = 51.
        int randBgColor = blobColors[random.nextInt(blobColors.length)];
        canvas.drawColor(applyAlpha( randBgColor, 0.2f));

        // 动态计算网格尺寸
        blobCount = blobCount > 0 ? blobCount : blobColors.length * 3;
        // Columns take the floored square root and rows round up, so there are always at least
        // blobCount cells: 9 blobs give 3x3, 5 blobs give 2 columns by 3 rows of width/2 by
        // height/3.
        int columns = (int) Math.sqrt(blobCount);
        int rows = (int) Math.ceil((double) blobCount / columns);
        float cellWidth = (float) width / columns;
        float cellHeight = (float) height / rows;

        for (int i = 0; i < blobCount; i++) {
            // 颜色循环使用
            int color = blobColors[i % blobColors.length];

            // 网格分布计算
            int row = i / columns;
            int col = i % columns;
            float baseX = col * cellWidth;
            float baseY = row * cellHeight;

            // 在网格中随机偏移
            float offsetX = random.nextFloat() * cellWidth;
            float offsetY = random.nextFloat() * cellHeight;
            float centerX = baseX + offsetX;
            float centerY = baseY + offsetY;

            // 动态半径范围（基于画布尺寸）
            float minRadius = Math.min(width, height) * 0.4f;
            // On a 1000x1600 canvas radii fall between 400 and 800, so blobs overlap heavily and
            // run past the edges.
            float maxRadius = Math.min(width, height) * 0.8f;
            float radius = minRadius + random.nextFloat() * (maxRadius - minRadius);

            // 应用透明度
            int centerColor = applyAlpha(color, 0.5f + random.nextFloat()*0.5f);
            int edgeColor = applyAlpha(color, 0f);

            // 创建径向渐变
            paint.setShader(new RadialGradient(
                    centerX, centerY, radius,
                    centerColor, edgeColor,
                    Shader.TileMode.CLAMP
            ));

            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        return blurRadius > 0 ? cropToCircle(context,bitmap,blurRadius) : bitmap;
    }

    private static int applyAlpha(int color, float factor) {
        return Color.argb(
                Math.round(Color.alpha(color) * factor),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
    }
}
