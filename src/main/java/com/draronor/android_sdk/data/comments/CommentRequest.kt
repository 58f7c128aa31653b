package com.draronor.android_sdk.data.comments

import com.google.gson.annotations.SerializedName

/**
 * An Iris Connect comment request.
 */
class CommentRequest(
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("organization_id")
    val organizationId: Int?,
    val body: String,
    val start: Double,
    @SerializedName("video_id")
    val videoId: Int,
    val duration: Int
)
