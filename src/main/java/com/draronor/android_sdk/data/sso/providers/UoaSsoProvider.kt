/*
 * Signs a user in through OAuthWebActivity with an OAuth authorization-code request that also asks
 * for OpenID scopes, and returns the outcome from a suspend call. authorization saves the config.
 * authorizationWithBrowser suspends, stores the continuation, builds the URL and launches the
 * activity. The launcher is registered on the fragment when the provider is constructed, and it
 * resumes that continuation with the result, the error, or a cancellation.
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

class UoaSsoProvider(val fragment: Fragment) : SsoProvider() {

    companion object {
        val TAG = "MicrosoftSsoProvider"
    }

    private var config: ProviderConfig? = null
    /**
     * Shared between the launch path and the callback, since the callback has no other way to
     * reach the waiting caller.
     */
    private var currentContinuation :Continuation<String>? = null

    private val authorizationLauncher = fragment.registerLauncherResultAuthToken { result ->
        result.dataSuccess?.let { response ->
            Log.e(TAG, "authorizationLauncher response received")
            currentContinuation?.resume(response)
        }
        result.exception?.let { exception ->
            Log.e(TAG, "Authorization failed: $exception")
            currentContinuation?.resumeWithException(exception)
        }
        // An empty result with no exception is reported as CancelledException carrying
        // RESULT_CANCELED.
        if (result.dataSuccess == null && result.exception == null) {
            Log.e(TAG, "Authorization cancelled")
            currentContinuation?.resumeWithException(SsoException.CancelledException(Activity.RESULT_CANCELED))
        }
    }

    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String {
        this.config = config
        return authorizationWithBrowser()
    }

    private suspend fun authorizationWithBrowser() = suspendCoroutine<String> { continuation ->
        this.config?.let { providerConfig ->
            this.currentContinuation = continuation

            val redirectUrl = providerConfig.redirectUrl
            // Binds the redirect to this request: its code is taken only with this state.
            val state = UUID.randomUUID().toString()
            val authUri = Uri
                .parse(providerConfig.authUrl)
                .buildUpon()
                .appendQueryParameter("client_id", providerConfig.clientId)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid offline_access profile email")
                .appendQueryParameter("state", state)
                .build()

            // The URI goes in as a Parcelable extra, while the redirect URL and state go in as
            // strings.
            val intent = Intent(fragment.requireActivity(), OAuthWebActivity::class.java).apply {
                putExtra("authorizationUrl", authUri)
                putExtra("redirectUrl", redirectUrl)
                putExtra("state", state)
            }
            authorizationLauncher.launch(intent)
        }
    }
}
