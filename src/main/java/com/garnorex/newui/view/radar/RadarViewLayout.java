/*
 * Shows radar points over the player. start records the device, empties the point list, shows the
 * layout and tells the listener. updatePoints replaces the list and rebuilds one full-size
 * RadarPointView child per frame, and stop empties the list, removes the children and hides the
 * layout. The list is RadarManager's static points, so every instance shares it. Most setters only
 * store values for callers.
 */
package com.garnorex.newui.view.radar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garnorex.newui.view.MiniWebRtcSurfaceViewContainer;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarFrame;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarPointBean;

import java.util.List;

/**
 * Radar track overlay: keeps the radar frames it is given for the running device (in its RadarManager)
 * and draws each as a RadarPointView, the radar's origin at the middle of the bottom edge.
 */
public class RadarViewLayout extends FrameLayout {

    public interface RadarListener {
        void onRadarOpen();

        void onRadarClose();

        void onRadarMinimize();
    }

    /** Places the overlay over the player or next to the mini player. */
    public class DragHelper {
        /**
         * Only toggled by attach, attachMiniPlayer and release.
         */
        private boolean attached;

        public void attach(Activity activity, boolean fullScreen, FrameLayout player, RadarViewLayout view) {
            attached = true;
        }

        public void attachMiniPlayer(Activity activity, boolean landscape, FrameLayout player, MiniWebRtcSurfaceViewContainer mini) {
            attached = true;
        }

        public void release() {
            attached = false;
        }
    }

    private final DragHelper dragHelper = new DragHelper();
    private final RadarManager radarManager = new RadarManager();
    /**
     * The same static list object, so a clear here or in RadarManager empties it for both.
     */
    private final List<RadarFrame> points = RadarManager.points;
    private RadarListener listener;
    private FrameLayout playerViewLayout;
    private String deviceId;
    /**
     * The radar's reach in device units. At 0 or less, the reported coordinates are used as pixels
     * unscaled.
     */
    private float phyRadius;
    private float deviceRatio;
    private float playerAspectRatio;
    private boolean initState;
    private boolean expanded;
    private boolean landscapeMode;
    private int containerWidth;
    private int containerHeight;

    public RadarViewLayout(Context context) {
        super(context);
    }

    public RadarViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RadarListener listener) { this.listener = listener; }
    public DragHelper getDragHelper() { return dragHelper; }
    public void setPlayerViewLayout(FrameLayout layout) { this.playerViewLayout = layout; }
    public void setPhyRadius(float radius) { this.phyRadius = radius; }
    public void setDeviceRatio(float ratio) { this.deviceRatio = ratio; }
    public void setPlayerAspectRatio(float ratio) { this.playerAspectRatio = ratio; }
    public void setInitState(boolean initState) { this.initState = initState; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public void setLandscapeMode(boolean landscape) { this.landscapeMode = landscape; }
    public void setContainerSize(int width, int height) { containerWidth = width; containerHeight = height; }
    /**
     * Drops any translation offsets set on this view.
     */
    public void resetPosition() { setTranslationX(0); setTranslationY(0); }

    public void start(Activity activity, String deviceId) {
        this.deviceId = deviceId;
        // Frames from a previous device do not carry over.
        points.clear();
        setVisibility(View.VISIBLE);
        if (listener != null) listener.onRadarOpen();
    }

    /**
     * frames must not be null, and its elements are cast to RadarFrame in the loop.
     */
    public void updatePoints(List frames) {
        points.clear();
        points.addAll(frames);
        // Redraws from scratch for each update rather than moving the existing points.
        removeAllViews();
        // setSize is a static call, so the size is set on RadarPointView as a class, not per view.
        RadarPointView.setSize(getWidth(), getHeight());
        // a frame's report is "id:x,y", in the device's units (phyRadius is the radar's reach in them)
        float scale = phyRadius > 0 ? getWidth() / 2f / phyRadius : 1f;
        // Scale maps half the width to phyRadius. For example, width 1000 and phyRadius 5 give a
        // scale of 100, so the report "7:2,-1.5" gives x 200 and y 150.
        for (RadarFrame frame : points) {
            // Takes the text after the first colon, or the whole string when there is no colon. A
            // report without a second number throws ArrayIndexOutOfBoundsException, and a
            // non-numeric value throws NumberFormatException, ending the rebuild part-way.
            String[] xy = frame.radarInfo.substring(frame.radarInfo.indexOf(':') + 1).split(",");
            RadarPointBean bean = new RadarPointBean();
            bean.x = Float.parseFloat(xy[0]) * scale;
            // y is negated because screen y grows downward while the device's y grows away from
            // the radar.
            bean.y = -Float.parseFloat(xy[1]) * scale;
            // A 6 dp radius converted to pixels.
            bean.radius = 6 * getResources().getDisplayMetrics().density;
            bean.fillColor = 0xFFFEDDC3;
            bean.strokeColor = 0xFFFFFFFF;
            RadarPointView view = new RadarPointView(getContext());
            view.setData(bean);
            // Each child fills the layout, so it can place its point relative to the full area.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public List<RadarFrame> getPoints() { return points; }
    /**
     * Clears through radarManager and removes the drawn points, but does not change visibility or
     * call the listener.
     */
    public void clearPoints() { radarManager.clear(); removeAllViews(); }
    public void clearMap() { clearPoints(); }

    /**
     * The reverse of start: no points, no children, hidden, and then onRadarClose.
     */
    public void stop() {
        points.clear();
        removeAllViews();
        setVisibility(View.GONE);
        if (listener != null) listener.onRadarClose();
    }
}
