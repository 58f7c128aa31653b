/*
 * Obtains an OAuth authorization code through the AppAuth library, with the login page opened in a
 * browser tab. authorization suspends, stores its continuation, and builds a request for the
 * configured client and redirect with the openid scope and a forced login prompt. It then launches
 * that request's intent from a fresh AuthorizationService. When the activity result returns, the
 * launcher disposes that service and reads the response or error from the returned intent.
 * handleSignInResult then resumes the waiting call with the code or an exception and clears the
 * continuation, which, together with the service field, is state shared between launch and
 * callback.
 */
package com.draronor.android_sdk.data.sso.providers

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ApiException
import com.draronor.android_sdk.data.sso.ProviderConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

class GoogleOpenidProvider(val fragment: Fragment): SsoProvider(), SsoProviderInterface {

    companion object {
        val TAG = "GoogleOpenidProvider"
    }
    /**
     * Cleared after every resume, so a later result cannot resume the same continuation a second
     * time, which would throw.
     */
    private var currentContinuation: Continuation<String>? = null
    /**
     * Service that built the pending request intent; disposed once the result comes back.
     */
    private var authService: AuthorizationService? = null
    private val googleLauncher: ActivityResultLauncher<Intent> = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        authService?.dispose()
        authService = null
        // fromIntent returns null when the intent has no matching extra, so either argument may
        // arrive as null.
        it.data?.let { data ->
            handleSignInResult(AuthorizationResponse.fromIntent(data), AuthorizationException.fromIntent(data))
        }
    }

    private fun handleSignInResult(authorizationResponse: AuthorizationResponse?, authorizationException: AuthorizationException?) {
        try {
            // A response carrying a code wins; otherwise the AppAuth error fails the call, or
            // NoAuthCodeException when there is neither.
            authorizationResponse?.authorizationCode?.let {
                currentContinuation?.resume(it)
                currentContinuation = null
            } ?: run {
                currentContinuation?.resumeWithException(authorizationException ?: SsoException.NoAuthCodeException)
                currentContinuation = null
            }
        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            currentContinuation?.resumeWithException(e)
            currentContinuation = null
        }
    }

    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String = suspendCoroutine { continuation ->
        // Reset previous continuation
        currentContinuation = continuation
        // flush only writes the WebView cookie store to persistent storage; no cookies are
        // removed.
        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()
        // authUrl and redirectUrl must be non-null; the !! operators otherwise throw
        // NullPointerException inside the suspending block.
        val serviceConfiguration = AuthorizationServiceConfiguration(
            Uri.parse(config.authUrl!!),
            Uri.parse(config.authUrl!!)
        )
        // ResponseTypeValues.CODE makes the redirect carry an authorization code rather than
        // tokens, and Prompt.LOGIN asks the provider to show its login screen even when a session
        // exists.
        val authRequest = AuthorizationRequest.Builder(
            serviceConfiguration,
            config.clientId,
            ResponseTypeValues.CODE,
            Uri.parse(config.redirectUrl!!)
        ).also { AuthState() }
            .setScope("openid")
            .setPrompt(AuthorizationRequest.Prompt.LOGIN)
            .build()

        // A service left over from an earlier unfinished request is disposed before the new one
        // replaces it, so at most one is held.
        authService?.dispose()
        val googleAuthService = AuthorizationService(fragment.requireActivity())
        authService = googleAuthService
        val intent = googleAuthService.getAuthorizationRequestIntent(authRequest).also {
            // An extra named for Chrome that asks for the page to open in a new incognito tab.
            it.putExtra("com.google.android.apps.chrome.EXTRA_OPEN_NEW_INCOGNITO_TAB", true)
        }
        googleLauncher.launch(intent)
    }

}
