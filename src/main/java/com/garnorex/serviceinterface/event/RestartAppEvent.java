package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to restart the app.
 */
public class RestartAppEvent {
}
