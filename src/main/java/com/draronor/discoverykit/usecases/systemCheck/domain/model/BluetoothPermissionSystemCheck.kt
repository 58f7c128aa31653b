/*
 * Requests Bluetooth LE permissions, then passes or fails according to whether PermissionManager
 * reports Bluetooth permission as enabled.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import androidx.core.app.ComponentActivity

import com.draronor.discoverykit.managers.PermissionManager

import io.reactivex.Completable

public data class BluetoothPermissionSystemCheck(
    override val title: String,
    override val context: ComponentActivity,
    override val passedCallback: () -> Unit
) : SystemCheck() {

    override var view: SystemCheckViewInterface? = null
    val permissionManager = PermissionManager(context)

    override fun run(): Completable {
        // The request is issued as soon as run() is called, before any subscription. The check
        // inside create reads the permission state only when subscribed, so it reports whatever is
        // granted at that time.
        permissionManager.requestBLEPermissions()
        return Completable.create { emitter ->
            if (permissionManager.isBluetoothPermissionEnabled()) {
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
