package com.garnorex.serviceinterface.event;

/**
 * Posted when a BLE scan finds a device; no payload.
 */
public class BleDeviceFoundEvent {
}
