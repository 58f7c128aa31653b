/*
 * Who or what stopped a recording; str goes into metadata and the interruption alert, and
 * isInterruption classifies each.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

enum class StoppedBy(val str: String) {
    STOP_BUTTON("stop_button"),

    APP_PAUSED("app_paused"),

    BATTERY_LOW("low_battery"),
    MEMORY_LOW("low_memory"),

    BAD_STATUS("bad_status"),
    PAIRED_DEVICE("paired_device"),

    FILE_SIZE_NOT_INCREASING("file_size_not_increasing"),

    // SmartMic
    SMART_MIC("smartmic")
}
