package com.garnorex.newui.callback;

/**
 * Callbacks of the live page to its host.
 */
public interface LiveCallback {

    void onAction(int action);

    void onEvent(int event);

    void onNavigate(int page);

    /** The host's state (0 idle, 1-4 busy states). */
    int getState();
}
