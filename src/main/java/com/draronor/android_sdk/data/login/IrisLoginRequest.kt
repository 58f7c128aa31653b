package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.DeviceMode

/**
 * An Iris Connect login request.
 *
 * @param username Iris Connect username
 * @param password Iris Connect password
 * @param deviceMode app device mode
 */
data class IrisLoginRequest(
    val username: String,
    val password: String?,
    @Expose
    @SerializedName("device_mode")
    val deviceMode: DeviceMode? = null,
    val provenance: Provenance? = null
) {
    data class Provenance(
        @Expose
        @SerializedName("oauth2_login")
        val oauth2Login: String
    )
}
