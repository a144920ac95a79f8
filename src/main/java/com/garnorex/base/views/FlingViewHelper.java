package com.garnorex.base.views;

/**
 * Fling (drag) state of a FlingView: reports start, moves and end.
 */
public class FlingViewHelper {

    public interface Listener {
        void onFlingMove(int x, int y);

        void onFlingEnd();

        void onFlingStart();
    }

    private Listener listener;

    public void setFlingListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getFlingListener() {
        return listener;
    }
}
