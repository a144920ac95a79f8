package com.garnorex.serviceinterface.event;

/**
 * Told whether the user switched Bluetooth on after the enable request (NeedPermissionEvent 24).
 */
public interface IBluetoothEnableStatueChange {

    void onOpenSuccess();

    void onOpenFail();
}
