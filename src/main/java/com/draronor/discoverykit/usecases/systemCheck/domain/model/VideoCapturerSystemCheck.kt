/*
 * Checks video capture permission when run, sets checkStatus to Ok or Error, notifies the optional
 * view and calls passedCallback only when the permission is granted.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity

import com.draronor.discoverykit.managers.PermissionManager

import io.reactivex.Completable

data class VideoCapturerSystemCheck(
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit
) : SystemCheck() {
    val permissionManager = PermissionManager(context)
    override var view: SystemCheckViewInterface? = null

    override fun run(): Completable {
        return Completable.create {
            if (permissionManager.videoCapturePermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                passedCallback.invoke()
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }
            // Completes in both branches, so a failed check does not stop a chain of checks
            // concatenated after it.
            it.onComplete()
        }
    }
}
