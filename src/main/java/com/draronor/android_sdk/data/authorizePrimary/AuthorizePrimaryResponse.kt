package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.SerializedName

/**
 * Where and how to upload: the server's video id, the key vmk and temporary S3 credentials.
 */
data class AuthorizePrimaryResponse(val data: Data) {
    data class Data(val upload: Upload)

    data class Upload(
        @SerializedName("video_id")
        val videoId: Int,
        val vmk: String,
        val parameters: Parameters
    )

    data class Parameters(
        @SerializedName("object_name_prefix")
        val objectNamePrefix: String,
        @SerializedName("secret_access_key")
        val secretAccessKey: String,
        @SerializedName("access_key")
        val accessKey: String,
        @SerializedName("security_token")
        val securityToken: String,
        val bucket: String,
        val endpoint: String,
        val expires: Long
    )
}
