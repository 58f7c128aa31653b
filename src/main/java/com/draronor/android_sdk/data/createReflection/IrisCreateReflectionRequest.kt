package com.draronor.android_sdk.data.createReflection

import com.google.gson.annotations.SerializedName

/**
 * An Iris Connect create reflection request.
 */
data class IrisCreateReflectionRequest(
    val title: String,
    @SerializedName("started_at")
    val startedAt: String?,
    @SerializedName("pairing_id")
    val pairingId: String?,
    val uuid: String,
    @SerializedName("lesson_code")
    val lessonCode: String?
)
