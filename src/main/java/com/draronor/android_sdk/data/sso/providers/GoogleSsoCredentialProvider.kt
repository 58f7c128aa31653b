/*
 * Gets a Google ID token through the Jetpack Credential Manager rather than a browser or activity
 * result. authorization builds a request with one Google ID option for the configured client id
 * and suspends in getCredential while the system sign-in sheet is shown. It then converts the
 * returned credential to its ID token string. Errors from the request and from token parsing are
 * logged and rethrown, and a credential of any other type raises a plain Exception. The only state
 * kept is the CredentialManager, created from the fragment's context at construction.
 */
package com.draronor.android_sdk.data.sso.providers

import android.content.Context
import android.util.Log
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.fragment.app.Fragment
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.draronor.android_sdk.data.sso.ProviderConfig

class GoogleSsoCredentialProvider(val fragment: Fragment): SsoProvider(), SsoProviderInterface {

    companion object {
        val TAG = "GoogleSsoCredentialProvider"
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached when the
     * provider is built.
     */
    private val credentialManager = CredentialManager.create(fragment.requireContext())

    override suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String {
        // Ends up holding the Google ID token, a JWT, rather than an authorization code.
        var jwt = ""
        try {
            val context: Context = fragment.requireContext()
            val request = getCredentialRequest(config.clientId)
            // Suspends until the user picks an account or the request fails; cancellation and a
            // missing credential both arrive as GetCredentialException subclasses.
            val result = credentialManager.getCredential(
                context = context,
                request = request
            )
            jwt = getGoogleUserFromCredential(result.credential)
        } catch (e: GetCredentialException) {
            Log.e(TAG, "GoogleAuthUiProvider error: ${e.message}")
            // Rethrown unchanged, so the caller sees the original Credential Manager exception
            // type.
            throw e
        }
        return jwt
    }

    /**
     * Builds a credential request holding a single Google ID option.
     */
    private fun getCredentialRequest(serverClientId: String): GetCredentialRequest {
        return GetCredentialRequest.Builder()
            .addCredentialOption(getGoogleIdOption(serverClientId))
            .build()
    }

    /**
     * Returns a Google ID option for the given server client id that does not
     * filter by previously authorized accounts.
     */
    private fun getGoogleIdOption(serverClientId: String): GetGoogleIdOption {
        // The server client id becomes the audience of the issued ID token.
        return GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(serverClientId)
            .build()
    }

    private fun getGoogleUserFromCredential(credential: Credential): String {
        // Only a CustomCredential of the Google ID token type is accepted; passwords, passkeys and
        // other custom types reach the exception.
        if (credential !is CustomCredential
            || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            throw Exception("No google auth")
        }
        try {
            // createFrom reads the token fields from the credential's data Bundle and throws
            // GoogleIdTokenParsingException when they are malformed.
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            return googleIdTokenCredential.idToken
        } catch (e: GoogleIdTokenParsingException) {
            Log.e(TAG, "GoogleAuthUiProvider Received an invalid google id token response: ${e.message}")
            throw e
        }

    }
}
