package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to hide the video fragment and go back to portrait.
 */
public class HideFragmentEvent {
}
