package com.draronor.android_sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The app that uploads: platform name, app version and OS version.
 */
data class UploadMetadata(
    val platform: String,
    val version: String,
    @SerializedName("os_version")
    val osVersion: String
)
