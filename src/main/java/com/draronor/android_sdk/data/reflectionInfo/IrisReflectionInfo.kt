package com.draronor.android_sdk.data.reflectionInfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The server's view of an uploaded reflection.
 */
data class IrisReflectionInfo(
    @Expose
    @SerializedName("reflection_status")
    val reflectionStatus: IrisReflectionStatus
)
