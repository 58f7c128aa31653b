/*
 * Runs an OAuth authorization-code sign-in in a WebView screen and returns the code from a
 * suspending call. authorization stores the config, and authorizationWithBrowser parks the
 * coroutine in currentContinuation and launches OAuthWebActivity. The launcher callback resumes
 * that continuation with the code or with a cancellation. A second call replaces the stored
 * continuation, so only the latest caller gets the result.
 */
package com.draronor.android_sdk.data.sso.providers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.draronor.android_sdk.data.sso.OAuthWebActivity
import com.draronor.android_sdk.data.sso.ProviderConfig
import com.draronor.android_sdk.data.sso.providers.OAuthLauncher.registerLauncherResultAuthToken
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class MicrosoftSsoProvider(val fragment: Fragment) : SsoProvider() {

    companion object {
        val TAG = "MicrosoftSsoProvider"
    }

    /**
     * Set by authorization right before authorizationWithBrowser reads it, so the apply block
     * there always has a value.
     */
    private var config: ProviderConfig? = null
    private var currentContinuation: Continuation<String>? = null

    /**
     * Registration happens in the constructor because the Activity Result API needs it before the
     * fragment is started.
     */
    private val authorizationLauncher = fragment.registerLauncherResultAuthToken {
        it.dataSuccess?.let { response ->
            Log.e(TAG, "authorizationLauncher response received")
            currentContinuation?.resume(response)
        } ?: run {
            // A cancelled or failed sign-in fails the waiting call.
            Log.e(TAG, "Authorization failed: ${it.exception}")
            // The exception from the token launcher is always null, so this becomes
            // CancelledException with RESULT_CANCELED.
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

            val configRedirectUrl = this.redirectUrl
            // Binds the redirect to this request: its code is taken only with this state.
            val state = UUID.randomUUID().toString()

            // Build the auth URL
            val authUri = Uri.parse(authUrl)
                .buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", configRedirectUrl)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid offline_access")
                .appendQueryParameter("state", state)
                .build()

            // WebView based authorization screen
            val intent = Intent(fragment.requireActivity(), OAuthWebActivity::class.java)
                .putExtra("authorizationUrl", authUri)
                .putExtra("redirectUrl", configRedirectUrl)
                .putExtra("state", state)
            // Suspension lasts until the activity result is delivered to the callback above.
            authorizationLauncher.launch(intent)
        }
    }

}
