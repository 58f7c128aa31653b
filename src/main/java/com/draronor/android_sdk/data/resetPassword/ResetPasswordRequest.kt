package com.draronor.android_sdk.data.resetPassword

/**
 * Asks for a password reset mail to the given address.
 */
data class ResetPasswordRequest(val email: String)
