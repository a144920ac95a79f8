package com.garnorex.serviceinterface;

import android.net.Network;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: UDP to LAN devices (bridge module "Udp")
 */
public interface UdpService extends IProvider {
    /** Replies to a sent message: tag as sent, host, data as a hex string. */
    abstract class OnMessageAdapter {
        public abstract void onResponse(String tag, int host, String data);
    }

    /** Sockets are bound to this network (the device's Wi-Fi) until removeNetWork. */
    void setNetWork(Network network);

    void removeNetWork();

    /** The rhythm sender passes false for the first flag. */
    void sendUdpMessage(boolean isBroadcast, String ip, int port, String tag, byte[] data, OnMessageAdapter adapter);

    void removeOnMessageResponse(OnMessageAdapter adapter);
}
