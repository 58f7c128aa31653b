/*
 * Asks Google Play whether an app update is available and launches the immediate in-app update
 * flow from the given activity. isUpdateAvailable fetches the update info off the main thread,
 * caches it in appUpdateInfo and reports whether a flexible or immediate update is allowed.
 * startUpdateFlow reuses that cached info, so it only does anything after a successful check.
 */
package com.draronor.discoverykit.managers

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.ktx.requestAppUpdateInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppUpdater(val activity: Activity) {

    /**
     * Set only by isUpdateAvailable; while it is null, startUpdateFlow does nothing.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    private val appUpdateManager = AppUpdateManagerFactory.create(activity)

    companion object {
        const val TAG = "AppUpdater"
    }

    /**
     * Checks if an app update is available.
     *
     * @return A boolean value indicating whether an update is available.
     */
    suspend fun isUpdateAvailable(): Boolean {
        // Any failure other than cancellation while checking yields false instead of reaching the caller.
        return try {
            val appUpdateInfo = withContext(Dispatchers.IO) {
                getAppUpdateInfo(appUpdateManager)
            }
            // Stored before evaluation, so the cache holds the latest info even when no update
            // type is allowed.
            this.appUpdateInfo = appUpdateInfo
            processAppUpdateInfo(appUpdateInfo)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the calling coroutine is not turned into a false result.
            throw e
        } catch (e: Exception) {
            handleUpdateCheckError(e)
            false
        }
    }

    /**
     * Starts the update flow.
     */
    fun startUpdateFlow() {
        appUpdateInfo?.let {
            // Errors thrown synchronously while starting the flow are logged rather than passed to
            // the caller.
            try {
                appUpdateManager.startUpdateFlow(
                    it,
                    activity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
                ).addOnSuccessListener {
                }
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
            }
        }
    }

    /**
     * Retrieves the app update information asynchronously using Kotlin Extensions.
     */
    private suspend fun getAppUpdateInfo(appUpdateManager: AppUpdateManager): AppUpdateInfo {
        return appUpdateManager.requestAppUpdateInfo()
    }

    private fun processAppUpdateInfo(updateInfo: AppUpdateInfo): Boolean {
        // True when either type is allowed; for example, FLEXIBLE allowed and IMMEDIATE disallowed
        // still gives true.
        return updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) ||
                updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
    }

    private fun handleUpdateCheckError(error: Exception) {
    }
}
