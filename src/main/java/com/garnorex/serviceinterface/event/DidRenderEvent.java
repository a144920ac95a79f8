package com.garnorex.serviceinterface.event;

/**
 * Posted when the web page reports its first render; CoreActivity shows the web view.
 */
public class DidRenderEvent {
}
