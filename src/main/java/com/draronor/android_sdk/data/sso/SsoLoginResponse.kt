/*
 * Models the SSO login reply as nested Gson types. Both outcomes are nullable, so callers must
 * check linked and unlinked separately.
 */
package com.draronor.android_sdk.data.sso

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.login.IrisLoginUser

class SsoLoginResponse(
    @Expose @SerializedName("sso_login") val ssoLogin: SsoLogin
) {
    data class SsoLogin(
        @Expose val linked: IrisLoginUser?,
        @Expose val unlinked: Unlinked?
    ) {
        /**
         * Its shared_secret key is the same key that SsoVerifyRequest sends.
         */
        data class Unlinked(
            @Expose @SerializedName("shared_secret") val sharedSecret: String
        )
    }
}
