package com.garnorex.base.webview;

/**
 * Posted when the WebView has finished loading the page.
 */
public class WebViewLoadStatusEvent {
}
