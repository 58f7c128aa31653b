/*
 * Checks the device clock. When TrueTime has network time, the check passes only if that time and
 * the local clock fall in the same whole minute. Otherwise it passes only if the system's
 * automatic time setting is on. Each branch sets checkStatus and notifies the view, and success
 * also calls passedCallback. The Completable then completes synchronously on the subscribing
 * thread.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import android.provider.Settings
import com.instacart.library.truetime.TrueTime
import io.reactivex.Completable
import java.util.Calendar

data class TimeDateSystemCheck(override val title: String, override val context: Activity, override val passedCallback: () -> Unit) : SystemCheck() {
    override var view: SystemCheckViewInterface? = null
    override fun run(): Completable {
        return Completable.create {
            if(TrueTime.isInitialized()) {
                val ntpMinute = TrueTime.now().time / 60_000
                // Both are epoch milliseconds floored to whole minutes. A 0.2 s gap across a
                // boundary (59.9 s and 60.1 s past a minute) fails, while a 59 s gap within one
                // minute passes.
                val localMinute = Calendar.getInstance().timeInMillis / 60_000
                // A local clock a minute or more ahead of or behind the network time
                // fails.
                if (ntpMinute != localMinute) {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            } else {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                passedCallback()
            }
        } else if(Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1){
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                passedCallback()
        } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }
            // Completion follows every branch, pass or fail, so failure is reported only through
            // checkStatus and the view.
            it.onComplete()
        }
    }
}
