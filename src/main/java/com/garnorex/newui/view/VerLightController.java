/*
 * Holds the light panel's brightness and on/off state for callers, who set and read them back. The
 * LightListener is only stored here.
 */
package com.garnorex.newui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Landscape light panel: on/off and brightness.
 */
public class VerLightController extends FrameLayout {

    public interface LightListener {
        void onBrightnessChanged(int value);

        void onPowerChanged(boolean isChecked);
    }

    private LightListener listener;
    /**
     * Brightness as last passed to setDimming; it stays 0 until then.
     */
    private int progress;
    private boolean lightOn;

    public VerLightController(Context context) {
        super(context);
    }

    public VerLightController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLightListener(LightListener listener) { this.listener = listener; }
    public int getCurrentProgress() { return progress; }
    public void setDimming(int progress) { this.progress = progress; }
    public void setLightOn(boolean lightOn) { this.lightOn = lightOn; }
    public boolean isLightOn() { return lightOn; }
}
