/*
 * Callbacks for connect, disconnect and notification progress events.
 */
package com.garnorex.serviceimpl.bledebug.view;

public interface ConnectCallback {

    void onConnected();
    void onDisconnected();
    void onNotify(int index, int dataByteLength, int percent);
}
