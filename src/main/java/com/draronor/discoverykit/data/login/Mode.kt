/*
 * Enumerates login modes whose Gson names match each value string.
 */
package com.draronor.discoverykit.data.login

import com.google.gson.annotations.SerializedName

enum class Mode(val value: String) {
    @SerializedName("sso_integration_mobile") SSO(value = "sso_integration_mobile"),
    @SerializedName("temporary") TEMPORARY(value = "temporary"),
    @SerializedName("mobile") MOBILE(value = "mobile");

    companion object {
        val default: Mode = TEMPORARY

        /**
         * Matches on value strings, not constant names, and returns TEMPORARY for unknown input
         * such as "web".
         */
        fun valueOf(value: String): Mode =
            entries.firstOrNull { it.value == value } ?: default
    }
}
