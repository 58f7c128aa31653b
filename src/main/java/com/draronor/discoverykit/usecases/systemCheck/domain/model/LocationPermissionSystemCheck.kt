/*
 * Reports whether location permission is enabled. It sets checkStatus, notifies the view and
 * invokes passedCallback only when permission is granted, all synchronously within the
 * subscription.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import com.draronor.discoverykit.managers.PermissionManager
import io.reactivex.Completable

data class LocationPermissionSystemCheck
    (
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit

) : SystemCheck()
{
    override var view: SystemCheckViewInterface? = null

    val permissionManager = PermissionManager(context)
    override fun run(): Completable
    {
        return Completable.create { emitter ->
            if (permissionManager.isLocationPermissionEnabled())
            {
                checkStatus = SystemCheckStatus.Ok
                view?.let { it.checkOk() }
                passedCallback()
            }
            else
            {
                checkStatus = SystemCheckStatus.Error
                view?.let { it.checkError() }
            }
            // Runs whether or not permission is enabled, so the Completable never signals an
            // error. A denied permission is visible only through checkStatus and view.checkError.
            emitter.onComplete()
        }
    }
}
