package com.draronor.android_sdk.data.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An Iris Connect login response: the user, authorization and settings under data.login.
 */
data class IrisLoginResponse(
    @Expose @SerializedName("data") val data: Data
) {
    data class Data(
        @Expose @SerializedName("login") val login: IrisLoginUser
    )
}
