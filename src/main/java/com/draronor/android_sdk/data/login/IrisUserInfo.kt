package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

/**
 * Data Class that acts as a DTO for user's relevant information to be displayed on the user interface.
 */
data class IrisUserInfo(
    /**
     * User's ID
     */
    @SerializedName("id")
    var userId: Int?,

    /**
     * User's username in the Eyebox
     */
    @SerializedName("username")
    var username: String,

    /**
     * User's first name
     */
    @SerializedName("first_name")
    var firstName: String?,

    /**
     * User's last name
     */
    @SerializedName("last_name")
    var lastName: String?,

    /**
     * User's avatar
     */
    @SerializedName("avatar")
    var avatar: Avatar?,

    /**
     * User's password
     */
    var password: String?
)
