package com.garnorex.smartcamera.reporters.data

/**
 * State of a live play timer.
 */
internal enum class LiveStatusType {
    Unknown, Fail, Error, Progress, Success
}
