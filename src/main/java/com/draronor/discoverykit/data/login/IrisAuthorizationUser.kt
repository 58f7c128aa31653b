/*
 * Gson-mapped authorization payload where the key is non-null in Kotlin, while the temporary flag,
 * mode and SSO requirement may be null.
 */
package com.draronor.discoverykit.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IrisAuthorizationUser(
    @Expose @SerializedName("key") val authorizationKey: String,
    @Expose @SerializedName("is_temporary") val isTemporary: Boolean?,
    @Expose val mode: Mode?,
    @Expose @SerializedName("require_sso") val requireSso: RequireSso?
)
