/*
 * Holds, per device, the last peer ID and statuses keyed by peer.
 */
package com.garnorex.smartcamera.reporters.data

internal data class RecordData(var lastPeerId: String = "", val recordMap: HashMap<String, LiveStatus> = hashMapOf())
