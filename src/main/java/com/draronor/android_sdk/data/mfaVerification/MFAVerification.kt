package com.draronor.android_sdk.data.mfaVerification

/**
 * Data class that acts as a DTO for the OTP code used in MFA verification.
 */
data class MFAVerification(
    val otp: Int
)
