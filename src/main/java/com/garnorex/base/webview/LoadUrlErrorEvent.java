package com.garnorex.base.webview;

/**
 * Posted when the WebView fails to load a page.
 */
public class LoadUrlErrorEvent {
}
