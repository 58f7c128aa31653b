/*
 * Stores the user from a login result as the presenter's selected user.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser

internal class RefreshSelectedUserLoginResult(
    private val presenter: RecordingPresenter,
    private val resultLogin: Result<IrisUser, Error>
) {
    suspend operator fun invoke() {
        resultLogin.let {
            // Only an Ok result is valid; an Err throws ClassCastException here.
            presenter.userSelected = (it as Result.Ok).value
        }
    }
}
