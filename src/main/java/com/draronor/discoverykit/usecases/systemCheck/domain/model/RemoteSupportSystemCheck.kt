/*
 * Checks that the support server is reachable. When the device reports a connection, run() opens a
 * connection to the endpoint on a background coroutine and records the result in checkStatus. It
 * then tells the view and, on success, passedCallback on the main thread. The Completable
 * completes in every outcome and never signals an error, so subscribers read checkStatus for the
 * result.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import com.draronor.discoverykit.managers.ConnectivityManager
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import io.reactivex.Completable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

data class RemoteSupportSystemCheck(override val title: String, override val context: Activity, override val passedCallback: () -> Unit) : SystemCheck() {
    val connectivity = ConnectivityManager(context)
    override var view: SystemCheckViewInterface? = null
    // The support host and port: the settings discoverykit.support.host / .port point them at another server
    internal val SERVERINFO_ENDPOINT: String = "https://" + System.getProperty("discoverykit.support.host", "support.vendor.example") +
        ":" + System.getProperty("discoverykit.support.port", "443")

    override fun run(): Completable {
        return Completable.create {
            // Without a connection the check fails at once with no network call, and the view
            // callback and completion run on the subscribing thread rather than the main thread.
            if (connectivity.isCurrentlyConnected) {
                // The coroutine is not tied to the subscription, so disposing the Completable does
                // not cancel the network attempt.
                GlobalScope.launch(Dispatchers.Default) {
                    // The check passes if a connection to the support server can be opened
                    try {
                        with(FirebasePerfUrlConnection.instrument(URL(SERVERINFO_ENDPOINT).openConnection()) as URLConnection) {
                            // The timeout covers only connection setup, capped at 5000 ms; a
                            // slower or refused connection throws and lands in the catch branch.
                            this.connectTimeout = 5000
                            this.connect()
                            (this as? HttpURLConnection)?.disconnect()

                            // checkStatus is written on the background thread before the
                            // main-thread hop, so it is already final when the view is told.
                            checkStatus = SystemCheckStatus.Ok
                            GlobalScope.launch(Dispatchers.Main) {
                                view?.checkOk()
                                passedCallback()
                                it.onComplete()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception, including a malformed URL built from the property values,
                        // marks the check failed, and passedCallback is not called.
                        checkStatus = SystemCheckStatus.Error
                        GlobalScope.launch(Dispatchers.Main) {
                            view?.checkError()
                            it.onComplete()
                        }
                    }
                }
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                it.onComplete()
            }
        }
    }
}
