/*
 * Obtains a server authorization code with the Google Sign-In API for Android. authorization
 * stores the waiting continuation and builds sign-in options that request email, id, an ID token
 * and an offline server auth code for the configured client id. It signs the client out first and
 * launches the sign-in intent only after that completes. The launcher turns the returned intent
 * into a sign-in task, and handleSignInResult resumes the caller with the server auth code or with
 * an exception, clearing the continuation after each resume.
 */
package com.draronor.android_sdk.data.sso.providers

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.draronor.android_sdk.data.sso.ProviderConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import android.util.Log

class GoogleSsoProvider(
    val fragment: Fragment
): SsoProvider(), SsoProviderInterface {

    companion object {
        val TAG = "GoogleSsoProvider"
    }
    private var currentContinuation: Continuation<String>? = null
    private val googleLauncher: ActivityResultLauncher<Intent> = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(it.data)
            handleSignInResult(task)
    }

    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String = suspendCoroutine { continuation ->
        // Reset previous continuation
        currentContinuation = continuation

        // The true argument to requestServerAuthCode forces a code that yields a refresh token on
        // exchange; the same client id serves as both the ID-token audience and the auth-code
        // server.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(config.clientId)
                .requestServerAuthCode(config.clientId, true)
                .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(fragment.requireActivity(), gso)
        // Signing out first drops the cached account so the chooser is shown again; the completion
        // listener fires whether sign-out succeeded or failed, so the launch always follows.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            googleLauncher.launch(mGoogleSignInClient.signInIntent)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task's ApiException, which the catch below turns into a
            // failed call.
            val account = completedTask.getResult(ApiException::class.java)
            // A signed-in account without a server auth code fails the call with
            // NoAuthCodeException.
            account.serverAuthCode?.let {
                currentContinuation?.resume(it)
                currentContinuation = null
            } ?: run {
                currentContinuation?.resumeWithException(SsoException.NoAuthCodeException)
                currentContinuation = null
            }
        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            currentContinuation?.resumeWithException(e)
            currentContinuation = null
        }
    }
}
