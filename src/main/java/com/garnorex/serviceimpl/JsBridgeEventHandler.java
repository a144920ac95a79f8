/*
 * Routes a bridge call from the web page by its type string; only the unhandled-events type is
 * handled, and any other type does nothing. That case sets a global flag, replies success to the
 * page's callback, prompts the mesh service to retry its online report, and pushes the current
 * MQTT state, all through the default EventBus and ARouter lookups.
 */
package com.garnorex.serviceimpl;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.utils.ResponseUtils;
import com.garnorex.base.webview.WebViewEvent;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.LDSBaseMqttService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.NativeMqttStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class JsBridgeEventHandler {

    private final String addEventListenerKey = "addEventListener";
    private final String addEventListenerAction = "addEventListener";
    /**
     * Usable as a case label only because it is a final field set from a literal, which makes it a
     * compile-time constant.
     */
    private final String unhandledEventsKey = "didUnHandleEvents";

    public void dispatchBridgeAction(WVJBWebView webView, Activity activity, String callbackId,
                              String data, String type, String action) {
        // A null type throws NullPointerException here, since a String switch dereferences it.
        switch (type) {
            case unhandledEventsKey:
                Constans.isDidUnhandler = true;
                EventBus.getDefault().post(new WebViewEvent(""));
                // The reply is posted before either service lookup, so the page gets it even when
                // no provider is registered and both null checks skip.
                EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackId, ResponseUtils.successResponse().toString()));
                BleMeshService service = (BleMeshService) ARouter.getInstance().navigation(BleMeshService.class);
                if (service != null) {
                    service.onRetryReportDeviceOnLine();
                }

                //主动把当前mqtt链接的状态发送给H5更新
                LDSBaseMqttService service1 = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
                if (service1 != null) {
                    NativeMqttStatusChangeEvent event = new NativeMqttStatusChangeEvent(service1.getMqttConnectStatue());
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

}
