/*
 * Checks write-storage permission when run, sets checkStatus to Ok or Error, tells the optional
 * view and calls passedCallback only when the permission is granted.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import androidx.core.app.ComponentActivity

import com.draronor.discoverykit.managers.PermissionManager

import io.reactivex.Completable

data class WriteStorageSystemCheck(
    override val title: String,
    override val context: ComponentActivity,
    override val passedCallback: () -> Unit
) : SystemCheck() {
    val permissionManager = PermissionManager(context)
    override var view: SystemCheckViewInterface? = null

    override fun run(): Completable {
        return Completable.create {
            // Evaluated when the Completable is subscribed, not when run() is called, so the
            // result reflects the permission state at that moment.
            if (permissionManager.writesSoragePermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                passedCallback.invoke()
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }
            it.onComplete()
        }
    }

}
