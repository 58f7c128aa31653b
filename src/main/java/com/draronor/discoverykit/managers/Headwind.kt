/*
 * Asks the Headwind MDM server to refresh this device's configuration, then notifies the caller on
 * the main thread. checkUpdates connects to the MDM service first if needed; buildApi then makes a
 * Retrofit client for the server URL the service reports, and update calls the endpoint in a
 * background coroutine.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import android.util.Log
import com.hmdm.HeadwindMDM
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class Headwind(val context: Context) {
    private val TAG = "Headwind"
    private val headwindMdm: HeadwindMDM = HeadwindMDM.getInstance()
    /**
     * Null until buildApi runs; the request is skipped while it stays null.
     */
    private var apiClient: ApiService? = null

    fun checkUpdates(onUpdatedCalled: () -> Unit) {
        if (headwindMdm.isConnected()) {
            if (apiClient == null) buildApi()
            update(onUpdatedCalled)
        } else {
            headwindMdm.connect(context,object : HeadwindMDM.EventHandler {
                // The server URL comes from the service, so the client is built only once the
                // connection exists.
                override fun onHeadwindMDMConnected() {
                    buildApi()
                    update(onUpdatedCalled)
                }

                override fun onHeadwindMDMDisconnected() {
                }

                override fun onHeadwindMDMConfigChanged() {
                }
            })
        }
    }

    private fun buildApi() {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

        // A slash is appended because Retrofit requires base URLs to end with one.
        val retrofit = Retrofit.Builder()
            .baseUrl(headwindMdm.getServerUrl() + "/")
            .client(okHttpClient)
            .build()
        apiClient = retrofit.create(ApiService::class.java)
    }

    private fun update(onUpdatedCalled: () -> Unit): Job = GlobalScope.launch {
        // Without a device ID the coroutine ends and the callback never fires.
        val deviceId = headwindMdm.deviceId ?: return@launch

        Log.d(TAG, "Calling headwind update endpoint with deviceId: $deviceId")

        try {
            apiClient?.configurationUpdate(deviceId)

            // The callback runs on the main thread even when no API client is available.
            launch(Dispatchers.Main) {
                onUpdatedCalled.invoke()
            }
        } catch (ex: Exception) {
            // Failures are only logged, and the callback is skipped.
            Log.e(TAG, ex.toString())
        }
    }
}
