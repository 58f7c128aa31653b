package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

/**
 * A user's avatar image, stored on S3.
 */
data class Avatar(
    @SerializedName("s3uri")
    val s3Uri: S3Uri?
) {
    data class S3Uri(val url: String?)
}
