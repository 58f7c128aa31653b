/*
 * Logs the personal user in again with the stored password and copies its anonymisedRequired on
 * success, then applies the result on the main thread. On failure, when online and not recording,
 * it shows one password dialog. Updating the password saves the new credentials, refreshes and
 * syncs the user; signing out switches the device to shared mode. Both choices clear
 * alertLoginAppeared.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.utils.Alerts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RecordingPresenter.refreshUserSyncTask(personalUser: IrisUser) {
    val user = personalUser
    // Without a stored password, nothing is attempted.
    val password = user.password ?: return
    val loginResult = (interactor.login(user.username!!, password))
    if (loginResult is Result.Ok) {
        user.anonymisedRequired = loginResult.value.anonymisedRequired
        withContext(Dispatchers.Main) {
            applyRefreshedUser(loginResult)

        }
    } else if (loginResult is Result.Err) {
        if (interactor.isConnectedToInternet() && !isRecording()) {
            // A dialog already showing blocks a second one.
            if (alertLoginAppeared != null) return

            withContext(Dispatchers.Main) {
                alertLoginAppeared = Alerts.showLoginAlert(activity, user.username, activity.getString(R.string.personal_incorrect_password_refresh_user_message), {
                    personalDevice.savePersonalDeviceCredentials(user.username!!, it)
                    alertLoginAppeared = null
                    refreshSelectedUser()
                    syncWithCurrentUser(true)
                }, {
                    personalDevice.setSharedDevice()
                    alertLoginAppeared = null
                }, activity.getString(R.string.login_dialog_update_password_button), activity.getString(R.string.login_dialog_signout_button)
                )
            }
        }
    }
}
