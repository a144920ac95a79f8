/*
 * Draws one radar point as a filled circle with an outline, sized and colored from its
 * RadarPointBean. The canvas origin moves to the bottom-center of the area given to the static
 * setSize, so a bean's x and y are offsets from that spot, and one size applies to every instance.
 * With no data nothing is drawn; redraw only invalidates, which asks for onDraw to run again.
 */
package com.garnorex.newui.view.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnorex.smartcamera.kvswebrtc.beans.RadarPointBean;

public class RadarPointView extends View implements RadarDataHolder {
    /**
     * Shared by all instances and 0 until setSize runs, which leaves the origin at the view's
     * top-left.
     */
    public static int width;
    public static int height;
    private RadarPointBean data;
    private Paint strokePaint;
    private Paint fillPaint;

    public RadarPointView(Context context) {
        super(context);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FFFFFF"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        // These starting colors are replaced in onDraw whenever data is present.
        fillPaint.setColor(Color.parseColor("#FEDDC3"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void redraw() {
        invalidate();
    }

    @Override
    public RadarPointBean getData() {
        return data;
    }

    @Override
    public void setData(RadarPointBean data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // width / 2 is integer division, so a width of 101 puts the center at 50.
        canvas.translate(width / 2, height);
        if (getData() != null) {
            fillPaint.setColor(getData().fillColor);
            strokePaint.setColor(data.strokeColor);
            // a stroke width of 0 falls back to the default width
            strokePaint.setStrokeWidth(data.strokeWidth == 0 ? RadarConfig.defaultStrokeWidth : data.strokeWidth);
            // The outline is drawn before the fill at the same center and radius, so the fill
            // covers the inner half of the stroke and only its outer half shows.
            canvas.drawCircle(getData().x, getData().y, getData().radius, strokePaint);
            canvas.drawCircle(getData().x, getData().y, getData().radius, fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public RadarPointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public RadarPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }
}
