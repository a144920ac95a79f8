package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: TCP sessions to LAN devices (bridge module "Tcp")
 */
public interface TcpService extends IProvider {
    /** The page's Tcp/TCP actions (Constants.ACTION_TCP_*): connect, send, disconnect, getConnectStatus. */
    void handleData(String type, Activity _this, String data, String callbackid);

    /** Passes a message to the page as Tcp/action. */
    void onMessage(String action, String data);

    /** Sends message on the session to address; the rhythm sender passes "" as callbackId. */
    void setActionTcpSend(String sessionId, String message, String address, String callbackId);
}
