/*
 * Function object that calls the activity's showCameraSettings, which toggles the recording
 * settings screen.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

internal class ShowCameraSettingsAction(private val activity: RecordingActivity) : () -> Unit {

    override fun invoke() {
        activity.showCameraSettings()
    }
}
