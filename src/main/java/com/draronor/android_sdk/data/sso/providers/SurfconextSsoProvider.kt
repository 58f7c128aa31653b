/*
 * Runs an OAuth authorization-code sign-in in a WebView screen and also asks, through the OpenID
 * Connect claims parameter, for name, email and entitlement claims in the ID token. It builds the
 * request straight from the given config and keeps no config field. The launcher callback resumes
 * currentContinuation with the code, with the launcher's exception, or with a cancellation.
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

class SurfconextSsoProvider(val fragment: Fragment) : SsoProvider() {

    companion object {
        val TAG = "SurfconextSsoProvider"
    }

    /**
     * Holds the suspended caller between launch and result; a later call overwrites it.
     */
    private var currentContinuation: Continuation<String>? = null

    /**
     * Registered at construction, before the fragment starts, as the Activity Result API needs.
     */
    private val authorizationLauncher = fragment.registerLauncherResultAuthToken {
        it.dataSuccess?.let { response ->
            Log.e(TAG, "authorizationLauncher response received")
            currentContinuation?.resume(response)
        }

        it.exception?.let { exception ->
            Log.e(TAG, "Authorization failed: $exception")
            currentContinuation?.resumeWithException(exception)
        }

        // Both fields empty is what the token launcher sends for any non-OK result, so it counts
        // as cancellation with RESULT_CANCELED.
        if (it.dataSuccess == null && it.exception == null) {
            Log.e(TAG, "Authorization cancelled")
            currentContinuation?.resumeWithException(SsoException.CancelledException(Activity.RESULT_CANCELED))
        }
    }

    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String =
        suspendCoroutine { continuation ->
            currentContinuation = continuation

            val configRedirectUrl = config.redirectUrl
            // Binds the redirect to this request: its code is taken only with this state.
            val state = UUID.randomUUID().toString()

            val authUri = Uri.parse(config.authUrl)
                .buildUpon()
                .appendQueryParameter("client_id", config.clientId)
                .appendQueryParameter("redirect_uri", configRedirectUrl)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter(
                    "claims",
                    "{\"id_token\":{\"given_name\":null,\"family_name\":null,\"email\":null,\"eduperson_entitlement\":null}}"
                )
                .appendQueryParameter(
                    "scope",
                    "openid"
                )
                .appendQueryParameter("state", state)
                .build()

            // WebView based authorization screen
            val intent = Intent(fragment.requireActivity(), OAuthWebActivity::class.java)
                .putExtra("authorizationUrl", authUri)
                .putExtra("redirectUrl", configRedirectUrl)
                .putExtra("state", state)
            // The caller stays suspended until the result reaches the callback above.
            authorizationLauncher.launch(intent)
        }

}
