/*
 * EventBus message carrying 1 for entering and 0 for leaving a geofence.
 */
package com.garnorex.serviceimpl.map.geo;

public class GeofenceEvent {
    public int transition;

    public GeofenceEvent(int type) {
        this.transition = type;
    }
}
