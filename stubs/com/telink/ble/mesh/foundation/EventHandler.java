// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.EventHandler), a
// source module no registry serves: receives every event MeshService raises.
package com.telink.ble.mesh.foundation;

public interface EventHandler {
    void onEventHandle(Event<String> event);
}
