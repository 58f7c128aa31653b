/*
 * Describes an SSO requirement as an any flag, a provider list and an optional link status. Status
 * constants map through Gson to snake-case strings that are also held in value.
 */
package com.draronor.discoverykit.data.login

import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.sso.SsoName

data class RequireSso(
    val any: Boolean,
    val providers: List<SsoName>,
    val status: Status?
) {
    enum class Status(val value: String) {
        @SerializedName("not_suitably_linked_no_password")
        NO_LINKED_NO_PASSWORD("not_suitably_linked_no_password"),
        @SerializedName("suitably_linked")
        LINKED("suitably_linked"),
        @SerializedName("not_suitably_linked_with_password")
        NO_LINKED_WITH_PASSWORD("not_suitably_linked_with_password")
    }
}
