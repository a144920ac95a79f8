package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: TCP sessions to LAN devices (bridge module "Tcp")
 */
public interface TcpService extends IProvider {
    /** Passes a message to the page as Tcp/action. */
    void onMessage(String action, String data);

    /** Sends message on the session to address; the rhythm sender passes "" as callbackId. */
    void setActionTcpSend(String sessionId, String message, String address, String callbackId);
}
