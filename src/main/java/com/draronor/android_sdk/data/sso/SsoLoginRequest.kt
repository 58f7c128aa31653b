/*
 * Builds the JSON body for an SSO login and turns the chosen SsoProvider into its name string when
 * the object is constructed.
 */
package com.draronor.android_sdk.data.sso

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.DeviceMode

class SsoLoginRequest(
    @Expose @SerializedName("authorization_code") val authorizationToken: String,
    provider: SsoProvider,
    @Expose @SerializedName("device_mode") val deviceMode: DeviceMode,
    @Expose @SerializedName("id_token") val idToken: String? = null
){
    /**
     * Copied once from provider.name, so SsoProvider.Google gives "google". The provider itself is
     * only a constructor parameter, so Gson never sees it as a field.
     */
    @Expose @SerializedName("provider_name") val providerName: String = provider.name
}
