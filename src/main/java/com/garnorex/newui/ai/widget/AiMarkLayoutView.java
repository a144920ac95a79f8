/*
 * Keeps a list of normalized boxes and strokes each one as a yellow 3-pixel outline, scaled to the
 * view's current size on every redraw; setMarks replaces the list and requests that redraw.
 */
package com.garnorex.newui.ai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Draws the AI marks of an event over its picture: boxes [left, top, right, bottom] as fractions of the view. */
public class AiMarkLayoutView extends FrameLayout {

    private final List<float[]> marks = new ArrayList<>();
    private final Paint paint = new Paint();

    public AiMarkLayoutView(Context context) {
        this(context, null);
    }

    public AiMarkLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this line the boxes would never be drawn.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.YELLOW);
    }

    public void setMarks(List<float[]> marks) {
        // Clearing first means that passing getMarks() itself would empty the list; the arrays are
        // kept by reference, not copied.
        this.marks.clear();
        this.marks.addAll(marks);
        invalidate();
    }

    public void clearMarks() {
        setMarks(new ArrayList<>());
    }

    public List<float[]> getMarks() {
        return marks;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] box : marks) {
            // Example: box {0.1, 0.2, 0.5, 0.6} in a 200x100 view is drawn from (20, 20) to (100,
            // 60); each array needs at least four values.
            canvas.drawRect(box[0] * getWidth(), box[1] * getHeight(), box[2] * getWidth(), box[3] * getHeight(), paint);
        }
    }
}
