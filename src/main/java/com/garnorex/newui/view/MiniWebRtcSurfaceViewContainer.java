package com.garnorex.newui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnorex.view.IpcWebrtcSurfaceView;

/**
 * Small second WebRTC picture shown while the radar view takes the player.
 */
public class MiniWebRtcSurfaceViewContainer extends FrameLayout {

    public interface Listener {
        void onRestore();
    }

    private Listener listener;
    private IpcWebrtcSurfaceView surfaceView;
    private FrameLayout player;

    public MiniWebRtcSurfaceViewContainer(Context context) {
        super(context);
    }

    public MiniWebRtcSurfaceViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) { this.listener = listener; }
    public void setWebrtcSurfaceView(IpcWebrtcSurfaceView surfaceView) { this.surfaceView = surfaceView; }
    public void setPlayer(FrameLayout player) { this.player = player; }
    /** Takes the live picture out of the player into this small view. */
    public void show() {
        if (surfaceView != null && surfaceView.getParent() != this) {
            if (surfaceView.getParent() instanceof ViewGroup) {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
            addView(surfaceView);
        }
        setVisibility(VISIBLE);
    }

    /** Gives the live picture back to the player (the listener re-adds it there), if this view holds it. */
    public void hide() {
        setVisibility(GONE);
        if (surfaceView != null && surfaceView.getParent() == this) {
            removeView(surfaceView);
            if (listener != null) listener.onRestore();
        }
    }

    public void clear() { removeAllViews(); setVisibility(GONE); }
}
