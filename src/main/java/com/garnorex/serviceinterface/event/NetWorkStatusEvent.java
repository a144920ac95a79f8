package com.garnorex.serviceinterface.event;

/**
 * Network change: netWorkStatus is the network type (0 or less: no network, above 0: a network is
 * up), with the names of the previous and the current network when known.
 */
public class NetWorkStatusEvent {

    private final int netWorkStatus;
    private String preNetworkName = "";
    private String curNetworkName = "";

    public NetWorkStatusEvent(int netWorkStatus) {
        this.netWorkStatus = netWorkStatus;
    }

    public NetWorkStatusEvent(int netWorkStatus, String preNetworkName, String curNetworkName) {
        this(netWorkStatus);
        this.preNetworkName = preNetworkName;
        this.curNetworkName = curNetworkName;
    }

    public int getNetWorkStatus() {
        return netWorkStatus;
    }

    public String getPreNetworkName() {
        return preNetworkName;
    }

    public String getCurNetworkName() {
        return curNetworkName;
    }

    /** True when a network is up. */
    public boolean checkNetWorkEnable() {
        return netWorkStatus > 0;
    }

    @Override
    public String toString() {
        return "NetWorkStatusEvent{netWorkStatus=" + netWorkStatus
                + ", preNetworkName=" + preNetworkName
                + ", curNetworkName=" + curNetworkName + "}";
    }
}
