/*
 * Keeps one process-wide registry of live statuses, keyed by device ID and then by peer ID.
 * obtainStatus creates the record and status on demand and remembers the last peer asked for.
 * retainLastPeer then drops every status of that device except the last peer's, and
 * markNetworkChange flags the statuses of currentDeviceId.
 */
package com.garnorex.smartcamera.reporters

import com.garnorex.smartcamera.reporters.data.LiveStatus
import com.garnorex.smartcamera.reporters.data.RecordData

/**
 * 状态上报
 */
internal class StatusReporter {

    private val records = hashMapOf<String, RecordData>()

    var currentDeviceId: String = ""

    /**
     * 保留每个设备的最后P2P
     */
    fun retainLastPeer(deviceId: String) {
        // Does nothing when the device has no record; if lastPeerId has no status, the device's
        // map ends up empty.
        records[deviceId]?.apply {
            val newMap = LinkedHashMap<String, LiveStatus>()
            recordMap.filter { (key, _) ->
                key == lastPeerId
            }.also {
                newMap.putAll(it)
            }
            recordMap.clear()
            recordMap.putAll(newMap)
        }
    }

    fun obtainStatus(peerId: String, deviceId: String): LiveStatus {

        //没有当前这个设备的状态记录，创建一个
        val record = records.getOrPut(deviceId) {
            // The first peer seen seeds lastPeerId, which the next step overwrites on every call
            // anyway.
            RecordData(peerId)
        }

        //记录最后的peerId
        record.lastPeerId = peerId

        //查看当前的P2P ID是否有记录并返回
        return record.recordMap.getOrPut(peerId) { LiveStatus(deviceId, peerId) }
    }

    fun markNetworkChange() {
        currentDeviceId?.also { cur ->
            records[cur]?.also { record->
                record.recordMap.forEach { (k, v) ->
                    if(v.deviceId == currentDeviceId) {
                        // Keys of records come from obtainStatus, which gives each status that
                        // same device ID, so every status of the record matches.
                        v.networkChange = true
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        val instance: StatusReporter = SingletonHolder.instance
    }

    /**
     * The holder object is initialised on first access to instance, giving lazy, one-time
     * construction.
     */
    private object SingletonHolder {
        val instance = StatusReporter()
    }
}
