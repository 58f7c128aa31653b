/*
 * Gson model of a user response with an optional learning type and login settings; absent keys
 * leave null.
 */
package com.draronor.android_sdk.data.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.login.IrisLoginSettings

data class IrisUserResponse(
    @SerializedName("learning_type")
    @Expose
    val learningType: LearningType?,
    @SerializedName("settings")
    @Expose
    val settings: IrisLoginSettings?
) {
    /**
     * NONE has no serialized name, so Gson matches only "NONE"; unknown strings give null.
     */
    enum class LearningType {
        @SerializedName("teacher")
        TEACHER,
        @SerializedName("learner")
        LEARNER,
        NONE
    }
}
