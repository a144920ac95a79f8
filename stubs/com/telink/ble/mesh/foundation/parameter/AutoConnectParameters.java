// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.parameter.AutoConnectParameters),
// a source module no registry serves. Fields under the fork's minified names.
package com.telink.ble.mesh.foundation.parameter;

public class AutoConnectParameters {
    /** connect to the node last connected to first, when it is in range */
    public boolean b = true;
    /** drop a link that is up and connect again (e.g. back from a long background stay) */
    public boolean c;
}
