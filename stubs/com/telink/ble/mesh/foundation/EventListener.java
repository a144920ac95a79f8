// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.EventListener), a
// source module no registry serves.
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {
    void performed(Event<T> event);
}
