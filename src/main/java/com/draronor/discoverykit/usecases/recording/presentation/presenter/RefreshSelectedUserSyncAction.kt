/*
 * Sets the start button status from the selected user and the recording state, then refreshes the
 * banner if needed.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus

internal class RefreshSelectedUserSyncAction(
    private val presenter: RecordingPresenter
) {

    suspend operator fun invoke() {

        // With a user: RECORDING while recording, otherwise READY_TO_RECORD; without one:
        // USER_NO_SELECTED.
        if (presenter.userSelected != null) {
            presenter.view.showStatus(if (presenter.isRecording()) StartButtonStatus.RECORDING else StartButtonStatus.READY_TO_RECORD)
        } else {
            presenter.view.showStatus(StartButtonStatus.USER_NO_SELECTED)
        }

        presenter.refreshBannerUIIfNeeded()
    }
}
