package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.discoverykit.data.login.IrisAuthorizationUser

/**
 * Data class that acts as a DTO for the user information provided by the Eyebox when a user has successfully logged into the system.
 */
data class IrisLoginUser(
    // User's name, id and optional avatar
    @Expose @SerializedName("user") val user: IrisUserInfo,
    // User's authorization and status on the Eyebox
    @Expose @SerializedName("authorization") val authorization: IrisAuthorizationUser,
    // List of settings and configuration of the specific user
    @Expose @SerializedName("settings") val settings: IrisLoginSettings,
    // Optional SSO associations of the user
    @Expose @SerializedName("sso_associations") val ssoAssociations: List<SsoAssociation>?,
    // Sales Area
    @Expose @SerializedName("sales_area") val salesArea: String?,
) {

    /**
     * Class that acts as a DTO for the 'sso_associations' field returned when a user has successfully logged into the system.
     * It currently carries no fields.
     */
    class SsoAssociation
}
