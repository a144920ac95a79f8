package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to drop the camera views and IPC connections.
 */
public class DestoryIpcEvent {
}
