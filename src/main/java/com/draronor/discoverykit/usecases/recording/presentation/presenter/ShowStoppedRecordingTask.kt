/*
 * After a saved recording, restores the views, opens the title screen, refreshes the user and
 * clears irisVideo.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.model.IrisVideo

internal suspend fun RecordingPresenter.showStoppedRecordingTask(video: IrisVideo) {
    view.stoppedRecording()
    view.loading(false, null)
    view.restoreViews()
    this.goToCustomizeTitle(video)
    stopTimer()
    refreshSelectedUser()
    irisVideo = null
}
