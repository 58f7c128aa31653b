/*
 * Runs a browser-based OAuth authorization-code sign-in and returns its result to a suspended
 * caller. authorization stores the config, and authorizationWithBrowser then suspends, builds the
 * authorization URL with a fresh random state, and starts OAuthWebActivity through a launcher
 * registered on the fragment. When that activity finishes, the launcher callback resumes the
 * stored continuation with the returned string or with an exception. The continuation field is the
 * only link between the launch and the callback.
 */
package com.draronor.android_sdk.data.sso.providers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.draronor.android_sdk.data.sso.OAuthWebActivity
import com.draronor.android_sdk.data.sso.ProviderConfig
import com.draronor.android_sdk.data.sso.providers.OAuthLauncher.registerLauncherResultAuthToken
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AppleSsoProvider(val fragment: Fragment): SsoProvider() {

    companion object {
        val TAG = "AppleSsoProvider"
    }
    /**
     * Set by authorization before authorizationWithBrowser reads it; while it is null, no intent
     * is launched.
     */
    private var config: ProviderConfig? = null
    /**
     * Continuation of the call waiting on the browser; each new request replaces it, and the
     * launcher callback resumes it.
     */
    private var currentContinuation: Continuation<String>? = null
    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String {
        this.config = config
        return authorizationWithBrowser()
    }

    /**
     * Registered once, when the provider is constructed; each result resumes whichever
     * continuation is current at that moment.
     */
    private val authorizationLauncher: ActivityResultLauncher<Intent> = fragment.registerLauncherResultAuthToken { result ->
        result.dataSuccess?.let {
            Log.d(TAG, "authorizationLauncher response received")
            // A present dataSuccess value becomes the return value of authorization.
            currentContinuation?.resume(it)
        } ?: run {
            // A cancelled or failed sign-in fails the waiting call.
            Log.e(TAG, "Authorization failed: ${result.exception}")
            currentContinuation?.resumeWithException(result.exception ?: SsoException.CancelledException(Activity.RESULT_CANCELED))
        }
    }

    /**
     * Perform an authorization flow, using a full browser page.
     */
    private suspend fun authorizationWithBrowser(): String = suspendCoroutine { continuation ->
        config?.let { config ->
            currentContinuation = continuation
            val redirectUrl = config.redirectUrl
            // Binds the redirect to this request: its code is taken only with this state.
            val state = UUID.randomUUID().toString()
            // Uri.Builder percent-encodes each appended value, so a redirect URL containing ? or &
            // travels as one query parameter.
            val uri = Uri.parse(config.authUrl)
                .buildUpon()
                .appendQueryParameter("client_id", config.clientId)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid")
                .appendQueryParameter("state", state)
                .build()

            // OAuthWebActivity receives the URL, the redirect and the state as extras and must
            // read them under these exact keys.
            val intent = Intent(
                fragment.requireActivity(),
                OAuthWebActivity::class.java
            ).also {
                it.putExtra("authorizationUrl", uri)
                it.putExtra("redirectUrl", redirectUrl)
                it.putExtra("state", state)
            }

            // The coroutine stays suspended until the launcher callback above resumes it.
            authorizationLauncher.launch(intent)
        }
    }
}
