package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to show the community tab.
 */
public class SwitchToCommunityTabEvent {
}
