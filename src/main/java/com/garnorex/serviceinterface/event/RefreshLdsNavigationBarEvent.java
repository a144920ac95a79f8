package com.garnorex.serviceinterface.event;

/**
 * Posted when the UI mode (dark/light) changes, to restyle the native tab bar.
 */
public class RefreshLdsNavigationBarEvent {
}
