package fendevex.model;

/** A device found while scanning, or just added to the network. */
public class NetworkingDevice {

    public NodeInfo nodeInfo;
    public int rssi;
    public boolean veryLowBattery;

    public NetworkingDevice(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
