package com.draronor.discoverykit.usecases.recording.presentation.presenter

/**
 * Determines whether the stop was caused by system interruption (vs user action).
 */
fun StoppedBy.isInterruption(): Boolean = when (this) {
    StoppedBy.FILE_SIZE_NOT_INCREASING,
    StoppedBy.APP_PAUSED,
    StoppedBy.BAD_STATUS,
    StoppedBy.BATTERY_LOW,
    StoppedBy.MEMORY_LOW -> true
    StoppedBy.STOP_BUTTON,
    StoppedBy.SMART_MIC,
    StoppedBy.PAIRED_DEVICE -> false
}
