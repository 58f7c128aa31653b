/*
 * Describes one sign-in option parsed by Gson, where SerializedName maps the snake_case JSON keys
 * onto camelCase properties.
 */
package com.draronor.android_sdk.data.sso

import com.google.gson.annotations.SerializedName

data class SsoIntegration(
    val name: SsoName,
    val logo: String?,
    @SerializedName("listing_ordering")
    val listingOrdering: Int,
    val description: String,
    @SerializedName("is_other_institution")
    val isOtherInstitution: Boolean
)
