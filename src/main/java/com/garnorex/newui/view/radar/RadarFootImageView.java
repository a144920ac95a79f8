/*
 * An image view that implements RadarDataHolder and also stores a VectorDrawableCompat.b
 * reference, both as plain fields with a getter and setter each. This class's drawing reads
 * neither value, since onDraw only calls the parent's, so they travel with the view for other code
 * to use.
 */
package com.garnorex.newui.view.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarPointBean;

public class RadarFootImageView extends AppCompatImageView implements RadarDataHolder {
    /**
     * Stays null until setFullPath is called, because no constructor sets it.
     */
    private VectorDrawableCompat.b fullPath;
    private RadarPointBean data;

    public RadarFootImageView(Context context) {
        super(context);
    }

    @Override
    public RadarPointBean getData() {
        return data;
    }

    @Override
    public void setData(RadarPointBean data) {
        this.data = data;
    }

    public VectorDrawableCompat.b getFullPath() {
        return fullPath;
    }

    public void setFullPath(VectorDrawableCompat.b fullPath) {
        this.fullPath = fullPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public RadarFootImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarFootImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
