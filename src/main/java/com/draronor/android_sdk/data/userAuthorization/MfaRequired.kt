/*
 * Gson maps the JSON string "totp" to TOTP; value holds that text.
 */
package com.draronor.android_sdk.data.userAuthorization

import com.google.gson.annotations.SerializedName

enum class MfaRequired(val value: String) {
    @SerializedName("totp")
    TOTP ("totp"),
}
