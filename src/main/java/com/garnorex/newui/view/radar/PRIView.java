/*
 * A text view that sets a software layer from each constructor, so its drawing does not use a
 * hardware layer; onDraw only calls the parent's.
 */
package com.garnorex.newui.view.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class PRIView extends AppCompatTextView {
    public PRIView(Context context) {
        super(context);

        useSoftwareLayer();
    }

    /**
     * Passing null as the paint gives the layer no extra paint; the method is public, so callers
     * can apply it again later.
     */
    public void useSoftwareLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public PRIView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        useSoftwareLayer();
    }

    public PRIView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useSoftwareLayer();
    }
}
