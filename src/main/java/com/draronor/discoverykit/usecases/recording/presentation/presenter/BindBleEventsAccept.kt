/*
 * Accepts a BLE pairing request: marks pairing accepted, runs the permission's accept callback,
 * then resyncs the current user with a banner update.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.managers.ble.ConnectionState

internal class BindBleEventsAccept(
    private val presenter: RecordingPresenter,
    private val state: ConnectionState
) : () -> Unit {
    override fun invoke() {

        presenter._pairingState.value = RecordingPresenter.PairingState.ACCEPTED

        (state as ConnectionState.AskPermission).also {
            it.permisionAccepted.invoke()
        }

        presenter.syncWithCurrentUser(shouldShowBannerUIUpdate = true)

    }
}
