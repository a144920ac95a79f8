package com.garnorex.serviceinterface.event;

/**
 * Posted after a push message was handled, so pages opened on top can close.
 */
public class PushCloseActivityEvent {
}
