/*
 * Builder for a PopupWindow shown next to an anchor. The calls go in order: setContentView, then
 * the options, then apply, which builds the window, and only then showAtAnchorView. Before apply,
 * showing does nothing and dismiss is skipped.
 */
package com.garnorex.view.easypopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup window with a content layout, shown next to an anchor view.
 */
public class EasyPopup {

    public interface OnViewListener {
        void onViewCreated(View view, EasyPopup easyPopup);
    }

    private PopupWindow window;
    private View contentView;
    /**
     * apply passes this to the PopupWindow, so changing it afterwards does not affect a window
     * already built.
     */
    private boolean focusable = true;
    private OnViewListener onViewListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        // The view is inflated without a parent, and the window later wraps the content's measured
        // size.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        this.onViewListener = listener;
        return this;
    }

    public EasyPopup apply() {
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        if (onViewListener != null) {
            // Runs once in apply, after the window exists, so the listener can wire up the
            // content's views.
            onViewListener.onViewCreated(contentView, this);
        }
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** yGravity 0 = above, 1 = below; xGravity 0 = centred, 1 = left of the anchor. */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        if (window == null) {
            return;
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown places the popup below the anchor's left edge, so both offsets count from
        // there. For example, with a 200x50 anchor and 100x80 content, centred gives offX
        // (200-100)/2 = 50, and above gives offY -(50+80) = -130.
        int offX = xGravity == 1 ? -contentView.getMeasuredWidth() + x : (anchor.getWidth() - contentView.getMeasuredWidth()) / 2 + x;
        int offY = yGravity == 0 ? -(anchor.getHeight() + contentView.getMeasuredHeight()) + y : y;
        window.showAsDropDown(anchor, offX, offY);
    }

    public void showAtAnchorView(View anchor, int yGravity, int xGravity) {
        showAtAnchorView(anchor, yGravity, xGravity, 0, 0);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
