package com.garnorex.base.webview;

/**
 * Posted when the page's JS bridge is ready to take calls.
 */
public class JsBridgeReadyEvent {
}
