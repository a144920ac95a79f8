package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to leave the shop view and show the last main web tab.
 */
public class SwitchToLastMainWebTabEvent {
}
