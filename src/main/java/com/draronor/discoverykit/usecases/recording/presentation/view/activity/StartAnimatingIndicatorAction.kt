/*
 * Function object that restarts the activity's blinking recording indicator, but only while the
 * presenter reports recording.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

internal class StartAnimatingIndicatorAction(private val activity: RecordingActivity) : () -> Unit {

    override fun invoke() {
        if (activity.presenter.isRecording())
            activity.startAnimatingRecordingIndicator()
    }
}
