package com.garnorex.serviceinterface.event;

/**
 * Posted when a live video fragment is shown; CoreActivity keeps the screen on.
 */
public class ShowFragmentEvent {
}
