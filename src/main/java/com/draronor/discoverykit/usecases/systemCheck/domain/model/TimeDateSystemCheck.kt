package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import android.provider.Settings
import com.instacart.library.truetime.TrueTime
import io.reactivex.Completable
import java.text.SimpleDateFormat
import java.util.Calendar

data class TimeDateSystemCheck(override val title: String, override val context: Activity, override val passedCallback: () -> Unit) : SystemCheck() {
    override var view: SystemCheckViewInterface? = null
    override fun run(): Completable {
        return Completable.create {
            // Minute resolution, so clocks within the same minute compare as equal.
            val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm aa")
            if(TrueTime.isInitialized()) {
                val ntpDate = sdf.format(TrueTime.now())
                val localDate = sdf.format(Calendar.getInstance().time)
                // The two formatted strings are compared as text: a local clock one minute ahead
                // on the same day fails, and one behind passes.
                if (ntpDate.compareTo(localDate) < 0) {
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
            // Always completes, and passedCallback runs only on Ok.
            it.onComplete()
        }
    }
}
