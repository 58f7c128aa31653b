/*
 * Gson model that pairs a reflection status with an optional minimum video prep state, read from
 * the status and prep_state_minimum keys.
 */
package com.draronor.android_sdk.data.reflectionInfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class IrisReflectionStatus (
    @Expose
    @SerializedName("status")
    val status: ReflectionStatus,
    @Expose
    @SerializedName("prep_state_minimum")
    val prepState: VideoPrepState?
        )
