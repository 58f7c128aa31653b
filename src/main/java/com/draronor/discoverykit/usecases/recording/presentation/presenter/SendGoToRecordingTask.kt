/*
 * Sends the GoToRecordingView BLE message, which carries the user's credentials and names, the
 * reflection's pairing id and title, the BLE version, the anonymised flags and the selected
 * quality. The password is encrypted with the message's key constant before sending.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.utils.CryptLib

internal suspend fun RecordingPresenter.sendGoToRecordingTask(
    user: IrisUser,
    irisReflection: IrisReflection
) {
    val encryptedPassword = CryptLib().encryptPlainTextWithRandomIV(
        user.password,
        BleMessage.GoToRecordingView.PASSWORD_KEY
    )

    bleApi.sendMessage(
        BleMessage.GoToRecordingView(
            user.username!!,
            encryptedPassword!!,
            irisReflection.pairingUuid,
            user.userId!!,
            irisReflection.tittle!!,
            null,
            null,
            user.firstName,
            user.lastName,
            bleApi.bleVersion,
            user.anonymisedRequired,
            anonymised,
            BleMessage.VideoQuality(qualitySelected)
        )
    )
}
