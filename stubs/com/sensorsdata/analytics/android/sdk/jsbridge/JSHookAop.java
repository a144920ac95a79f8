// Stand-in for the SensorsData SDK's WebView hooks (JSHookAop), which no registry here serves.
// The SDK's build plugin puts these calls right after the WebView's own load calls, which stay in
// the code; the hook only injects the SDK's JS bridge into the page. That SDK isn't here, so each
// hook does nothing (loading again would load every page twice).
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.view.View;

import java.util.Map;

public class JSHookAop {

    public static void loadUrl(View webView, String url) {
    }

    public static void loadUrl(View webView, String url, Map<String, String> additionalHttpHeaders) {
    }

    public static void loadDataWithBaseURL(View webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }
}
