/*
 * Overlays the player with a sleep button and a full-screen button, each forwarding clicks to a
 * LiveControlListener, and shows or hides itself together with an optional title view. Showing
 * starts a 5-second auto-hide on a main-thread Handler; hiding cancels any pending one, and
 * posting always removes the earlier hide first, so at most one is queued. Most setters only store
 * values handed in by the live view, and update keeps the latest IPCLiveAction an Observable
 * publishes.
 */
package com.garnorex.newui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnorex.R;

import com.garnorex.bean.IPCLiveAction;
import com.garnorex.utils.LiveControlListener;

import java.util.Observable;
import java.util.Observer;

/**
 * The live controls on the player; they hide by themselves 5 s after they are shown. A low-power camera
 * gets the sleep button here; the full-screen view turns the live view to landscape and back.
 */
public class HorLiveController extends FrameLayout implements Observer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can cancel exactly the pending hide.
     */
    private final Runnable autoHide = this::hideControls;
    private LiveControlListener listener;
    private IPCLiveAction action;
    private View titleView;
    private View linkView;
    private View ptzView;
    private int qualityTotalCount = 2;
    private int quality;
    private int minRes;
    private int maxRes;
    private boolean sleep;
    private boolean charging;
    private String battery;
    private boolean hasLight;
    private boolean hasSiren;
    private boolean hasPath;
    /**
     * Set by showControls and cleared by hideControls; toggleControls and applyLinks decide from
     * it.
     */
    private boolean controlsShown;
    private ImageView sleepView;

    public HorLiveController(Context context) {
        this(context, null);
    }

    public HorLiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        sleepView = new ImageView(context);
        sleepView.setId(R.id.iv_sleep);
        sleepView.setImageResource(R.drawable.ipc_icon_sleep);
        sleepView.setVisibility(GONE);
        // Clicks on either button before setOnEventCallback do nothing.
        sleepView.setOnClickListener(v -> {
            if (listener != null) listener.onSleepClick();
        });
        // The sleep button sits at the end edge, vertically centred; the full-screen button sits
        // in the middle.
        addView(sleepView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        ImageView fullScreenView = new ImageView(context);
        fullScreenView.setId(R.id.iv_fullscreen);
        fullScreenView.setImageResource(R.drawable.ipc_icon_full_screen_n);
        fullScreenView.setOnClickListener(v -> {
            if (listener != null) listener.onFullScreenClick();
        });
        addView(fullScreenView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void update(Observable o, Object arg) {
        // Other Observable arguments are ignored and the last action stays.
        if (arg instanceof IPCLiveAction) {
            action = (IPCLiveAction) arg;
        }
    }

    public void setOnEventCallback(LiveControlListener listener) { this.listener = listener; }
    public void setTitleView(View titleView) { this.titleView = titleView; }
    public void setLinkView(View linkView, View ptzView) { this.linkView = linkView; this.ptzView = ptzView; }
    public void setLinkView() { this.linkView = null; this.ptzView = null; }
    /**
     * The link view shows only while the controls are hidden; controlsShown is read once, so call
     * this again after each show or hide.
     */
    public void applyLinks() { if (linkView != null) linkView.setVisibility(controlsShown ? GONE : VISIBLE); }
    public void setFeatures(boolean hasLight, boolean hasSiren, boolean hasPath) { this.hasLight = hasLight; this.hasSiren = hasSiren; this.hasPath = hasPath; }
    public void setQualityTotalCount(int count) { qualityTotalCount = count; }
    public void setResolution(int quality) { this.quality = quality; }
    public int getCurrentQuality() { return quality; }
    public void setMin_res(int res) { minRes = res; }
    public void setMax_res(int res) { maxRes = res; }
    /**
     * The sleep button's visibility follows this flag alone.
     */
    public void setSleep(boolean sleep) { this.sleep = sleep; sleepView.setVisibility(sleep ? VISIBLE : GONE); }
    public void setCharging(boolean charging) { this.charging = charging; }
    public void setBattery(String battery) { this.battery = battery; }
    public void setBatteryLevel(String battery) { this.battery = battery; }
    public void clearBattery() { battery = null; }
    /**
     * Tests the argument, not the stored action: true only for "speak", "record" or "snap".
     */
    public boolean containsAction(String action) { return action != null && (action.equals("speak") || action.equals("record") || action.equals("snap")); }

    public void showControls() {
        controlsShown = true;
        setVisibility(VISIBLE);
        if (titleView != null) titleView.setVisibility(VISIBLE);
        // Each show restarts the timer, so repeated shows push the hide back.
        startAutoHide();
    }

    public void hideControls() {
        controlsShown = false;
        // A manual hide drops the pending timer so it cannot fire later.
        handler.removeCallbacks(autoHide);
        setVisibility(GONE);
        if (titleView != null) titleView.setVisibility(GONE);
    }

    public void toggleControls() { if (controlsShown) hideControls(); else showControls(); }
    public void toggleVisibility() { toggleControls(); }
    public void hideMenu() { hideControls(); }
    /**
     * Shown at 0 s and shown again at 3 s, the controls hide at 8 s.
     */
    public void startAutoHide() { handler.removeCallbacks(autoHide); handler.postDelayed(autoHide, 5000); }
    public void stopAutoHide() { handler.removeCallbacks(autoHide); }
    public void resumeAutoHide() { startAutoHide(); }
    public void cancelAutoHide() { stopAutoHide(); }
    public void refresh() { invalidate(); }
    public void reset() { hideControls(); }
    /**
     * Only quality goes back to 0; every other stored value remains.
     */
    public void resetState() { quality = 0; }
    public void resume() { }
    /**
     * Drops every pending callback on this handler, auto-hide included, so the queued Runnable,
     * which holds this view, no longer runs.
     */
    public void release() { handler.removeCallbacksAndMessages(null); }
}
