// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.networking.AccessType), a
// source module no registry serves: which key encrypts an access message.
package com.telink.ble.mesh.core.networking;

public enum AccessType {
    /** application key: models' messages */
    APPLICATION,
    /** device key: configuration messages */
    DEVICE
}
