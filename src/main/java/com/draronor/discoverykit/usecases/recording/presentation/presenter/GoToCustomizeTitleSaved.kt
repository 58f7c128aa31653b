/*
 * Sets up the current reflection for the given user, then passes that reflection and the user to
 * sendGoToRecording.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.model.IrisUser

internal class GoToCustomizeTitleSaved(
    private val presenter: RecordingPresenter,
    private val user: IrisUser
) {

    suspend operator fun invoke() {
        presenter.setupCurrentReflection(user).also {
            presenter.sendGoToRecording(user, it)
        }
    }

}
