/*
 * Applies a GoToRecordingView message to the presenter: copies its optional anonymise and quality
 * settings and selects the given user. It then sets the view to ready-to-record, shows a signed-in
 * banner, hides loading and enables the record button.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recording.BannerData
import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus

internal class BindBleEventsSetupRecording(
    private val bleMessage: BleMessage,
    private val presenter: RecordingPresenter,
    private val user: IrisUser
) {

    suspend operator fun invoke() {

        (bleMessage as BleMessage.GoToRecordingView).also {
            // A null field leaves the presenter's current value unchanged.
            it.anonymise?.let { presenter.anonymised = it }
            it.quality?.let {
                presenter.qualitySelected = it.videoQuality
            }
        }

        presenter.userSelected = user
        presenter.view.showStatus(StartButtonStatus.READY_TO_RECORD)

        // Shown only when navFragments exists with at least one fragment; a null navFragments
        // counts as zero.
        presenter.view.showHideBanner(
            show = (presenter.navFragments?.numFragments ?: 0) > 0,
            bannerData = BannerData.SignedIn(presenter.activity, presenter.userSelected?.username)
        )

        presenter.view.loading(false)
        presenter.view.enableRecordingButton(true)

    }
}
