package com.garnorex.serviceinterface.event;

/**
 * Posted when the TUTK camera connection state changes; the page is told the state.
 */
public class TutkStatusEvent {
}
