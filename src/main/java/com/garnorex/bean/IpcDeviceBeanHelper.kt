/*
 * Extension check on a nullable IpcDeviceBean that matches its modelId against a fixed list of
 * IDs.
 */
package com.garnorex.bean

fun IpcDeviceBean?.showHelpModel(): Boolean {
    this?.modelId?.let {
        return it == "LK.IPC.A001533"
                || it == "LK.IPC.A001481"
                || it == "LK.IPC.A000039"
                || it == "LK.IPC.A001513"
                || it == "LK.IPC.A001360"
                || it == "LK.IPC.A001573"
                || it == "LK.IPC.A000088"
    }
    // A null receiver or a null modelId both give false.
    return false
}
