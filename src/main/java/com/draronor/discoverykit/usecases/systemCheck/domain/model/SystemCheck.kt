/*
 * Base for system checks: each subclass's run() sets checkStatus and notifies the optional view,
 * and reset() puts both back to Unknown.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import io.reactivex.Completable

sealed class SystemCheck() {
    abstract val title: String
    abstract val context: Activity
    abstract val passedCallback: () -> Unit
    abstract var view: SystemCheckViewInterface?

    var checkStatus = SystemCheckStatus.Unknown
    abstract fun run(): Completable

    fun reset() {
        checkStatus = SystemCheckStatus.Unknown
        view?.checkUnknown()
    }
}
