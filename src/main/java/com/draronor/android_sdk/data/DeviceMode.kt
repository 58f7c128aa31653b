package com.draronor.android_sdk.data

import com.google.gson.annotations.SerializedName

/**
 * How the device is used: by one person (personal) or handed between users (shared).
 */
enum class DeviceMode {
    @SerializedName("personal")
    PERSONAL,

    @SerializedName("shared")
    SHARED
}
