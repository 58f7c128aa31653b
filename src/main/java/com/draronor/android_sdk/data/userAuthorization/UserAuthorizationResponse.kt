package com.draronor.android_sdk.data.userAuthorization

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

// User authorization response body
@Keep
data class UserAuthorizationResponse(
    val username: String,
    val key: String,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("organization_id")
    val organizationId: Int,
    @SerializedName("require_mfa")
    val requireMfa: MfaRequired?
)
