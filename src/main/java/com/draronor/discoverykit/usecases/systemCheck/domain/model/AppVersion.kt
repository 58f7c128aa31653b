/*
 * Treats "no app update available" as a passed system check. It asks AppUpdater in a background
 * coroutine, then updates the view on the main thread. Only the no-update path marks the check Ok
 * and fires passedCallback.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity

import com.draronor.discoverykit.managers.AppUpdater

import io.reactivex.Completable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

public data class AppVersion(
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit
) : SystemCheck() {

    override var view: SystemCheckViewInterface? = null
    val updater = AppUpdater(context)

    override fun run(): Completable {
        return Completable.create { emitter ->
            GlobalScope.launch {
                // Runs inside GlobalScope.launch, so the lookup happens off the thread that
                // subscribed to the Completable.
                val isUpdateAvailable = updater.isUpdateAvailable()
                // View updates happen on the main scope
                MainScope().launch {
                    when (isUpdateAvailable) {
                        true -> view?.checkError()
                        else -> {
                            view?.checkOk()
                            this@AppVersion.checkStatus = SystemCheckStatus.Ok
                            passedCallback()
                        }
                    }
                    // Completion is signalled only after the view and status are updated, so
                    // anything chained after this check sees the final result.
                    emitter.onComplete()
                }
            }
        }
    }
}
