package com.garnorex.serviceinterface.event;

/**
 * Asks the live views to return to portrait layout.
 */
public class ToPortraitEvent {
}
