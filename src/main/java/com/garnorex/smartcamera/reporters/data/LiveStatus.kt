/*
 * Live state for one device and peer: play timer, loss percentage, network-change flag.
 */
package com.garnorex.smartcamera.reporters.data

internal data class LiveStatus(
    //设备ID
    val deviceId: String,
    //客户端ID
    val peerId: String,
    val liveplay: StatusTimer = StatusTimer(),
    var lostPercent: Double = 0.0,
    var networkChange: Boolean = false
)
