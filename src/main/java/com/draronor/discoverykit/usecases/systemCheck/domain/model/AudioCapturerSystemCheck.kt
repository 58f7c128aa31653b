/*
 * Passes when PermissionManager reports that audio capture permissions are granted, and fails
 * otherwise; both paths update checkStatus and the view, then complete.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import androidx.core.app.ComponentActivity

import com.draronor.discoverykit.managers.PermissionManager

import io.reactivex.Completable

public data class AudioCapturerSystemCheck  (
    override val title: String,
    override val context: ComponentActivity,
    override val passedCallback: () -> Unit
) : SystemCheck() {

    override var view: SystemCheckViewInterface? = null
    val permissionManager = PermissionManager(context)

    override fun run(): Completable {
        // The body runs on each subscription and reads the permission state at that moment;
        // passedCallback fires only on the Ok path.
        return Completable.create { emitter ->
            if (permissionManager.audioCapturePermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                passedCallback()
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }
            emitter.onComplete()
        }
    }
}
