/*
 * Holds the forgot-password form as Compose snapshot state and sends the reset request through an
 * AuthRepository built when the view model is created. submit checks the email against a pattern
 * first. Only an address that passes sets isLoading and reaches the repository, and the result is
 * reported through textPrompt.
 */
package com.draronor.discoverykit.usecases.forgotPassword

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.resetPassword.ResetPasswordRequest
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.discoverykit.R
import com.draronor.discoverykit.utils.UserAgent
import com.draronor.discoverykit.utils.friendlyError

class ForgotPasswordViewModel(application: Application, val context: Context) : AndroidViewModel(application) {

    /**
     * Backed by mutableStateOf, so any composable that reads these properties recomposes when they
     * change.
     */
    var email by mutableStateOf("")
    var isLoading by mutableStateOf(false)
    var textPrompt by mutableStateOf<String?>(null)
    val authRepository: AuthRepository = AuthRepository(
        AtlasAPIBuilder.getInstance(context)
            .api(UserAgent.userAgentString), ResponseHandler(), context
    )

    suspend fun submit() {
        if (!isValidEmail(email)) {
            textPrompt = context.getString(R.string.forgot_password_valid_email)
            return
        }
        // Set only after validation passes, so an invalid address shows its prompt without the
        // spinner.
        isLoading = true
        val request = ResetPasswordRequest(email)
        val result = authRepository.resetPassword(request)
        if (result.status == Status.SUCCESS) {
            textPrompt = context.getString(R.string.forgot_password_success)
            // Cleared once the request succeeded; a failed one keeps it, to be corrected or sent again.
            email = ""
        } else {
            // Prefers the friendly message derived from irisError and falls back to the response's
            // own message when that is absent.
            textPrompt = result.irisError?.friendlyError?.message ?: result.message
        }
        isLoading = false
    }

    private fun isValidEmail(email: String): Boolean {
        val regex = "[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}".toRegex()
        return regex.matches(email)
    }
}
