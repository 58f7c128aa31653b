/*
 * Who started a recording; str is written into its metadata.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

enum class StartedBy(val str: String) {
    RECORDING_BUTTON("recordingButton"),
    PAIRED_CAMERA("pairedCamera"),
    SMART_MIKE("smartmike")
}
