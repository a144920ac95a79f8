/*
 * Declares calls for binding, attaching, detaching and replacing other ListenerHolder instances,
 * and for clearing them.
 */
package com.garnorex.newui;

public interface ListenerHolder {
    void bindListener(ListenerHolder listenerHolder);

    void clearListeners();

    void attachListener(ListenerHolder listenerHolder);

    void detachListener(ListenerHolder listenerHolder);

    void replaceListener(ListenerHolder listenerHolder);

}
