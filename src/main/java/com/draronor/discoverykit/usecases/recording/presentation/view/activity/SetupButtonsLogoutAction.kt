/*
 * Function object that calls the activity presenter's logoutIfNeeded with no arguments when
 * invoked.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

internal class SetupButtonsLogoutAction(private val activity: RecordingActivity) : () -> Unit {

    override fun invoke() {
        activity.presenter.logoutIfNeeded()
    }
}
