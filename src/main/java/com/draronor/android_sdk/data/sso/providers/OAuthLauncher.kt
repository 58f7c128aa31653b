/*
 * Wraps the Activity Result API so callers get a LauncherResult pair instead of raw result codes
 * and intents. Both extensions register StartActivityForResult on a fragment, turn RESULT_OK into
 * data, and turn any other code into (null, null).
 */
package com.draronor.android_sdk.data.sso.providers

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

object OAuthLauncher {

    data class LauncherResult<T, E>(val dataSuccess: T?, val exception: E?)

    /**
     * On RESULT_OK, parses an AppAuth response from the returned intent and passes on the cause of
     * any AuthorizationException it carries; the non-null assertions expect the activity to return
     * data.
     */
    fun Fragment.registerLauncherResultAuthorization(onResult: (LauncherResult<AuthorizationResponse, Throwable?>) -> Unit) =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                onResult.invoke(
                    LauncherResult(
                        AuthorizationResponse.fromIntent(result.data!!),
                        AuthorizationException.fromIntent(result.data!!)?.cause
                    )
                )
            } else {
                onResult.invoke(LauncherResult(null, null))
            }
        }

    fun Fragment.registerLauncherResultAuthToken(onResult: (LauncherResult<String, Throwable?>) -> Unit) =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The exception slot is always null here: only the code string the auth activity
                // put in its result, or nothing, is passed on.
                result.data?.getStringExtra("code")?.let {
                    onResult.invoke(LauncherResult(it, null))
                }
            } else {
                onResult.invoke(LauncherResult(null, null))
            }
        }

}
