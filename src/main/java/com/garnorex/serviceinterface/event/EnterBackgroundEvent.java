package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to send the app to the background (home screen).
 */
public class EnterBackgroundEvent {
}
