/*
 * Runs an OAuth authorization-code sign-in in a Custom Tabs screen and returns the code from a
 * suspending call. authorization stores the config, and authorizationWithBrowser then parks the
 * coroutine in currentContinuation and launches CustomTabOAuthActivity. The launcher callback,
 * registered when the provider is built, later resumes that continuation with the code or an
 * exception. Only one continuation is held, so each call replaces the one stored before it.
 */
package com.draronor.android_sdk.data.sso.providers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.draronor.android_sdk.data.sso.CustomTabOAuthActivity
import com.draronor.android_sdk.data.sso.ProviderConfig
import com.draronor.android_sdk.data.sso.providers.OAuthLauncher.registerLauncherResultAuthToken
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class GoogleSsoWebProvider(val fragment: Fragment) : SsoProvider() {

    companion object {
        val TAG = "GoogleSsoWebProvider"
    }

    /**
     * Written by authorization just before authorizationWithBrowser reads it, so the apply block
     * there runs with a non-null config.
     */
    private var config: ProviderConfig? = null
    /**
     * Links the launch to the result callback; it is never cleared, so the callback resumes
     * whatever continuation was stored last.
     */
    private var currentContinuation: Continuation<String>? = null

    /**
     * Registered during construction because the Activity Result API needs registration before the
     * fragment is started, so this provider must be created during fragment setup.
     */
    private val authorizationLauncher = fragment.registerLauncherResultAuthToken {
        it.dataSuccess?.let { response ->
            Log.e(TAG, "authorizationLauncher response received")
            currentContinuation?.resume(response)
        } ?: run {
            // A cancelled or failed sign-in fails the waiting call.
            Log.e(TAG, "Authorization failed: ${it.exception}")
            // The token launcher always passes a null exception, so a non-OK result fails the call
            // with CancelledException holding RESULT_CANCELED.
            currentContinuation?.resumeWithException(it.exception ?: SsoException.CancelledException(Activity.RESULT_CANCELED))
        }
    }

    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String {
        this.config = config

        return authorizationWithBrowser()
    }

    /**
     * Opens the provider's authorization page and suspends until the launcher
     * delivers the authorization code.
     */
    private suspend fun authorizationWithBrowser(): String = suspendCoroutine { continuation ->
        config?.apply {
            currentContinuation = continuation

            val redirectUrl = this.redirectUrl
            // Binds the redirect to this request: its code is taken only with this state.
            val state = UUID.randomUUID().toString()

            // Values are percent-encoded, giving
            // authUrl?client_id=…&redirect_uri=…&response_type=code&scope=openid&state=….
            val authUri = Uri.parse(authUrl)
                .buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid")
                .appendQueryParameter("state", state)
                .build()

            // Custom Tabs based authorization screen
            val intent = Intent(fragment.requireActivity(), CustomTabOAuthActivity::class.java)
                .putExtra("authorizationUrl", authUri)
                .putExtra("redirectUrl", redirectUrl)
                .putExtra("state", state)
            // The coroutine stays suspended after launch and resumes only when the activity result
            // reaches the callback above.
            authorizationLauncher.launch(intent)
        }
    }

}
