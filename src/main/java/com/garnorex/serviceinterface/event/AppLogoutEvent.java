package com.garnorex.serviceinterface.event;

/**
 * Posted when the user logs out; CoreActivity resets the tab state.
 */
public class AppLogoutEvent {
}
