/*
 * Checks that the server can be reached by opening a connection to its server-info path, and
 * records the result in checkStatus. When run's Completable is subscribed, it first requires the
 * device to be connected. The network attempt then runs on a background coroutine, and the view
 * update, passedCallback and completion are posted to the main thread. Both failure paths report
 * through checkStatus and the view and then complete the Completable, rather than signalling an
 * error.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.app.Activity
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.managers.ConnectivityManager
import io.reactivex.Completable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

data class DraroNorServerSystemCheck
    (
    override val title: String,
    override val context: Activity,
    override val passedCallback: () -> Unit

) : SystemCheck()
{
    override var view: SystemCheckViewInterface? = null
    val connectivity = ConnectivityManager(context)
    // Appended to the base URL. A server setting that ends in '/' is trimmed first, so the joined
    // URL has one slash before v0.
    val SERVERINFO_ENDPOINT = "/v0/server-info"

    override fun run(): Completable
    {
        return Completable.create { emitter ->
            if (connectivity.isCurrentlyConnected)
            {
                // Reach the current region's server off the main thread, then report back on the main thread
                GlobalScope.launch(Dispatchers.Default)
                {
                    try
                    {
                        // The server that AtlasAPIBuilder calls: its setting, else the current region's
                        val server = System.getProperty(AtlasAPIBuilder.SERVER_PROPERTY)?.trimEnd('/')
                        // Only the system-property value is trimmed. The region URL is joined
                        // exactly as it is.
                        val url = URL((server ?: IrisRegionManager.getInstance(context).currentRegion.url) + SERVERINFO_ENDPOINT)
                        // Wraps the connection for Firebase Performance monitoring. The result is
                        // cast back to URLConnection so the timeout and connect calls below can be
                        // made.
                        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                        // Applies to connecting only, in milliseconds. No response is read, so
                        // success means the connection opened, whatever HTTP status the server
                        // would return.
                        connection.connectTimeout = 5000
                        connection.connect()
                        (connection as? HttpURLConnection)?.disconnect()
                        checkStatus = SystemCheckStatus.Ok
                        // Posted to the main thread because view callbacks run there, while this
                        // code is on a Default-dispatcher thread.
                        GlobalScope.launch(Dispatchers.Main)
                        {
                            view?.let { it.checkOk() }
                            passedCallback()
                            emitter.onComplete()
                        }
                    }
                    catch (e: Exception)
                    {
                        // Catches any exception from building the URL, connecting or timing out.
                        // passedCallback is not invoked on this path.
                        checkStatus = SystemCheckStatus.Error
                        GlobalScope.launch(Dispatchers.Main)
                        {
                            view?.let { it.checkError() }
                            emitter.onComplete()
                        }
                    }
                }
            }
            else
            {
                // Offline: fails at once on the subscribing thread, with no network attempt.
                checkStatus = SystemCheckStatus.Error
                view?.let { it.checkError() }
                emitter.onComplete()
            }
        }
    }
}
