/*
 * Sends a shared_secret, which is the same key an unlinked SsoLoginResponse carries.
 */
package com.draronor.android_sdk.data.sso

import com.google.gson.annotations.SerializedName

data class SsoVerifyRequest(
    @SerializedName("shared_secret") val sharedSecret: String
)
