// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.MeshConfiguration), a
// source module no registry serves: the network the link layer joins.
package com.telink.ble.mesh.foundation;

import java.util.HashMap;
import java.util.Map;

public class MeshConfiguration {

    public int netKeyIndex;
    public byte[] networkKey;
    public int appKeyIndex;
    public byte[] appKey;
    public int ivIndex;
    public int sequenceNumber;
    /** the provisioner's (this phone's) unicast address */
    public int localAddress;
    /** device key of each node, by unicast address */
    public Map<Integer, byte[]> deviceKeyMap = new HashMap<>();
}
