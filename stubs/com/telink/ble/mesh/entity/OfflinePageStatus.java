// Stands in for the Telink SIG Mesh library's fork-only com.telink.ble.mesh.entity.OfflinePageStatus,
// a source module no registry serves: why a device shows as offline, for the offline page.
package com.telink.ble.mesh.entity;

public class OfflinePageStatus {
    /** the app holds the Bluetooth permissions (and Bluetooth is on) */
    public boolean a;
    /** the device was seen advertising */
    public boolean b;
    /** its signal is weak */
    public boolean c;
    /** its cached battery is low */
    public boolean d;
    /** more than two mesh devices are around */
    public boolean e;
    /** scanning works (location/scan allowed) */
    public boolean f;
}
