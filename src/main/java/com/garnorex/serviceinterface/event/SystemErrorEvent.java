package com.garnorex.serviceinterface.event;

/**
 * Posted on a fatal system error; CoreActivity shows the system error dialog.
 */
public class SystemErrorEvent {
}
