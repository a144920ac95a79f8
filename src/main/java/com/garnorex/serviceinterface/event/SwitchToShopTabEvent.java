package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to show the shop tab.
 */
public class SwitchToShopTabEvent {
}
