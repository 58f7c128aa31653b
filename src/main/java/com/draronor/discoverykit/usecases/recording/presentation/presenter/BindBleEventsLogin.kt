/*
 * On a GoToRecordingView BLE message, builds a local user and a secondary reflection from the
 * message's author and pairing data, and sets up the recording screen on the main thread. It then
 * logs the author in and refreshes the video database and the shown state.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import android.util.Log
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.model.IrisUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BindBleEventsLogin(
    private val presenter: RecordingPresenter,
    private val bleMessage: BleMessage
) {

    suspend operator fun invoke() {

        // The message must be GoToRecordingView; any other type throws ClassCastException.
        val user: IrisUser = (bleMessage as BleMessage.GoToRecordingView).let {

            presenter.interactor.createNewUser(it.authorUsername).apply {
                firstName = it.authorFirstName
                lastName = it.authorLastName
                // A null anonRequired counts as false.
                anonymisedRequired = it.anonRequired == true
            }.also { user ->

                val reflection = presenter.interactor.createNewReflection(user).apply {

                    setPairingUuid(it.pairingID, presenter.irisVideo)

                    // Names in this block resolve first against the message and only then against
                    // the reflection.
                    it.apply {

                        Log.i(presenter.TAG, "new pairingID: $pairingID")

                        tittle =
                            presenter.activity.getString(R.string.title_secondary_text) + originalObservationTitle
                        isPrimary = false
                    }

                }

                presenter.currentReflection = reflection

                // UI updates have to run on the main thread
                withContext(Dispatchers.Main) {
                    BindBleEventsSetupRecording(bleMessage, presenter, user).invoke()
                }

                // Login runs after the screen setup, so a success replaces the userSelected that
                // setup assigned; a failure is only logged and leaves it in place.
                presenter.interactor.login(it.authorUsername, it.authorPassword).let {
                    when(it) {
                        is Result.Ok -> {
                            presenter.userSelected = it.value
                        }
                        is Result.Err -> {
                            Log.e("Iris", it.error.localizedMessage)
                        }
                    }
                }
                // Runs whether login succeeded or failed.
                presenter.updateVideoDatabase()
                presenter.showState()

            }

        }
    }
}
