/*
 * Tracks the status of one live-play attempt and its timing. Every assignment except Progress
 * stamps when it happened and how long it came after the timer was created.
 */
package com.garnorex.smartcamera.reporters.data

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StatusTimer {

    internal val createdAt: Long = System.currentTimeMillis()
    /**
     * Starts at Unknown; afterChange runs on every assignment, even when the same value is set
     * again.
     */
    private val statusDelegate =
        StatusChangeObserver(LiveStatusType.Unknown)
    var statusType by statusDelegate
    var statusChangedAt: Long = 0L
    var elapsedMillis: Long = 0L

    fun markFail() {
        statusType = LiveStatusType.Fail
    }

    fun markError() {
        statusType = LiveStatusType.Error
    }

    fun markProgress() {
        statusType = LiveStatusType.Progress
    }

    fun markSuccess() {
        statusType = LiveStatusType.Success
    }

    // 状态离开 Progress 时记录时间点及距创建的耗时
    private inner class StatusChangeObserver(initial: LiveStatusType) :
        ObservableProperty<LiveStatusType>(initial) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: LiveStatusType,
            newValue: LiveStatusType
        ) {
            // Example: created at 1000 and marked success at 1500 gives statusChangedAt 1500 and
            // elapsedMillis 500. A later markError overwrites both, and Progress leaves them at
            // their last values, which are 0 before any stamp.
            if (newValue != LiveStatusType.Progress) {
                this@StatusTimer.statusChangedAt =
                    System.currentTimeMillis()
                this@StatusTimer.elapsedMillis =
                    this@StatusTimer.statusChangedAt - this@StatusTimer.createdAt
            }
        }
    }

}
