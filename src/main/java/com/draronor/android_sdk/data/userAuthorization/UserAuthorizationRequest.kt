package com.draronor.android_sdk.data.userAuthorization

/**
 * User authorization request body: the platform credentials.
 */
data class UserAuthorizationRequest(
    val username: String,
    val password: String
)
