/*
 * Reports whether the device is currently connected. It sets checkStatus, notifies the view and
 * invokes passedCallback only on success, all synchronously on the subscribing thread.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import com.draronor.discoverykit.managers.ConnectivityManager
import io.reactivex.Completable

data class InternetConnectionSystemCheck
(
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit

) : SystemCheck()
{
    override var view: SystemCheckViewInterface? = null

    val connectivity = ConnectivityManager(context)

    override fun run(): Completable
    {
        return Completable.create { emitter ->
           if (connectivity.isCurrentlyConnected)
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
            // Completes in both branches. Callers read the outcome from checkStatus, not from an
            // error signal.
            emitter.onComplete()
        }
    }
}
